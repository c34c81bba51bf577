/*
 * Callbacks for a call's mute, volume, speaker, video, quality, remote join, progress and busy
 * signal, each naming the call id.
 */
package app.callwindow;

public interface CallMediaListener {
    void onMuteChanged(long callId, boolean muted);
    void onVolumeChanged(long callId, int type);
    void onSpeakerChanged(long callId, boolean enabled);
    void onVideoChanged(long callId, boolean enabled);
    void onQualityChanged(long callId, int quality);
    void onRemoteJoin(long callId);
    void onProgress(long callId, long duration);
    void onBusy(long callId);
}
