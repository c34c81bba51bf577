/*
 * Shows a WebView page whose address comes from the "url" intent extra after UrlDomainManager
 * rewrites it, and lets that page drive native features through a JavaScript bridge object.
 * onCreate sets a per-process WebView data directory first, then configures the view, registers
 * the bridge and installs the session cookie before loading the page. The page calls bridge
 * methods to get user data, open native screens, send API requests and share. Results come back by
 * evaluating window functions such as onUserInfo, onWall and http_callback_<uid>. The pageLoaded
 * and loadFailed flags, set by the WebViewClient, decide whether Back goes to the page or closes
 * the activity.
 */
package com.fenvirel.sale;

import app.dialog.ShareDialog;
import app.crypto.StringUtils;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.charge.WithDrawActivity;
import com.fenvirel.chatroom.playroom.PlayPushWallActivity;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.SSPublishActivity;
import com.fenvirel.screenwall.SSPushWallActivity;
import com.fenvirel.setting.verify.StudentVerifyActivity;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.util.HashMap;
import java.util.Map;

import appstate.AppStateManager;
import app.security.SecurityLogManager;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;

public class SaleWebActivity extends BaseActivity {

    /**
     * Null until initWebView finds the view; if initWebView throws first, it can stay null, which
     * is why later callbacks check it.
     */
    private WebView webView;

    /**
     * Page address after rewriting. It is also the cookie target, the host reference for
     * isPageHost and the match key in onReceivedError, which may replace it with a trimmed copy.
     */
    private String url;

    /**
     * Set true only in onPageFinished, and only when no load error came first; no shown code sets
     * it back to false.
     */
    private boolean pageLoaded;
    /**
     * Set by onReceivedError and never cleared, so after any reported error pageLoaded can no
     * longer become true.
     */
    private boolean loadFailed;
    /**
     * Name the page uses to reach the bridge, for example window.jsBridgeChannel.userInfo().
     */
    private final String bridgeChannelName = "jsBridgeChannel";

