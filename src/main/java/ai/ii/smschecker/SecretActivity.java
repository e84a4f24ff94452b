package ai.ii.smschecker;

import ai.ii.smschecker.utils.FakeUrlSpan;
import ai.ii.smschecker.view.CustomTitleView;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the user agreement notice with the agreement title rendered as a clickable span.
 */
public class SecretActivity extends BaseActivity {

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_left_image) {
                finish();
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_secret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTitleView connectTitle = findViewById(R.id.connect_title);
        connectTitle.getLeftBackImageTv().setOnClickListener(onclick);
        TextView tv = findViewById(R.id.tv_secret_info);

        SpannableString msp = new SpannableString("        亲，感谢您对我们的信任，我们依据最新的监管要求更新了《短信连接器用户协议》，并向您说明如下：\n" +
                "1.为您提供短信连接器功能，可结合 RPA 组件一起使用，我们会向您申请一些权限，收集、使用必要的信息，您有权拒绝或取消授权。\n" +
                "2.基于您的授权，我们可能会获取您的设备号、存储。\n" +
                "3.我们会采取安全措施保护您的信息安全，未经您同意，不会从第三方除获取、共享或向其提供您的信息。");
        // Offsets 34 to 45 (end exclusive) cover exactly 《短信连接器用户协议》, counting the 8 leading
        // spaces. Any change to the text before or inside the title must move these offsets.
        msp.setSpan(new FakeUrlSpan(this), 34, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
        tv.setMovementMethod(LinkMovementMethod.getInstance());


    }

}
