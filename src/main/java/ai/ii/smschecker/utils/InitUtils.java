/*
 * Runs one-time startup under a lock on the class. The first init call stores the context and
 * initialises SettingUtils, SharedPreferencesUtils and WebhookUtils in that order, and later calls
 * only log and return.
 */
package ai.ii.smschecker.utils;

import android.content.Context;
import android.util.Log;

public class InitUtils {

    private static final String TAG = "InitUtils";

    static Boolean hasInit = false;

    private static Context context = null;

    public static void init(Context appContext) {
        Log.d(TAG, "ShiZai SmsChecker init");
        synchronized (InitUtils.class) {
            if (hasInit) {
                return;
            }
            hasInit = true;
            InitUtils.context = appContext;
            Log.d(TAG, "init context");
            SettingUtils.init(context);
            SharedPreferencesUtils.init(context);
            WebhookUtils.init(context);
        }
    }
}
