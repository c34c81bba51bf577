/*
 * Callbacks for hangup, ringing, media changes, timeout and errors of one call.
 */
package app.callwindow;

public interface CallStatusCallback {
    void onHangup(long callId);
    void onRinging(long callId);
    void onMediaChanged(long callId, boolean muted, boolean videoEnabled);
    void onTimeout(long callId);
    void onCallError(long callId);
}
