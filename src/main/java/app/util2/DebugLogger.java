/*
 * Adds file logging to the inherited Logger. One shared instance, built from the first context
 * given, appends time-stamped lines to a per-name file in a debug_logs folder under the app's
 * files directory.
 */
package app.util2;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app logger (Logger), plus a per-topic log file under the app's files dir (debug_logs/).
 */
public class DebugLogger extends Logger {

    private static DebugLogger instance;

    private final File dir;

    private DebugLogger(Context context) {
        this.dir = new File(context.getFilesDir(), "debug_logs");
    }

    /**
     * Later calls return the first instance and ignore their own context.
     */
    public static synchronized DebugLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DebugLogger(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Appends one time-stamped line to debug_logs/&lt;name&gt;.log.
     */
    public synchronized void writeLog(String text, String name) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Append mode keeps earlier lines, and a name of "net" writes to debug_logs/net.log.
            try (FileWriter writer = new FileWriter(new File(dir, name + ".log"), true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                writer.write(' ');
                writer.write(text);
                writer.write('\n');
            }
        } catch (Exception e) {
            // Failures go to the inherited error log and are not thrown to the caller.
            error("writeLog failed: %s", e.getMessage());
        }
    }
}
