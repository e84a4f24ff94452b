package ai.ii.smschecker;

import ai.ii.smschecker.utils.CommonUtils;
import ai.ii.smschecker.utils.PortalLoginUtils;
import ai.ii.smschecker.utils.SharedPreferencesUtils;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Portal connection screen. It edits the portal URL, credentials, tenant, default queue and five
 * rule/queue pairs, and it connects by requesting an OAuth ticket from the portal.
 */
public class ConnectingportaluserActivity extends ConnectingActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connectingportaluser;
    }

    EditText portalUrlEdit, portalPasswordEdit, portalUserNameEdit, portalQueueEdit,portalTenantEdit;
    EditText queue1Text, queue2Text, queue3Text, queue4Text, queue5Text;
    EditText rule1Text, rule2Text, rule3Text, rule4Text, rule5Text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portalUrlEdit = findViewById(R.id.etPortalUrl);
        portalUserNameEdit = findViewById(R.id.etPortalUserName);
        portalPasswordEdit = findViewById(R.id.etPortalUserPassowrd);
        portalTenantEdit = findViewById(R.id.etPortalTenant);
        portalQueueEdit = findViewById(R.id.etPortalQueue);
        rule1Text = findViewById(R.id.rule1Text);
        rule2Text = findViewById(R.id.rule2Text);
        rule3Text = findViewById(R.id.rule3Text);
        rule4Text = findViewById(R.id.rule4Text);
        rule5Text = findViewById(R.id.rule5Text);
        queue1Text = findViewById(R.id.queue1Text);
        queue2Text = findViewById(R.id.queue2Text);
        queue3Text = findViewById(R.id.queue3Text);
        queue4Text = findViewById(R.id.queue4Text);
        queue5Text = findViewById(R.id.queue5Text);

        // Every field is prefilled from SharedPreferences, so the screen reopens with the values
        // saved by the last link() call.
        String portalUrl = SharedPreferencesUtils.getPortalUrl();
        String queueName = SharedPreferencesUtils.getPortalQueueName();
        String username = SharedPreferencesUtils.getPortalUserName();
        String password = SharedPreferencesUtils.getPortalPassword();
        String tenant = SharedPreferencesUtils.getPortalTenant();

        String rule1 = SharedPreferencesUtils.getRuleText(1);
        String rule2 = SharedPreferencesUtils.getRuleText(2);
        String rule3 = SharedPreferencesUtils.getRuleText(3);
        String rule4 = SharedPreferencesUtils.getRuleText(4);
        String rule5 = SharedPreferencesUtils.getRuleText(5);
        String queue1 = SharedPreferencesUtils.getQueueText(1);
        String queue2 = SharedPreferencesUtils.getQueueText(2);
        String queue3 = SharedPreferencesUtils.getQueueText(3);
        String queue4 = SharedPreferencesUtils.getQueueText(4);
        String queue5 = SharedPreferencesUtils.getQueueText(5);

        portalUrlEdit.setText(portalUrl);
        portalUserNameEdit.setText(username);
        portalPasswordEdit.setText(password);
        portalQueueEdit.setText(queueName);
        portalTenantEdit.setText(tenant);

        rule1Text.setText(rule1);
        rule2Text.setText(rule2);
        rule3Text.setText(rule3);
        rule4Text.setText(rule4);
        rule5Text.setText(rule5);
        queue1Text.setText(queue1);
        queue2Text.setText(queue2);
        queue3Text.setText(queue3);
        queue4Text.setText(queue4);
        queue5Text.setText(queue5);

        // The URL, credential, queue and tenant fields get a watcher that re-evaluates whether the
        // button is enabled. The rule and queue slots do not.
        addTextChangedListener(portalUrlEdit);
        addTextChangedListener(portalUserNameEdit);
        addTextChangedListener(portalPasswordEdit);
        addTextChangedListener(portalQueueEdit);
        addTextChangedListener(portalTenantEdit);

        // On open, the button is enabled only when URL, user name, password and queue are all
        // stored. Tenant is optional.
        if (!TextUtils.isEmpty(portalUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(queueName)){
            linkButton.setAlpha(1);
            linkButton.setClickable(true);
            // The button shows "断开" only when the saved connection belongs to this screen (same
            // object and type) and the app holds a live connection.
            if (SharedPreferencesUtils.getConnectObject().equals(connectObject) && SharedPreferencesUtils.getConnectType().equals(connectType) && smsApplication.isRealConnected()) {
                linkButton.setText("断开" + connectObject);
                state.setImageResource(R.drawable.success_squashed);
            }
        }

    }

    @Override
    void link() { // 点击连接按钮
        // All inputs are trimmed, so leading or trailing spaces are never sent or stored.
        String url = portalUrlEdit.getText().toString().trim();
        String queueName = portalQueueEdit.getText().toString().trim();
        String username = portalUserNameEdit.getText().toString().trim();
        String password = portalPasswordEdit.getText().toString().trim();
        String tenant = portalTenantEdit.getText().toString().trim();

        // 未填写地址时使用输入框提示中的地址
        if (TextUtils.isEmpty(url)) {
            url = portalUrlEdit.getHint().toString().trim();
        }
        // Validation runs before anything is saved, so an invalid URL leaves every stored setting
        // unchanged.
        if (!CommonUtils.isURL(url)){
            Toast.makeText(this, "URL地址不合法,格式参考http://portal.example", Toast.LENGTH_SHORT).show();
            return;
        }
        // Settings are persisted before the request is sent, so they are kept even if the
        // connection then fails.
        SharedPreferencesUtils.setPortalUrl(url);
        SharedPreferencesUtils.setPortalQueueName(queueName);
        SharedPreferencesUtils.setPortalPassword(password);
        SharedPreferencesUtils.setPortalUserName(username);
        SharedPreferencesUtils.setPortalTenant(tenant);

        // Rule and queue slots are numbered 1 to 5, and each text is stored under its own index.
        SharedPreferencesUtils.setRuleText(rule1Text.getText().toString().trim(), 1);
        SharedPreferencesUtils.setRuleText(rule2Text.getText().toString().trim(), 2);
        SharedPreferencesUtils.setRuleText(rule3Text.getText().toString().trim(), 3);
        SharedPreferencesUtils.setRuleText(rule4Text.getText().toString().trim(), 4);
        SharedPreferencesUtils.setRuleText(rule5Text.getText().toString().trim(), 5);
        SharedPreferencesUtils.setQueueText(queue1Text.getText().toString().trim(), 1);
        SharedPreferencesUtils.setQueueText(queue2Text.getText().toString().trim(), 2);
        SharedPreferencesUtils.setQueueText(queue3Text.getText().toString().trim(), 3);
        SharedPreferencesUtils.setQueueText(queue4Text.getText().toString().trim(), 4);
        SharedPreferencesUtils.setQueueText(queue5Text.getText().toString().trim(), 5);


        // Records this screen as the current connection target. onCreate compares against these
        // values to restore the "断开" state.
        SharedPreferencesUtils.setConnectObject(connectObject);
        SharedPreferencesUtils.setConnectType(connectType);

        //连接网络
        checkNetwork(url,queueName,username,password,tenant);

    }

    @Override
    void unlink() {
        state.setImageResource(R.mipmap.sommander_un);
    }

    @Override
    void linkStatusUpdate() {
        if(smsApplication.isRealConnected()) {
            state.setImageResource(R.mipmap.comander_success);
        } else {
            state.setImageResource(R.drawable.commander_fail);
        }
    }

    /**
     * Sends the login request to <url>/oauth/ticket. The UI is updated only from the callbacks.
     */
    protected void checkNetwork(String url,String queueName, String username, final String password,String tenant) {
        Log.d("ConnectingPortalActivity","check url=" + url);
        String loginurl = url;
        if(loginurl.endsWith("/")) {
            loginurl = loginurl.substring(0, loginurl.length() - 1);
        }
        StringBuffer result = new StringBuffer(loginurl+"/oauth/ticket?");
        // The password goes through PortalLoginUtils.portalPasswordEncrypt before it is appended.
        // The user name is URL-encoded; the other values are fixed.
        result.append("username=").append(Uri.encode(username))
                .append("&password=").append(PortalLoginUtils.portalPasswordEncrypt(password))
                .append("&grant_type=password")
                .append("&client_id=web")
                .append("&client_secret=secret");
        Log.i("cmd",loginurl + "/oauth/ticket");
        // The dialog is dismissed in both onSuccess and onError, so every path that shows it must
        // end in one of those callbacks.
        progressDialog.show();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        // This replaces the shared OkGo client. The 5000 ms read timeout and zero retries then
        // apply to every later OkGo request in the process, not just this one.
        OkGo.getInstance().setRetryCount(0).setOkHttpClient(builder.build());
        OkGo.<String>post(result.toString())
                .execute(new StringCallback() {
                    public void onSuccess(Response<String> httpResponse) {

                        Log.i("httpSuccessResponse",httpResponse.body().trim());
                        String responseBody = httpResponse.body().trim();
                        // The callback work is posted to the UI thread because it touches the
                        // dialog, button and toasts.
                        runOnUiThread(new Runnable(){
                            public void run(){
                                progressDialog.dismiss();
                                if (null != responseBody) {
                                    try {
                                        JSONObject jsonResponse = JSONObject.parseObject(responseBody);
                                        Integer code = jsonResponse.getInteger("code");
                                        // Only code 10000 counts as success. A missing code is
                                        // treated as a failure.
                                        if (null != code && code == 10000) {
                                            ToastUtils.show("连接成功！");
                                            linkButton.setText("断开" + connectObject);
                                            SharedPreferencesUtils.setConnected(true, ConnectingportaluserActivity.this.getClass().getName());
                                            smsApplication.setRealConnected(true);

                                            // On success the credentials are stored again with the
                                            // values actually used, so an empty URL input is saved
                                            // as the hint address.
                                            SharedPreferencesUtils.setPortalUserName(username);
                                            SharedPreferencesUtils.setPortalPassword(password);
                                            SharedPreferencesUtils.setPortalUrl(url);
                                            SharedPreferencesUtils.setPortalQueueName(queueName);

                                        } else {
                                            smsApplication.setRealConnected(false);

                                            // The server's "msg" is shown when present. Otherwise
                                            // a generic address hint is shown.
                                            String msg = jsonResponse.getString("msg");
                                            if (msg !=null) {
                                                ToastUtils.show(msg);
                                            } else {
                                                ToastUtils.show("连接失败，请检查您输入的地址。");
                                            }
                                        }
                                    } catch (Exception e) {
                                        smsApplication.setRealConnected(false);
                                        ToastUtils.show("连接失败，请联系相关人员处理。");
                                        e.printStackTrace();
                                        Log.e("linkCmd", e.getMessage());
                                    }
                                    // The status icon is refreshed after every outcome, success or
                                    // failure.
                                    linkStatusUpdate();

                                }

                            }
                        });

                    }
                    public void onError(Response<String> error) {
                        Log.i("httpErrorResponse", error.toString());
                        super.onError(error);
                        runOnUiThread(new Runnable(){
                            public void run(){
                                progressDialog.dismiss();
                                // On a transport error the connected flags are cleared and a fixed
                                // message is shown.
                                smsApplication.setRealConnected(false);
                                SharedPreferencesUtils.setConnected(false, ConnectingportaluserActivity.this.getClass().getName());
                                linkStatusUpdate();
                                ToastUtils.show("连接失败，请检查您输入的地址。");

                            }
                        });

                    }
                });


    }

    // 监听输入框
    private void addTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only when user name, password and queue name are
                // non-empty. The URL may be empty because link() falls back to the hint.
                String username = portalUserNameEdit.getText().toString();
                String password = portalPasswordEdit.getText().toString();
                String queueName = portalQueueEdit.getText().toString(); // 队列名称
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(queueName)) {
                    linkButton.setAlpha(1);
                    linkButton.setClickable(true);
                } else {
                    linkButton.setAlpha(0.3f);
                    linkButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
