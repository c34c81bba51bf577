/*
 * Shows a full-screen dialog that loads and displays a splash ad from the openadsdk SDK. onCreate
 * sets up the layout, starts the ad load, and starts a daemon Timer that runs SplashCheckTask once
 * a second. The SDK callbacks write adStatus. The task reads adStatus and advances elapsedSeconds
 * to decide when to restore the window flags and dismiss. When rendering succeeds, the ad view is
 * put into adContainer and SplashAdEvents handles the ad's close. onStop cancels the timer.
 */
package app.dialog;

import app.util2.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;


import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenvirel.synchfun.R;

import java.util.Timer;
import java.util.TimerTask;

import ad.reward.AdSdkInitializer;

import app.util2.BitmapUtil;

import app.util2.ScreenUtil;

public class SplashAdDialog extends Dialog{

    private RelativeLayout rootLayout;
    private FrameLayout adContainer;

    private Activity activity;

    private Timer timer;
    private TimerTask checkTask;

    /**
     * Written by the load callbacks and read by SplashCheckTask on the timer thread. It is
     * package-private so the task can reach it.
     */
    int adStatus = 0;  //0 未加载, 1 加载成功, 2 加载失败
    /**
     * Incremented only by SplashCheckTask, once per tick, so it counts seconds since the dialog
     * was created.
     */
    long elapsedSeconds = 0;

    public SplashAdDialog(Activity context) {
        super(context, R.style.a);
        this.activity = context;
    }

    // leaves fullscreen and makes the status and navigation bars translucent
    final void applyWindowFlags() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN brings the status bar back. SplashCheckTask and SplashAdEvents
        // call this shortly before dismissing.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        getWindow().setAttributes(attrs);
    }

    private void loadSplashAd(){

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(this.getContext());

        TTAdNative.CSJSplashAdListener splashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Logger.log("quokka->ad, onSplashLoadSuccess 加载成功... csjSplashAd: " + csjSplashAd);
                // Moving to 1 switches SplashCheckTask to the longer 8-second deadline.
                adStatus = 1;
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Logger.logFormat("quokka->ad, 加载失败，onSplashLoadFail... CSJAdError Code: %d  Msg: %s", csjAdError.getCode(), csjAdError.getMsg());
                // Moving to 2 makes SplashCheckTask close the dialog at 3 seconds.
                adStatus = 2;
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Logger.log("quokka->ad, onSplashRenderSuccess 渲染成功后，准备展示广告... csjSplashAd: " + csjSplashAd);
                // Load success already set 1, so this line only repeats the state before the ad
                // view is attached.
                adStatus = 1;
                // adContainer is assigned in onCreate before loadSplashAd runs, so it is not null
                // when this callback arrives.
                showSplashAd(csjSplashAd);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // A render failure leaves adStatus unchanged. After a successful load it stays 1,
                // and the dialog closes on the 8-second deadline.
                Logger.logFormat("quokka->ad, 请求失败的回调，失败切换的情况会回调多次...  CSJAdError Code: %d  Msg: %s", csjAdError.getCode(), csjAdError.getMsg());
            }
        };

        // Requests an image as wide as the screen and 60 dp shorter than it, and the express view
        // gets the same area in dp. For example, if 60 dp is 180 px on a 1080x2400 px screen, the
        // image size is 1080x2220.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdSdkInitializer.interstitialSlotId)
                .setImageAcceptedSize(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity) - BitmapUtil.dpToPx(60))
                .setExpressViewAcceptedSize(BitmapUtil.pxToDp(ScreenUtil.getScreenWidth(activity)), BitmapUtil.pxToDp(ScreenUtil.getScreenHeight(activity) - BitmapUtil.dpToPx(60)))
                .build();

        // The last argument is the load timeout, 3500 ms.
        ttAdNative.loadSplashAd(adSlot, splashAdListener, 3500);
    }

    public void showSplashAd(CSJSplashAd csjSplashAd){
        // A fresh SplashAdEvents is bound to this dialog, so the ad's close event dismisses this
        // instance.
        CSJSplashAd.SplashAdListener splashAdListener = new SplashAdEvents(this);
        csjSplashAd.setSplashAdListener(splashAdListener);

        View splashAdView = csjSplashAd.getSplashView();
        // Clearing first keeps only one ad view in the container if render success arrives more
        // than once.
        adContainer.removeAllViews();
        adContainer.addView(splashAdView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taps outside the dialog do not dismiss it. The timer and the ad close are the only paths
        // to dismissal here.
        setCanceledOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.t2);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        rootLayout = findViewById(R.id.K0);
        // An empty listener makes the root clickable, so taps on it are consumed and do nothing.
        rootLayout.setOnClickListener(v->{});

        adContainer = findViewById(R.id.y);

        // adContainer must already be found at this point, because the render callback adds the ad
        // view into it.
        loadSplashAd();

        // A daemon timer does not keep the process alive. The first tick comes after 1000 ms and
        // then every 1000 ms, so tick n matches about n seconds.
        timer = new Timer(true);
        checkTask = new SplashCheckTask(this);
        timer.schedule(checkTask, 1000, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Lays the content out behind the system bars and hides the navigation bar in immersive
        // mode.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // hide nav bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        int translucentStatusFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().addFlags(translucentStatusFlag);
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip the cutout
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(attributes);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Stops the once-a-second checks when the dialog leaves the screen. A dismiss from
            // SplashCheckTask or SplashAdEvents ends up here. Setting timer to null makes a later
            // onStop skip the cancel.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
