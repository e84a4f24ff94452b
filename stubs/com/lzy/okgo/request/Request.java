/*
 * Stand-in for OkGo's request classes: one GET or POST, sent with execute.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

public class Request {
    private final String method;
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Headers of this request alone; a header of the same name replaces the one before. */
    public Request headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return this;
    }

    /**
     * Sends the request off the main thread, retrying transport failures as often as OkGo's retry
     * count says, and reports to the callback on the main thread.
     */
    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> header : headers.toMap().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            deliver(callback, new Response<String>(null, -1, e), false);
            return;
        }
        builder.method(method, "POST".equals(method) ? RequestBody.create(null, new byte[0]) : null);
        final okhttp3.Request request = builder.build();
        final int retries = okGo.getRetryCount();
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            int attempt = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (attempt++ < retries) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, new Response<String>(null, -1, e), false);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body().string();
                    boolean ok = response.isSuccessful();
                    Throwable error = ok ? null : new IOException("HTTP " + response.code());
                    deliver(callback, new Response<String>(body, response.code(), error), ok);
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final StringCallback callback, final Response<String> response,
                                final boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
