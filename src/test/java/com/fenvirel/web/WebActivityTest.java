/*
 * Tests the in-app browser screen under Robolectric. Opening a page through ActivityNavigator
 * yields an intent that starts WebActivity, whose WebView loads the URL and exposes a JS bridge
 * that can write the clipboard. The download tests call the activity's download listener directly
 * and accept the MessageDialog3 prompt. They then find the request it enqueued through the shadow
 * DownloadManager and fire the completion broadcast by hand. The nested DownloadsWithType shadow
 * is installed through @Config so the completion handling can learn a file's media type.
 */
package com.fenvirel.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.MessageDialog3;

import app.util2.ActivityNavigator;

/**
 * A screen opens a web page (here the privacy page) in the in-app browser, which loads it
 * and lets it call the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void theOpenedPageIsLoadedAndCallsTheJsBridge() throws Exception {
        // A plain Activity acts as the caller. The start request openWebPage makes is only
        // recorded by the shadow, so getNextStartedActivity pops that intent and the test launches
        // WebActivity with it, extras included.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openWebPage(from, AppConfig.privacyUrl);
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        // The WebView is looked up under the layout id lE. Its shadow remembers the last URL given
        // to loadUrl, which must be the one handed to openWebPage.
        WebView view = web.findViewById(R.id.lE);
        assertEquals(AppConfig.privacyUrl, shadowOf(view).getLastLoadedUrl());

        // the stand-in's page (host:port) calls the JS bridge as its script does: copy a text
        Object bridge = shadowOf(view).getJavascriptInterface("jsBridgeChannel");
        // getMethod finds only public methods, so copyClipboard must be public on the bridge.
        // setAccessible is still needed because the bridge's class may not be accessible from this
        // package, in which case invoke would throw IllegalAccessException.
        java.lang.reflect.Method copy = bridge.getClass().getMethod("copyClipboard", String.class);
        copy.setAccessible(true);
        copy.invoke(bridge, "from the page");
        // Runs whatever the bridge call posted to the main looper, so the clipboard has been
        // written before it is read back.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("from the page", clipboard.getText().toString());
    }

    /** Robolectric's download cursor lacks the media-type column; the system reads it from the request. */
    @Implements(DownloadManager.class)
    public static class DownloadsWithType extends ShadowDownloadManager {
        /**
         * Reads the media type from the request the shadow kept for this id. It returns null when
         * nothing was enqueued under that id.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            DownloadManager.Request request = getRequest(id);
            return request == null ? null : (String) shadowOf(request).getMimeType();
        }
    }

    @Test
    @Config(shadows = DownloadsWithType.class)
    public void aConfirmedDownloadOpensWhenTheSystemReportsItComplete() {
        // The intent is built directly with the url extra rather than through ActivityNavigator.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", AppConfig.privacyUrl);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Calls the download listener as a WebView would, with an empty user agent and content
        // disposition, the PDF media type and a length of 10. Nothing is enqueued until the
        // confirmation dialog it shows is accepted.
        web.onDownloadStart("http://127.0.0.1/files/notes.pdf", "", "", "application/pdf", 10);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DownloadManager manager = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueued id is not returned to the test, so ids are scanned upward from 0 to the
        // first one the shadow holds a request for. This relies on the click above having enqueued
        // a request; otherwise the loop would not end.
        long id = 0;
        while (shadowOf(manager).getRequest(id) == null) {
            id++;
        }
        // Marking the request successful makes a status query for this id report a finished
        // download. The broadcast then carries the id as the system's completion notice does.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        web.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast is delivered on the main looper, so the looper must be idled before any
        // reaction can be seen.
        ShadowLooper.idleMainLooper();

        // The view request is read from the application's shadow. ContentUris.parseId takes the
        // URI's last path segment as a number, so a URI ending in /3 must match id 3.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(id, android.content.ContentUris.parseId(open.getData()));
    }

    @Test
    @Config(shadows = DownloadsWithType.class)
    public void aCompletedDownloadThatNoAppOpensLeavesTheAppRunning() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", AppConfig.privacyUrl);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web.onDownloadStart("http://127.0.0.1/files/notes.pdf", "", "", "application/pdf", 10);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DownloadManager manager = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        while (shadowOf(manager).getRequest(id) == null) {
            id++;
        }
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, and nothing here resolves a PDF view.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();

        // A null here means no view intent was recorded. Reaching this line means the exception
        // did not escape the broadcast handling.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSecondConfirmedDownloadFetchesTheSecondFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", AppConfig.privacyUrl);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Two downloads are confirmed one after another. getLatestDialog returns the newer dialog
        // for the second click.
        web.onDownloadStart("http://127.0.0.1/files/notes.pdf", "", "", "application/pdf", 10);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        web.onDownloadStart("http://127.0.0.1/files/later.pdf", "", "", "application/pdf", 10);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DownloadManager manager = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        String last = null;
        // Scans ids 0 to 9 and keeps the URI of the highest-numbered request. The assertion
        // therefore passes only if the later id holds later.pdf, meaning the second click did not
        // enqueue notes.pdf again.
        for (long id = 0; id < 10; id++) {
            if (shadowOf(manager).getRequest(id) != null) {
                last = shadowOf(shadowOf(manager).getRequest(id)).getUri().toString();
            }
        }
        assertEquals("http://127.0.0.1/files/later.pdf", last);
    }
}
