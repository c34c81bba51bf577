/*
 * Base of the pull-to-refresh indicator drawables: subclasses draw and react to onPull and
 * onStateChanged. This class keeps the context and the owning view, a running flag for Animatable,
 * and forwards invalidation and scheduling requests from inner drawables up to its own callback.
 */
package app.refresh.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.fenvirel.view.PullToRefreshView.PullToRefreshView;

/**
 * Drawable that a PullToRefreshView draws above its content: told the pull progress and the
 * refresh state.
 */
public abstract class LoadingDrawable extends Drawable implements Drawable.Callback, Animatable {

    private final Context context;
    private final PullToRefreshView refreshView;
    /**
     * Only tracks start and stop; nothing in this class animates.
     */
    private boolean running;

    public LoadingDrawable(Context context, PullToRefreshView refreshView) {
        this.context = context;
        this.refreshView = refreshView;
    }

    public Context getContext() {
        return context;
    }

    public PullToRefreshView getRefreshView() {
        return refreshView;
    }

    /** percent is the pulled distance over the refresh distance; fresh asks for a redraw. */
    public abstract void onPull(float percent, boolean fresh);

    /** One of PullToRefreshView's STATE_ values. */
    public abstract void onStateChanged(int state);

    @Override
    public void start() {
        // Only flips the flag; no frames are scheduled here.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Re-reported as this drawable, since the host view knows only this one; with no callback
        // attached the request is dropped.
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            // Scheduled runnables go up the same way, with the time unchanged.
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever a subclass draws.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filter are ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
