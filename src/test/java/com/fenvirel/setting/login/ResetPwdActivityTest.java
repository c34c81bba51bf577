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

import com.fenvirel.AppSteps;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.edittext.TelephoneEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.MessageDialog3;

/**
 * "forgot password" on the login screen opens the reset screen: phone and the captcha from
 * the picture (a wrong one brings a new picture), the SMS code, a new password; the user is then
 * logged in with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest extends AppSteps {

    @Test
    public void passwordIsResetWithCaptchaAndSmsCodeThenLogsIn() throws Exception {
        String phone = "13500000029";
        signUpOnServer(phone, "old111");
        SessionManager.getInstance().logoutLocal();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.mg).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started Intent, so the reset screen is built from it by
        // hand.
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();

        ImageView captchaImage = reset.findViewById(R.id.rp_code_image);
        // The captcha picture loads in the background, so no code is typed until the view has a
        // drawable.
        await(() -> captchaImage.getDrawable() != null);
        assertNotNull(captchaImage.getDrawable());
        ((TelephoneEditTextView) reset.findViewById(R.id.rp_telephone_view)).setTelephoneText(phone);
        // a wrong picture code: refused, and a new picture comes (its code in the same session)
        String first = smsCode("captcha");
        ((EditText) reset.findViewById(R.id.rp_code_text)).setText(first.equals("0000") ? "1111" : "0000");
        // The typed code is 1111 when the current captcha is 0000 and 0000 otherwise, so it always
        // differs from the real one.
        reset.findViewById(R.id.rp_submit_btn).performClick();
        // A changed captcha value shows that a new picture came after the refusal; the same screen
        // is then given that new code.
        await(() -> !first.equals(smsCode("captcha")));
        assertEquals(reset.getString(R.string.verify_code_error), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.rp_code_text)).setText(smsCode("captcha"));
        reset.findViewById(R.id.rp_submit_btn).performClick();
        ViewGroup sms = reset.findViewById(R.id.rp_sms_code_view);
        await(() -> sms.getVisibility() == View.VISIBLE && smsCode(phone) != null);
        ((EditText) sms.getChildAt(1)).setText(smsCode(phone));
        // The password step appears only once the SMS code is accepted.
        await(() -> reset.findViewById(R.id.rp_password_step_layout).getVisibility() == View.VISIBLE);

        ((EditText) reset.findViewById(R.id.rp_new_password_text)).setText("new222");
        reset.findViewById(R.id.rp_submit_btn).performClick();
        // The last submit ends in a MessageDialog3, whose positive button must be clicked for the
        // screen to finish.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(reset::isFinishing);

        assertEquals(1, shadowOf(reset).getResultCode());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }
}
