package ai.ii.smschecker;

import ai.ii.smschecker.utils.SharedPreferencesUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

/**
 * USB connection screen. "Connected" requires both a USB connection reported by SmsApplication and
 * ADB debugging enabled.
 */
public class ConnectingusbActivity extends ConnectingActivity {
    private static final String ACTION = "android.hardware.usb.action.USB_STATE";
    private final BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            smsApplication.setUsbConnectStatus(intent.getBooleanExtra("connected", false));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connectingusb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // USB_STATE is sticky: its last value comes back at once.
        Intent usbState = registerReceiver(usbStateReceiver, new IntentFilter(ACTION));
        smsApplication.setUsbConnectStatus(usbState != null && usbState.getBooleanExtra("connected", false));
        // The button is always enabled here. The checks happen in link().
        linkButton.setAlpha(1);
        linkButton.setClickable(true);
        // ADB_ENABLED defaults to 0 when the setting is absent, which counts as disabled.
        if (smsApplication.isUsbConnectStatus() && Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0) {
            SharedPreferencesUtils.setConnected(true,this.getClass().getName());
            smsApplication.setRealConnected(true);
            SharedPreferencesUtils.setConnectObject(connectObject);
            SharedPreferencesUtils.setConnectType(connectType);
            linkStatusUpdate();
        }
    }

    @Override
    void link() {
        Log.i("usb","link");
        if (smsApplication.isUsbConnectStatus()) {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0) {
                SharedPreferencesUtils.setConnected(true,this.getClass().getName());
                smsApplication.setRealConnected(true);
                SharedPreferencesUtils.setConnectObject(connectObject);
                SharedPreferencesUtils.setConnectType(connectType);
                linkStatusUpdate();
            } else {
                Toast.makeText(this, "未打开adb usb调试", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "未连接usb", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    void unlink() {
        Log.i("usb","unlink");
        // Whatever this block sets, reset() below always runs, so unlink() always ends
        // disconnected with an empty connect type and object.
        if (smsApplication.isUsbConnectStatus()) {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0) {
                SharedPreferencesUtils.setConnected(true, this.getClass().getName());
                smsApplication.setRealConnected(true);
                SharedPreferencesUtils.setConnectObject(connectObject);
                SharedPreferencesUtils.setConnectType(connectType);
                linkStatusUpdate();
            }
        }
        linkButton.setText("连接"+connectObject);
        smsApplication.reset("ConnectingusbActivity");
        state.setImageResource(R.mipmap.usb_un);
    }

    @Override
    void linkStatusUpdate() {
        if (smsApplication.isRealConnected()) {
            linkButton.setText("断开"+connectObject);
            state.setImageResource(R.mipmap.usb_success);
        } else {
            linkButton.setText("连接"+connectObject);
            state.setImageResource(R.drawable.usb_fail);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(usbStateReceiver);
        super.onDestroy();
    }

}
