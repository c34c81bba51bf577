/*
 * Drives phone-number sign-up in three stages: the user accepts the terms and requests an SMS
 * code, enters that code for a server check, then fills in gender, password, birthday, nickname,
 * invite code and an optional avatar before registering through SessionManager. The code stage and
 * the profile stage share one layout. showNextStep hides the code widgets and reveals
 * nextStepView, and a "jg_phone" extra jumps straight there. Fields such as phoneNumber, codeSent,
 * birthday and avatarUrl carry state between the callbacks. Avatar selection chains activity
 * results: the gallery pick (request 0) is copied to photoFile, cropped (request 1) into
 * cropOutputUri, then uploaded to give avatarUrl.
 */
package com.fenvirel.setting.login;

import app.dialog.AgreementDialog;

import app.dialog.CaptchaDialog;

import app.security.SecurityLogManager;

import app.common.FileCopier;

import app.util2.Logger;

import app.crypto.AesCipher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.DatePickerView.DatePickerDialog;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.edittext.TelephoneEditTextView;
import com.fenvirel.view.login.VerifyCodeView;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.UriFileUtils;
import app.util2.ActivityNavigator;
import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.RequestThrottle;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;
import app.util2.UrlUtils;
import app.util2.DialogUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds both the image handed to the crop screen and the crop's output target, so the crop
     * overwrites the copied file in place. The upload after request 1 reads this Uri again.
     */
    private Uri cropOutputUri;
    private EditText inviteCodeEdit;
    private EditText passwordEdit;
    private WebImageView avatarView;
    private Button sendCodeButton;
    private RelativeLayout codeLayout;
    private ImageView agreeImage;
    private TextView birthdayText;
    private TelephoneEditTextView phoneEdit;
    private VerifyCodeView verifyCodeView;
    /**
     * Gates sending a code. It is toggled by agreeImage and by the agreement dialog's first
     * button.
     */
    private boolean agreedToTerms = false;
    /**
     * Set from the intent extra, or from phoneEdit when a code is sent, and passed to register().
     */
    private String phoneNumber;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private boolean resendAllowed = true;
    /**
     * Schedules the 500 ms countdown ticks. It is cancelled in showNextStep and onDestroy so no
     * tick touches views after the code stage or the activity ends.
     */
    private Timer countdownTimer;
    private long countdownStartTime;
    private EditText nicknameEdit;
    private View nextStepView;
    /**
     * True only after the send-code request succeeds; verifyCode refuses to run before that.
     */
    private boolean codeSent;
    /**
     * 0 means none picked and blocks submitRegister; 1 is set by maleView (R.id.pn) and 2 by
     * femaleView (R.id.nn).
     */
    private int gender = 0;
    private File photoFile;
    /**
     * Stays empty unless a date giving an age of 18 or more is chosen; an empty string is passed
     * to register() as is.
     */
    private String birthday = "";
    private boolean photoPermissionRequested;

    private View maleView;
    private View femaleView;

    /**
     * Filled with the uploaded image's URL; stays empty if no avatar was uploaded.
     */
    private String avatarUrl = "";

    @Override
    protected int myLayoutId() {
        return R.layout.w0;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("walrus,-----requestCode: " + requestCode + "---resultCode: " + resultCode + "--data:" + data + "---uriFile: " + cropOutputUri);
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;

        // Request 0 comes from pickAvatar's gallery intent: the picked content is copied into
        // photoFile, and that file's Uri becomes both crop input and crop output. For request 5
        // the earlier cropOutputUri is reused. cropImage runs only when a Uri was found.
        if (requestCode == 5 || requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                if (requestCode == 0 && data != null && data.getData() != null) {
                    FileCopier.copyUriToFile(this, data.getData(), photoFile);
                    uri = UriFileUtils.getFileUri(this, photoFile);
                    cropOutputUri = uri;
                } else {
                    if (requestCode == 5) {
                        uri = cropOutputUri;
                    }
                }
                if (uri != null)
                    cropImage(uri, requestCode == 5);
            }
        }
        // Request 1 is the crop result started by cropImage. The cropped file at cropOutputUri is
        // uploaded; on success the callback's data is cast to String and stored as avatarUrl,
        // which submitRegister later sends.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                ImageUploader.uploadUri(cropOutputUri, 2, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success, final Object data) {
                        if (success) {
                            // View updates are handed to BitmapUtil.runOnWorker, as in the other
                            // network and timer callbacks here.
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    RegisterActivity.this.avatarUrl = (String) data;
                                    RegisterActivity.this.avatarView.setCircleAvatarImageUrls(avatarUrl);
                                }
                            });
                        } else {
                            BitmapUtil.showToastResIdWithDuration(R.string.Gp, Toast.LENGTH_SHORT);
                        }
                    }
                });
            } else if (resultCode != Activity.RESULT_CANCELED) {
                // A cancel is silent; any other non-OK result shows the long error toast.
                BitmapUtil.showToastResIdWithDuration(R.string.d6, Toast.LENGTH_LONG);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: hn submits, pn and nn pick gender and dim the unselected option
        // to half alpha, in opens the date picker, and on picks an avatar.
        if (v.getId() == R.id.hn) {
            submitRegister();
        } else if (v.getId() == R.id.pn) {
            gender = 1;
            maleView.setAlpha(1.0f);
            femaleView.setAlpha(0.5f);
        } else if (v.getId() == R.id.nn) {
            gender = 2;
            maleView.setAlpha(0.5f);
            femaleView.setAlpha(1.0f);
        } else if (v.getId() == R.id.in) {
            showBirthdayPicker();
        } else if (v.getId() == R.id.on) {
            pickAvatar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.tf);

        initViews();

        // A phone passed in the "jg_phone" extra skips the SMS stage: phoneNumber is taken as
        // given and the profile form is shown at once.
        String phone = getIntent().getStringExtra("jg_phone");
        if (CommonUtils.isNotEmptyText(phone)) {
            this.phoneNumber = phone;
            this.showNextStep();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its task cannot queue view updates after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        birthdayText = (TextView) findViewById(R.id.in);
        avatarView = (WebImageView) findViewById(R.id.on);
        sendCodeButton = (Button) findViewById(R.id.wn);
        codeLayout = (RelativeLayout) findViewById(R.id.qn);
        agreeImage = (ImageView) findViewById(R.id.sn);
        // Q marks the agreed state and S the unagreed one; the toggle and the agreement dialog use
        // the same mapping.
        agreeImage.setImageResource(agreedToTerms ? R.drawable.Q : R.drawable.S);
        agreeImage.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                agreedToTerms = !agreedToTerms;
                agreeImage.setImageResource(agreedToTerms ? R.drawable.Q : R.drawable.S);
            }
        });
        userAgreementText = findViewById(R.id.rn);
        privacyPolicyText = findViewById(R.id.un);

        userAgreementText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ActivityNavigator.openWebPage(RegisterActivity.this, AppConfig.privacyUrl);
            }
        });
        privacyPolicyText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ActivityNavigator.openWebPage(RegisterActivity.this, AppConfig.licenceUrl);
            }
        });
        sendCodeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Without agreement the dialog is shown instead. Its accept button toggles
                // agreement and clicks this button again.
                if (!agreedToTerms) {
                    showAgreementDialog();
                    return;
                }
                // When RequestThrottle reports SMS throttling, a captcha must pass first. Only
                // onSuccess goes on to sendVerifyCode; cancel and failure just show a toast.
                if (RequestThrottle.isSmsThrottled()) {
                    DialogUtils.showItemDialog(RegisterActivity.this, new CaptchaDialog.CaptchaCallback() {
                        public void onSuccess() {
                            ToastUtils.showToastResId(R.string.Pq);
                            sendVerifyCode();
                        }

                        public void onCancelled() {
                            ToastUtils.showToastResId(R.string.Rq);
                        }

                        public void onFailed() {
                            ToastUtils.showToastResId(R.string.Sq);
                        }
                    });
                } else {
                    sendVerifyCode();
                }
            }
        });
        passwordEdit = (EditText) findViewById(R.id.mn);
        nicknameEdit = (EditText) findViewById(R.id.ln);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Non-word characters are removed, then the text is cut to a width of 20 as
                // measured by truncateToByteWidth.
                text = CommonUtils.stripNonWordChars(text);
                String truncated = CommonUtils.truncateToByteWidth(20, text);
                // setText fires onTextChanged again, so text is replaced only when cleaning
                // changed it. The second pass then finds both strings equal and stops, which ends
                // the recursion. The cursor is moved to the end of the replaced text.
                if (!truncated.equals(nicknameEdit.getText().toString())) {
                    nicknameEdit.setText(truncated);
                    nicknameEdit.setSelection(truncated.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inviteCodeEdit = (EditText) findViewById(R.id.jn);
        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                String cleaned = CommonUtils.stripNonAlnum(text);
                // Same pattern as the nickname: letters and digits only, cut to width 6, with the
                // equality check ending the re-entry caused by setText.
                String truncated = CommonUtils.truncateToByteWidth(6, cleaned);
                if (!truncated.equals(inviteCodeEdit.getText().toString())) {
                    inviteCodeEdit.setText(truncated);
                    inviteCodeEdit.setSelection(truncated.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneEdit = (TelephoneEditTextView) findViewById(R.id.tn);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.vn);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.vn);
        // Typing the full code triggers the server check; there is no separate confirm button.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                verifyCode();
            }

            @Override
            public void onClear() {
            }
        });
        nextStepView = findViewById(R.id.kn);
        maleView = findViewById(R.id.pn);
        femaleView = findViewById(R.id.nn);
        // Both options start dimmed to match gender 0.
        maleView.setAlpha(0.5f);
        femaleView.setAlpha(0.5f);
    }

    /**
     * Checks the entered code with the server before any account exists. It needs a prior
     * successful send (codeSent) and a non-empty code. Success moves to the profile form through
     * showNextStep.
     */
    private void verifyCode() {
        String verifyCode = verifyCodeView.getEditContent();
        if (!codeSent) {
            ToastUtils.showToastResId(R.string.Lg);
            return;
        }
        if (CommonUtils.isEmptyText(verifyCode)) {
            BitmapUtil.showToastResId(R.string.rf);
            return;
        }
        ApiRequest request = new ApiRequest("/api/user/verify_code_before_register");
        request.addParam("code_type", 0);
        request.addParam("code", verifyCode);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        showNextStep();
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorType, String message) {
                // Only error 1118 gets a toast; other failures leave the form unchanged with no
                // message here.
                if (errorType == 1118) {
                    BitmapUtil.showToastResId(R.string.Jq);
                }
            }
        }).sendRequest(1);
    }

    /**
     * Ends the code stage. It stops and drops the countdown so no late tick rewrites the button,
     * hides the code widgets, restores the button label and shows the profile form. It also works
     * with no timer running, as when called from onCreate.
     */
    private void showNextStep() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        codeLayout.setVisibility(View.GONE);
        verifyCodeView.setVisibility(View.GONE);
        resendAllowed = false;
        sendCodeButton.setClickable(true);
        sendCodeButton.setText(R.string.tf);
        nextStepView.setVisibility(View.VISIBLE);
    }

    /**
     * Validates locally, then registers with the stored phoneNumber, birthday and avatarUrl. The
     * password must be 6 to 20 characters inclusive; for example, 5 or 21 characters are rejected
     * with the same toast. Nickname and invite code are sent without checks beyond their input
     * filters.
     */
    private void submitRegister() {
        String inviteCode = inviteCodeEdit.getEditableText().toString();
        String pwd = passwordEdit.getEditableText().toString();
        if (CommonUtils.isEmptyText(pwd)) {
            ToastUtils.showToastResId(R.string.t5);
            return;
        }
        if (pwd.length() > 20 || pwd.length() < 6) {
            BitmapUtil.showToastResId(R.string.sc);
            return;
        }
        if (gender == 0) {
            // The toast asks the user to choose a gender.
            ToastUtils.showToast("请选择性别");
            return;
        }
        this.showProgress(getString(R.string.Ke));
        // The progress dialog shown above is dismissed on either outcome. Only success sets result
        // 1 and closes the activity; a failure leaves the form open for another try.
        SessionManager.getInstance().register(gender, pwd, this.birthday, inviteCode, phoneNumber, null,
                nicknameEdit.getEditableText().toString(), avatarUrl, new NetWorkManager.BoolResultCallback() {
            @Override
            public void onResult(boolean success) {
                dismissProgress();
                if (success) {
                    RegisterActivity.this.setResult(1);
                    RegisterActivity.this.finish();
                }
            }
        });
    }

    /**
     * Validates the phone, builds an encrypted JSON payload and asks the server to text a code. On
     * success the code input appears and the 60-second countdown starts.
     */
    private void sendVerifyCode() {
        this.phoneNumber = this.phoneEdit.getTelephone();
        if (CommonUtils.isEmptyText(phoneNumber)) {
            BitmapUtil.showToastResId(R.string.rc);
            return;
        }
        if (!UrlUtils.isValidPhone(phoneNumber)) {
            BitmapUtil.showToastResId(R.string.qc);
            return;
        }
        JSONObject paramJson = new JSONObject();
        paramJson.put("telephone", phoneNumber);
        paramJson.put("app_id", AppConfig.getTabCount());
        paramJson.put("time", System.currentTimeMillis());
        // The device id is added only when non-empty. An exception in this block is printed, and
        // the payload goes on with whatever keys were already put.
        try {
            String deviceId = SecurityLogManager.getInstance().getDeviceId();
            if (CommonUtils.isNotEmptyText(deviceId)) {
                paramJson.put("device_id", deviceId);
            }
            paramJson.put("uuid", Settings.Secure.getString(VideoHomeApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The attempt is recorded before the request goes out, so it counts toward the throttle
        // even if the send fails.
        RequestThrottle.recordSms();
        ApiRequest request = new ApiRequest("/api/user/send_code_before_register_vs");
        try {
            // The JSON is encrypted with ChatConfig.CHAT_AES_KEY through AesCipher.encryptJson,
            // URL-encoded with the platform's default charset, and sent as the single param field.
            request.addParam("param", URLEncoder.encode(AesCipher.encryptJson(paramJson, ChatConfig.CHAT_AES_KEY)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.showProgress(getString(R.string.Ke));
        request.setCallback(new ApiRequest.RequestCallback2() {
            public void requestFinished(ApiRequest request) {
                dismissProgress();
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        codeSent = true;
                        verifyCodeView.setVisibility(View.VISIBLE);
                        BitmapUtil.showToastResId(R.string.Jg);
                        startCountdown();
                    }
                });
            }

            public void requestFailed(ApiRequest request, int resultCode,
                                      String message) {
                dismissProgress();
                // Three server codes map to their own toasts; any other failure only closes the
                // progress dialog.
                switch (resultCode) {
                    case 1116:
                        BitmapUtil.showToastResId(R.string.Ac);
                        break;
                    case 1119:
                        BitmapUtil.showToastResId(R.string.Ce);
                        break;
                    case 8101:
                        BitmapUtil.showToastResId(R.string.e);
                        break;
                }
            }
        }).sendRequest(1);

    }

    /**
     * Opens the picker at year 2000, month index 0, day 1, and keeps the choice only if the user
     * is at least 18.
     */
    private void showBirthdayPicker() {
        final int mYear = 2000;
        final int mMonth = 0;
        final int mDay = 1;
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(com.fenvirel.view.DatePickerView.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so index 0 formats as "01"; the day is padded to two
                // digits.
                birthday = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                Calendar ca = Calendar.getInstance();
                // Age is the difference in years, minus one when this year's birthday has not come
                // yet. For example, a difference of 18 with the chosen month still ahead gives 17.
                // That is rejected, which clears birthday and resets the label.
                int age = ca.get(Calendar.YEAR) - year;
                if (ca.get(Calendar.MONTH) < monthOfYear || (ca.get(Calendar.MONTH) == monthOfYear && ca.get(Calendar.DATE) < dayOfMonth)) {
                    age--;
                }
                if (age <= 17) {
                    birthday = "";
                    ToastUtils.showToast("仅限18岁以上的用户使用");
                    birthdayText.setText("选择出生日期");
                } else {
                    birthdayText.setText("生日:   " + birthday);
                }
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

    }

    /**
     * Requests READ_MEDIA_IMAGES, prepares photoFile as the temp file the pick is copied into,
     * then opens the gallery with request code 0. A denial does nothing.
     */
    private void pickAvatar() {
        photoPermissionRequested = true;
        XXPermissions.with(this)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .interceptor(new PermissionInterceptor(R.string.G4))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        // 已获得动态权限
                        try {
                            RegisterActivity.this.photoFile = new File(NetWorkManager.newCaptureTempPath());
                            // The temp path's folder is created so FileCopier can write the picked
                            // image there.
                            if (!RegisterActivity.this.photoFile.getParentFile().exists()) {
                                RegisterActivity.this.photoFile.getParentFile().mkdirs();
                            }
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            RegisterActivity.this.startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            BitmapUtil.showToast("系统图库打开失败");
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // 用户拒绝或权限未声明
                    }
                });
    }

    /**
     * Button index 0 toggles agreement and clicks the send button again, which then passes the
     * agreement check. Indexes 1 and 2 open the licence and privacy pages, and 3 closes the
     * activity.
     */
    private void showAgreementDialog() {
        AgreementDialog agreementDialog = new AgreementDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    agreedToTerms = !agreedToTerms;
                    agreeImage.setImageResource(agreedToTerms ? R.drawable.Q : R.drawable.S);
                    sendCodeButton.callOnClick();
                } else if (which == 1) {
                    ActivityNavigator.openWebPage(RegisterActivity.this, AppConfig.licenceUrl);
                } else if (which == 2) {
                    ActivityNavigator.openWebPage(RegisterActivity.this, AppConfig.privacyUrl);
                } else if (which == 3) {
                    finish();
                }
            }
        });
        agreementDialog.show();
    }

    /**
     * Starts the system crop action for a square 480 by 480 JPEG, written to cropOutputUri with
     * read and write grants on the Uri; its result arrives as request 1. If starting it throws,
     * for example because no activity handles the action, a toast is shown instead.
     */
    private void cropImage(Uri uri, boolean useCamera) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("crop", "true");

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);

            intent.putExtra("noFaceDetection", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            BitmapUtil.showToast("系统裁剪开启失败");
        }
    }

    /**
     * Ticks every 500 ms on the Timer thread and hands each label update to
     * BitmapUtil.runOnWorker. The label shows whole seconds left: after 12.3 s it reads 60 - 12 =
     * "48s". The button stays unclickable meanwhile.
     */
    private void startCountdown() {
        countdownStartTime = System.currentTimeMillis();
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        sendCodeButton.setClickable(false);
                        long seconds = 60 - (now - countdownStartTime) / 1000;
                        sendCodeButton.setText(seconds + "s");
                    }
                });
                // Once more than 60 000 ms have passed, the button is re-enabled with its resend
                // label and both this task and the timer are cancelled. That tick's label update
                // was queued first and reads "0s", for example at 60 400 ms, so the reset right
                // after it wins.
                if (now - countdownStartTime > 60 * 1000) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        public void run() {
                            sendCodeButton.setClickable(true);
                            sendCodeButton.setText(R.string.x);
                        }
                    });
                    cancel();
                    if (null != countdownTimer) {
                        countdownTimer.cancel();
                    }
                }
            }
        };
        // A delay of 0 shows the first label at once.
        countdownTimer.schedule(task, 0, 500);

    }
}
