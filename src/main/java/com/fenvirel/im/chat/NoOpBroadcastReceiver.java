/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.fenvirel.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoOpBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // No-op
    }
}
