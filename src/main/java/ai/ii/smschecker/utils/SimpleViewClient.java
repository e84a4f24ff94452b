package ai.ii.smschecker.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of the loaded page inside the WebView instead of handing them to a browser. */
public class SimpleViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
