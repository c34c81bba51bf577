/*
 * Plays an animated GIF through Movie instead of the ImageView drawable whenever a file decodes.
 * setGifFilePath decodes the file and resets the clock. setGifUrl fetches into a cache path and
 * then calls setGifFilePath. setDefaultDrawable drops the movie so ImageView's own measuring and
 * drawing take over again. While a movie is set, onMeasure sizes the view to the frame, and onDraw
 * picks the frame from elapsed uptime, fits it centered and schedules the next frame.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;
import app.callback.DownloadCallback;

/**
 * Image view that plays a GIF file in a loop, scaled to fit. A remote GIF is downloaded to the
 * cache first. Until a GIF is set, the default drawable shows.
 */
public class GifView extends ImageView {

    /**
     * Null means no GIF: measuring and drawing fall back to ImageView.
     */
    private Movie movie;
    /**
     * Uptime of the first drawn frame; 0 means not started, so the next onDraw restarts the loop
     * from frame time 0.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultDrawable(int resId) {
        movie = null;
        setImageResource(resId);
    }

    public void setGifFilePath(String path) {
        // Movie.decodeFile returns null for a file it cannot read; the drawable is then left as it
        // was.
        movie = path == null ? null : Movie.decodeFile(path);
        movieStart = 0;
        if (movie != null) {
            setImageDrawable(null);
        }
        // The measured size depends on the movie's width and height, so layout must run again.
        requestLayout();
        invalidate();
    }

    public void setGifUrl(final String url) {
        final String cachePath = NetWorkManager.getCachePath(url);
        NetWorkManager.getManager().downloadFile(cachePath, url, new DownloadCallback() {
            @Override
            public void onLoading(long total, long current) {
                // Only a finished download, where current reaches total, is decoded; earlier
                // progress calls are ignored.
                if (current >= total) {
                    BitmapUtil.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // setGifFilePath touches the view, so it runs inside the Runnable
                            // given to BitmapUtil.postToMain rather than directly in this
                            // callback.
                            setGifFilePath(cachePath);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int status, String error) {
            }
        });
    }

    /** Length of one loop in milliseconds; 0 when no GIF is loaded. */
    public int getDuration() {
        return movie == null ? 0 : movie.duration();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the frame's own size where the spec allows it, and otherwise takes the
        // parent's limit or exact size.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF can report a duration of 0; a 1000 ms loop then avoids a modulo by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Frame time is elapsed time wrapped into one loop: 2500 ms after start with a 1000 ms
        // loop shows the frame at 500 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        // Fit-center scale: a 100x100 frame in a 300x200 view gets scale 2, is drawn at 200x200
        // and is shifted 50 px right and 0 down.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame, so the animation keeps running for as long as the view draws.
        postInvalidateOnAnimation();
    }
}
