// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    /**
     * Enables nothing here, unlike WebRTC; each message below goes straight to android.util.Log,
     * unfiltered.
     */
    public static void enableLogToDebugOutput(Severity severity) {
    }

    public static void enableLogThreads() {
    }

    public static void enableLogTimeStamps() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