    /**
     * From API 28, a WebView used in a process other than the main one needs its own data
     * directory. The process name serves as the suffix. This must run before any WebView exists in
     * the process, which is why onCreate calls it before initWebView.
     */
    private void initDataDirectorySuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            // The main process keeps the default directory.
            if (!packageName.equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsUtils.trackEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    /**
     * Lets this WebView accept cookies set by other domains. It is only called on API 21 and
     * above, where the method exists.
     */
    private void enableThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Replaces the WebView cookie store with the app's session cookie for the page address. It
     * runs inside registerJsBridge, after url and webView are set and before loadUrl, so the first
     * request already carries the cookie.
     */
    private void syncCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            if (ScreenInfo.sdkInt >= 21) {
                enableThirdPartyCookies(mCookieManager, webView);
            }
            // This clears every stored cookie, not just this host's, so no earlier session
            // survives alongside the new one.
            mCookieManager.removeAllCookie(); //首先移除所有的cookie
            // If getCookie returns S and apiHost is H, the cookie stored for url is
            // "S;domain=H;path=/".
            mCookieManager.setCookie(url, NetWorkManager.getCookie() + ";domain=" + AppConfig.apiHost + ";path=/");
            // Flushes the in-memory store so the cookie is in place before the page loads.
            CookieSyncManager.getInstance().sync();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void allowUniversalFileAccess(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    /**
     * Order matters here. url must be read and rewritten before registerJsBridge, because
     * syncCookies uses it. The clients and the bridge must be attached before loadUrl so the first
     * page already has them. Any exception shows a toast, and webView may be left null or only
     * partly set up.
     */
    protected void initWebView() {
        try {
            url = getIntent().getStringExtra("url");
            url = UrlDomainManager.getInstance().rewriteUrl(url);
            webView = (WebView) findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            if (ScreenInfo.sdkInt >= 16) {
                allowUniversalFileAccess(webView);
            }
            // Enable mixed content mode
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setWebViewClient(new SaleWebViewClient());
            webView.setWebChromeClient(new SaleWebChromeClient());
            // Besides the bridge, this also applies view settings and the cookie sync before the
            // first load.
            registerJsBridge();
            webView.loadUrl(url);
        } catch(Exception e) {
            e.printStackTrace();
            AnalyticsUtils.trackEvent("debug_weibview_inflate_error");
            BitmapUtil.showToastResId(R.string.webview_load_failed);
        }
    }

    /**
     * Does nothing when webView is null. Otherwise it exposes the bridge, adjusts zoom and
     * viewport settings and syncs cookies.
     */
    protected void registerJsBridge() {
        if (webView != null) {
            // Only JsBridge methods annotated with @JavascriptInterface are callable from the
            // page.
            webView.addJavascriptInterface(new JsBridge(), bridgeChannelName);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            syncCookies();
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_sale_web;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    /**
     * Routes results from screens the bridge started. Code 1 comes from toCertify, 101 from doTask
     * "synch"/"wall" and 201 from doTask "game". Only resultCode 1 notifies the page: code 1 calls
     * window.onCertify, and both 101 and 201 call window.onWall. Any other code pair is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            if (webView != null) {
                // Posting runs the script on the WebView's thread, where evaluateJavascript must
                // be called.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SocialContact user = SessionManager.getInstance().getCurrentUserOrRestore();
                        String json = JSON.toJSONString(user);
                        // The script's return value is not used; the empty callback just satisfies
                        // the signature.
                        webView.evaluateJavascript("javascript:window.onCertify()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            }
        } else if (requestCode == 101 && resultCode == 1) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:window.onWall()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            }
        } else if (requestCode == 201 && resultCode == 1) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:window.onWall()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Once a page has finished loading without an error, Back never closes the activity directly.
     * The page's onBack decides, for example by calling the bridge's exit. Before that, or after a
     * load error, Back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (pageLoaded) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:window.onBack()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
        return;
    }

    /**
     * initDataDirectorySuffix must come before initWebView, because the suffix can only be set
     * before the first WebView in the process is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateManager.getInstance().onActivityCreated();
        SecurityLogManager.getInstance().appendLogEntry(8, 1);
        initDataDirectorySuffix();
        initWebView();
    }

    /**
     * The page calls these methods on a WebView background thread, not the UI thread. Methods that
     * touch the WebView therefore post their work to it.
     */
    private class JsBridge {

        /**
         * Answers asynchronously by calling window.onUserInfo. Nothing is sent when no current
         * user can be restored, and any exception is only printed.
         */
        @JavascriptInterface
        public void userInfo() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SocialContact me = SessionManager.getInstance().getCurrentUserOrRestore();
                            if (me != null) {
                                // For a user with id 5, the page receives a JS string such as
                                // "{\"id\":5,\"nickname\":...}" rather than an object, so it must
                                // parse it itself.
                                JSONObject parameters = new JSONObject();
                                parameters.put("id", me.getUserId());
                                parameters.put("nickname", me.getNickname());
                                parameters.put("headicon", me.getHeadIcon());

                                // pass the JSON text as an escaped JS string literal
                                webView.evaluateJavascript("javascript:window.onUserInfo(" + JSON.toJSONString(parameters.toJSONString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void toCertify(int id) {
            // The id is passed as the "aid" extra. Request code 1 matches the onCertify branch of
            // onActivityResult.
            startActivityForResult(new Intent(SaleWebActivity.this, StudentVerifyActivity.class).putExtra("aid", id), 1);
        }

        /**
         * Matching is exact and case-sensitive. "video" opens a screen with no result expected.
         * "synch" and "wall" are refused with a toast while a call is busy. Any other value does
         * nothing.
         */
        @JavascriptInterface
        public void doTask(String task) {
            if ("video".equals(task)) {
                startActivity(new Intent(SaleWebActivity.this, SSPublishActivity.class));
            } else if ("synch".equals(task) || "wall".equals(task)) {
                if (VideoCallManager.isBusy()) {
                    ToastUtils.showToast("你正在通话中，请结束后再上墙！");
                } else {
                    startActivityForResult(new Intent(SaleWebActivity.this, SSPushWallActivity.class), 101);
                }
            } else if ("game".equals(task)) {
                startActivityForResult(new Intent(SaleWebActivity.this, PlayPushWallActivity.class), 201);
            }
        }

        @JavascriptInterface
        public void exit() {
            // Closes the activity, so the page can finish itself after handling onBack.
            finish();
        }

        /**
         * data must be a JSON object with id, headicon and nickname. id must be present, because
         * getInteger returns an Integer that is unboxed into an int.
         */
        @JavascriptInterface
        public void addFriend(String data) {
            // 添加好友
            JSONObject json = JSON.parseObject(data);
            int userId = json.getInteger("id");
            String avatarUrl = json.getString("headicon");
            String nickName = json.getString("nickname");
            // The request goes to the group from getOneGroupId. The page is not notified; the user
            // only sees a toast for success or failure.
            ImUtils.sendAddFriendMsg(userId, avatarUrl, nickName, ManagerContact.getInstance().getOneGroupId(), new NetWorkManager.ResultCallback() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {
                        BitmapUtil.showToastResId(R.string.add_friend_sent);
                    } else {
                        BitmapUtil.showToastResId(R.string.add_friend_failed);
                    }
                }
            });
        }

        /**
         * Only logs the id; it has no other effect.
         */
        @JavascriptInterface
        public void buttonTrigger(String buttonId) {
            // 按钮点击事件
            Logger.info("sale web send buttonTrigger " + buttonId);
        }

        /**
         * data is JSON with url, uid, method and an optional data object of parameters. When
         * method is exactly "get", the parameters go into a map and sendRequest(0) is used. Any
         * other value, including null or "GET", uses addParam and sendRequest(1). On success,
         * window["http_callback_" + uid] receives the raw response as a string; on failure it
         * receives {"status":code,"message":msg} as JSON text.
         */
        @JavascriptInterface
        public void sendHttp(String data) {
            Logger.info("sale web send http request" + data);
            JSONObject json = JSON.parseObject(data);
            String url = json.getString("url");
            String uid = json.getString("uid");
            // A missing or empty data object simply sends the request with no parameters.
            JSONObject parameters = json.getJSONObject("data");
            String method = json.getString("method");
            if ("get".equals(method)) {
                HashMap<String, Object> paramMap = new HashMap<>();
                if (parameters != null && parameters.size() > 0) {
                    for (String key : parameters.keySet()) {
                        paramMap.put(key, parameters.get(key));
                    }
                }
                (new ApiRequest(url, paramMap)).setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int responseCode, String message) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject result = new JSONObject();
                                result.put("status", responseCode);
                                result.put("message", message);
                                Logger.error("sale web send http result " + result.toJSONString());
                                // JSON.toJSONString quotes the function name, so uid "7" gives
                                // window["http_callback_7"](...). A null uid gives
                                // "http_callback_null", because string concatenation turns null
                                // into "null".
                                webView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) +  "](" + JSON.toJSONString(result.toJSONString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void requestFinished(final ApiRequest request) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info("sale web send http result" + request.getRawResponse());
                                // The raw response is passed as a quoted JS string, so the
                                // callback must parse it itself.
                                webView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) +  "](" + JSON.toJSONString(request.getRawResponse()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                }).sendRequest(0);
            } else {
                ApiRequest request = new ApiRequest(url);
                if (parameters != null && parameters.size() > 0) {
                    for (String key : parameters.keySet()) {
                        request.addParam(key, parameters.get(key));
                    }
                }
                request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int responseCode, String message) {
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject result = new JSONObject();
                                    result.put("status", responseCode);
                                    result.put("message", message);
                                    Logger.error("sale web send http result " + result.toJSONString());
                                    webView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) +  "](" + JSON.toJSONString(result.toJSONString()) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void requestFinished(final ApiRequest request) {
                        // url comes from the page and is compared exactly, so a leading slash or a
                        // full address matches none of these paths. On a match, a log entry with
                        // that path's code is appended before the page callback runs.
                        if ("api/marketing/draw_invite_reward".equals(url)) {
                            SecurityLogManager.getInstance().appendLogEntry(1, 1);
                        } else if ("api/marketing/with_draw".equals(url)) {
                            SecurityLogManager.getInstance().appendLogEntry(2, 1);
                        } else if ("api/marketing/bind_inviter".equals(url)) {
                            // 绑定邀请码
                            SecurityLogManager.getInstance().appendLogEntry(4, 1);
                        } else if ("api/marketing/sign_up".equals(url)) {
                            // 邀请码注册成功
                            SecurityLogManager.getInstance().appendLogEntry(6, 1);
                        } else if ("api/marketing/sign".equals(url)) {
                            // 签到
                            SecurityLogManager.getInstance().appendLogEntry(7, 1);
                        }
                        // The page is only notified if the view still exists when the response
                        // arrives.
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info("sale web send http result " + request.getRawResponse());
                                    webView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) +  "](" + JSON.toJSONString(request.getRawResponse()) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).sendRequest(1);
            }
        }

        @JavascriptInterface
        public void bindAlipay() {
            // Opens WithDrawActivity with no result expected, so the page is not notified
            // afterwards.
            startActivity(new Intent(SaleWebActivity.this, WithDrawActivity.class));
        }

        @JavascriptInterface
        public void toShare(String url) {
            // Does nothing when no current user can be restored.
            if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                // The nickname is shortened with truncateToByteWidth(10, ...) before it is
                // inserted into the share_content_format text.
                String content = String.format(getString(R.string.share_content_format), CommonUtils.truncateToByteWidth(10, SessionManager.getInstance().getCurrentUserOrRestore().getNickname()));
                new ShareDialog(SaleWebActivity.this, getString(R.string.share_title), url, "", content, getString(R.string.share_description), 8, 0L).show();
            }
        }
    }

    /**
     * Tracks load success for the Back handling, keeps navigation on the page's host and swaps in
     * a local error page when the page itself fails.
     */
    private class SaleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }

        /**
         * This also fires for the error page loaded by onReceivedError. loadFailed is already true
         * by then, so pageLoaded stays false.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            if (!loadFailed) {
                pageLoaded = true;
            }
        }

        /**
         * Non-HTTP schemes are swallowed: the method returns true and opens nothing. HTTP(S) links
         * to another host are opened with ACTION_VIEW outside the WebView. Only links on the
         * page's own host load here, with host matching ignoring letter case.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both prefixes are checked because "https:" does not start with "http:".
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            } else if (!isPageHost(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns false, and so sends the link outside, when either address is null or the target
         * has no host.
         */
        private boolean isPageHost(String target) {
            String pageUrl = SaleWebActivity.this.url;
            String host = Uri.parse(target).getHost();
            String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
            return host != null && host.equalsIgnoreCase(pageHost);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request, so such pages never load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set before any filtering, so even an error ignored below blocks
            // pageLoaded.
            loadFailed = true;
            if (!CommonUtils.isNotEmptyText(url) || !CommonUtils.isNotEmptyText(failingUrl)) {
                return;
            }
            // Ideographic spaces are trimmed from both addresses before comparing, and the url
            // field keeps the trimmed copy. The error page replaces the view only when failingUrl
            // starts with "http" and equals url, either directly or after normalizeUrl.
            String urlCopy = StringUtils.trimIdeographicSpaces(failingUrl);
            url = StringUtils.trimIdeographicSpaces(url);
            if (!urlCopy.startsWith("http")) {
                return;
            }
            if (!url.equals(urlCopy) &&
                    !StringUtils.normalizeUrl(url).equals(StringUtils.normalizeUrl(urlCopy))) {
                return;
            }
            try {
                view.stopLoading();
                // Clearing history stops Back from returning to the failed page. clearCache(false)
                // keeps files stored on disk.
                view.clearHistory();
                view.clearCache(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After this, loadFailed stays true, so pageLoaded never becomes true and Back closes
            // the activity.
            view.loadData(AppConfig.notFoundHtml, "text/html", "UTF-8");
        }
    }

    /**
     * Overrides no callbacks, so the WebView keeps default WebChromeClient behaviour.
     */
    private class SaleWebChromeClient extends WebChromeClient {
    }
}
