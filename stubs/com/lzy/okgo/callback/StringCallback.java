/*
 * Stand-in for OkGo's com.lzy.okgo.callback.StringCallback: receives a request's body as text.
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    /** A 2xx answer. */
    public abstract void onSuccess(Response<String> response);

    /** Another status or a transport failure; subclasses call this through super. */
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed: " + response, response.getException());
    }
}
