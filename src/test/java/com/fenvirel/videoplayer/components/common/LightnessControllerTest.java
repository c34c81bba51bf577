/*
 * Checks that LightnessController.setLightness stores a value that getLightness reads back. It
 * also checks that the activity window's screenBrightness becomes that value divided by 255, for
 * example 120 / 255 ≈ 0.47.
 */
package com.fenvirel.videoplayer.components.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A brightness swipe sets the screen brightness, kept within 50..250 of 255, on the system
 * setting and on the player's window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightnessControllerTest {

    @Test
    public void brightnessIsAppliedAndClamped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LightnessController controller = new LightnessController(activity);

        controller.setLightness(activity, 120);
        assertEquals(120, LightnessController.getLightness(activity));
        assertEquals(120 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Out of range both ways: 400 is clamped down to 250, and 10 is raised to 50.
        controller.setLightness(activity, 400);
        assertEquals(250, LightnessController.getLightness(activity));
        controller.setLightness(activity, 10);
        assertEquals(50, LightnessController.getLightness(activity));
    }
}
