package ai.ii.smschecker;

import ai.ii.smschecker.utils.SharedPreferencesUtils;
import ai.ii.smschecker.view.CustomTitleView;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * A connection screen: one button that connects through link(), or disconnects through unlink()
 * when this screen's connection is live, and a status image that follows the connection check.
 */
public abstract class ConnectingActivity extends BaseActivity {
    public static final String EXTRA_CONNECT_OBJECT = "connectObject";
    public static final String EXTRA_CONNECT_TYPE = "connectType";
    public static final String ACTION_CONN_STATE = "ai.ii.sms.CONN_STATE";

    Button linkButton;
    ImageView state;
    SmsApplication smsApplication;
    String connectObject;
    String connectType;
    ProgressDialog progressDialog;

    private final BroadcastReceiver connStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            linkStatusUpdate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsApplication = (SmsApplication) getApplication();
        connectObject = getIntent().getStringExtra(EXTRA_CONNECT_OBJECT);
        connectType = getIntent().getStringExtra(EXTRA_CONNECT_TYPE);
        state = findViewById(R.id.iv_state);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("连接中…");
        CustomTitleView titleView = findViewById(R.id.connect_title);
        titleView.getLeftBackImageTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linkButton = findViewById(R.id.bt_link);
        linkButton.setText("连接" + connectObject);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectObject.equals(SharedPreferencesUtils.getConnectObject())
                        && connectType.equals(SharedPreferencesUtils.getConnectType())
                        && smsApplication.isRealConnected()) {
                    unlink();
                    smsApplication.reset(getClass().getSimpleName());
                    linkButton.setText("连接" + connectObject);
                } else {
                    link();
                }
            }
        });
        // Off until the screen enables it.
        linkButton.setAlpha(0.3f);
        linkButton.setClickable(false);

        IntentFilter filter = new IntentFilter(ACTION_CONN_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connStateReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connStateReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connStateReceiver);
        super.onDestroy();
    }

    abstract void link();

    abstract void unlink();

    abstract void linkStatusUpdate();
}
