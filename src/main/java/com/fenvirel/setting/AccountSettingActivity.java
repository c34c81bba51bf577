/*
 * Account settings screen that shows the phone binding, identity status and the anchor and
 * real-name certification states, and lets the user change the password. Each onResume fires three
 * independent requests (account details, anchor state and real-name state), and their results are
 * applied through BitmapUtil.runOnWorker in whatever order they arrive. Some rows only get a click
 * listener once a response reports that the matching step is still open. The password flow builds
 * a VerifyCodeDialog, validates its three inputs, then sends both passwords encrypted and
 * URL-encoded.
 */
package com.fenvirel.setting;

import app.dialog.VerifyCodeDialog;

import app.crypto.AesCipher;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.setting.model.UserAccountModel;
import com.fenvirel.setting.verify.AnchorCertificationActivity;
import com.fenvirel.setting.verify.RealNameCertificationActivity;
import com.fenvirel.setting.verify.StudentVerifyActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.net.URLEncoder;

import app.util2.CommonUtils;
import app.util2.BitmapUtil;

/**
 * 账户设置
 */

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until loadAccount succeeds; refreshAccountInfo and the identity row's click handler
     * both read it.
     */
    private UserAccountModel account;
    private TextView telephoneText;
    private TextView bindText;
    private TextView userIdText;
    private TextView realNameStateText;
    private TextView anchorStateText;
    private TextView identityText;


    /**
     * On success it stores the parsed UserAccountModel and redraws; on failure it only dismisses
     * the progress indicator, leaving the previous account and texts in place.
     */
    private void loadAccount() {
        ApiRequest request = new ApiRequest("api/user/get_user_account");
        request.setResponseClass(UserAccountModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        AccountSettingActivity.this.dismissProgress();
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        account = (UserAccountModel) request.getDataModel();
                        AccountSettingActivity.this.dismissProgress();
                        refreshAccountInfo();
                    }
                });
            }
        }).sendRequest(0);
    }

    /**
     * States 1 and 3 show a fixed text and leave the anchor row without a listener. State 2 shows
     * Td followed by the advice in parentheses and enables the row. A failed request, null data or
     * any other state shows Nd and enables it.
     */
    private void loadAnchorAuthState() {
        ApiRequest request = new ApiRequest("api/synch/anchor_auth_state");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        AccountSettingActivity.this.anchorStateText.setText(R.string.Nd);
                        findViewById(R.id.f).setOnClickListener(AccountSettingActivity.this);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getDataObject() == null) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            AccountSettingActivity.this.anchorStateText.setText(R.string.Nd);
                            findViewById(R.id.f).setOnClickListener(AccountSettingActivity.this);
                        }
                    });
                } else {
                    // Both values are read in the callback and captured as finals for the posted
                    // Runnable.
                    final int state = request.getDataObject().getIntValue("state");
                    final String advice = request.getDataObject().getString("advice");
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            if (state == 1) {
                                anchorStateText.setText(R.string.Lq);
                            } else if (state == 2) {
                                // Example: state 2 with advice "photo unclear" shows the Td text
                                // followed by "(photo unclear)".
                                anchorStateText.setText(getString(R.string.Td) + "(" + advice + ")");
                                findViewById(R.id.f).setOnClickListener(AccountSettingActivity.this);
                            } else if (state == 3) {
                                anchorStateText.setText(R.string.xp);
                            } else {
                                anchorStateText.setText(R.string.Nd);
                                findViewById(R.id.f).setOnClickListener(AccountSettingActivity.this);
                            }
                        }
                    });


                }
            }
        }).execute();
    }

    /**
     * Uses the same state scheme as the anchor row. The differences are that a failed request
     * changes nothing, and a state outside 1 to 3 leaves the text as it was with no listener.
     */
    private void loadRealNameAuthState() {
        ApiRequest request = new ApiRequest("api/synch/real_name_auth_state");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {

            }

            @Override
            public void requestFinished(ApiRequest finishedRequest) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (finishedRequest.getDataObject() == null) {
                            realNameStateText.setText(R.string.Nd);
                            findViewById(R.id.i).setOnClickListener(AccountSettingActivity.this);
                        } else {
                            int state = finishedRequest.getDataObject().getIntValue("state");
                            String advice = finishedRequest.getDataObject().getString("advice");

                            if (state == 1) {
                                realNameStateText.setText(R.string.Lq);
                            } else if (state == 2) {
                                realNameStateText.setText(getString(R.string.Td) + "(" + advice + ")");
                                findViewById(R.id.i).setOnClickListener(AccountSettingActivity.this);
                            } else if (state == 3) {
                                realNameStateText.setText(R.string.xp);
                            }

                        }
                    }
                });

            }
        }).execute();
    }

    /**
     * R.id.f, R.id.i and R.id.j are not wired here; the load callbacks and refreshAccountInfo add
     * those listeners depending on what the server reports.
     */
    private void initViews() {
        findViewById(R.id.h).setOnClickListener(this);
        findViewById(R.id.g).setOnClickListener(this);
        findViewById(R.id.Gr).setOnClickListener(this);
        identityText = (TextView) findViewById(R.id.o);
        userIdText = (TextView) findViewById(R.id.m);
        bindText = (TextView) findViewById(R.id.l);
        telephoneText = (TextView) findViewById(R.id.k);
        realNameStateText = (TextView) findViewById(R.id.n);
        anchorStateText = (TextView) findViewById(R.id.e);


    }

    /**
     * The parameters shadow the fields of the same names, so encrypting them here leaves the
     * fields holding the typed text. Each password is AES-encrypted with ChatConfig.CHAT_AES_KEY
     * and then URL-encoded before being added as a request parameter.
     */
    private void alterPassword(String oldPassword, String newPassword) {
        try {
            oldPassword = AesCipher.encrypt(oldPassword, ChatConfig
                    .CHAT_AES_KEY);
            newPassword = AesCipher.encrypt(newPassword, ChatConfig.CHAT_AES_KEY);
            oldPassword = URLEncoder.encode(oldPassword);
            newPassword = URLEncoder.encode(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiRequest request = new ApiRequest("api/user/alter_password");
        request.addParam("old_password", oldPassword);
        request.addParam("new_password", newPassword);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.showToastResId(R.string.Gc);
            }

            @Override
            public void requestFinished(ApiRequest finishedRequest) {
                // Success shows a toast and closes the dialog held in passwordDialog; a failure
                // only toasts, so the dialog stays open for another try.
                BitmapUtil.showToastResId(R.string.Hc);
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        passwordDialog.dismiss();
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * A non-empty phone number gets Kq in parentheses when isTelActive is exactly "t" and Ud
     * otherwise; with no account or an empty number the whole text is Pd.
     */
    private void refreshAccountInfo() {
        if (account != null && CommonUtils.isNotEmptyText(account.getTelephone())) {
            if ("t".equals(account.getIsTelActive())) {
                telephoneText.setText(account.getTelephone() + "(" + getString(R.string
                        .Kq) + ")");
            } else {
                telephoneText.setText(account.getTelephone() + "("
                        + getString(R.string.Ud) + ")");
            }
        } else {
            telephoneText.setText(getString(R.string.Pd));
        }
        if (account != null) {

            // Identity 0 shows Nd and makes R.id.j clickable, while 1 and 2 both show Lq; any
            // other value leaves the text untouched.
            int identity = account.getIdentityType();
            switch (identity) {

                case 0:
                    identityText.setText(R.string.Nd);
                    findViewById(R.id.j).setOnClickListener(this);
                    break;
                case 1:
                    identityText.setText(R.string.Lq);
                    break;
                case 2:
                    identityText.setText(R.string.Lq);
                    break;


            }
        }

    }

    @Override
    protected int myLayoutId() {
        return R.layout.b;
    }

    /**
     * Recreated on every click of R.id.h, so each click replaces the reference to the previous
     * dialog.
     */
    private VerifyCodeDialog passwordDialog;
    private int dialogIndex = -1;
    /**
     * Hold the latest dialog inputs, which are passed to alterPassword as arguments.
     */
    private String oldPassword;
    private String newPassword;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.f) {
            startActivity(new Intent(this, AnchorCertificationActivity.class));
        } else if (id == R.id.i) {
            startActivity(new Intent(this, RealNameCertificationActivity.class));
        } else if (id == R.id.h) {
            dialogIndex = 0;
            // Input 1 takes the old password, and inputs 2 and 3 take the new password and its
            // confirmation. All three are masked text fields, and only 2 and 3 get the extra input
            // filter.
            passwordDialog = new VerifyCodeDialog(this);
            passwordDialog.setCaptchaVisibility(View.GONE);
            passwordDialog.setThirdButtonVisibility(View.GONE);
            passwordDialog.setInputHint(1, getString(R
                    .string.cb));
            passwordDialog.setInputHint(2, getString(R.string
                    .ab));
            passwordDialog.setInputHint(3, getString(R.string
                    .bb));
            passwordDialog.addInputFilter(2);
            passwordDialog.addInputFilter(3);
            passwordDialog.setButtonText(1, getString(R.string
                    .ae));
            passwordDialog.setButtonText(2, getString(R
                    .string.t0));
            passwordDialog.setMessageView(getString(R.string.Fc));
            passwordDialog.setInputType(1,
                    InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_PASSWORD);
            passwordDialog.setInputType(2,
                    InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_PASSWORD);
            passwordDialog.setInputType(3,
                    InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_PASSWORD);

            passwordDialog.setListener(new VerifyCodeDialog.OnInputActionListener() {
                @Override
                public void onAction(int action) {
                    // Action 1 is the confirm button; any other action closes the dialog. The
                    // checks run in this order: confirmation match, both fields non-empty, new
                    // length 6 to 20 inclusive. Example: "abc12" typed twice passes the match
                    // check but fails the length check at 5 characters. Each rejection only shows
                    // a toast and leaves the dialog open.
                    if (action == 1) {
                        oldPassword = passwordDialog.getInputText(1);
                        if (passwordDialog.getInputText(2)
                                .equals(passwordDialog.getInputText(3))) {
                            newPassword = passwordDialog.getInputText(2);
                            if (CommonUtils.isEmptyText(oldPassword)
                                    || CommonUtils.isEmptyText(newPassword)) {
                                BitmapUtil.showToastResId(R.string.t5);
                                return;
                            }
                            if (newPassword.length() < 6 || newPassword.length() >
                                    20) {
                                BitmapUtil.showToastResId(R.string.sc);
                                return;
                            }
                            if (CommonUtils.isNotEmptyText(oldPassword)) {
                                alterPassword(oldPassword, newPassword);
                            } else {
                                BitmapUtil.showToastResId(R.string.cb);
                            }
                        } else {
                            BitmapUtil.showToastResId(R.string.db);
                        }
                    } else {
                        passwordDialog.dismiss();
                    }
                }
            });
            // Not cancelable, so the back key or an outside tap does not close it; only a
            // non-confirm action or a successful change dismisses it.
            passwordDialog.setCancelable(false);
            passwordDialog.show();

        } else if (id == R.id.g) {

        }else if (id == R.id.j) {
            // account is non-null here because refreshAccountInfo attaches this listener only
            // after a non-null account. The type is checked again because a later reload may have
            // changed it.
            if (account.getIdentityType()==0){
                startActivity(new Intent(this, StudentVerifyActivity.class));
            }

        }else if (id == R.id.Gr) {

            startActivity(new Intent(this, DeleteAccountActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ti);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so changes made on the certification screens
        // launched from here show up on return.
        loadAccount();
        loadAnchorAuthState();
        loadRealNameAuthState();
    }

}
