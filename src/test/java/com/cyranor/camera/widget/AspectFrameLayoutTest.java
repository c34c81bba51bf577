package com.cyranor.camera.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera preview frame takes the height its aspect ratio gives for the offered width
 * (padding kept outside), and leaves a size within 1% of the ratio alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AspectFrameLayoutTest {

    private static int[] measure(AspectFrameLayout frame, int width, int height) {
        frame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return new int[]{frame.getMeasuredWidth(), frame.getMeasuredHeight()};
    }

    @Test
    public void theHeightFollowsTheRatio() {
        AspectFrameLayout frame = new AspectFrameLayout(RuntimeEnvironment.getApplication());
        frame.setPadding(10, 5, 10, 5);
        frame.setAspectRatio(0.75);

        int[] size = measure(frame, 1100, 1000);
        assertEquals(1100, size[0]);
        assertEquals(1080 * 4 / 3 + 10, size[1]);

        int[] close = measure(frame, 320, 413);
        assertEquals(413, close[1]);
    }
}
