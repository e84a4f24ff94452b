/*
 * Shows the app version in a text view and closes when the title bar's back icon is tapped. The
 * label is built once in onCreate from VersionConfigUtil's fields.
 */
package ai.ii.smschecker;

import ai.ii.smschecker.utils.VersionConfigUtil;
import ai.ii.smschecker.view.CustomTitleView;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class VersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Suffixes are added in a fixed order, " noSpan" and then " test", so a build with both
        // flags set shows the version followed by both words.
        String appName = "版本号：V" + VersionConfigUtil.Version  ;
        if(VersionConfigUtil.TAG_SPANNABLE == VersionConfigUtil.NOT_USE_SpannableString){
            appName += " noSpan";
        }
        if(VersionConfigUtil.TAG_DELIVER == VersionConfigUtil.TEST){
            appName += " test";
        }
        TextView appversion = findViewById(R.id.tv_appversion);
        appversion.setText(appName);

        CustomTitleView titleView = findViewById(R.id.connect_title);
        titleView.getLeftBackImageTv().setOnClickListener(onclick);
    }

    /**
     * Closes the screen on the title bar's left image; any other view id does nothing.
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
        return R.layout.activity_version;
    }
}
