package ai.ii.smschecker.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client = new OkHttpClient();

    // The caller owns the returned response and must close it.
    public static Response post (String post_url, String post_content) throws IOException {
        String url = post_url;
        if (!url.toLowerCase().startsWith("http")) {
            url = "http://" + post_url;
        }
        RequestBody body = RequestBody.create(JSON, post_content);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        return client.newCall(request).execute();
    }


    public static Response get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request).execute();
    }

    public static Response postWithHeaders (String post_url, String post_content, Headers headers) throws IOException {
        String url = post_url;
        if (!url.toLowerCase().startsWith("http")) {
            url = "http://" + post_url;
        }

        RequestBody body = RequestBody.create(JSON, post_content);

        // The headers replace any set earlier on this builder, and the JSON content type comes
        // from the body, not from them.
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();

        Log.i("CommanderPostReq", url);
        Log.i("CommanderPostReq", post_content);

        return client.newCall(request).execute();
    }
}
