package app.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * While the app is not exempt from battery optimisation, the request opens the system's
 * exemption dialog for this package.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationHelperTest {

    @Test
    public void asksTheSystemToExemptThisApp() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        BatteryOptimizationHelper.requestIgnoreBatteryOptimization(settings);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, next.getAction());
        assertEquals("package:" + settings.getPackageName(), next.getDataString());
    }
}
