/*
 * A LinearLayout holding one button labelled "关闭" under a fixed id, which a dialog can be built
 * on; getMyLayoutParams gives sizing that wraps the content in both directions.
 */
package com.qk.plugin.qkfx;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class AlertDialogLayout extends LinearLayout {

    public AlertDialogLayout(Context context) {
        super(context);
        Button closeButton = new Button(context);
        // AlertDialog finds the close button by this id.
        closeButton.setId(10004);
        closeButton.setText("关闭");
        addView(closeButton);
    }

    public ViewGroup.LayoutParams getMyLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
