/*
 * Stand-in for ToastUtils' com.hjq.toast.ToastInterceptor: decides whether a toast is dropped.
 */
package com.hjq.toast;

import android.text.TextUtils;
import android.widget.Toast;

public class ToastInterceptor {

    /** true drops the toast; an empty text is dropped. */
    public boolean intercept(Toast toast, CharSequence text) {
        return TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0;
    }
}
