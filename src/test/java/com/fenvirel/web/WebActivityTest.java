package com.fenvirel.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util2.ActivityNavigator;

/**
 * P1-09: a screen opens a web page (here the privacy page) in the in-app browser, which loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void theOpenedPageIsLoaded() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openWebPage(from, AppConfig.privacyUrl);
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView view = web.findViewById(R.id.lE);
        assertEquals(AppConfig.privacyUrl, shadowOf(view).getLastLoadedUrl());
    }
}
