/*
 * Shows a web login page in the WebView from WebActivity and exposes a JavaScript bridge named
 * "videohome". Through it the page can read the icon, name and id of the AppModel passed as the
 * "app_info" extra. When the page calls setToken with a non-empty token, SessionManager does a
 * third-party login; on success the activity returns result 1 and finishes. onWebViewReady
 * installs the bridge and copies the NetWorkManager cookie into the WebView cookie store for the
 * page URL.
 */
package com.fenvirel.setting.login;

import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.custom.model.AppModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.WebActivity;
import com.fenvirel.web.NetWorkManager;

import app.util2.CommonUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

public class WebLoginActivity extends WebActivity {
    /**
     * Read from the intent in onCreate before super.onCreate runs; all three getters on the bridge
     * read from it.
     */
    private AppModel appModel;

    private class AppJsBridge {
        @JavascriptInterface
        public String getAppIcon() {
            return appModel.getIconUrl();
        }

        @JavascriptInterface
        public String getAppName() {
            return appModel.getName();
        }

        @JavascriptInterface
        public long getAppId() {
            return appModel.getId();
        }

        @JavascriptInterface
        public void setToken(final String token) {
            if (CommonUtils.isNotEmptyText(token)) {
                showProgress();
                SessionManager.getInstance().onThirdPartyLogin(token, "", "", new
                        NetWorkManager
                                .BoolResultCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                dismissProgress();
                                if (ok) {
                                    setResult(1);
                                    finish();
                                }
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.token_empty);
            }
        }
    }

    private void setThirdPartyCookies(CookieManager cookieManager, WebView webView){
        // setAcceptThirdPartyCookies exists only from API 21, so syncCookies calls this only when
        // ScreenInfo.sdkInt is at least LOLLIPOP.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
    private void syncCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if(ScreenInfo.sdkInt>= Build.VERSION_CODES.LOLLIPOP){
                setThirdPartyCookies(cookieManager,webView);
            }

            // Removes every stored WebView cookie, then sets the app cookie for url with domain
            // AppConfig.apiHost and path /. CookieSyncManager.sync writes it out, and any
            // exception is only printed.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, NetWorkManager.getCookie() + ";domain=" + AppConfig
                    .apiHost + ";path=/");
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onWebViewReady() {
        webView.addJavascriptInterface(new AppJsBridge(), "videohome");
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        syncCookies();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the model is set before the base activity starts its
        // setup.
        appModel = (AppModel) getIntent().getSerializableExtra("app_info");
        super.onCreate(savedInstanceState);
    }
}
