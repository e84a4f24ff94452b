package ai.ii.smschecker.utils;

import ai.ii.smschecker.OnePixelActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

/**
 * Keeps a one-pixel activity open while the screen is off, and closes it when the screen comes on.
 */
public class OnePixelManager {
    private static final String TAG = "OnePixelManager";
    private static WeakReference<Activity> keepAliveReference;

    public void setKeepAliveReference(Activity activity) {
        keepAliveReference = new WeakReference<Activity>(activity);
    }

    public void registerOnePixelReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(new OnePixelReceiver(), filter);
    }

    public static class OnePixelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.baohuolog(TAG, "onReceive " + intent.getAction());
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Intent onePixel = new Intent(context, OnePixelActivity.class);
                onePixel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(onePixel);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Activity activity = keepAliveReference == null ? null : keepAliveReference.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                keepAliveReference = null;
            }
        }
    }
}
