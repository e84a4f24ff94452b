package ai.ii.smschecker.utils;

import android.content.Context;

public class PhoneUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /** One SIM card of the phone, as listed in SmsApplication.SimInfoList. */
    public static class SimInfo {
    }
}
