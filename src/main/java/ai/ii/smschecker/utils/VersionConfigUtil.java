package ai.ii.smschecker.utils;

/**
 * Build flags: the normal build shows the agreement title as a span and is not a test build.
 */
public class VersionConfigUtil {
    public static final String Version = "1.0.0";

    public static final int USE_SpannableString = 0;
    public static final int NOT_USE_SpannableString = 1;
    public static int TAG_SPANNABLE = USE_SpannableString;

    public static final int RELEASE = 0;
    public static final int TEST = 1;
    public static int TAG_DELIVER = RELEASE;
}
