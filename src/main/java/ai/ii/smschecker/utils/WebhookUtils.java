package ai.ii.smschecker.utils;

import android.content.Context;

public class WebhookUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
