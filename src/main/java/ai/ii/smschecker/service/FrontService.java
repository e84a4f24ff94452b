package ai.ii.smschecker.service;

import ai.ii.smschecker.R;
import ai.ii.smschecker.utils.LogUtil;
import ai.ii.smschecker.utils.OnePixelManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keep-alive service: runs in the foreground with a notification, starts the connection check and
 * registers the one-pixel screen receiver.
 */
public class FrontService extends Service {
    private static final String TAG = "FrontService";
    private static final String CHANNEL_ID = "sms_checker_front";
    private static final int NOTIFICATION_ID = 1;
    public static boolean serviceStatus = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.baohuolog(TAG, "onCreate");
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.usb_success)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.front_service_running))
                .build();
        startForeground(NOTIFICATION_ID, notification);
        serviceStatus = true;

        new OnePixelManager().registerOnePixelReceiver(this);
        startService(new Intent(this, ConnectionCheckService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LogUtil.baohuolog(TAG, "onStartCommand " + intent.getStringExtra("intent_from"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceStatus = false;
        stopForeground(true);
        LogUtil.baohuolog(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
