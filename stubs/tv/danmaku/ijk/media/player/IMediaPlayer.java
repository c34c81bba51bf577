/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer, not on
 * Maven Central): the listener types the app's VideoView registers.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
