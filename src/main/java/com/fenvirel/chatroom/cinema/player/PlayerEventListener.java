/*
 * Base callbacks for player events: play state, preparation, progress, controller hiding,
 * full-screen taps and seeks.
 */
package com.fenvirel.chatroom.cinema.player;

public interface PlayerEventListener {
    void onPlayStateChanged(boolean playing);

    void onPrepared();

    void onProgress(long currentPosition, long totalLength);

    void onControllerHidden();

    void onFullScreenClick();

    void onSeekTo(long position);
}
