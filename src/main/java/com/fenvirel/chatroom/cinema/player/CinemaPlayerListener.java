/*
 * Callbacks from the cinema player: controls visibility, raw playback state and bitrate taps, plus
 * the base player events.
 */
package com.fenvirel.chatroom.cinema.player;

import com.fenvirel.videoplayer.newexoplayer.ExoBitrateConfig;

public interface CinemaPlayerListener extends PlayerEventListener {
    void onControlsVisibilityChanged(boolean visibility);

    void onPlaybackStateChanged(int state);

    void onBitrateClick(ExoBitrateConfig exoBitrateConfig);
}
