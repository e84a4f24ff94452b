/*
 * Shows the service agreement in a full-screen WebView with a back button in the custom title bar.
 * onCreate sets up the web view with JavaScript enabled and wide viewport scaling, installs a
 * SimpleViewClient, then loads a fixed page address. The shared click listener finishes the
 * activity when the title bar's left icon is tapped.
 */
package ai.ii.smschecker;

import ai.ii.smschecker.utils.SimpleViewClient;
import ai.ii.smschecker.view.CustomTitleView;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserAgreementActivity extends BaseActivity{
    WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomTitleView titleView = findViewById(R.id.connect_title);
        titleView.getLeftBackImageTv().setOnClickListener(onclick);

        browser = findViewById(R.id.wvwMain);

        //启用支持 Javascript
        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);//调整到适合 webview 的大小

        browser.setWebViewClient(new SimpleViewClient());

        try{
            // Any exception thrown while starting the load is printed and dropped, so the activity
            // stays open with an empty view.
            browser.loadUrl("https://cdn-static-resources.example/portal-prod/sms-connector-service-agreement-v1.0.0.html");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the title bar's left image id closes the screen; any other id is ignored.
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left_image:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }
}
