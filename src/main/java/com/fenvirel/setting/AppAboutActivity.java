/*
 * About screen: it shows the installed version name, opens feedback and three web pages taken from
 * AppConfig, and checks the server for a newer version. checkVersion is static and only builds and
 * sends the request; the click handler here supplies the callback that turns the result into a
 * dialog. A failed check shows an error dialog, a newer version offers to open the app market, and
 * otherwise a plain OK dialog appears.
 */
package com.fenvirel.setting;

import app.util2.Logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.setting.model.VersionModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

import app.util2.ActivityNavigator;
import app.util2.ScreenInfo;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;

/**
 * app 关于页面
 */

public class AppAboutActivity extends BaseActivity implements View.OnClickListener {


    private TextView websiteLink, weixinLink, updateLink, feedbackLink, versionText, agreementLink;

    private void initViews() {
        websiteLink = (TextView) findViewById(R.id.Py);
        feedbackLink = (TextView) findViewById(R.id.Qy);
        weixinLink = (TextView) findViewById(R.id.Ry);
        updateLink = (TextView) findViewById(R.id.Sy);
        agreementLink = (TextView) findViewById(R.id.Ty);
        versionText = findViewById(R.id.M0);

        websiteLink.setOnClickListener(this);
        weixinLink.setOnClickListener(this);
        updateLink.setOnClickListener(this);
        feedbackLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);

        // The version name from ScreenInfo is substituted into the R.string.w format template.
        String versionName = String.format(getString(R.string.w), ScreenInfo.getVersionName(this));

        versionText.setText(versionName);
    }

    /**
     * Static, so a version check can be started without this screen. The callback gets a
     * VersionModel from getDataModel. The "app_id" parameter carries AppConfig.getTabCount().
     */
    public static void checkVersion(ApiRequest.RequestCallback2 callback) {
        HashMap params = new HashMap<>();
        params.put("app_id", AppConfig.getTabCount());
        ApiRequest request = new ApiRequest("api/user/check_version", params);
        request.setResponseClass(VersionModel.class);
        request.setCallback(callback).execute();

    }

    @Override
    protected int myLayoutId() {
        return R.layout.d;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Py) {
            // The link rows map to AppConfig URLs as follows: R.id.Py to functionUrl, R.id.Ry to
            // licenceUrl and R.id.Ty to privacyUrl; R.id.Qy opens SuggestionActivity instead.
            ActivityNavigator.openWebPage(this, AppConfig.functionUrl);

        } else if (id == R.id.Qy) {
            startActivity(new Intent(this, SuggestionActivity.class));
        } else if (id == R.id.Ry) {
            ActivityNavigator.openWebPage(this, AppConfig.licenceUrl);

        } else if (id == R.id.Sy) {
            AppAboutActivity.checkVersion(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                    // The failure dialog is posted through BitmapUtil.runOnWorker rather than
                    // shown from the callback directly.
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showSimpleDialog(AppAboutActivity.this, getString(R.string.v), null);

                        }
                    });

                }

                @Override
                public void requestFinished(ApiRequest request) {
                    // The try covers only the logging and the cast; the posted Runnable runs
                    // later, outside it. A null model shows no dialog at all.
                    try {
                        Logger.log("otter,  updateVersion--------requestFinished: %s", request.getDataModel());
                        final VersionModel versionModel = (VersionModel) request.getDataModel();
                        if (versionModel != null) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    // When ScreenInfo.isNewVersion accepts the server version, the
                                    // dialog's confirm button opens the market page for this
                                    // package; otherwise a single OK dialog is shown.
                                    if (ScreenInfo.isNewVersion(AppAboutActivity.this, versionModel.getVersion())) {
                                        DialogUtils.showTitleDialog(AppAboutActivity.this, R.string.sb, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ScreenInfo.openMarket(AppAboutActivity.this, getPackageName(), null);
                                            }

                                        }, true);
                                    } else {
                                        DialogUtils.showTitleOkDialog(AppAboutActivity.this, R.string.q);
                                    }
                                }
                            });


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (id == R.id.Ty) {
            ActivityNavigator.openWebPage(this, AppConfig.privacyUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.si);
        initViews();
    }

}
