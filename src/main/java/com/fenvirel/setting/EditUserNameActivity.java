/*
 * Edits the user's nickname. The input is limited to word characters within a 20-unit width
 * measured by CommonUtils.utf8ByteWidth. The title-bar menu returns the new name to the caller. At
 * start, an anchor-info check is sent, and NicknameInfoCallback uses the reply to enable or lock
 * the input. When locked, it can offer a paid speed-up whose price comes from anchorInfo.
 * Confirming a charge goes through SpeedUpConfirmListener to resetNicknameStatus, which unlocks
 * the input once the server accepts.
 */
package com.fenvirel.setting;

import app.dialog.ChargeDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class EditUserNameActivity extends BaseActivity {

    /**
     * The package-private views and anchorInfo are written directly by NicknameInfoCallback and
     * read by resetNicknameStatus.
     */
    EditText nicknameInput;
    private TextView countText;

    private String originalNickname;
    private String newNickname;

    TextView hintText;
    RelativeLayout speedUpLayout;
    TextView priceText;
    private boolean hasChanged;
    private boolean isMember;
    AnchorInfoCheckModel anchorInfo;

    private void loadAnchorInfo() {
        ApiRequest.RequestCallback2 callback = new NicknameInfoCallback(this);
        ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
        request.setResponseClass(AnchorInfoCheckModel.class);
        request.setCallback(callback).execute();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.z;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.ae;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setTitle(R.string.nq);
        nicknameInput = (EditText) findViewById(R.id.w8);
        countText = (TextView) findViewById(R.id.x8);
        // Starts at the full limit of 20. The text watcher overwrites it with the real remaining
        // count on the first edit.
        countText.setText("20");
        hintText = (TextView) findViewById(R.id.y8);
        originalNickname = getIntent().getStringExtra("data");
            nicknameInput.setText(originalNickname);
        nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                BitmapUtil.hideKeyboard(EditUserNameActivity.this);
                nicknameInput.clearFocus();
                // Returning false leaves the editor action to its default handling after the
                // keyboard is hidden.
                return false;
            }
        });
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-word characters are stripped, the width is measured, and the text is cut to
                // 20. For example, a width of 14 shows 6 remaining. Text over the limit shows a
                // negative count here while being truncated.
                String current = CommonUtils.stripNonWordChars(s.toString());
                int length = CommonUtils.utf8ByteWidth(current);
                int remaining = 20 - length;
                countText.setText(String.valueOf(remaining));
                String trimmed = CommonUtils.truncateToByteWidth(20,current);
                // The text is replaced only when stripping or truncation changed it. Calling
                // setText fires this watcher again, but the second pass finds the text already
                // equal and stops, so there is no endless loop.
                if (!trimmed.equals(nicknameInput.getText().toString())) {
                    nicknameInput.setText(trimmed);
                    nicknameInput.setSelection(trimmed.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard is shown after a 200 ms delay, with the cursor placed at the end of the
        // prefilled name.
        BitmapUtil.postToMainDelayed(new Runnable() {
            public void run() {
                BitmapUtil.showKeyboard(nicknameInput);
                nicknameInput.setSelection(nicknameInput.getText().toString().length());
            }
        }, 200l);

        speedUpLayout = (RelativeLayout) findViewById(R.id.Dm);
        priceText = (TextView) findViewById(R.id.Em);
        speedUpLayout.setOnClickListener(view -> {
            ChargeDialog chargeDialog = new ChargeDialog(this);
            // If the anchor-info reply has not arrived, the charge dialog opens without an amount
            // set.
            if (anchorInfo != null) {
                chargeDialog.setAmount(anchorInfo.getNickname_price());
            }
            chargeDialog.setConfirmListener(new SpeedUpConfirmListener(this));
            chargeDialog.show();
        });
        // Hidden until NicknameInfoCallback finds the name locked and a positive nickname price.
        speedUpLayout.setVisibility(View.GONE);

        int newUserCount = SessionManager.getInstance().getAnchorType();
        // Any anchor type above zero clears the hint. Otherwise the hint is formatted with 1 for
        // VIP users and 60 for others.
        hasChanged = newUserCount > 0;
        isMember = SessionManager.getInstance().isVip();
        if (hasChanged) {
            hintText.setText("");
        } else {
            hintText.setText(String.format(getString(R.string.oq), isMember ? 1 : 60));
        }
        loadAnchorInfo();
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        super.onTitleBarMenuClicked(menuId);
        newNickname = nicknameInput.getText().toString();
        // A result with code 1 and the new name is set only for a non-empty name that differs from
        // the original. The activity finishes in every case.
        if (CommonUtils.isNotEmptyText(newNickname) && !newNickname.equals(originalNickname)) {
            setResult(1, new Intent().putExtra("data", nicknameInput.getText().toString()));
        }
        finish();
    }

    /**
     * Called from SpeedUpConfirmListener after a positive charge amount. Sends reset type 1, the
     * same code NicknameInfoCallback passes to canModifyInfo.
     */
    final void resetNicknameStatus() {
        ApiRequest.RequestCallback2 callback = new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int i, String s) {
                BitmapUtil.showToast(s);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        speedUpLayout.setVisibility(View.GONE);
                        if (anchorInfo != null) {
                            // Zeroing nickname_time in the local model keeps later reads of
                            // anchorInfo in line with the reset, without fetching it again.
                            anchorInfo.setNickname_time(0L);
                        }
                        nicknameInput.setFocusableInTouchMode(true);
                        nicknameInput.setFocusable(true);
                        nicknameInput.requestFocus();
                        hintText.setText("");
                        BitmapUtil.showToast("加速成功");
                    }
                });
            }
        };
        ApiRequest request = new ApiRequest("api/synch/reset_anchor_status_v1");
        request.addParam("type", 1);
        request.setCallback(callback).sendRequest(1);
    }

}
