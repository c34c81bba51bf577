package com.fenvirel.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page links are built on the web host in use, and the language code follows the
 * language chosen (unknown: simplified Chinese).
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void linksUseTheWebHostAndLanguageCodesFollowTheLanguage() {
        AppConfig.refreshUrls();
        String host = "127.0.0.1:" + Integer.getInteger("standin.port", 18080);
        assertEquals("http://" + host + "/common/tp-licence-mobile", AppConfig.licenceUrl);
        assertEquals("http://" + host + "/common/tp-privacy-mobile", AppConfig.privacyUrl);

        int saved = AppConfig.languageType;
        AppConfig.languageType = 4;
        assertEquals("ja", AppConfig.getLanguageCode());
        AppConfig.languageType = 9;
        assertEquals("zh", AppConfig.getLanguageCode());
        AppConfig.languageType = saved;
    }
}
