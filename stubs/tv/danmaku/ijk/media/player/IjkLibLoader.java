/*
 * Stand-in for ijkplayer's native library loader interface (tv.danmaku.ijk.media.player,
 * not on Maven Central).
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
