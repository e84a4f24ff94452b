package ai.ii.smschecker.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class OSUtils {

    /** HarmonyOS reports its brand through com.huawei.system.BuildEx; other systems lack it. */
    public static boolean isHarmony(Context context) {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildEx.getMethod("getOsBrand");
            return "harmony".equals(getOsBrand.invoke(buildEx));
        } catch (Exception e) {
            return false;
        }
    }
}
