/*
 * Stand-in for the player interface of the native media library (com.cyranor.media.IMediaPlayer,
 * an ijkplayer-based JNI player in the real app): the listener types and start().
 */
package com.cyranor.media;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCurrentPositionListener {
        void onCurrentPosition(IMediaPlayer mp, long current, long total);
    }

    void start();
}
