package ai.ii.smschecker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Connection settings and state, kept in one preferences file. Strings read "" when unset, the
 * agreement null.
 */
public class SharedPreferencesUtils {
    private static final String TAG = "SharedPreferencesUtils";
    public static final String SP_NAME = "sms_checker";
    public static final String KEY_CURRENT_IP = "current_ip";
    public static final String KEY_COMMANDER_URL = "commander_url";
    public static final String KEY_COMMANDER_KEY = "commander_key";
    public static final String KEY_COMMANDER_SECRET = "commander_secret";
    public static final String KEY_QUEUE_NAME = "queue_name";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return sp.getString(key, "");
    }

    private static void set(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static String getAgreement() {
        return sp.getString("agreement", null);
    }

    public static void setAgreement(String agreement) {
        set("agreement", agreement);
    }

    public static void setConnected(boolean connected, String callerName) {
        LogUtil.applog(TAG, "setConnected " + connected + " by " + callerName);
        sp.edit().putBoolean("connected", connected).apply();
    }

    public static String getConnectType() {
        return get("connect_type");
    }

    public static void setConnectType(String connectType) {
        set("connect_type", connectType);
    }

    public static String getConnectObject() {
        return get("connect_object");
    }

    public static void setConnectObject(String connectObject) {
        set("connect_object", connectObject);
    }

    public static String getPortalUrl() {
        return get("portal_url");
    }

    public static void setPortalUrl(String url) {
        set("portal_url", url);
    }

    public static String getPortalUserName() {
        return get("portal_user_name");
    }

    public static void setPortalUserName(String userName) {
        set("portal_user_name", userName);
    }

    public static String getPortalPassword() {
        return get("portal_password");
    }

    public static void setPortalPassword(String password) {
        set("portal_password", password);
    }

    public static String getPortalTenant() {
        return get("portal_tenant");
    }

    public static void setPortalTenant(String tenant) {
        set("portal_tenant", tenant);
    }

    public static String getPortalQueueName() {
        return get("portal_queue_name");
    }

    public static void setPortalQueueName(String queueName) {
        set("portal_queue_name", queueName);
    }

    public static String getRuleText(int index) {
        return get("rule_text_" + index);
    }

    public static void setRuleText(String text, int index) {
        set("rule_text_" + index, text);
    }

    public static String getQueueText(int index) {
        return get("queue_text_" + index);
    }

    public static void setQueueText(String text, int index) {
        set("queue_text_" + index, text);
    }

    public static String getCurrentIp() {
        return get(KEY_CURRENT_IP);
    }

    public static String getCommanderUrl() {
        return get(KEY_COMMANDER_URL);
    }

    public static String getCommanderKey() {
        return get(KEY_COMMANDER_KEY);
    }

    public static String getCommanderSecret() {
        return get(KEY_COMMANDER_SECRET);
    }

    public static String getQueueName() {
        return get(KEY_QUEUE_NAME);
    }
}
