/*
 * Appends timestamped lines to monthly text files in an iisms folder on external storage, with one
 * file series per log kind. writerlog and checklog write only when SettingUtils enables debug
 * logging, and writerlog also writes for the record tag. Entries with any other tag are also
 * echoed to logcat. d does nothing.
 */
package ai.ii.smschecker.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    private static final int LEV_D = 1;

    public static final String RECORD_TAG = "record";

    public static void d(String tag, String string) {
    }

    public static void writerlog(String tag, String log) {
        if (SettingUtils.getEnableDebugLog() || RECORD_TAG.equals(tag)) {
            writeLog("mesdebug", tag, log);
        }
    }

    public static void applog(String tag, String log) {
        writeLog("applog", tag, log);
    }

    public static void bizlog(String tag, String log) {
        writeLog("bizlog", tag, log);
    }

    public static void checklog(String tag, String log) {
        if (SettingUtils.getEnableDebugLog()) {
            writeLog("connectionCheck", tag, log);
        }
    }

    public static void baohuolog(String tag, String log) {
        writeLog("baohuo", tag, log);
    }

    private static void writeLog(String prefix, String tag, String log) {

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String strNow = sdf.format(now);

        // Lines tagged record go only to the file, never to logcat, and the error handling below
        // stays silent for them too.
        if (!RECORD_TAG.equals(tag)) {
            Log.i(tag, log + " " + strNow + " " + System.currentTimeMillis());
        }

        String base = Environment.getExternalStorageDirectory().getAbsolutePath();
        String subPath = "iisms";
        File dir = new File(base, subPath);

        // One log file per prefix and month
        SimpleDateFormat logFileSdf = new SimpleDateFormat("yyyyMM");
        // The name is the prefix, then the six-digit year and month, then .txt, so each kind
        // starts a new file when the month changes.
        String logFileName = prefix + logFileSdf.format(now) + ".txt";

        File logfile = new File(dir, logFileName);
        BufferedWriter bufWr = null;

        try {

            if (!dir.exists()) {
                // mkdir creates only the iisms folder itself, not missing parents. If it fails,
                // opening the writer below throws and the catch logs the paths.
                boolean ret = dir.mkdir();
                if (!RECORD_TAG.equals(tag)) {
                    Log.i("LogFile", "mkdir=" + ret);
                }
            }

            if (!logfile.exists()) {
                logfile.createNewFile();
            }
            // The true flag opens the file in append mode, so each call adds one line after the
            // existing content.
            FileWriter writer = new FileWriter(logfile, true);
            bufWr = new BufferedWriter(writer);

            bufWr.write(strNow + " [" + tag + "] " + log + "\n");

            // Closing here flushes the buffered line. The finally block closes again, which
            // BufferedWriter permits, and it also covers the case where write throws.
            bufWr.close();

        } catch (Exception e) {
            // Every failure is swallowed here, so callers never see an exception from logging.
            if (!RECORD_TAG.equals(tag)) {
                Log.i("LogFile", "base=" + base);
                Log.i("LogFile", dir.exists() + " dir=" + dir.getAbsolutePath());
                Log.i("LogFile", "logfile=" + logfile.getAbsolutePath());
                e.printStackTrace();

            }
        } finally {
            if(bufWr != null) {
                try {
                    bufWr.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
