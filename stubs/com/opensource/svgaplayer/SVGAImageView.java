/*
 * Stand-in for SVGAPlayer's SVGAImageView: an ImageView that renders nothing; starting a play
 * (stepToFrame(frame, true), obfuscated v) finishes at once when a loop count is set, calling
 * onFinished; stopAnimation (obfuscated x) stops it.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private int loops;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Nothing is drawn and onStep and onRepeat never fire, unlike SVGAPlayer; with a loop count
     * set, onFinished comes on the next main-thread turn, and with loops 0 the view just stays
     * animating.
     */
    public void stepToFrame(int frame, boolean andPlay) {
        if (!andPlay || videoItem == null) {
            return;
        }
        animating = true;
        if (loops > 0) {
            post(() -> {
                if (animating) {
                    animating = false;
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
        }
    }

    public void v(int frame, boolean andPlay) {
        stepToFrame(frame, andPlay);
    }

    public void startAnimation() {
        stepToFrame(0, true);
    }

    public void stopAnimation(boolean clear) {
        animating = false;
        if (clear) {
            videoItem = null;
        }
    }

    public void x(boolean clear) {
        stopAnimation(clear);
    }
}
