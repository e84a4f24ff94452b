package ai.ii.smschecker;

import ai.ii.smschecker.service.FrontService;
import ai.ii.smschecker.service.MusicService;
import ai.ii.smschecker.utils.InitUtils;
import ai.ii.smschecker.utils.LogUtil;
import ai.ii.smschecker.utils.PhoneUtils;
import ai.ii.smschecker.utils.SettingUtils;
import ai.ii.smschecker.utils.SharedPreferencesUtils;
import ai.ii.smschecker.utils.SimUtils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.hjq.toast.ToastInterceptor;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.ToastBlackStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state. realConnected and usbConnectStatus live only in memory and are false after a
 * restart, while the connected flag in SharedPreferences persists.
 */
public class SmsApplication extends Application {
    private static final String TAG = "SmsApplication";
    private static Context context;
    public static List<PhoneUtils.SimInfo> SimInfoList = new ArrayList<PhoneUtils.SimInfo>();
    private boolean isConnected = false; // 是否连接，默认false
    public static boolean isUserPresent = true; //解锁屏幕
    private boolean realConnected = false;
    private String connectObject = ""; // 连接对象
    private String connectType = ""; // 连接类型
    private String ipOrUrl="";
    private String queueName="";
    private String commanderKey="";
    private String commanderSecret="";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.applog(TAG,"oncreate "+Build.VERSION.SDK_INT);

        // When the interceptor returns true the toast is dropped and logged as empty. Otherwise
        // its text is logged.
        ToastUtils.setToastInterceptor( new ToastInterceptor(){
            public boolean intercept(Toast t, CharSequence msg) {
                boolean value = super.intercept(t,msg);
                if (value) {
                    Log.e("Toast","空 Toast");
                } else {
                    Log.d("Toast",msg.toString());
                }
                return value;
            };
        });
        ToastUtils.init(this, new ToastBlackStyle(this));
        InitUtils.init(this);
        SimUtils.init(this);
        PhoneUtils.init(this);

        Intent frontServiceIntent = new Intent(this, FrontService.class);
        frontServiceIntent.putExtra("intent_from", "from " + this.toString());
        // Android O and later require startForegroundService for a service started this way. Older
        // versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(frontServiceIntent);
        } else {
            startService(frontServiceIntent);
        }

        if (SettingUtils.getExcludeFromRecents()) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                // Only the first app task is excluded from recents.
                if (appTasks != null && !appTasks.isEmpty()) {
                    appTasks.get(0).setExcludeFromRecents(true);
                }
            }

        }
        // A failure to start the music service is logged so that it cannot abort application
        // startup.
        try {
            if (SettingUtils.getPlaySilenceMusic()) {
                startService(new Intent(this, MusicService.class));
            }
        }catch (Exception e){
            LogUtil.baohuolog(TAG,"MusicService exception = " + e.getMessage());
            Log.w(TAG, "onCreate", e);
        }

    }

    // 重置状态
    public void reset(String desc) {
        LogUtil.applog(TAG,"SmsApp Reset by " + desc);
        // reset flags & parameters
        setRealConnected(false);
        SharedPreferencesUtils.setConnected(false, this.getClass().getName());
        SharedPreferencesUtils.setConnectType("");
        SharedPreferencesUtils.setConnectObject("");

    }

    public boolean isRealConnected() {
        return realConnected;
    }

    public void setRealConnected(boolean realConnected) {
        this.realConnected = realConnected;
    }

    private boolean usbConnectStatus = false;

    public boolean isUsbConnectStatus() {
        return usbConnectStatus;
    }

    public void setUsbConnectStatus(boolean usbConnectStatus) {
        this.usbConnectStatus = usbConnectStatus;
    }
}
