package com.cyranor.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Reads a video's metadata and frames (the platform retriever does the decoding).
 */
public class CainMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    /** duration (ms), video_width, video_height, rotate, bitrate, frame_rate when known. */
    public CainMetadata getMetadata() {
        CainMetadata metadata = new CainMetadata();
        metadata.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        metadata.put("video_width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        metadata.put("video_height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        metadata.put("rotate", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        metadata.put("bitrate", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        metadata.put("frame_rate", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
        return metadata;
    }

    /**
     * The frame at timeUs (microseconds), scaled to width x height; option is one of the
     * platform retriever's OPTION_ values (2 = closest key frame).
     */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        if (frame == null || width <= 0 || height <= 0) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
