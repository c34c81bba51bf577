/*
 * Reads a video file's width, height and bitrate and decides whether it needs compression, and
 * computes a target resolution and bitrate for re-encoding. Both use three tiers keyed on the
 * shorter side: at least 720, at least 480, and anything smaller. Metadata comes from
 * MediaMetadataRetriever, which is released in a finally block on every path. Missing or
 * non-positive width, height or bitrate makes the file-based methods return null or false instead
 * of a size.
 */
package app.util2;

import app.util2.Logger;

import android.media.MediaMetadataRetriever;

public abstract class VideoCompressHelper {
    /**
     * Limits by shorter side: at least 720 allows up to 1,400,000 bps, at least 480 allows
     * 800,000, and anything smaller allows 600,000. For example, 1080x1920 at 2,000,000 returns
     * true.
     */
    public static boolean isBitrateExceeded(int w, int h, int bitrate) {
        int min = Math.min(w, h);
        if (min >= 720) {
            return bitrate > 1_400_000;
        } else if (min >= 480) {
            return bitrate > 800_000;
        } else {
            return bitrate > 600_000;
        }
    }

    public static ResolutionInfo getVideoSize(String inputFilePath) {
        if (!CommonUtils.isNotEmptyText(inputFilePath)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputFilePath);
            // Width uses an explicit default of 0. The positive check below turns any missing or
            // zero value into a null result before computeTargetSize can divide by the shorter
            // side.
            int width = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = CommonUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int bitrate = CommonUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            if (width > 0 && height > 0 && bitrate > 0) {
                return computeTargetSize(width, height, bitrate);
            }
            return null;
        } finally {
            releaseQuietly(retriever);
        }
    }

    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Width and height must be positive, because the shorter side is the divisor. The long side is
     * scaled in proportion with integer division: 1920x1080 has shorter side 1080, so the target
     * is 720 and 1920*720/1080 = 1280, giving 1280x720 at 1,200,000. A source shorter than 320 is
     * scaled up to 320.
     */
    public static ResolutionInfo computeTargetSize(int width, int height, int bitrate) {
        int targetWidth, targetHeight, targetBitrate;
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        ResolutionInfo resolutionInfo = new ResolutionInfo();
        if (min >= 720) {
            targetHeight = 720;
            targetWidth = max * targetHeight / min;
            targetBitrate = 1_200_000;
        } else if (min >= 480) {
            targetHeight = 480;
            targetWidth = max * targetHeight / min;
            targetBitrate = 650_000;
        } else {
            targetHeight = 320;
            targetWidth = max * targetHeight / min;
            targetBitrate = 400_000;
        }
        // For portrait sources the pair is swapped, so 1080x1920 becomes 720x1280 and the output
        // keeps the source orientation; a square source takes the landscape branch and gives equal
        // sides.
        if (width < height) { // 纵向视频
            int temp = targetWidth;
            targetWidth = targetHeight;
            targetHeight = temp;
        }
        resolutionInfo.width = targetWidth;
        resolutionInfo.height = targetHeight;
        resolutionInfo.bitrate = targetBitrate;
        return resolutionInfo;
    }

    /**
     * Any exception from setDataSource still passes to the caller, after the finally block has
     * released the retriever. Duration is read only for the log.
     */
    public static boolean needsCompression(String inputFilePath) {
        if (CommonUtils.isNotEmptyText(inputFilePath)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int width, height, currentBitrate, durationMs;
            try {
                retriever.setDataSource(inputFilePath);
                width = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                height = CommonUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                currentBitrate = CommonUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                durationMs = CommonUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                releaseQuietly(retriever);
            }
            Logger.debug("sloth----------->"
                    + "inputPath:" + inputFilePath
                    + "\nwidth:" + width
                    + "\nheight:" + height
                    + "\nbitrate:" + currentBitrate
                    + "\nfileSize:"
                    + "\nduration(ms):" + durationMs);
            // The decision uses the same shorter-side tiers as isBitrateExceeded, so a 1280x720
            // file at 1,500,000 bps returns true.
            if (width > 0 && height > 0 && currentBitrate > 0) {
                return isBitrateExceeded(width, height, currentBitrate);
            }
        }
        return false;
    }

    /**
     * Result holder for computeTargetSize: width and height in pixels, bitrate in bits per second.
     */
    public static class ResolutionInfo {
        public int width;
        public int height;
        public int bitrate;
    }
}
