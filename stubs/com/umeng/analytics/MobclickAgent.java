/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: events are written to the log only.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d("MobclickAgent", "event " + eventId + " " + values);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
