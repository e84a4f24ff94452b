/*
 * Stand-in for the ToastUtils library (com.hjq.toast), which no registry here serves: only the
 * members this app calls, showing a real android.widget.Toast.
 */
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.ToastBlackStyle;

public final class ToastUtils {
    private static Application application;
    private static ToastBlackStyle style;
    private static ToastInterceptor interceptor = new ToastInterceptor();

    public static void init(Application app, ToastBlackStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void setToastInterceptor(ToastInterceptor toastInterceptor) {
        interceptor = toastInterceptor;
    }

    public static void show(int id) {
        show(application.getString(id));
    }

    /** Shows text in the style's colours, unless the interceptor drops it. */
    public static void show(CharSequence text) {
        TextView view = new TextView(application);
        view.setText(text);
        view.setTextColor(style.getTextColor());
        view.setPadding(style.getPadding(), style.getPadding(), style.getPadding(), style.getPadding());
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getBackgroundColor());
        background.setCornerRadius(style.getCornerRadius());
        view.setBackground(background);
        Toast toast = new Toast(application);
        toast.setView(view);
        toast.setDuration(text != null && text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (!interceptor.intercept(toast, text)) {
            toast.show();
        }
    }
}
