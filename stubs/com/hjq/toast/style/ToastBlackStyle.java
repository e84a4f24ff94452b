/*
 * Stand-in for ToastUtils' com.hjq.toast.style.ToastBlackStyle: white text on a dark rounded box.
 */
package com.hjq.toast.style;

import android.content.Context;

public class ToastBlackStyle {
    private final float density;

    public ToastBlackStyle(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public int getBackgroundColor() {
        return 0xCC000000;
    }

    public int getTextColor() {
        return 0xEEFFFFFF;
    }

    public int getPadding() {
        return (int) (12 * density);
    }

    public float getCornerRadius() {
        return 8 * density;
    }
}
