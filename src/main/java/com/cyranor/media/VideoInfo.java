/*
 * Holds a video's source metadata, filled in by the caller through public fields, and derives
 * encoding and display settings from it. checkLegal validates the source values and only then runs
 * the derivation. The derivation caps frame rate at 30, fits size into 1280x720 with an even
 * computed side, swaps dimensions for rotation, and picks a bitrate from the encoded pixel area.
 * The encode and render fields are only meaningful after checkLegal returns true.
 */
package com.cyranor.media;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * 视频信息
 */
public class VideoInfo {
    // 视频路径
    public String path;

    // 视频原宽度
    public int width;

    // 视频原高度
    public int height;

    // 视频帧率
    public int frameRate;

    // 视频码率
    public long bitrate;

    // 视频时长
    public long duration;

    // 视频方向
    public int rotation;

    // 编码宽度
    public int encodeWidth;

    // 编码高度
    public int encodeHeight;

    // 编码帧率
    public int encodeFrameRate;

    // 编码码率
    public int encodeBitrate;

    // 显示宽度
    public int renderWidth;

    // 显示高度
    public int renderHeight;

    /**
     * 检查视频信息是否合法
     * @return 是否合法
     */
    public boolean checkLegal() {
        // On false, the derivation is skipped, so the encode and render fields keep whatever they
        // held before; rotation and bitrate are not checked here.
        if (width <= 0 || height <= 0 || frameRate <= 0 || duration <= 0) {
            return false;
        }

        // This must run before any encode or render field is read, since those fields are only set
        // here.
        initEncodeVideoInfo();
        Log.d("renderVideo", toString());
        return true;
    }

    /**
     * 初始化编码视频参数
     */
    private void initEncodeVideoInfo() {
        // 帧率
        encodeFrameRate = frameRate > 0 && frameRate <= 30 ? frameRate : 30;

        int maxSide = Math.max(width, height);
        int minSide = Math.min(width, height);

        if (maxSide > 1280 || minSide > 720) {
            // 短边超过 720 时，短边取 720，长边等比例缩放
            if (minSide > 720) {

                // Scales the long side so the short side becomes 720, e.g. 1920x1080 gives
                // 1920*720/1080 = 1280, which is already even, so 1280x720.
                int maxEncoder = (int)(maxSide * 720.0f / (float)minSide);
                // 确保为偶数
                if (maxEncoder % 2 != 0) {
                    // Truncation plus this decrement can only shrink the side, so it never exceeds
                    // the proportional size.
                    maxEncoder -= 1;
                }
                encodeWidth = maxEncoder;
                encodeHeight = 720;
            } else {
                // 否则长边取 1280，短边等比例缩放
                int maxEncoder = (int)(minSide * 1280.0f / (float)maxSide);
                // 确保为偶数
                if (maxEncoder % 2 != 0) {
                    maxEncoder -= 1;
                }
                // Example: 1400x700 has a short side of 700, not above 720, so the short side is
                // 700*1280/1400 = 640 and the result is 1280x640.
                encodeWidth = 1280;
                encodeHeight = maxEncoder;
            }

            // 竖屏时交换编码宽高，使其与原视频方向一致
            if (width <= height) {
                // Example: 1080x1920 first yields 1280x720 and is swapped here to 720x1280; square
                // inputs also pass through this swap.
                int tmpEncodeHeight = encodeHeight;
                encodeHeight = encodeWidth;
                encodeWidth = tmpEncodeHeight;
            }
        } else {
            encodeWidth = width;
            encodeHeight = height;
        }

        renderWidth = width;
        renderHeight = height;
        // Only exactly 90 or 270 swap the sizes; any other rotation value leaves them as computed.
        if (rotation == 90 || rotation == 270) {
            int tempEncodeWidth = encodeWidth;
            encodeWidth = encodeHeight;
            encodeHeight = tempEncodeWidth;

            renderWidth = height;
            renderHeight = width;
        }

        // 码率
        int bitWidth = Math.min(encodeWidth, encodeHeight);
        int bitHeight = Math.max(encodeWidth, encodeHeight);
        // Taking min times max makes the area independent of orientation; the thresholds are
        // tested from largest down and the first match wins, e.g. 1280x720 = 921600 equals
        // 640*1440 and gets 1500000.
        int range = bitWidth * bitHeight;

        if (range >= (640 * 1440)) {
            encodeBitrate = 1500000;
        } else if (range >= (640 * 1280)) {
            encodeBitrate = 1350000;
        } else if (range >= (640 * 1100)) {
            encodeBitrate = 1250000;
        } else if (range >= (640 * 960)) {
            encodeBitrate = 1150000;
        } else if (range >= 570000) {
            // 570000 sits between 640*840 = 537600 and 640*960 = 614400, so the descending order
            // of thresholds still holds.
            encodeBitrate = 1100000;
        } else if (range >= (640 * 840)) {
            encodeBitrate = 1050000;
        } else if (range >= (540 * 960)) {
            encodeBitrate = 1000000;
        } else if (range >= (640 * 720)) {
            encodeBitrate = 900000;
        } else if (range >= (480 * 850)) {
            encodeBitrate = 800000;
        } else if (range >= (480 * 720)) {
            encodeBitrate = 750000;
        } else if (range >= (640 * 480)) {
            encodeBitrate = 700000;
        } else if (range >= (480 * 525)) {
            encodeBitrate = 650000;
        } else if (range >= (480 * 480)) {
            encodeBitrate = 600000;
        } else if (range >= (360 * 540)) {
            encodeBitrate = 540000;
        } else if (range >= (360 * 480)) {
            encodeBitrate = 480000;
        } else if (range >= (360 * 400)) {
            encodeBitrate = 420000;
        } else if (range >= (280 * 380)) {
            encodeBitrate = 360000;
        } else {
            // Any area below 280*380 = 106400 ends up here.
            encodeBitrate = 300000;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // encodeFrameRate and the render sizes are not part of this text.
        return String.format("VideoInfo: width: %d - height: %d - frameRate: %d - duration: %d - encodeWidth: %d  - encodeHeight: %d  - encodeBitrate: %d - rotation: %d",
                width, height, frameRate, duration, encodeWidth, encodeHeight, encodeBitrate, rotation);
    }
}
