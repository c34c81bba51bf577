/*
 * Detects a double tap when two ACTION_UP events arrive within 500 ms. Subclasses implement
 * onDoubleTap. onTouch always returns false, so the view's own touch handling still runs.
 */
package actionsheet;

import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleTapListener implements View.OnTouchListener {

    private long lastTapTime = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastTapTime <= 500) {
            // Clearing the stored time means a third quick tap starts a new pair instead of firing
            // again.
            lastTapTime = 0;
            onDoubleTap(v, event);
        } else {
            lastTapTime = now;
        }
        return false;
    }

    public abstract void onDoubleTap(View v, MotionEvent event);
}
