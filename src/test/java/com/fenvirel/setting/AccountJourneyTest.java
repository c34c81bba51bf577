/*
 * Runs one account journey end to end on the main looper and drives MainActivity's Flutter side by
 * feeding method calls into its DartExecutor as if Dart had sent them. Each step reads the started
 * intent back, builds that activity by hand, forwards results between pages with receiveResult,
 * and waits on a condition with the await it gets from AppSteps. Server effects are asserted with
 * received(path, key, value), and what the app told Flutter is read from the executor's sentToDart
 * log, filtered by vipResults.
 */
package com.fenvirel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvirel.AppSteps;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.setting.login.LoginActivity;
import com.fenvirel.setting.login.RegisterActivity;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.SplashActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.edittext.TelephoneEditTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.dialog.MessageDialog3;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The account journey, from the app's start (launcher, splash and consent,
 * then the home screen MainActivity, whose Flutter UI calls the native side): a new user registers
 * with the SMS code the stand-in checks, logs out in the settings, logs in again with the
 * password, edits the profile's sign, and buys VIP from the home screen with Alipay and with
 * WeChat: neither payment succeeds, the user stays non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest extends AppSteps {

    /**
     * Discards every reply of the native handler, so the steps observe only started activities,
     * server requests and the messages sent to Dart.
     */
    private static final MethodChannel.Result IGNORE = new MethodChannel.Result() {
        public void success(Object r) { }
        public void error(String c, String m, Object d) { }
        public void notImplemented() { }
    };

    @Before
    public void freshProcess() {
        // a new app process remembers no earlier login or SMS request (RequestThrottle)
        app.util2.RequestThrottle.lastLoginTime = 0;
        app.util2.RequestThrottle.lastSmsTime = 0;
    }

    /** The VIP purchase results the app told Flutter (1 paid, 2 failed, 3 cancelled). */
    private static java.util.List<Object> vipResults(DartExecutor dart) {
        java.util.List<Object> results = new java.util.ArrayList<>();
        synchronized (dart.sentToDart) {
            for (Map.Entry<String, Object> sent : dart.sentToDart) {
                if (sent.getValue() instanceof Map && "buySynchVipResult".equals(((Map<?, ?>) sent.getValue()).get("key"))) {
                    results.add(((Map<?, ?>) sent.getValue()).get("value"));
                }
            }
        }
        return results;
    }

    /**
     * Feeds a method call into flutterChatMethodChannel as if Dart had sent it, then idles the
     * main looper so whatever the handler posts has run before the caller checks its effects.
     */
    private static void flutter(MainActivity main, String method, Object arguments) {
        main.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                new MethodCall(method, arguments), IGNORE);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The start caused by needLogin is read from the application's shadow rather than from main's.
     * The login page is built from that intent and rg is clicked before the page is returned, so
     * callers start from the state that click leaves.
     */
    private static LoginActivity loginScreen(MainActivity main) {
        flutter(main, "needLogin", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.rg).performClick();
        return login;
    }

    @Test
    public void registerLogOutLogInEditProfileAndVipStaysUnpaid() throws Exception {
        String phone = "13400000001";
        // the app's start: the launcher opens the splash, the user accepts the terms, home opens
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Bl on the splash dialog is clicked, then idling lets the resulting start of MainActivity
        // be recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.Bl).performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowLooper.idleMainLooper();
        // Drains whatever MainActivity started while being set up, so later reads of main's
        // started activities return only the pages these steps open.
        shadowOf(main).getNextStartedActivity();

        // register from the login screen's link, with the SMS code
        LoginActivity login = loginScreen(main);
        login.findViewById(R.id.ug).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        register.findViewById(R.id.sn).performClick();
        ((TelephoneEditTextView) register.findViewById(R.id.tn)).setTelephoneText(phone);
        register.findViewById(R.id.wn).performClick();
        ViewGroup codeView = register.findViewById(R.id.vn);
        // Waits until the SMS code for this phone is known and the code view is visible; the code
        // is then typed into that view's second child.
        await(() -> smsCode(phone) != null && codeView.getVisibility() == View.VISIBLE);
        ((EditText) codeView.getChildAt(1)).setText(smsCode(phone));
        await(() -> register.findViewById(R.id.kn).getVisibility() == View.VISIBLE);
        ((EditText) register.findViewById(R.id.mn)).setText("first1");
        register.findViewById(R.id.pn).performClick();
        register.findViewById(R.id.hn).performClick();
        await(register::isFinishing);
        // The register page's result is forwarded to the login page, which must then finish with
        // the session logged in.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());

        // log out in the settings
        flutter(main, "settingPage", null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.Hr).performClick();
        ShadowLooper.idleMainLooper();
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The await is needed because the logout takes effect only after the confirmation's posted
        // work has run.
        await(() -> !SessionManager.getInstance().isLoggedIn());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // log in again with the password
        LoginActivity again = loginScreen(main);
        ((TelephoneEditTextView) again.findViewById(R.id.og)).setTelephoneText(phone);
        ((EditText) again.findViewById(R.id.sg)).setText("first1");
        again.findViewById(R.id.ng).performClick();
        await(again::isFinishing);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals(phone, SessionManager.getInstance().getLastLoginName());

        // edit the profile: a new sign
        flutter(main, "pageSettingEditing", null);
        UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.u8).performClick();
        Intent toSign = shadowOf(info).getNextStartedActivity();
        EditUserSignActivity sign = Robolectric.buildActivity(EditUserSignActivity.class, toSign).setup().get();
        // The sign field is written only after it has become focusable, which the await lets
        // happen after setup.
        await(() -> sign.signEditText.isFocusable());
        assertTrue(sign.signEditText.isFocusable());
        sign.signEditText.setText("hello there");
        sign.findViewById(R.id.title_right_text).performClick();
        // The sign page's result is forwarded to the info page, which is expected to send
        // modify_anchor_info with the new text.
        shadowOf(info).receiveResult(toSign, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        await(() -> received("api/synch/modify_anchor_info", "new_content", "hello there"));
        assertTrue(received("api/synch/modify_anchor_info", "new_content", "hello there"));

        // buy VIP from the home screen: Alipay answers unpaid, WeChat cannot pay here
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        // payType 1 is expected to create a business order of type 2 and payType 2 one of type 4;
        // after the first purchase the result list holds 2, the failed code.
        flutter(main, "buySynchVipByPayMoney", "{\"vipMealId\":3,\"coin\":2500,\"payType\":1}");
        await(() -> !vipResults(dart).isEmpty());
        assertTrue(received("api/account/generate_business_order", "type", "2"));
        assertEquals("[2]", vipResults(dart).toString());
        flutter(main, "buySynchVipByPayMoney", "{\"vipMealId\":3,\"coin\":2500,\"payType\":2}");
        await(() -> received("api/account/generate_business_order", "type", "4"));
        assertTrue(received("api/account/generate_business_order", "type", "4"));
        // the served WeChat SDK finds no WeChat app on this device
        await(() -> main.getString(R.string.wechat_version_low).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.wechat_version_low), ShadowToast.getTextOfLatestToast());
        // Still [2] after the second attempt: it sends no purchase result to Dart, and the user is
        // still not VIP.
        assertEquals("[2]", vipResults(dart).toString());
        assertFalse(SessionManager.getInstance().isVip());
    }
}
