package com.fenvirel.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.edittext.TelephoneEditTextView;
import com.fenvirel.web.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.StandIns;

/**
 * P6-27: the login screen as ActivityNavigator.openLoginScreen opens it; one-tap login is not
 * available, so the form is used: agree, type phone and password, log in. The screen closes and
 * the session holds the user; a wrong password keeps it open and logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void signUp(String phone, String password) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        new ApiRequest("api/user/signup").addParam("telephone", phone).addParam("password", password)
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int code, String message) {
                        done.set(true);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        done.set(true);
                    }
                }).sendRequest(1);
        await(done::get);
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
        signUp("13800000001", "secret1");

        LoginActivity login = logIn("13800000001", "secret1");

        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("13800000001", SessionManager.getInstance().getLastLoginName());
    }

    @Test
    public void wrongPasswordKeepsTheFormOpen() throws Exception {
        signUp("13800000002", "secret2");

        LoginActivity login = logIn("13800000002", "nope");

        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
