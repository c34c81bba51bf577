/*
 * Sets the global AppConfig.languageType to 1 and restores it afterwards. Within that, 1000 stays
 * as it is, 1500 becomes 1.5 in units of thousand, and 30000 becomes 3 in units of ten thousand.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import com.fenvirel.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Counts are shown compactly in the chosen language (1 = Chinese units).
 */
@RunWith(RobolectricTestRunner.class)
public class CountFormatterTest {

    @Test
    public void countsUseChineseUnitsForLanguageOne() {
        int saved = AppConfig.languageType;
        try {
            AppConfig.languageType = 1;
            assertEquals("1000", CountFormatter.formatCompactCount(1000));
            assertEquals("1.5千", CountFormatter.formatCompactCount(1500));
            assertEquals("3万", CountFormatter.formatCompactCount(30000));
        } finally {
            AppConfig.languageType = saved;
        }
    }
}
