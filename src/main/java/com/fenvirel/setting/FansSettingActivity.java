/*
 * Lets the user pick one of three hide modes, 0, 1 or 2, shown as three mutually exclusive
 * checkboxes. onCreate binds the views and then asks api/synch/anchor_info for the current
 * set_hide value. A click on a checkbox or on its row view chooses a mode and redraws the boxes at
 * once. The new mode is then sent to api/synch/alter_user_info, and a toast confirms it once
 * saved. hideMode is shared by the load, the click handler and the save.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

public class FansSettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox showAllCheck;
    private CheckBox hideFansCheck;
    private CheckBox hideAllCheck;

    /**
     * Stays at 0 until the load returns, so an early click on the first row counts as no change
     * and sends nothing.
     */
    private int hideMode = 0;

    private void loadAnchorInfo() {
        ApiRequest request = new ApiRequest("api/synch/anchor_info");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int requestCode, String msg) {
                ToastUtils.showToast(R.string.b7);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // With no data object, nothing is checked, because initView checks none of the
                // boxes.
                if (request.getDataObject() == null) return;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // The server value replaces hideMode even if the user has already clicked
                        // a row.
                        hideMode = request.getDataObject().getIntValue("set_hide");
                        updateCheckBoxes(hideMode);
                    }
                });
            }

        }).execute();

    }

    /**
     * onSaved runs only on success. On failure the server message is shown, but hideMode and the
     * boxes keep the new mode.
     */
    private void saveHideMode(int mode, Runnable onSaved) {
        ApiRequest request = new ApiRequest("api/synch/alter_user_info");
        request.addParam("set_hide", mode);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int requestCode, String msg) {
                BitmapUtil.showToast(msg);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(onSaved);
            }

        }).sendRequest(1);
    }

    private void updateCheckBoxes(int hideMode) {
        showAllCheck.setChecked(false);
        hideFansCheck.setChecked(false);
        hideAllCheck.setChecked(false);
        // Any value outside 0 to 2 leaves every box unchecked.
        if (hideMode == 0) showAllCheck.setChecked(true);
        if (hideMode == 1) hideFansCheck.setChecked(true);
        if (hideMode == 2) hideAllCheck.setChecked(true);
    }

    /**
     * Each mode has a checkbox and a row view, and all six use onClick.
     */
    private void initView() {
        showAllCheck = (CheckBox) findViewById(R.id.Wg);
        showAllCheck.setOnClickListener(this);
        findViewById(R.id.Vg).setOnClickListener(this);

        hideFansCheck = (CheckBox) findViewById(R.id.ah);
        hideFansCheck.setOnClickListener(this);
        findViewById(R.id.Zg).setOnClickListener(this);


        hideAllCheck = (CheckBox) findViewById(R.id.ch);
        hideAllCheck.setOnClickListener(this);
        findViewById(R.id.bh).setOnClickListener(this);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.B;
    }

    @Override
    public void onClick(View view) {
        // any view other than the first two rows selects mode 2
        int selectedMode = 2;
        if (view.getId() == R.id.Wg || view.getId() == R.id.Vg) selectedMode = 0;
        if (view.getId() == R.id.ah || view.getId() == R.id.Zg) selectedMode = 1;
        if (view.getId() == R.id.ch || view.getId() == R.id.bh) selectedMode = 2;
        // A CheckBox toggles itself when clicked, so choosing the current mode redraws the boxes
        // to re-check it and sends no request.
        if (hideMode == selectedMode) {
            updateCheckBoxes(hideMode);
            return;
        }

        hideMode = selectedMode;
        updateCheckBoxes(hideMode);
        saveHideMode(hideMode, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.Og);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Pg);
        // initView must come first because the load callback uses the checkbox fields.
        initView();
        loadAnchorInfo();
    }
}
