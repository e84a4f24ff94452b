package ai.ii.smschecker.utils;

import java.util.regex.Pattern;

public class CommonUtils {
    /** http or https, a host name or IPv4 address, an optional port and an optional path. */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "^https?://[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*"
                    + "(:\\d{1,5})?(/\\S*)?$");

    public static boolean isURL(String url) {
        return url != null && URL_PATTERN.matcher(url).matches();
    }
}
