/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing leaves this machine; events are
 * written to the log and kept in events (name, values or null) for tests to read.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
        events.add(new Object[]{eventId, null});
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d("MobclickAgent", "event " + eventId + " " + values);
        events.add(new Object[]{eventId, values});
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
