/*
 * Callbacks a call manager delivers for the lifecycle of one call, each naming the call id.
 */
package app.callwindow;

public interface CallEventListener {
    void onMessage(long callId, String message);
    void onLocalHangup(long callId);
    void onRemoteHangup(long callId);
    void onAccepted(long callId);
    void onReconnect(long callId, boolean disconnect);
    void onFailed(long callId);
    void onDeclined(long callId);
}
