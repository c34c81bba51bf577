// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    private final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id, VIDEO_TRACK_KIND);
        this.source = source;
    }

    public void addSink(VideoSink sink) {
        if (source != null) {
            source.addSink(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        if (source != null) {
            source.removeSink(sink);
        }
    }
}
