package com.fenvirel.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** What the widget tests do alike: make touch events and lay a view out at a given size. */
public final class WidgetSteps {

    private WidgetSteps() {
    }

    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A touch at x = 100. */
    static MotionEvent event(int action, float y) {
        return touch(action, 100, y);
    }

    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
