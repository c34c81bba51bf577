/*
 * Receives show, click and close events for the splash ad in SplashAdDialog. A show records the
 * time of the last ad. A close restores the dialog's window flags and dismisses it after a short
 * delay.
 */
package app.dialog;

import app.util2.Logger;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import ad.reward.AdSdkInitializer;

import app.util2.BitmapUtil;

class SplashAdEvents implements CSJSplashAd.SplashAdListener{

    final SplashAdDialog dialog;

    SplashAdEvents(SplashAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
        Logger.log("quokka->ad, onSplashAdShow... csjSplashAd: " + csjSplashAd);
        // recordLastAdTime is handed to runOnWorker instead of being called inside the SDK
        // callback.
        BitmapUtil.runOnWorker(AdSdkInitializer::recordLastAdTime);
    }

    @Override
    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
        Logger.log("quokka->ad, onSplashAdClick... csjSplashAd: " + csjSplashAd);
    }

    @Override
    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
        Logger.log("quokka->ad, onSplashAdClose... csjSplashAd: " + csjSplashAd + " i: " + i);
        // The value i is only logged. The close handling below is the same whatever it is.
        Logger.logFormat("quokka->ad,  开屏广告消失了，点了跳过按钮或者倒计时结束之后会回调一次... i: %d", i);
        // Restores the window flags first so the system bars are back, then dismisses the dialog
        // 300 ms later through postToMainDelayed.
        BitmapUtil.runOnWorker(()->{
            dialog.applyWindowFlags();
            BitmapUtil.postToMainDelayed(()->
                    dialog.dismiss(), 300);
        });
    }
}
