/*
 * Stand-in for the native render player (com.cyranor.media.CainMediaRender: decodes a video,
 * applies filters/effects/watermarks on the GPU and re-encodes it). Nothing is decoded or drawn
 * here: start() writes the encoder's output file as a copy of the source, reports the position at
 * the end and then completion. Effects, filters, watermarks and options are accepted and not
 * applied.
 */
package com.cyranor.media;

import android.content.res.AssetManager;

import java.io.IOException;

public class CainMediaRender implements IMediaPlayer {

    public interface OnRenderCompletionListener {
        void onRenderCompletion();
    }

    private String dataSource;
    private String outputPath;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCurrentPositionListener onCurrentPositionListener;
    private OnRenderCompletionListener onRenderCompletionListener;
    private Thread renderThread;

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCurrentPositionListener(OnCurrentPositionListener listener) {
        this.onCurrentPositionListener = listener;
    }

    public void setOnRenderCompletionListener(OnRenderCompletionListener listener) {
        this.onRenderCompletionListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        this.dataSource = path;
    }

    public void initVideoEncoder(String outputPath, float rate, VideoInfo videoInfo) {
        this.outputPath = outputPath;
    }

    public void setVolume(float left, float right) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    /**
     * Reports prepared at once, on the caller's thread, before anything is read from the data
     * source.
     */
    public void prepare() throws IOException, IllegalStateException {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    public void changeMultiFrame(String name, AssetManager assets) {
    }

    public void changeEffect(String name, AssetManager assets) {
    }

    public void changeFilter(String name, AssetManager assets) {
    }

    public void addGifWater(int x, int y, int w, int h, int rotateDegree, long startTime, long endTime,
                            String gifPath, String gifName, int gifNum, int gifGop) {
    }

    public void addPictureWater(int x, int y, int w, int h, String bitmapPath, int rotateDegree,
                                long startTime, long endTime) {
    }

    public void setLooping(boolean looping) {
    }

    public void setRate(float rate) {
    }

    @Override
    public void start() {
        // A render starts once per reset: a second start while renderThread is set does nothing,
        // even after the copy has finished.
        if (renderThread != null) {
            return;
        }
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-zero result from FFmpegUtils goes to onError as the what code, and no
                // position or completion follows; all listeners are called on this background
                // thread.
                int result = FFmpegUtils.execute(new String[]{"ffmpeg", "-i", dataSource, outputPath});
                if (result != 0) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(CainMediaRender.this, result, 0);
                    }
                    return;
                }
                long total = CainCommandEditor.getDuration(dataSource) / 1000L;
                if (onCurrentPositionListener != null && total > 0) {
                    onCurrentPositionListener.onCurrentPosition(CainMediaRender.this, total, total);
                }
                if (onRenderCompletionListener != null) {
                    onRenderCompletionListener.onRenderCompletion();
                }
            }
        }, "CainMediaRender");
        renderThread.start();
    }

    public void reset() {
        renderThread = null;
    }

    public void release() {
        onPreparedListener = null;
        onErrorListener = null;
        onCurrentPositionListener = null;
        onRenderCompletionListener = null;
    }
}
