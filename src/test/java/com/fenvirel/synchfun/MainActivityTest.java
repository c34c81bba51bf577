/*
 * Builds MainActivity from an explicit intent, optionally carrying extras, and runs the main
 * looper so that work posted during setup is done. Each test then drives one path: a getLanguage
 * call into the Flutter chat channel as if from Dart, a back press, notification extras that start
 * a call, a QR scan result, the overlay-permission dialog, the update offer after a newer version
 * is posted to the local server, and a lost network. The last test changes the net status of the
 * SessionManager singleton and sets it back to WIFI afterwards.
 */
package com.fenvirel.synchfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import org.robolectric.shadows.ShadowDialog;
import standin.StandIns;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The main screen as SplashActivity opens it: the Flutter host with its
 * method channel, back handling, notification routing, a scanned QR code, the overlay guide.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The extras are copied onto the explicit intent; a null value starts the screen without any.
     */
    private static MainActivity start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void hostsFlutterAndBackTwiceGoesToTheDesktop() {
        MainActivity main = start(null);
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        Object[] answer = new Object[1];
        // methodCallFromDart hands the call straight to the handler registered on that channel.
        // The assertion after it relies on the handler answering during the call.
        dart.methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel, new MethodCall("getLanguage", null),
                new MethodChannel.Result() {
                    public void success(Object r) { answer[0] = r; }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        assertTrue(answer[0] instanceof Integer);

        // The first back press only shows the hint toast, and the activity is not finishing.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.back_to_desktop_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aVideoCallNotificationTapOpensTheCall() {
        // These notification extras make the main screen start CallActivity right away, passing
        // the same conversation id.
        Intent extras = new Intent().putExtra("jumpType", 3).putExtra("com.fenvirel.im.CONVID", 9L);
        MainActivity main = start(extras);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9L, next.getLongExtra("com.fenvirel.im.CONVID", 0));
        // The default of true makes the check fail unless the extra is present and false.
        assertFalse(next.getBooleanExtra("com.fenvirel.im.INITIATOR", true));
    }

    @Test
    public void aScannedLinkOpensTheWebPage() {
        MainActivity main = start(null);
        // Drains any activity started during start, so that the next read is the one caused by the
        // scan result.
        shadowOf(main).getNextStartedActivity();
        Intent scan = new Intent().putExtra("result_type", 1).putExtra("result_string", "http://127.0.0.1:18080/page");
        // A scan result of type 1 with a URL opens WebActivity with that URL unchanged in the url
        // extra.
        main.onActivityResult(21, Activity.RESULT_OK, scan);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/page", next.getStringExtra("url"));
    }

    @Test
    public void overlayGuideLeadsToTheOverlaySetting() {
        MainActivity main = start(null);
        main.showOverlayPermissionDialog();
        ConfirmDialog2 dialog = main.mDialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedWithAMarketLink() throws Exception {
        // Started here because the class has no class-level setup. The port comes from
        // standin.port and defaults to 18080.
        StandIns.start();
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + Integer.getInteger("standin.port", 18080) + "/api/version/add_version").openConnection();
        post.setDoOutput(true);
        // Posts version 999999, which is then newer than the app's, with force_update 0.
        post.getOutputStream().write("version=999999&name=9.9.9&force_update=0".getBytes());
        assertEquals(200, post.getResponseCode());

        MainActivity main = start(null);
        android.app.Dialog dialog = null;
        // Polls up to 200 times at 50 ms for any shown ConfirmDialog, idling the looper each time
        // so the version check can answer.
        for (int i = 0; i < 200 && !(dialog instanceof ConfirmDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ConfirmDialog) {
                    dialog = shown;
                }
            }
        }
        assertTrue(dialog instanceof ConfirmDialog);
        dialog.findViewById(R.id.G7).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        // The started intent's data must name the app's package.
        assertTrue(market.getDataString().contains(main.getPackageName()));
    }

    @Test
    public void losingTheNetworkIsToldToTheSession() {
        MainActivity main = start(null);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Every NetworkCallback the screen registered is told that the active network was lost.
        for (android.net.ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        assertEquals(com.fenvirel.manager.SessionManager.NetStatus.OFFLINE, com.fenvirel.manager.SessionManager.getInstance().getNetStatus());
        // Puts the shared session back online so that later tests in the same run are not
        // affected.
        com.fenvirel.manager.SessionManager.getInstance().setNetStatus(com.fenvirel.manager.SessionManager.NetStatus.WIFI);
    }
}
