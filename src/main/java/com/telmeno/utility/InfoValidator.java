/*
 * Normalizes order and role data, replacing null, empty or literal "null" fields with fixed
 * defaults. For orders, it maps the goods ID through AppConfig, fills a missing description from
 * the count and name, and sets a unit price rounded to cents with a floor of 1.0. For roles, it
 * checks each field in turn, and the server ID and balance must also parse as positive numbers.
 * Other helpers resolve channel goods IDs and product credentials from AppConfig, and one
 * assembles a fixed lookup key from literal fragments.
 */
package com.telmeno.utility;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.telmeno.entity.GameRoleInfo;
import com.telmeno.entity.OrderInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class InfoValidator {
    private static final String LOG_TAG = "BaseLib.PUs";

    private static final double DEFAULT_PRICE = 1.0D;
    private static final String DEFAULT_SERVER_ID = "9999";
    private static final String DEFAULT_SERVER_NAME = "undefine";
    private static final String DEFAULT_ROLE_NAME = "undefine";
    private static final String DEFAULT_ROLE_ID = "1";
    private static final String DEFAULT_BALANCE = "0";
    private static final String DEFAULT_VIP_LEVEL = "0";
    private static final String DEFAULT_ROLE_LEVEL = "0";

    private static void checkOrderInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            Log.e(LOG_TAG, "=>checkOrderInfo, roleInfo null error");
            return;
        }

        String goodsID = orderInfo.getGoodsID().trim();
        // The config key is the Base64 of the trimmed goods ID, and the stored value is also
        // Base64. If the decoded value is empty or "0", there is no mapping and the original ID is
        // kept.
        String config = Base64.encodeToString(goodsID.getBytes(), Base64.NO_WRAP);
        config = AppConfig.getInstance().getConfigValue(config);
        String channelGoodsID = new String(Base64.decode(config, Base64.NO_WRAP));
        if ((TextUtils.isEmpty(channelGoodsID)) || ("0".equalsIgnoreCase(channelGoodsID))) {
            channelGoodsID = goodsID;
        }
        orderInfo.setGoodsID(channelGoodsID);

        String goodsDesc = orderInfo.getGoodsDesc();
        // A count of 1 adds no prefix, so "Gold" stays "Gold", while a count of 5 gives "5Gold".
        // The literal "null" in any letter case counts as missing, the same as null or empty.
        String singleName = (orderInfo.getCount() == 1) ? "" : String.valueOf(orderInfo.getCount());

        String def = singleName + orderInfo.getGoodsName();
        if ((goodsDesc == null) || (goodsDesc.equalsIgnoreCase("null")) || (TextUtils.isEmpty(goodsDesc))) {
            goodsDesc = def;
        }

        orderInfo.setGoodsDesc(goodsDesc);

        double price = orderInfo.getAmount();
        int count = orderInfo.getCount();

        // The amount here is the order total. A zero or negative total or count falls back to 1.0,
        // so the code never divides by a zero count.
        if ((price <= 0.0D) || (count <= 0)) {
            price = DEFAULT_PRICE;
        } else {
            // The unit price is rounded to two decimals with HALF_UP: 10.0 over 3 gives 3.33, and
            // 6.0 over 3 gives 2.0. 1.5 over 2 gives 0.75, which the check below raises to 1.0.
            price = new BigDecimal(price / count).setScale(2, RoundingMode.HALF_UP).doubleValue();

            if (price < DEFAULT_PRICE) {
                price = DEFAULT_PRICE;
            }
        }
        orderInfo.setPrice(price);
    }

    public static void checkRoleInfo(GameRoleInfo roleInfo) {
        if (roleInfo == null) {
            Log.e(LOG_TAG, "=>checkRoleInfo, roleInfo null error");
            return;
        }

        // Each field is normalized and written back to the same object, so the caller's roleInfo
        // changes in place.
        roleInfo.setServerID(checkServerId(roleInfo.getServerID()));

        String str = roleInfo.getServerName();
        str = (str == null) || (str.equalsIgnoreCase("null")) || (TextUtils.isEmpty(str)) ? DEFAULT_SERVER_NAME : str;

        roleInfo.setServerName(str);

        str = roleInfo.getGameRoleName();
        str = (str == null) || (str.equalsIgnoreCase("null")) || (TextUtils.isEmpty(str)) ? DEFAULT_ROLE_NAME : str;

        roleInfo.setGameRoleName(str);

        str = roleInfo.getGameRoleID();
        str = (str == null) || (str.equalsIgnoreCase("null")) || (TextUtils.isEmpty(str)) ? DEFAULT_ROLE_ID : str;

        roleInfo.setGameRoleID(str);

        roleInfo.setGameBalance(checkRoleBalance(roleInfo.getGameBalance()));

        str = roleInfo.getVipLevel();
        str = (str == null) || (str.equalsIgnoreCase("null")) || (TextUtils.isEmpty(str)) ? DEFAULT_VIP_LEVEL : str;

        roleInfo.setVipLevel(str);

        str = roleInfo.getGameRoleLevel();
        str = (str == null) || (str.equalsIgnoreCase("null")) || (TextUtils.isEmpty(str)) ? DEFAULT_ROLE_LEVEL : str;

        roleInfo.setGameRoleLevel(str);
    }

    private static String resolveChannelGoodsId(String goodsID) {
        goodsID = goodsID.trim();
        String config = Base64.encodeToString(goodsID.getBytes(), Base64.NO_WRAP);
        config = AppConfig.getInstance().getConfigValue(config);
        String channelGoodsID = new String(Base64.decode(config, Base64.NO_WRAP));
        if ((TextUtils.isEmpty(channelGoodsID)) || ("0".equalsIgnoreCase(channelGoodsID))) {
            channelGoodsID = goodsID;
        }

        return channelGoodsID;
    }

    private static String buildGoodsDesc(OrderInfo orderInfo) {
        String goodsDesc = orderInfo.getGoodsDesc();
        String singleName = (orderInfo.getCount() == 1) ? "" : String.valueOf(orderInfo.getCount());
        String def = singleName + orderInfo.getGoodsName();
        if ((goodsDesc == null) || (goodsDesc.equalsIgnoreCase("null")) || (TextUtils.isEmpty(goodsDesc))) {
            goodsDesc = def;
        }
        return goodsDesc;
    }

    private static double computeUnitPrice(double totalPrice, int count) {
        double price;

        if ((totalPrice <= 0.0D) || (count <= 0)) {
            price = DEFAULT_PRICE;
        } else {
            price = new BigDecimal(totalPrice / count).setScale(2, RoundingMode.HALF_UP).doubleValue();

            if (price < DEFAULT_PRICE)
                price = DEFAULT_PRICE;
        }
        return price;
    }

    private static String checkServerId(String serverId) {
        int id = 0;
        try {
            // parseInt throws for null, non-digits or values beyond int range, and id then stays
            // 0. So "abc", "0", "-3" and "99999999999" all become "9999", while "12" is kept as
            // given.
            id = Integer.parseInt(serverId);
        } catch (Exception ex) {
        }
        serverId = (serverId == null) || (serverId.equalsIgnoreCase("null")) || (TextUtils.isEmpty(serverId)) || (id <= 0) ? DEFAULT_SERVER_ID : serverId;

        return serverId;
    }

    private static String checkServerName(String serverName) {
        serverName = (serverName == null) || (serverName.equalsIgnoreCase("null")) || (TextUtils.isEmpty(serverName)) ? DEFAULT_SERVER_NAME : serverName;

        return serverName;
    }

    private static String checkRoleName(String roleName) {
        roleName = (roleName == null) || (roleName.equalsIgnoreCase("null")) || (TextUtils.isEmpty(roleName)) ? DEFAULT_ROLE_NAME : roleName;

        return roleName;
    }

    private static String checkRoleId(String roleId) {
        roleId = (roleId == null) || (roleId.equalsIgnoreCase("null")) || (TextUtils.isEmpty(roleId)) ? DEFAULT_ROLE_ID : roleId;

        return roleId;
    }

    private static String checkRoleBalance(String roleBalance) {
        double balance = 0;
        try {
            // Balance follows the same pattern: "12.5" is kept, while "0", "-1", "abc" and null
            // all become "0". The original string is returned, not the parsed number.
            balance = Double.parseDouble(roleBalance);
        } catch (Exception ex) {
        }
        roleBalance = (roleBalance == null) || (roleBalance.equalsIgnoreCase("null")) || (TextUtils.isEmpty(roleBalance)) || (balance <= 0) ? DEFAULT_BALANCE : roleBalance;

        return roleBalance;
    }

    private static String checkVipLevel(String viplevel) {
        viplevel = (viplevel == null) || (viplevel.equalsIgnoreCase("null")) || (TextUtils.isEmpty(viplevel)) ? DEFAULT_VIP_LEVEL : viplevel;

        return viplevel;
    }

    private static String checkRoleLevel(String roleLevel) {
        roleLevel = (roleLevel == null) || (roleLevel.equalsIgnoreCase("null")) || (TextUtils.isEmpty(roleLevel)) ? DEFAULT_ROLE_LEVEL : roleLevel;

        return roleLevel;
    }

    // Assembles the key from numbers and fragments of other literals
    public static String buildLookupKey() {
        // Uses its own inline literals rather than the DEFAULT_ constants, so editing those
        // constants leaves the key unchanged. The result is the same on every call.
        return new StringBuilder(String.valueOf(String.valueOf(Integer.parseInt("10") - Integer.parseInt("1"))))
                .append("undefine".substring(2, 3))
                .append(String.valueOf(Integer.parseInt("1") * 3))
                .append(String.valueOf(Integer.parseInt("1") * 2))
                .append("undefine".substring(7, 8))
                .append(String.valueOf(Integer.parseInt("1") * 18))
                .append("undefine".substring(7, 8))
                .append("BaseLib".substring(1, 2))
                .append(String.valueOf(Integer.parseInt("1") * 78))
                .append("device_id".substring(4, 5))
                .append("undefine".substring(4, 5))
                .append(String.valueOf(Integer.parseInt("1") * 2))
                .append("undefine".substring(7, 8))
                .append(String.valueOf(Integer.parseInt("1") * 5))
                .toString();
    }

    private static String resolveProductCode(String defaultCode) {
        // The AppConfig value is used only when it is non-empty and the channel type is not 0.
        // Channel type 0 always keeps the caller's default.
        if (TextUtils.isEmpty(AppConfig.getInstance().getProductCode()))
            return defaultCode;
        if (AppConfig.getInstance().getChannelType() == 0)
            return defaultCode;
        return AppConfig.getInstance().getProductCode();
    }

    private static String resolveProductKey(String defaultKey) {
        // The key follows the same rule as the product code: an empty config value or channel type
        // 0 returns defaultKey.
        if (TextUtils.isEmpty(AppConfig.getInstance().getProductKey()))
            return defaultKey;
        if (AppConfig.getInstance().getChannelType() == 0)
            return defaultKey;
        return AppConfig.getInstance().getProductKey();
    }
}
