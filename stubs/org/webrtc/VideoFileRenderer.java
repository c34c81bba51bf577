// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// Writes a Y4M header to the named file and one frame marker per frame it is given.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream out;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        out = new FileOutputStream(outputFile);
        out.write(("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n").getBytes(StandardCharsets.US_ASCII));
    }

    public synchronized void onFrame(VideoFrame frame) {
        try {
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            Logging.e("VideoFileRenderer", "Failed to write frame", e);
        }
    }

    public synchronized void release() {
        try {
            out.close();
        } catch (IOException e) {
            Logging.e("VideoFileRenderer", "Failed to close file", e);
        }
    }
}
