package com.fenvirel.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.edittext.TelephoneEditTextView;
import com.fenvirel.web.ApiRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.dialog.MessageDialog3;
import standin.StandIns;

/**
 * P6-29: "forgot password" on the login screen opens the reset screen: phone and the captcha from
 * the picture, the SMS code, a new password; the user is then logged in with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @After
    public void logOut() {
        // the session lives in the process, which the next test shares
        com.fenvirel.manager.SessionManager.getInstance().logoutLocal();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    static String code(String key) {
        try {
            Field codes = Class.forName("standin.Routes").getDeclaredField("codes");
            codes.setAccessible(true);
            return ((Map<String, String>) codes.get(null)).get(key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // P6-29
    @Test
    public void passwordIsResetWithCaptchaAndSmsCodeThenLogsIn() throws Exception {
        String phone = "13500000029";
        AtomicBoolean signedUp = new AtomicBoolean();
        new ApiRequest("api/user/signup").addParam("telephone", phone).addParam("password", "old111")
                .setCallback(new ApiRequest.RequestCallback2() {
                    public void requestFailed(ApiRequest request, int code, String message) { signedUp.set(true); }
                    public void requestFinished(ApiRequest request) { signedUp.set(true); }
                }).sendRequest(1);
        await(signedUp::get);
        SessionManager.getInstance().logoutLocal();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.mg).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();

        ImageView captchaImage = reset.findViewById(R.id.rp_code_image);
        await(() -> captchaImage.getDrawable() != null);
        assertNotNull(captchaImage.getDrawable());
        ((TelephoneEditTextView) reset.findViewById(R.id.rp_telephone_view)).setTelephoneText(phone);
        ((EditText) reset.findViewById(R.id.rp_code_text)).setText(code("captcha"));
        reset.findViewById(R.id.rp_submit_btn).performClick();
        ViewGroup sms = reset.findViewById(R.id.rp_sms_code_view);
        await(() -> sms.getVisibility() == View.VISIBLE && code(phone) != null);
        ((EditText) sms.getChildAt(1)).setText(code(phone));
        await(() -> reset.findViewById(R.id.rp_password_step_layout).getVisibility() == View.VISIBLE);

        ((EditText) reset.findViewById(R.id.rp_new_password_text)).setText("new222");
        reset.findViewById(R.id.rp_submit_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(reset::isFinishing);

        assertEquals(1, shadowOf(reset).getResultCode());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }
}
