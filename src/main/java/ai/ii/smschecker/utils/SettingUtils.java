package ai.ii.smschecker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App switches kept in the "forwarder_config" preferences; each is off until it is set.
 */
public class SettingUtils {
    public static final String SP_NAME = "forwarder_config";
    public static final String KEY_EXCLUDE_FROM_RECENTS = "enable_exclude_from_recents";
    public static final String KEY_PLAY_SILENCE_MUSIC = "enable_play_silence_music";
    public static final String KEY_ENABLE_DEBUG_LOG = "enable_debug_log";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getExcludeFromRecents() {
        return sp.getBoolean(KEY_EXCLUDE_FROM_RECENTS, false);
    }

    public static boolean getPlaySilenceMusic() {
        return sp.getBoolean(KEY_PLAY_SILENCE_MUSIC, false);
    }

    public static boolean getEnableDebugLog() {
        return sp.getBoolean(KEY_ENABLE_DEBUG_LOG, false);
    }
}
