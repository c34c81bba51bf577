/*
 * Enables GPS on the shadow LocationManager and feeds it one simulated fix. It then calls
 * LocationHelper.getLocation and checks that onLocationGot received that fix's coordinates. The
 * asserts follow the call directly, with no looper idling, so the callback must run before
 * getLocation returns.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device location is the last GPS fix when GPS is on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void theLastGpsFixIsReturned() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The fix is fed in before the helper is called, so it is already known to the manager
        // when the helper asks for a location.
        shadowOf(lm).simulateLocation(fix);
        // A one-element array lets the anonymous callback hand its result back to the test method.
        Location[] got = new Location[1];

        LocationHelper.getLocation(app, false, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onLocationGot(Location location) {
                got[0] = location;
            }

            @Override
            public void onFailed() {
            }
        });

        // If onLocationGot never ran, got[0] is null and this line throws instead of comparing.
        assertEquals(31.23, got[0].getLatitude(), 1e-9);
        assertEquals(121.47, got[0].getLongitude(), 1e-9);
    }
}
