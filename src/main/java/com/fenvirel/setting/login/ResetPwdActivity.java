/*
 * Runs a three-step password reset screen: the user enters a phone number and an image captcha
 * answer, then an SMS code, then a new password. The step field decides which views updateStepView
 * shows and what the submit button does. requestSmsCode moves to step 1 and starts a countdown.
 * Completing the SMS code view calls verifySmsCode, whose success leads to onCodeVerified and step
 * 2. submitNewPassword then resets the password and logs in. The cookie taken from the captcha
 * image response is set with NetWorkManager.setLocalCookie before each API request is sent, and
 * set back to null right after.
 */
package com.fenvirel.setting.login;

import app.request.CaptchaImageRequest;

import app.callback.DownloadCallback;

import app.crypto.AesCipher;

import app.security.SecurityLogManager;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.edittext.TelephoneEditTextView;
import com.fenvirel.view.login.VerifyCodeView;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.web.ApiRequest;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.CommonUtils;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;
import app.util2.UrlUtils;
import app.util2.DialogUtils;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    // 0: input phone, 1: input code, 2: input password
    private int step = 0;

    private LinearLayout phoneStepLayout;   // steps 0 and 1
    private LinearLayout passwordStepLayout; // step 2
    private RelativeLayout phoneRow;
    private RelativeLayout codeRow;
    private RelativeLayout newPasswordRow;
    private TelephoneEditTextView telephoneInput;
    private WebImageView captchaImage;
    private EditText captchaInput;
    private VerifyCodeView smsCodeView;
    private EditText newPasswordInput;
    private Button submitButton;
    private String telephone;   // telephone submitted by the user
    private String smsCode;
    /**
     * Set by requestSmsCode from UrlUtils.isForeignPhone. It is sent as type 0 when true and 1
     * otherwise, both to the code check and to the reset request, and it picks the email or
     * telephone wording of toasts.
     */
    private boolean telephoneIsForeign;
    // Set once the verification code has been sent
    private boolean codeSent;

    /**
     * Created only by startCountdown, so both stay null until the first SMS code request succeeds.
     */
    private TimerTask countdownTask;
    private Timer countdownTimer;
    /**
     * Goes down by one on each one-second tick and is put back to 60 when it reaches 0, so a later
     * countdown starts full again.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the captcha download in progress; its own callback sets it back to null on success or
     * failure.
     */
    private CaptchaImageRequest captchaRequest;
    /**
     * Set-Cookie value from the last captcha response. It goes back in the next captcha request
     * and is installed as the local cookie for the SMS, code-check and reset requests.
     */
    private String cookie;


    @Override
    protected int myLayoutId() {
        return R.layout.activity_reset_pwd;
    }


    @Override
    public void onClick(View view) {
        // Tapping the captcha image fetches a new one; the submit button acts by step through
        // onSubmit.
        if (view == captchaImage) {
            loadCaptcha(captchaImage);
        } else if (view == submitButton) {
            onSubmit();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.forget_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after a code was sent; cancelling it stops ticks that would
        // otherwise keep touching the button after the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    // ==========================
    // View lookup + listeners
    // ==========================
    private void initViews() {
        phoneStepLayout = (LinearLayout) findViewById(R.id.rp_phone_step_layout);
        passwordStepLayout = (LinearLayout) findViewById(R.id.rp_password_step_layout);
        phoneRow = (RelativeLayout) findViewById(R.id.rp_phone_row);
        codeRow = (RelativeLayout) findViewById(R.id.rp_code_row);
        newPasswordRow = (RelativeLayout) findViewById(R.id.rp_new_password_row);
        telephoneInput = (TelephoneEditTextView) findViewById(R.id.rp_telephone_view);

        captchaImage = (WebImageView) findViewById(R.id.rp_code_image);
        captchaImage.setOnClickListener(this);
        captchaInput = (EditText) findViewById(R.id.rp_code_text);

        smsCodeView = (VerifyCodeView) findViewById(R.id.rp_sms_code_view);
        newPasswordInput = (EditText) findViewById(R.id.rp_new_password_text);
        submitButton = (Button) findViewById(R.id.rp_submit_btn);
        submitButton.setOnClickListener(this);
        smsCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                verifySmsCode();
            }

            @Override
            public void onClear() {
            }
        });

        // Step is still 0 here, so this hides the SMS code view and labels the button with the
        // get-code text before the first captcha loads.
        updateStepView();
        loadCaptcha(captchaImage);
    }

    // ==========================
    // Network
    // ==========================
    private void verifySmsCode() {
        // Called when the VerifyCodeView reports complete input. The text is stored in smsCode
        // before any check, and submitNewPassword later sends that same value.
        String inputSmsCode = smsCodeView.getEditContent();
        smsCode = inputSmsCode;
        // codeSent turns true only after an SMS request succeeds, so typing a code before that
        // just shows a toast.
        if(!codeSent){
            ToastUtils.showToast(R.string.padding_sms_code_et);
            return;
        }
        if (CommonUtils.isEmptyText(smsCode)) {
            ToastUtils.showToast(R.string.verify_code_input);
            return;
        }
        // The payload carries type (0 foreign, 1 otherwise), the code and the current time in
        // milliseconds.
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("type",telephoneIsForeign ? 0: 1);
        jsonObject.put("code",smsCode);
        jsonObject.put("time",System.currentTimeMillis());
        // Device id and Android ID are optional extras. If getDeviceId throws, the uuid is skipped
        // too, but the request is still sent.
        try {
            String deviceID=SecurityLogManager.getInstance().getDeviceId();
            if(CommonUtils.isNotEmptyText(deviceID)){
                jsonObject.put("device_id",deviceID);
            }
            String androidID = Settings.Secure.getString(VideoHomeApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("uuid",androidID);
        }catch (Exception e){
            e.printStackTrace();
        }
        ApiRequest apiRequest=new ApiRequest("/api/user/check_code_vs");
        NetWorkManager.setLocalCookie(cookie);
        try {
            // The JSON is AES-encrypted with ChatConfig.CHAT_AES_KEY and URL-encoded into the
            // single "param" field. If that throws, the request goes out without "param".
            apiRequest.addParam("param", URLEncoder.encode(AesCipher.encryptJson(jsonObject, ChatConfig.CHAT_AES_KEY)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int code, String msg) {
                    // Only failure code 1118 shows a toast; any other failure leaves the screen on
                    // step 1 with no message.
                    if(code == 1118) {
                        BitmapUtil.showToastResId(R.string.check_code_failed);
                    }
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    // On success onCodeVerified is passed to BitmapUtil.runOnWorker; it stops the
                    // countdown and switches to the password step.
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            onCodeVerified();
                        }
                    });

                }
            }).sendRequest(1);
        // Cleared once sendRequest returns, so the captcha cookie applies only to the request
        // issued between these two calls.
        NetWorkManager.setLocalCookie(null);

    }

    /**
     * Step 1 falls into default as well, so pressing the button after the countdown has ended asks
     * for a fresh SMS code; only step 2 submits the password.
     */
    private void onSubmit() {
        switch (step) {
            case 0:
            default:
                requestSmsCode();
                break;
            case 2:
                submitNewPassword();
                break;
        }
    }

    /**
     * Unlike the other two requests, this one sends plain form fields and encrypts only the new
     * password. If encryption or URL encoding throws, caNewPwd falls back to whatever newPassword
     * holds at that point.
     */
    private void requestResetPassword(boolean foreignTelephone, String newPassword, String
            code, ApiRequest.RequestCallback2
                                              callback) {
        ApiRequest apiRequest = new ApiRequest("api/user/reset_password");
        apiRequest.addParam("type", foreignTelephone ? 0 : 1);
        String caNewPwd;
        try {
            newPassword = AesCipher.encryptString(newPassword, ChatConfig.CHAT_AES_KEY);
            caNewPwd = URLEncoder.encode(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
            caNewPwd = newPassword;
        }
        apiRequest.addParam("new_password", caNewPwd);
        apiRequest.addParam("code", code);
        apiRequest.addParam("app_id", AppConfig.getTabCount());
        NetWorkManager.setLocalCookie(cookie);
        apiRequest.setCallback(callback).sendRequest(1);
        NetWorkManager.setLocalCookie(null);
    }

    // ==========================
    // Picture verification code
    // ==========================
    private void loadCaptcha(final ImageView imageView) {
        // The captcha is requested at 100 by 50 through NetWorkManager's queue; the response
        // headers feed the cookie field.
        String capchaUrl = UrlUtils.buildUrl(AppConfig.baseUrl + "/api/user/verify_code").toString();
        captchaRequest = new CaptchaImageRequest(capchaUrl, 100, 50,
                new DownloadCallback() {
                    @Override
                    public void onSuccess(final Bitmap result) {
                        super.onSuccess(result);
                        // A null bitmap leaves the old image and the typed answer as they were. A
                        // new image clears the answer typed for the previous one.
                        if (result != null) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    captchaInput.setText("");
                                    imageView.setImageBitmap(result);
                                }
                            });

                        }
                        // Cleared on both success and failure, so the field refers only to a
                        // download still in progress.
                        captchaRequest = null;
                    }

                    @Override
                    public void onFailure(int errCode, String err) {
                        super.onFailure(errCode, err);
                        captchaRequest = null;
                    }

                    @Override
                    public void onSuccess(Map headers, byte[] body) {
                        super.onSuccess(headers, body);
                        // Reached through onBitmapLoaded with a null body. If the response has no
                        // Set-Cookie header, cookie becomes null and the next captcha request
                        // sends no cookie.
                        cookie = (String) headers.get("Set-Cookie");
                    }
                }) {
            @Override
            protected void onBitmapLoaded(Map headers, Bitmap bitmap) {
                super.onBitmapLoaded(headers, bitmap);
                // pass the response headers on so the cookie is kept
                callback.onSuccess(headers, null);
            }
        };
        // Sends the earlier cookie back on reloads; the very first load after the screen opens has
        // none.
        if (cookie != null) {
            captchaRequest.getHeaders().put("cookie", cookie);
        }

        NetWorkManager.getManager().add(captchaRequest);
    }

    // ==========================
    // Step transitions
    // ==========================

    private void onCodeVerified() {
        // Both are non-null here: verifySmsCode stops early until codeSent is true, and codeSent
        // is set in the same runnable that starts the countdown.
        countdownTask.cancel();
        countdownTimer.cancel();
        step = 2;
        updateStepView();
        // The button was disabled during the countdown; it is enabled again here and becomes the
        // reset button for step 2.
        submitButton.setClickable(true);
        submitButton.setText(R.string.reset_password);
    }

    private void submitNewPassword() {
        final String newPassword = newPasswordInput.getEditableText().toString();
        if (CommonUtils.isEmptyText(newPassword)) {
            ToastUtils.showToast(R.string.password_wrong);
            return;
        }
        // Allowed lengths are 6 to 20 inclusive: a 5-character password is rejected, a
        // 20-character one is accepted.
        if (newPassword.length()>20||newPassword.length()<6){
            ToastUtils.showToast(R.string.password_length_wrong);
            return;
        }
        // Uses the smsCode saved by verifySmsCode and the telephoneIsForeign value set in step 0.
        requestResetPassword(telephoneIsForeign, newPassword, smsCode, new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                // If the modification fails
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // On failure a non-cancelable dialog is shown, and confirming it closes
                        // the screen, so the user has to start the reset again.
                        DialogUtils.showNonCancelableDialog(ResetPwdActivity.this,
                                R.string.retry_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                ResetPwdActivity.this.finish();
                                            }
                                        });
                                    }
                                }, false);
                    }
                });

            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNonCancelableDialog(ResetPwdActivity.this, R.string
                                        .success_modify,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The change is successful, log in with the new password
                                                SessionManager.getInstance().loginWithPassword(
                                                        telephone, newPassword, new
                                                                NetWorkManager.BoolResultCallback() {
                                                                    @Override
                                                                    public void onResult
                                                                            (boolean ok) {
                                                                        if (ok) {
                                                                            ResetPwdActivity.this.setResult(1);
                                                                        }
                                                                        ResetPwdActivity.this
                                                                                .finish();
                                                                    }
                                                                });
                                            }
                                        });

                                    }
                                }, false);
                    }
                });

            }
        });
    }

    private void requestSmsCode() {
        final String input = captchaInput.getText().toString();
        String inputTelephone = telephoneInput.getTelephone();

        boolean phoneValid = UrlUtils.isValidPhone(inputTelephone);
        boolean isForeignPhone = UrlUtils.isForeignPhone(inputTelephone);
        // The foreign flag is stored before validation, so it changes even when the number is
        // rejected below.
        telephoneIsForeign = isForeignPhone;
        // cell phone number empty
        if (CommonUtils.isEmptyText(inputTelephone)) {
            ToastUtils.showToast(R.string.verify_code_phone_entity);
            return;
        }
        // cell phone number illegal
        if (!phoneValid && !isForeignPhone) {
            ToastUtils.showToast(R.string.phone_number_format_error);
            return;
        }

        // The telephone is saved before the captcha check, so a number that passed validation is
        // kept even if the captcha answer is empty.
        telephone = inputTelephone;
        // Image verification code is empty
        if (CommonUtils.isEmptyText(input)) {
            ToastUtils.showToast(R.string.padding_verify_code_et);
            return;
        }
        sendResetRequest(telephoneIsForeign, telephone, input, new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                // Each listed code gets its own toast, and 1120 also loads a new captcha image.
                // Codes not listed fail with no message.
                switch (code) {
                    case 1116:
                        BitmapUtil.showToastResId(telephoneIsForeign ? R.string.email_error : R.string
                                .telephone_error);
                        break;
                    case 3010:
                        BitmapUtil.showToastResId(R.string.reset_error_3010);
                        break;
                    case 8101:
                        BitmapUtil.showToastResId(R.string.reset_error_8101);
                        break;
                    case 1119:
                        BitmapUtil.showToastResId(R.string.reset_error_1119);
                        break;
                    // reload the picture verification code
                    case 1120:
                        BitmapUtil.showToastResId(R.string.verify_code_error);
                        loadCaptcha(captchaImage);
                        break;
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Moves to step 1, marks the code as sent, disables the button and starts
                        // the countdown that relabels it each second.
                        step = 1;
                        updateStepView();
                        codeSent =true;
                        BitmapUtil.showToastResId(telephoneIsForeign ? R.string.email_was_sent :
                                R.string.sms_was_sent);
                        submitButton.setClickable(false);
                        startCountdown();
                    }
                });

            }
        });
    }

    /**
     * Builds JSON with the captcha answer, app_id, telephone and optional device identifiers, then
     * encrypts it the same way verifySmsCode does.
     */
    private void sendResetRequest(boolean foreignTelephone, String telephone, String code,
            ApiRequest.RequestCallback2 callback) {
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("verify_code",code);
        jsonObject.put("app_id",AppConfig.getTabCount());
        jsonObject.put("telephone",telephone);

        try {
            String deviceID=SecurityLogManager.getInstance().getDeviceId();
            if(CommonUtils.isNotEmptyText(deviceID)){
               jsonObject.put("device_id",deviceID);
            }
            String androidID = Settings.Secure.getString(VideoHomeApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("uuid",androidID);
        }catch (Exception e){
            e.printStackTrace();
        }
        ApiRequest apiRequest=new ApiRequest("/api/user/apply_reset_password_vs");
        try {
            apiRequest.addParam("param", URLEncoder.encode(AesCipher.encryptJson(jsonObject, ChatConfig.CHAT_AES_KEY)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetWorkManager.setLocalCookie(cookie);
        apiRequest.setCallback(callback).sendRequest(1);
        NetWorkManager.setLocalCookie(null);
    }

    // ==========================
    // countdown
    // ==========================
    private void startCountdown() {
        // A new Timer is made on each call. schedule with delay 0 and period 1000 runs the first
        // tick at once, so the label shows 60s, 59s, and so on down to 0s over about 60 seconds.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setText(countdownSeconds + "s");
                    }
                });
                // At zero the button is enabled again and relabelled, both timer and task are
                // cancelled, the counter is reset, and a new captcha is loaded for the next
                // request.
                if (countdownSeconds == 0) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            submitButton.setClickable(true);
                            submitButton.setText(R.string.get_code);
                        }
                    });
                    cancel();
                    countdownTimer.cancel();
                    countdownSeconds = 60;
                    loadCaptcha(captchaImage);
                } else {
                    countdownSeconds--;
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }


    /**
     * Only steps 0 and 2 set the button text; step 1 leaves it to the countdown. Step 2 hides the
     * whole phone layout, so the rows inside it are not changed.
     */
    private void updateStepView() {
        switch (step) {

            case 1: //  input sms code
                phoneStepLayout.setVisibility(View.VISIBLE);
                passwordStepLayout.setVisibility(View.GONE);
                phoneRow.setVisibility(View.VISIBLE);
                codeRow.setVisibility(View.VISIBLE);
                smsCodeView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                break;

            case 2: //  input new password
                phoneStepLayout.setVisibility(View.GONE);
                passwordStepLayout.setVisibility(View.VISIBLE);
                newPasswordRow.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 0: //   input phone number and get code
            default:
                phoneStepLayout.setVisibility(View.VISIBLE);
                passwordStepLayout.setVisibility(View.GONE);
                phoneRow.setVisibility(View.VISIBLE);
                codeRow.setVisibility(View.VISIBLE);
                smsCodeView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.get_code);
                break;
        }
    }
}
