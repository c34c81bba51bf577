package com.fenvirel.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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


/**
 * Register from the login screen's link: agree, phone, SMS code (read from the stand-in as
 * the user reads the SMS), then password and gender; the new user is logged in and the screen
 * returns result 1.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppSteps {

    @Before
    public void freshProcess() {
        // a new app process remembers no earlier login or SMS request (RequestThrottle)
        app.util2.RequestThrottle.lastLoginTime = 0;
        app.util2.RequestThrottle.lastSmsTime = 0;
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndIsLoggedIn() throws Exception {
        String phone = "13900000001";
        SessionManager.getInstance().logoutLocal();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        register.findViewById(R.id.sn).performClick();
        ((TelephoneEditTextView) register.findViewById(R.id.tn)).setTelephoneText(phone);
        register.findViewById(R.id.wn).performClick();
        String[] code = new String[1];
        await(() -> (code[0] = smsCode(phone)) != null);
        assertNotNull(code[0]);

        ViewGroup codeView = register.findViewById(R.id.vn);
        await(() -> codeView.getVisibility() == View.VISIBLE);
        ((EditText) codeView.getChildAt(1)).setText(code[0]);
        await(() -> register.findViewById(R.id.kn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, register.findViewById(R.id.kn).getVisibility());

        // Mend RegisterActivity.java: the entered nickname goes with the sign-up
        ((EditText) register.findViewById(R.id.ln)).setText("Ray");
        ((EditText) register.findViewById(R.id.mn)).setText("secret9");
        register.findViewById(R.id.pn).performClick();
        register.findViewById(R.id.hn).performClick();
        await(register::isFinishing);

        assertTrue(register.isFinishing());
        assertEquals(1, shadowOf(register).getResultCode());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertTrue(received("api/user/signup", "nickname", "Ray"));
    }
}
