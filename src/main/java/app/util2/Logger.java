/*
 * Writes leveled messages to android.util.Log under the tag "VideoHome" through two entry families
 * that share the private log method. The debug/info/warn/error methods and their WithException
 * forms filter only on AppConfig.minLogLevel and take an explicit Throwable. The short and
 * print-style aliases go through write instead, which also honours the debug switch and can pull a
 * Throwable from the end of the arguments. String.format is applied only when arguments are given.
 */
package app.util2;

import android.util.Log;

import com.fenvirel.base.AppConfig;

/**
 * Levels 3 to 6 are the android.util.Log DEBUG, INFO, WARN and ERROR priorities. A message is
 * dropped when its level is below AppConfig.minLogLevel, so a value of 5 keeps only warn and error.
 * No method here lets an exception escape; failures go to Log.e.
 */
public abstract class Logger {
    public static void debugWithException(Throwable ex, String msg, Object... args) {
        // The level check comes before formatting, so a filtered call never pays for
        // String.format. A pattern that does not match its arguments throws inside the try and is
        // logged as a failure instead.
        if (Log.DEBUG < AppConfig.minLogLevel) return;
        try {
            if (args != null && args.length != 0) {
                log(Log.DEBUG, String.format(msg, args), ex);
            } else {
                log(Log.DEBUG, msg, ex);
            }
        } catch (Exception e) {
            Log.e("VideoHome", "Failed to d: " + e.getMessage());
        }
    }

    public static void debug(String msg, Object... args) {
        debugWithException(null, msg, args);
    }

    public static void infoWithException(Throwable ex, String msg, Object... args) {
        if (Log.INFO < AppConfig.minLogLevel) return;
        try {
            if (args != null && args.length != 0) {
                log(Log.INFO, String.format(msg, args), ex);
            } else {
                log(Log.INFO, msg, ex);
            }
        } catch (Exception e) {
            Log.e("VideoHome", "Failed to i: " + e.getMessage());
        }
    }

    public static void info(String msg, Object... args) {
        infoWithException(null, msg, args);
    }

    public static void warnWithException(Throwable ex, String msg, Object... args) {
        if (Log.WARN < AppConfig.minLogLevel) return;
        try {
            if (args != null && args.length != 0) {
                log(Log.WARN, String.format(msg, args), ex);
            } else {
                log(Log.WARN, msg, ex);
            }
        } catch (Exception e) {
            Log.e("VideoHome", "Failed to w: " + e.getMessage());
        }
    }

    public static void warn(String msg, Object... args) {
        warnWithException(null, msg, args);
    }

    public static void errorWithException(Throwable ex, String msg, Object... args) {
        if (Log.ERROR < AppConfig.minLogLevel) return;
        try {
            log(Log.ERROR, args != null && args.length > 0 ?
                    String.format(msg, args) :
                    msg, ex);
        } catch (Exception e) {
            Log.e("VideoHome", "Failed to e: " + e.getMessage());
        }
    }

    public static void error(String msg, Object... args) {
        errorWithException(null, msg, args);
    }

    /**
     * Declared volatile so a change made on one thread is seen by logging calls on other threads
     * without locking.
     */
    private static volatile boolean debugEnabled;

    /**
     * With debug set, debug and info messages are written whatever AppConfig.minLogLevel says.
     */
    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    private static void write(int level, String msg, Object... args) {
        // With debugEnabled set, every level from DEBUG up passes whatever minLogLevel is. Without
        // it, minLogLevel 5, for example, drops a d or i call here.
        if (level < AppConfig.minLogLevel && !(debugEnabled && level >= Log.DEBUG)) return;
        Throwable t = null;
        // A trailing Throwable is taken as the exception only when msg has no '%'. So e("load
        // failed", ex) prints "load failed" plus the trace, while e("code %d", 5, ex) is formatted
        // and the extra ex is ignored by String.format.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                && (msg == null || !msg.contains("%"))) {
            t = (Throwable) args[args.length - 1];
            args = null;
        }
        try {
            log(level, args != null && args.length > 0 ? String.format(msg, args) : msg, t);
        } catch (Exception e) {
            Log.e("VideoHome", "Failed to log: " + e.getMessage());
        }
    }

    // The plain-print names the app's files use for debug output.

    public static void log(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void logFormat(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void logf(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void print(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void printf(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void debugFormat(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void debugf(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public static void d(String msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    /**
     * i, w and e map straight to INFO, WARN and ERROR, and all of them pass through the debug
     * override in write.
     */
    public static void i(String msg, Object... args) {
        write(Log.INFO, msg, args);
    }

    public static void w(String msg, Object... args) {
        write(Log.WARN, msg, args);
    }

    public static void e(String msg, Object... args) {
        write(Log.ERROR, msg, args);
    }

    public static void logError(String msg, Object... args) {
        write(Log.ERROR, msg, args);
    }

    public static void logException(String msg, Object... args) {
        write(Log.ERROR, msg, args);
    }

    private static void log(int level, String msg, Throwable t) {
        try {
            if (t != null) {
                Log.println(
                        level,
                        "VideoHome",
                        CommonUtils.recycleBuilder(
                                CommonUtils.obtainBuilder(0)
                                        .append(msg)
                                        .append(", exception:\n\t")
                                        .append((level < Log.ERROR && !AppConfig.isFirstLaunch) ?
                                                CommonUtils.toSafeString(t) :
                                                Log.getStackTraceString(t))));
            } else {
                Log.println(
                        level,
                        "VideoHome",
                        CommonUtils.recycleBuilder(
                                CommonUtils.obtainBuilder(0)
                                        .append(msg)
                        )
                );
            }
        } catch (Exception e) {
            // An Exception while building or printing the line stops here and is reported with
            // Log.e instead of reaching the caller.
            Log.e("VideoHome", "Failed to log: " + e.getMessage());
        }
    }
}
