/*
 * Receives playback events from PlaybackPlayer: completion, position, duration, errors and state.
 */
package com.fenvirel.music;

public interface PlaybackCallback {

    void onCompletion();

    void onPositionChanged(long position);

    void onDurationKnown(long duration);

    void onError(String error);

    void onStateChanged(int state);
}
