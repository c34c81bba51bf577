/*
 * Shows a fullscreen launch screen that either asks the user to accept an agreement dialog on
 * first run or goes straight on to the main screen. The stored "style_config" preference decides
 * which path runs, and once it is set the dialog is skipped on later launches. A deep link's "id"
 * query parameter is copied into the pending main-screen intent before that intent is started. On
 * the enabled path, analytics and ad setup run before the main screen is opened.
 */
package com.fenvirel.synchfun;

import ad.reward.AdSdkInitializer;

import app.dialog.SimpleAgreementDialog;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.web.ApiRequest;
import com.umeng.commonsdk.UMConfigure;

import app.util2.DebugLog;

public class SplashActivity extends AppCompatActivity {

    private ApiRequest webConfig;
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            SplashActivity.this.webConfig.cancel();
            SplashActivity.this.enterMainActivity();
        }
    };
    private Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate so the window is already configured
        // when the activity attaches its content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Display cutout mode only exists from Android 9 (API 28); short-edges mode lets the
        // splash draw into the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The intent is created first so handleDeepLink can add extras to it before anything
        // starts it.
        mainIntent = new Intent(this, MainActivity.class);
        handleDeepLink(getIntent().getData());
        // An empty value means the agreement was never accepted, so the dialog is shown; the value
        // "no" turns styling off, and any other non-empty value turns it on and runs SDK setup.
        String styleConfig = PrefsStore.getStringOrDefault("style_config", "");
        if (CommonUtils.isEmptyText(styleConfig)) {
            showPrivacyDialog();
        } else {
            VideoHomeApplication.getInstance().styleEnabled = !styleConfig.equals("no");
            if (VideoHomeApplication.getInstance().styleEnabled) {
                initUmengSdk();
                initPlaceholder();
                AdSdkInitializer.initAdConfig(this);
            }

            // Reached whether styling is on or off, so a returning user always skips the dialog.
            enterMainActivity();
        }

        // Runs on both paths, including while the agreement dialog is still open.
        VideoHomeApplication.getInstance().registerActivityCallbacks();
    }

    /**
     * Only links whose host is exactly "tp-content" and that carry a non-empty id count; for
     * example, a link with host tp-content and ?id=42 puts "42" under "content_id", while any
     * other host leaves the intent unchanged.
     */
    private void handleDeepLink(Uri uri) {
        if (uri != null && "tp-content".equals(uri.getHost())) {
            String id = uri.getQueryParameter("id");
            if (CommonUtils.isNotEmptyText(id)) {
                mainIntent.putExtra("content_id", id);
            }
        }
    }

    /**
     * A new link only affects the main screen if enterMainActivity has not yet started mainIntent,
     * because it updates that same shared intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("Splash onNewIntent");
        handleDeepLink(intent.getData());
    }


    private void initPlaceholder() {
    }

    /**
     * The three collection switches are turned off before init, and any exception is printed and
     * swallowed, so a setup failure never stops the splash from moving on.
     */
    private void initUmengSdk() {
        try {
            String channel = ScreenInfo.getChannel(getApplicationContext());
            DebugLog.print("sloth, videohome application channel: " + channel);
            /* 发布渠道 */

            // 关闭设备标识采集
            UMConfigure.enableIccidCollection(false);
            UMConfigure.enableImeiCollection(false);
            UMConfigure.enableImsiCollection(false);
            UMConfigure.init(this, null, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The start is handed to BitmapUtil.runOnWorker; the zero transition removes the switch
     * animation, and finishing the splash removes it from the back stack.
     */
    private void enterMainActivity() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                SplashActivity.this.finish();
            }
        });
    }


    /**
     * Button code 0 stores AppConfig.tabConfigJson as "style_config", so the next launch takes the
     * stored path, then runs setup and moves on; codes 1 and 2 open the licence or privacy page
     * and keep the dialog flow; code 3 closes the splash; any other code is ignored.
     */
    private void showPrivacyDialog() {
        new SimpleAgreementDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    PrefsStore.putString("style_config", AppConfig.tabConfigJson);
                    VideoHomeApplication.getInstance().styleEnabled = true;
                    initUmengSdk();
                    initPlaceholder();
                    AdSdkInitializer.initAdConfig(SplashActivity.this);
                    enterMainActivity();
                } else if (which == 1) {
                    ActivityNavigator.openWebPage(SplashActivity.this, AppConfig.licenceUrl);
                }else if (which == 2) {
                    ActivityNavigator.openWebPage(SplashActivity.this, AppConfig.privacyUrl);
                }else if (which == 3) {
                    SplashActivity.this.finish();
                }
            }
        }).show();
    }
}
