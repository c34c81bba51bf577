package com.fenvirel.chatroom.music;

import java.util.TimerTask;

import util.AppUtils;

/**
 * Runs on a timer: stops the voice animation after silence and re-posts message 1234 every fifth
 * tick.
 */
class PlaybackTicker extends TimerTask {
    final MusicPrivateActivity activity;

    PlaybackTicker(MusicPrivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // stop the voice animation once no audio has arrived for 1.5 s
        if (this.activity.receivedAudio && System.currentTimeMillis() - this.activity.lastAudioTime > 1500) {
            // Clearing the flag first posts the stop only once per silence, not on every later
            // tick.
            this.activity.receivedAudio = false;

            AppUtils.runInBackground(() -> activity.setVoiceAnimating(false));
        }

        // The tick at count zero fires, and the count advances even while handler is null.
        if (activity.retryCount++ % 5 == 0 && activity.handler != null) {
            // every fifth tick, replace any pending message 1234 with a fresh one
            activity.handler.removeMessages(1234);
            activity.handler.sendEmptyMessage(1234);
        }
    }
}
