/*
 * Collects a live streaming application and posts it to api/live/request_live: name, ID card
 * number, phone, bank number and an ID card photo. The phone and bound flag come from the
 * launching intent and must be read before the views are built. An unbound user first requests a
 * code through api/user/active_user_account, which starts a 60-second lockout on the code button.
 * That code is then checked by api/user/check_active_code before the form is sent. The ID card
 * photo comes from the camera or gallery and is uploaded at once; its returned key is kept in
 * idCardUrl, which submitting requires.
 */
package com.fenvirel.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.AppConfig;
import com.fenvirel.dialog.InputDialog;
import com.fenvirel.dialog.ChoiceDialog;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.utils.CheckUtils;
import app.util2.DialogUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.utils.LinkUtils;
import com.fenvirel.utils.ValidateUtils;
import com.fenvirel.utils.FileUtils;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.UploadCallbacks;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.FilePaths;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LiveApprovalActivity extends com.fenvirel.base.BaseActivity implements View.OnClickListener {
    private WebImageView idCardImage;
    private EditText nameInput;
    private EditText idCardNumberInput;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private CheckBox agreeCheckBox;
    /**
     * Temporary file URI, created on the first picker choice and reused afterwards; the camera
     * writes its picture here, and the camera branch of onActivityResult reads it back instead of
     * the returned intent.
     */
    private Uri photoUri;
    /**
     * Key returned by the ID card photo upload; null until an upload succeeds, and
     * submitLiveRequest rejects the form while it is empty.
     */
    private String idCardUrl;
    private Button verifyCodeButton;
    /**
     * Created on the first countdown and reused by later ones; onDestroy cancels it and sets it
     * back to null.
     */
    private Timer countdownTimer;
    /**
     * Read by the timer thread to decide when to cancel, but decremented only inside the runnable
     * posted to the main thread.
     */
    private int countdownSeconds;
    private Button submitButton;
    private TextView agreementLink;
    private EditText bankNumberInput;


    private String intentPhone; // 当前绑定电话
    private boolean isBound;    // 是否已经绑定


    @Override
    protected int myLayoutId() {
        return R.layout.activity_live_approval;
    }

    /**
     * Relies on intentPhone and isBound being set already, which onCreate does before calling
     * this.
     */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.input_name);
        idCardNumberInput = (EditText) findViewById(R.id.input_id_card_number);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        verifyCodeInput = (EditText) findViewById(R.id.input_verify_code);

        bankNumberInput = (EditText)findViewById(R.id.input_bank_number);
        verifyCodeButton = (Button) findViewById(R.id.get_verify_code_button);
        verifyCodeButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // Submit starts grey and unclickable; only the agreement checkbox listener below makes it
        // clickable.
        submitButton.setBackgroundColor(Color.GRAY);
        submitButton.setClickable(false);

        idCardImage = (WebImageView) findViewById(R.id.id_card_image);
        // Caps the decoded bitmap size at the width taken from the view's layout params.
        idCardImage.setMaxBitmapSize(idCardImage.getLayoutParams().width);
        idCardImage.setOnClickListener(this);

        ImageView pickIcon = (ImageView) findViewById(R.id.add_pic_icon);

        agreeCheckBox = (CheckBox) findViewById(R.id.check_agree_ll);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submitButton.setClickable(isChecked);
                if (isChecked) {
                    submitButton.setBackgroundResource(R.drawable.base_button_bg);
                } else {
                    submitButton.setBackgroundColor(Color.GRAY);
                }
            }
        });

        //服务协议
        agreementLink = (TextView) findViewById(R.id.agreement_tv);
        String title = getString(R.string.live_notic);
        SpannableString spana = new SpannableString(title);
        // The underline covers the whole title, from index 0 to its length.
        spana.setSpan(new UnderlineSpan(), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementLink.setText(spana);
        agreementLink.setOnClickListener(this);

        // 初始化后
        if (CheckUtils.isNotEmpty(intentPhone)) {
            phoneInput.setText(intentPhone);
            phoneInput.setEnabled(false);
        }

        // Bound users never see the code views; submitLiveRequest drops its code requirement under
        // the same flag.
        if (isBound) {
            verifyCodeButton.setVisibility(View.GONE);
            verifyCodeInput.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 opens the camera with request code 5, and any other position opens the gallery
     * with request code 0; onActivityResult tells the two apart by these codes.
     */
    private void showImagePicker() {
        ChoiceDialog dialog = new ChoiceDialog(this, new int[]{R.string.take_photo, R.string.chose_from_gallery});
        dialog.setOnItemSelectListener(new ChoiceDialog.ItemSelectListener() {
            @Override
            public void onItemSelect(Dialog dialog, int position) {
                // The URI is made only once, and the parent directory is created first so the
                // camera has somewhere to write.
                if (photoUri == null) {
                    File file = new File(FilePaths.getTempImagePath());
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    photoUri = Uri.fromFile(file);
                }

                if (position == 0) {
                    // 相机
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定使用照相机拍照
                    cameraIntent.putExtra("camerasensortype", 2);
                    cameraIntent.putExtra("autofocus", true); // 自动对焦
                    cameraIntent.putExtra("fullScreen", true); // 全屏
                    // With EXTRA_OUTPUT set, the camera saves the image to photoUri, which
                    // onActivityResult reads for request code 5.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // 回传id
                    LiveApprovalActivity.this.startActivityForResult(cameraIntent, 5);

                } else {
                    //图库
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The gallery request is limited to images that can be opened as a stream.
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    LiveApprovalActivity.this.startActivityForResult(intent, 0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Schedules a task every 1000 ms, starting immediately. For example, with the count at 60 the
     * first tick greys and locks the button and shows "60s". Later ticks show 59s down to 1s. The
     * tick after 1s sees 0, cancels the task and still posts the restore of the text, background
     * and clickability.
     */
    private void startCountdown() {
        // The same Timer is reused, and each call schedules a fresh task on it with the count
        // reset to 60.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownSeconds = 60;

        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling stops further runs, but this run continues and posts the restore
                // branch below.
                if (countdownSeconds <= 0) {
                    this.cancel();
                }

                UiUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds > 0) {
                            // Greying happens only on the first tick, while the count still holds
                            // its start value of 60.
                            if (countdownSeconds == 60) {
                                verifyCodeButton.setClickable(false);
                                verifyCodeButton.setBackgroundColor(Color.GRAY);
                            }
                            // The post-decrement shows the current value and then lowers it, so
                            // the label runs from 60s to 1s.
                            verifyCodeButton.setText(countdownSeconds-- + "s");
                        } else {
                            verifyCodeButton.setText(R.string.get_verify_code);
                            verifyCodeButton.setClickable(true);
                            verifyCodeButton.setBackgroundResource(R.drawable.bg_register_get_code_button);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; request codes 5 (camera) and 0 (gallery) are the ones set in
        // showImagePicker.
        if ((requestCode == 5 || requestCode == 0) && -1 == resultCode) {
            Uri uri = null;
            // Gallery results carry the picked URI in the intent; camera results fall back to
            // photoUri, where EXTRA_OUTPUT told the camera to save.
            if (requestCode == 0 && data != null && data.getData() != null) {
                uri = data.getData();
            } else if (requestCode == 5) {
                uri = photoUri;
            }
            if (uri != null) {
                // The local image is shown right away, before the upload ends; the progress dialog
                // stays up until onFinished.
                idCardImage.setImageURI(uri);
                showProgress();

                // The URI is turned into a file path for the uploader; progress updates are
                // ignored.
                BigFileUploadUtils.upload(FileUtils.getPathFromUri(this, uri), BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE, 1, new UploadCallbacks.UploadListener() {

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onFinished(boolean result, Object jsonResult) {
                        dismissProgress();
                        if (result && jsonResult != null) {
                            JSONObject json = (JSONObject) jsonResult;
                            // The key field of the response becomes idCardUrl; a failed upload
                            // leaves it unchanged, so an earlier successful upload still counts at
                            // submit time.
                            idCardUrl = json.getString("key");
                        } else {
                            UiUtils.showToast(R.string.get_photo_error, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The phone is checked before the input dialog opens. Because resource ids are non-zero,
        // ret stays 0 only when both checks pass.
        if (v == verifyCodeButton) {
            final String phone = phoneInput.getText().toString();
            int ret = 0;
            if (CheckUtils.isEmpty(phone)) {
                ret = R.string.phone_empty;
            } else if (!ValidateUtils.isPhoneNumber(phone)) {
                ret = R.string.phone_invalid;
            }
            if (ret != 0) {
                UiUtils.showToast(ret, 0);
                return;
            }
            // Whatever is typed in the dialog goes to activateAccount as its second argument and
            // is sent as verify_code; empty input only shows a prompt.
            DialogUtils.showInputDialog(this, R.string.dialog_txt_phonedu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputDialog inputDiag = (InputDialog) dialog;
                    String customerPsd = null;
                    try {
                        customerPsd = inputDiag.getInputText() != null ? inputDiag.getInputText().toString() : null;
                        if (CheckUtils.isNotEmpty(customerPsd)) {
                            activateAccount(phone, customerPsd);
                        } else {
                            UiUtils.showToast(R.string.input_your_new_customer_id, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the dialog text is printed, and the action
                        // is dropped.
                        e.printStackTrace();
                    }
                }
            });

        } else if (v == submitButton) {
           // Passes idCardUrl as it stands, possibly still null; submitLiveRequest catches that.
           verifyAndSubmit(nameInput.getText().toString(), idCardNumberInput.getEditableText().toString(), phoneInput.getEditableText().toString(),
                    bankNumberInput.getEditableText().toString(), verifyCodeInput.getEditableText().toString(), idCardUrl);

        } else if (v == idCardImage) {
            showImagePicker();

        } else if (v == agreementLink) {
            LinkUtils.openWebPage(this, AppConfig.liveAgreementUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be read before initViews, which uses them to prefill and lock the phone
        // and to hide the code views.
        intentPhone = getIntent().getStringExtra("phone");
        isBound = getIntent().getBooleanExtra("is_bind", false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from posting button updates after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * On success this starts the 60-second countdown on the code button. On failure it maps the
     * listed server codes to specific messages and any other code to a generic server error
     * message. The progress dialog is dismissed in both outcomes.
     */
    private void activateAccount(String phone, String customId) {

        showProgress();
        ApiRequest request = new ApiRequest("api/user/active_user_account");
        request.addParam("telephone", phone);
        request.addParam("verify_code", customId);
        request.addParam("app_id", AppConfig.getAppId());
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                dismissProgress();
                int stringId = 0;
                switch (errorCode) {
                    case 1103:
                        stringId = R.string.live_phone_error;
                        break;
                    case 1116:
                        stringId = R.string.phone_already_activate;
                        break;
                    case 1119:
                        stringId = R.string.phone_number_not_register;
                        break;
                    case 1121:
                        stringId = R.string.input_right_customer;
                        break;
                    default:
                        stringId = R.string.create_promotion_server_error;
                        break;
                }
                if (stringId > 0) {
                    UiUtils.showToast(stringId, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void requestFinished(ApiRequest request2) {
                dismissProgress();
                startCountdown();
            }
        });
        request.send(1);
    }

    /**
     * For unbound users, an empty code is rejected locally. Otherwise the code is sent to
     * api/user/check_active_code with type 0, and only a success reaches submitLiveRequest. Bound
     * users go straight to submitLiveRequest. No progress dialog is shown during the code check.
     */
    private void verifyAndSubmit(String name, String idCardNumber, String phoneNumber, final String bankNumber, final String verifyCode, final String idCardUrl) {
        if (!isBound) {
            // The final copies let the anonymous callback capture the arguments.
            final String phone = phoneNumber;
            final String name1 = name;
            final String idCardNumber1 = idCardNumber;
            final String bankNumber1 = bankNumber;
            final String idCardUrl1 = idCardUrl;

            if (CheckUtils.isEmpty(verifyCode)) {
                UiUtils.showToast(R.string.verify_code_empty, Toast.LENGTH_LONG);
                return;
            }

            ApiRequest request = new ApiRequest("api/user/check_active_code");
            request.addParam("type", 0);
            request.addParam("code", verifyCode);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                    // Error 1118 gets its own prompt; every other failure gets the generic server
                    // error message.
                    UiUtils.showToast(errorCode == 1118 ? R.string.input_your_new_customer_id : R.string.create_promotion_server_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void requestFinished(ApiRequest request) {
                submitLiveRequest(name1, idCardNumber1, phone, bankNumber1, verifyCode, idCardUrl1);
                }
            });
            request.send(1);
        } else {
            submitLiveRequest(name, idCardNumber, phoneNumber, bankNumber, verifyCode, idCardUrl);
        }
    }

    /**
     * Every field except the bank number must be non-empty, and the code is required only when
     * unbound. The code is checked for presence but not sent to api/live/request_live. Success
     * shows a toast and finishes the activity; failure shows a toast and keeps the form so the
     * user can try again.
     */
    private void submitLiveRequest(String name, String idCardNumber, String phoneNumber, String bankNumber, String verifyCode, String idCardUrl) {
        if (CheckUtils.isEmpty(name) ||
                CheckUtils.isEmpty(idCardNumber) ||
                CheckUtils.isEmpty(phoneNumber) ||
                (!isBound && CheckUtils.isEmpty(verifyCode)) ||
                CheckUtils.isEmpty(idCardUrl)
                ) {
            UiUtils.showToast(R.string.live_info_input_hint, Toast.LENGTH_LONG);
            return;
        }

        // 提交 api/live/request_live
        showProgress();
        ApiRequest request = new ApiRequest("api/live/request_live");
        request.addParam("id_card_url", idCardUrl);
        request.addParam("name", name);
        request.addParam("id_card_number", idCardNumber);
        request.addParam("telephone", phoneNumber);
        request.addParam("bank_number", bankNumber);

        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                UiUtils.showToast(R.string.upload_fail, Toast.LENGTH_LONG);
                dismissProgress();
            }

            @Override
            public void requestFinished(ApiRequest request2) {
                UiUtils.showToast(R.string.upload_success, Toast.LENGTH_LONG);
                dismissProgress();
                finish();
            }
        });

        request.send(1);
    }
}
