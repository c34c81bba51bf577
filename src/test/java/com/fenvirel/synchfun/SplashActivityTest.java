/*
 * Checks the splash screen's consent flow. On a first launch with no style_config stored, the
 * consent dialog shows. Accepting stores AppConfig.tabConfigJson under style_config, starts
 * MainActivity and finishes the splash; quitting finishes it with nothing stored or started. With
 * style_config already stored, a deep link skips the dialog and its id reaches MainActivity as
 * content_id.
 */
package com.fenvirel.synchfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.fenvirel.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.SimpleAgreementDialog;
import app.util2.PrefsStore;

/**
 * The launcher opens the splash; on first launch it asks for consent; accepting stores it
 * and opens MainActivity, quitting ends; with consent stored a deep link's id reaches MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A launcher-style intent with the splash class set explicitly, so Robolectric builds it
     * without resolving.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void firstLaunchAsksForConsentAndAcceptOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SimpleAgreementDialog);
        assertTrue(dialog.isShowing());

        // Bl is the accept control in the consent dialog.
        dialog.findViewById(R.id.Bl).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The stored style_config is what marks consent as given.
        assertEquals(AppConfig.tabConfigJson, PrefsStore.getString("style_config", ""));
    }

    @Test
    public void quitEndsWithoutOpeningMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Al quits the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.Al).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing is stored, so the default empty string comes back.
        assertEquals("", PrefsStore.getString("style_config", ""));
    }

    @Test
    public void withConsentStoredADeepLinkGoesStraightToMainWithItsContentId() {
        // Storing style_config first is what lets the splash skip the consent dialog.
        PrefsStore.putString("style_config", AppConfig.tabConfigJson);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("synchfun://tp-content?id=42"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();

        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The id query parameter of the link is passed on as a string extra.
        assertEquals("42", next.getStringExtra("content_id"));
    }
}
