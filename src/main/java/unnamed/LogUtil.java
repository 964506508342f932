/*
 * Every call formats with Locale.ENGLISH and prints to logcat. If MyApplication.appContext is set,
 * the line is also appended to the session file whose name and path are cached in MyApplication's
 * static fields. The first write that has a context builds the name from the current time and
 * creates the log folder. write is synchronized, so concurrent lines do not interleave and the
 * file is named only once.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.renberio.camtechfpv.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Logs a formatted line and appends it, time-stamped, to the log file. A new log file is begun
 * once per app start (while MyApplication.currentLogName is unset), in the "log" folder of the
 * app's external files directory.
 */
public class LogUtil {
    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    static synchronized void write(int priority, String tag, String fmt, Object... args) {
        // ENGLISH keeps digits and decimal marks the same whatever the device locale is.
        String line = String.format(Locale.ENGLISH, fmt, args);
        Log.println(priority, tag, line);
        Context context = MyApplication.appContext;
        if (context == null) {
            // Before the application context is set, lines go only to logcat.
            return;
        }
        Date now = new Date();
        if (MyApplication.currentLogName == null) {
            MyApplication.currentLogName = MyApplication.fileNameFormat.format(now) + ".log";
            File dir = new File(context.getExternalFilesDir(null), "log");
            dir.mkdirs();
            MyApplication.logPath = new File(dir, MyApplication.currentLogName).getAbsolutePath();
        }
        // Opened in append mode for each line and closed right after, so the line has been handed
        // to the file by the time write returns.
        try (FileWriter out = new FileWriter(MyApplication.logPath, true)) {
            out.write(MyApplication.logTimeFormat.format(now) + " " + tag + ": " + line + "\n");
        } catch (IOException e) {
            // A failed file write is reported to logcat and never thrown to the caller.
            Log.w("LogUtil", "log file not written: " + e);
        }
    }
}
