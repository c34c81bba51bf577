/*
 * Builds a vertical stack of a puzzle picture, a seek bar and a hint line, and judges a slide
 * check. Block and gap positions are fractions from 0 to 1 of the free width, shared by the inner
 * PuzzleView and this class. A drag, from the seek bar or from the picture, runs dragStarted then
 * dragEnded. dragEnded compares the two fractions, reports success with the elapsed time or
 * failure with a running fail count, and then either draws a new gap or locks the check.
 */
package com.fenvirel.view.captcha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * Slide puzzle check: a block must be dragged onto the gap drawn at a random place. Mode 1 drags
 * with a seek bar under the picture, mode 2 drags the block itself. The listener's returned texts
 * are shown under the picture.
 */
public class Captcha extends LinearLayout {

    public static final int MODE_BAR = 1;
    public static final int MODE_NONBAR = 2;

    /**
     * The largest distance between block and gap fractions that still counts as a hit, 4% of the
     * free width.
     */
    private static final float TOLERANCE = 0.04f;

    private final PuzzleView puzzleView;
    private final SeekBar seekBar;
    private final TextView hintText;
    private final Random random = new Random();
    private CaptchaListener captchaListener;
    private int mode = MODE_BAR;
    private boolean retryEnabled = true;
    /**
     * Set on success, or on a failure with retry off; blocks all later drags.
     */
    private boolean finished = false;
    /**
     * Counts failures over the life of the view; reset() leaves it unchanged.
     */
    private int failCount = 0;
    /**
     * Time of the latest drag start, used for the duration reported on success.
     */
    private long startTime;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        puzzleView = new PuzzleView(context);
        // The picture height is fixed at 160 dp; the block is a quarter of it.
        addView(puzzleView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
        seekBar = new SeekBar(context);
        // A 0..1000 scale, so progress / 1000 gives the block fraction, e.g. 530 gives 0.53.
        seekBar.setMax(1000);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        addView(hintText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The setProgress(0) in reset() is ignored here; reset() moves the block itself.
                if (fromUser) {
                    puzzleView.setBlockX(progress / 1000f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragEnded();
            }
        });
        // Picks the first gap before the view is shown.
        reset();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 2 hides the bar and any other value shows it; PuzzleView takes touches only in mode
        // 2.
        seekBar.setVisibility(mode == MODE_BAR ? VISIBLE : GONE);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.captchaListener = listener;
    }

    /** With retry off, a failed attempt ends the check; with it on, a new puzzle is drawn. */
    public void setRetryEnabled(boolean enabled) {
        this.retryEnabled = enabled;
    }

    private void reset() {
        // The gap fraction falls between 0.3 and 0.85, so it is never at the block's start point
        // 0.
        puzzleView.gapX = 0.3f + random.nextFloat() * 0.55f;
        puzzleView.setBlockX(0f);
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
    }

    private void dragStarted() {
        if (finished) {
            return;
        }
        // Timing restarts at each drag start, so the time reported on success covers only the last
        // attempt.
        startTime = System.currentTimeMillis();
        if (captchaListener != null) {
            hintText.setText(captchaListener.onStart());
        }
    }

    private void dragEnded() {
        if (finished) {
            return;
        }
        // E.g. with the gap at 0.50, a block at 0.53 is a hit and a block at 0.55 is a miss.
        if (Math.abs(puzzleView.blockX - puzzleView.gapX) <= TOLERANCE) {
            finished = true;
            seekBar.setEnabled(false);
            if (captchaListener != null) {
                hintText.setText(captchaListener.onSuccess(System.currentTimeMillis() - startTime));
            }
            return;
        }
        failCount++;
        // The fail count is passed as the listener's code; with no listener the hint is cleared.
        String text = captchaListener != null ? captchaListener.onError(failCount) : null;
        hintText.setText(text);
        // Retry draws a new random gap and returns the block and the bar to the start.
        if (retryEnabled) {
            reset();
        } else {
            finished = true;
            seekBar.setEnabled(false);
        }
    }

    /** Picture with the gap and the movable block; in mode 2 it takes the drag. */
    private class PuzzleView extends View {
        final Paint bgPaint = new Paint();
        final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float gapX;
        float blockX;
        float downX;
        float downBlockX;

        PuzzleView(Context context) {
            super(context);
            gapPaint.setColor(0x99000000);
            blockPaint.setColor(0xFFFFC107);
        }

        void setBlockX(float x) {
            // Clamps to 0..1, so a drag beyond either edge stops there.
            blockX = Math.max(0f, Math.min(1f, x));
            invalidate();
        }

        private float blockSize() {
            return getHeight() / 4f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // The gradient is rebuilt on each draw so it always fits the current size.
            bgPaint.setShader(new LinearGradient(0, 0, w, h, 0xFF4FC3F7, 0xFF7E57C2, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, bgPaint);
            float size = blockSize();
            float top = (h - size) / 2f;
            // Fractions map to the left edge over w - size, so fraction 1 puts the block flush
            // with the right edge.
            float range = w - size;
            canvas.drawRect(gapX * range, top, gapX * range + size, top + size, gapPaint);
            canvas.drawRect(blockX * range, top, blockX * range + size, top + size, blockPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the touch to other views in bar mode or after the check is
            // over.
            if (mode != MODE_NONBAR || finished) {
                return false;
            }
            // At least 1, so a view narrower than its block cannot divide by zero or by a negative
            // width.
            float range = Math.max(1f, getWidth() - blockSize());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downBlockX = blockX;
                    dragStarted();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves by the finger's distance as a fraction of the free width, e.g. 150 px
                    // over 600 px adds 0.25 to the starting fraction.
                    setBlockX(downBlockX + (event.getX() - downX) / range);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragEnded();
                    return true;
                default:
                    // Other actions are still consumed so the drag stays with this view.
                    return true;
            }
        }
    }

    /** Each callback returns the text to show under the picture. */
    public interface CaptchaListener {
        String onStart();

        String onError(int errorCode);

        String onSuccess(long time);
    }
}
