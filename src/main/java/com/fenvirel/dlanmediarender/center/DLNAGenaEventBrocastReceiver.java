/*
 * Handles broadcasts with one fixed action and forwards a media duration, position or playing
 * state to DlanCore.responseGenaEvent. Which value is sent depends on an integer command extra;
 * any other action or command is ignored.
 */
package com.fenvirel.dlanmediarender.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.platinum.DlanCore;

public class DLNAGenaEventBrocastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is compared case-insensitively, and a null action is ignored.
        if (action != null && "com.fenvirel.tocontrolpointer.cmd.intent".equalsIgnoreCase(action)) {
            // A missing command extra reads as 0, which reaches default and sends nothing. Code
            // 256 sends the duration, 257 the position and 258 the playing state.
            switch (intent.getIntExtra("get_dlna_renderer_tocontrolpointer.cmd", 0)) {
                case 256:
                    DlanCore.responseGenaEvent(256, intent.getStringExtra("get_param_media_duration"), null);
                    return;
                case 257:
                    DlanCore.responseGenaEvent(257, intent.getStringExtra("get_param_media_position"), null);
                    return;
                case 258:
                    String playingState = intent.getStringExtra("get_param_media_playingstate");
                    DlanCore.responseGenaEvent(258, playingState, null);
                    // a stopped renderer also reports its position as reset
                    if ("STOPPED".equalsIgnoreCase(playingState)) {
                        DlanCore.responseGenaEvent(257, "00:00:00", null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
