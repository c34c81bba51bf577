/*
 * Account deletion screen: the user must tick an agreement icon before the delete button sends
 * cancel_account. onCreate colors part of the licence text and calls loadCancelState, which asks
 * the server for the cancellation state and may show a dialog. onClick dispatches on view id
 * between deleting, opening the deletion terms page and toggling the agreed flag, whose icon is
 * swapped to match.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

public class DeleteAccountActivity extends BaseActivity {

    private ImageView agreeIcon;
    private boolean agreed;

    /**
     * Time of the last accepted delete click in milliseconds; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    private void loadCancelState() {
        ApiRequest r = new ApiRequest("api/synch/cancel_state");
        r.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int code, String errorMsg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jo = request.getDataObject();
                        int state = jo.getIntValue("state");
                        // State 2 shows a titled dialog with the server's advice text, state 3 a
                        // plain OK dialog; any other state shows nothing.
                        if (state == 2) {
                            String advice = jo.getString("advice");
                            DialogUtils.showTitleMessageDialog(DeleteAccountActivity.this, getString(R.string.Wg), advice);
                        } else if (state == 3) {
                            DialogUtils.showStringOkDialog(DeleteAccountActivity.this, getString(R.string.Xg));
                        }
                    }
                });
            }
        }).execute();
    }

    private void delete() {
        ApiRequest r = new ApiRequest("api/synch/cancel_account");
        r.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int code, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 8315 and 8316 each get their own message; every other failure code
                        // gets a general one.
                        if (code == 8315) {
                            ToastUtils.showToastResId(R.string.Tg);
                        } else if (code == 8316) {
                            ToastUtils.showToastResId(R.string.Ug);
                        } else {
                            ToastUtils.showToastResId(R.string.Vg);
                        }
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.showToastResIdWithDuration(R.string.Sg, Toast.LENGTH_LONG);
            }
        }).sendRequest(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.x;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.u7) {
            // 注销账号
            if (agreed == false) {
                ToastUtils.showToastResId(R.string.Rg);
                return;
            }
            // Debounces repeated taps: with lastClickTime 4500, a tap at 5200 is 700 ms later and
            // ignored, while one at 5600 sends the request.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                // 发起注销请求
                lastClickTime = System.currentTimeMillis();
                delete();
            }

        } else if (id == R.id.w7) {
            // 注销条款
            ActivityNavigator.openWebPage(this, AppConfig.deletionLicenceUrl);
        } else if (id == R.id.v7) {
            // 同意注销条款
            agreed = (!agreed);
            // The icon shows Q when agreed and S otherwise, mirroring the flag the delete branch
            // checks.
            agreeIcon.setImageResource(agreed ? R.drawable.Q : R.drawable.S);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.yf);
        agreeIcon = (ImageView) findViewById(R.id.v7);
        TextView licenceView = (TextView) findViewById(R.id.w7);
        SpannableString ss = new SpannableString(getString(R.string.Qg));
        // Colors the string from index 7 to its end, so the first seven characters keep the
        // default color.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.R)), 7, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        licenceView.setText(ss);
        loadCancelState();
    }

}
