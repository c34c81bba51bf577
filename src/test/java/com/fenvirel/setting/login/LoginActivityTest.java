package com.fenvirel.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenvirel.AppSteps;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.edittext.TelephoneEditTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/**
 * The login screen as ActivityNavigator.openLoginScreen opens it; one-tap login is not
 * available, so the form is used: agree, type phone and password, log in. The screen closes and
 * the session holds the user; a wrong password keeps it open and logged out. The SMS code way
 * logs in with the code the stand-in sent; a second login within a minute asks for the captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppSteps {

    @Before
    public void freshProcess() {
        // a new app process remembers no earlier login or SMS request (RequestThrottle)
        app.util2.RequestThrottle.lastLoginTime = 0;
        app.util2.RequestThrottle.lastSmsTime = 0;
    }

    private static LoginActivity logIn(String phone, String password) throws InterruptedException {
        SessionManager.getInstance().logoutLocal();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.rg).performClick();
        ((TelephoneEditTextView) login.findViewById(R.id.og)).setTelephoneText(phone);
        ((EditText) login.findViewById(R.id.sg)).setText(password);
        int before = ApiServer.requests.size();
        login.findViewById(R.id.ng).performClick();
        await(() -> login.isFinishing() || ApiServer.requests.size() > before);
        for (int i = 0; i < 10 && !login.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return login;
    }

    @Test
    public void registeredUserLogsInWithPassword() throws Exception {
        signUpOnServer("13800000001", "secret1");

        LoginActivity login = logIn("13800000001", "secret1");

        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("13800000001", SessionManager.getInstance().getLastLoginName());
    }

    @Test
    public void wrongPasswordKeepsTheFormOpen() throws Exception {
        signUpOnServer("13800000002", "secret2");

        LoginActivity login = logIn("13800000002", "nope");

        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    // A valid number cut back to "1590" is refused before anything is sent
    @Test
    public void aShortenedNumberIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.rg).performClick();
        TelephoneEditTextView phone = login.findViewById(R.id.og);
        phone.setTelephoneText("15900000005");
        phone.getText().delete(5, phone.length());
        ((EditText) login.findViewById(R.id.sg)).setText("secret5");
        int before = ApiServer.requests.size();
        login.findViewById(R.id.ng).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("1590", phone.getTelephone());
        assertEquals(login.getString(R.string.ze), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before, ApiServer.requests.size());
        assertFalse(login.isFinishing());
    }

    // The SMS code way: the code the stand-in sent logs the user in
    @Test
    public void registeredUserLogsInWithTheSmsCode() throws Exception {
        signUpOnServer("13800000003", "secret3");
        SessionManager.getInstance().logoutLocal();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.rg).performClick();
        login.findViewById(R.id.lg).performClick();
        ((TelephoneEditTextView) login.findViewById(R.id.og)).setTelephoneText("13800000003");
        login.findViewById(R.id.ng).performClick();
        android.view.ViewGroup code = login.findViewById(R.id.xg);
        await(() -> code.getVisibility() == android.view.View.VISIBLE && smsCode("13800000003") != null);
        ((EditText) code.getChildAt(1)).setText(smsCode("13800000003"));
        await(login::isFinishing);

        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    // A second login within a minute first asks for the slider captcha
    @Test
    public void aSecondLoginWithinAMinuteAsksForTheCaptcha() throws Exception {
        signUpOnServer("13800000004", "secret4");
        logIn("13800000004", "nope");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        again.findViewById(R.id.rg).performClick();
        ((TelephoneEditTextView) again.findViewById(R.id.og)).setTelephoneText("13800000004");
        ((EditText) again.findViewById(R.id.sg)).setText("secret4");
        int before = ApiServer.requests.size();
        again.findViewById(R.id.ng).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.CaptchaDialog);
        assertFalse(again.isFinishing());
        assertEquals(before, ApiServer.requests.size());
    }
}
