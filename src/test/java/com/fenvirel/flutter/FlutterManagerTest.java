/*
 * Checks that session changes reach the home screen's Flutter side on the base channel.
 * flutterOpens sends a method call from Dart on the chat channel and returns the next activity the
 * application was asked to start. This lets the test build the login and settings screens from the
 * very intents the Flutter side triggers. pushed scans what the DartExecutor has sent to Dart, so
 * after logging in and then confirming log-out the test waits first for an onLogin map and then
 * for the plain onLogout value.
 */
package com.fenvirel.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenvirel.AppSteps;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.setting.SettingActivity;
import com.fenvirel.setting.login.LoginActivity;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.edittext.TelephoneEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.dialog.MessageDialog3;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The home screen's Flutter side hears of the session on its base channel: a log-in from
 * the login screen sends the "onLogin" map with the API host and the new cookie, a log-out from
 * the settings screen sends "onLogout".
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterManagerTest extends AppSteps {

    /**
     * The result callbacks ignore every answer, because only the started activity matters. Reading
     * it from the application shadow captures starts made from any context.
     */
    private static Intent flutterOpens(MainActivity main, String method) {
        main.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                new MethodCall(method, null), new MethodChannel.Result() {
                    public void success(Object r) { }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The last push on the base channel that is key or a map under key, or null. */
    private static Object pushed(DartExecutor dart, String key) {
        Object found = null;
        // The list is locked while iterating because pushes may be appended while the test reads
        // it. The loop keeps the last match rather than the first.
        synchronized (dart.sentToDart) {
            for (Map.Entry<String, Object> sent : dart.sentToDart) {
                Object value = sent.getValue();
                // An entry counts when it was sent on the base channel and is either the key
                // itself, as with onLogout, or a map whose key entry equals the key, as with
                // onLogin.
                if (VideoHomeApplication.flutterBaseChannel.equals(sent.getKey()) && (key.equals(value)
                        || value instanceof Map && key.equals(((Map<?, ?>) value).get("key")))) {
                    found = value;
                }
            }
        }
        return found;
    }

    @Test
    public void logInAndLogOutFromTheScreensReachTheFlutterSide() throws Exception {
        // The account already exists on the server before the app starts, so only the log-in
        // itself is exercised.
        signUpOnServer("13500000046", "secret46");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, flutterOpens(main, "needLogin")).setup().get();
        // R.id.rg is clicked before the phone and password fields are filled; R.id.ng then submits
        // the filled-in values.
        login.findViewById(R.id.rg).performClick();
        ((TelephoneEditTextView) login.findViewById(R.id.og)).setTelephoneText("13500000046");
        ((EditText) login.findViewById(R.id.sg)).setText("secret46");
        login.findViewById(R.id.ng).performClick();
        await(() -> pushed(dart, "onLogin") != null);
        Map<?, ?> onLogin = (Map<?, ?>) pushed(dart, "onLogin");
        assertTrue(((String) onLogin.get("user")).contains("\"telephone\":\"13500000046\""));
        // The cookie must start with the API host followed by #PHPSESSID=, with the session value
        // after it.
        assertTrue(((String) onLogin.get("cookie")).startsWith(AppConfig.apiHost + "#PHPSESSID="));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, flutterOpens(main, "settingPage")).setup().get();
        // Log-out asks for confirmation through a MessageDialog3, and pressing its positive button
        // must lead to onLogout being pushed.
        settings.findViewById(R.id.Hr).performClick();
        ShadowLooper.idleMainLooper();
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> pushed(dart, "onLogout") != null);
        assertEquals("onLogout", pushed(dart, "onLogout"));
    }
}
