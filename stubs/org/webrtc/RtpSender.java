// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

public class RtpSender {
    private MediaStreamTrack track;
    final String streamId;
    String kind;
    private RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track, String streamId) {
        this.track = track;
        this.streamId = streamId;
        this.kind = track != null ? track.kind() : null;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * Ignores takeOwnership and returns true; the library can fail and disposes a previously owned
     * track.
     */
    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    public String id() {
        return streamId + (track != null ? track.id() : kind);
    }

    public void dispose() {
    }
}
