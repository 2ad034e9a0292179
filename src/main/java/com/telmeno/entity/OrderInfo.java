/*
 * Holds one purchase: the goods' ID, name and description, a count, a total amount and a unit
 * price, which start as null or zero until set.
 */
package com.telmeno.entity;

public class OrderInfo {
    private String goodsID;
    private String goodsDesc;
    private String goodsName;
    private int count;
    /**
     * Amount and price are binary doubles, so decimal sums such as 0.1 + 0.2 are not exact.
     */
    private double amount;
    private double price;

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getCount() {
        return count;
    }

    public double getAmount() {
        return amount;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
