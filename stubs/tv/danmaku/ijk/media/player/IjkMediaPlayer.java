/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native libijkplayer.so, not on Maven Central). No
 * native code is loaded; playback is handed to the platform MediaPlayer so local files and
 * plain HTTP streams still play.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Does nothing here and ignores libName, while ijkplayer's version is a native call.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /**
     * Narrowed to int for the platform MediaPlayer, whereas ijkplayer passes the long on to native
     * code.
     */
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void release() {
        player.release();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }
}
