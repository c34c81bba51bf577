package app.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/** The share quality the settings page picks drives the capture size the share uses. */
@RunWith(RobolectricTestRunner.class)
public class DisplayModesTest {

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aPickedQualityIsStoredAnnouncedAndFittedToTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<?> configs = DisplayModes.getQualityConfigs();
        assertEquals(8, configs.size());

        // as the quality page's check button stores the row picked (720P)
        DisplayModes.setQualityModeType(3, app);
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.fenvirel.synchfun.UPDATE_MODE_TYPE", sent.get(sent.size() - 1).getAction());
        VideoSizeCalculator config = DisplayModes.getQualityConfig(app);
        assertEquals(3, config.kind);
        // a tall screen is scaled into 720x1280 keeping its shape, on even sides
        assertEquals(1280, config.longSide);
        assertTrue(config.shortSide < 720 && config.shortSide % 2 == 0);

        // a type outside 0..7 is ignored
        DisplayModes.setQualityModeType(9, app);
        assertEquals(3, DisplayModes.getQualityModeType());
    }
}
