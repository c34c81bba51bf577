// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    private VideoProcessor processor;
    private final java.util.List<VideoSink> sinks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final CapturerObserver observer = new CapturerObserver() {
        public void onCapturerStarted(boolean success) { }
        public void onCapturerStopped() { }
        public void onFrameCaptured(VideoFrame frame) {
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                deliver(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    void deliver(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    public void setVideoProcessor(VideoProcessor newProcessor) {
        this.processor = newProcessor;
        if (newProcessor != null) {
            newProcessor.setSink(this::deliver);
        }
    }

    /**
     * Empty here: frames pass at their captured size and rate, where the library crops, scales and
     * drops them to fit.
     */
    public void adaptOutputFormat(int width, int height, int fps) { }

    public boolean isScreencast() {
        return isScreencast;
    }
}
