/*
 * Web screen for a circle article, built on WebActivity, that adds a JavaScript bridge named
 * videohome. onCreate sets the share and loading extras to false and stores the article and circle
 * ids before calling super.onCreate. When the base class calls onWebViewReady, the bridge is
 * installed, view settings are adjusted and the app's cookie is copied into the WebView cookie
 * store. The bridge lets the page cache files under the webview directory and read them back as
 * file URLs. It can also send article broadcasts within the app, set the title and open native
 * screens.
 */
package com.fenvirel.circle;

import app.crypto.VideoHomePaths;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.web.WebActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import app.callback.DownloadCallback;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class CircleWebActivity extends WebActivity {

    private String circleId;
    private String articleId;

    /**
     * setAcceptThirdPartyCookies exists only from API 21 on, so it is kept in its own method and
     * called only behind the SDK check.
     */
    private void enableThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Clears every stored cookie, then sets the app's cookie string for the page url, scoped to
     * the API host with path "/". For example, value "a=1" and host "h" give
     * "a=1;domain=h;path=/". Any exception is printed, and the page then loads without that
     * cookie.
     */
    private void syncCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (ScreenInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                enableThirdPartyCookies(cookieManager, webView);
            }
            cookieManager.removeAllCookie();
            String value = NetWorkManager.getCookie();
            String domain = AppConfig.apiHost;
            cookieManager.setCookie(url, value + ";domain=" + domain + ";path=/");
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onWebViewReady() {
        // Page scripts reach the methods below as videohome.methodName(...).
        webView.addJavascriptInterface(new VideoHomeJsObject(), "videohome");
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        syncCookies();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the intent before super.onCreate, so they are already present while the
        // base class's onCreate runs.
        getIntent().putExtra("share", false);
        getIntent().putExtra("loading", false);

        // Later used by the favor broadcasts and by jumpUser.
        articleId = getIntent().getStringExtra("circle_article_id");
        circleId = getIntent().getStringExtra("circle_id");

        super.onCreate(savedInstanceState);
    }

    private class VideoHomeJsObject {

        /**
         * Resolves both the directory and the candidate to canonical paths, which removes ".."
         * segments and follows symbolic links. The candidate must then start with the directory
         * plus a separator. For example, the name "../x" resolves outside the directory and fails,
         * and the directory itself also fails because it lacks the trailing separator.
         */
        private boolean isInWebviewDir(String fullName) throws IOException {
            String basePath = new File(VideoHomePaths.webviewDir()).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return new File(fullName).getCanonicalPath().startsWith(prefix);
        }

        @JavascriptInterface
        public boolean hasResource(String name) {
            try {
                if (CommonUtils.isNotEmptyText(name)) {
                    // The name is joined straight onto the directory, so only the isInWebviewDir
                    // check keeps the result inside it.
                    String fullName = VideoHomePaths.webviewDir() + "/" + name;
                    if (isInWebviewDir(fullName) && new File(fullName).exists()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty name, a path outside the directory, a missing file or any exception all
            // return false.
            return false;
        }

        @JavascriptInterface
        public void notifyFavorChanged(boolean liked) {
            // changed_value carries the new liked state for the article this screen was opened
            // with.
            Intent intent = new Intent("broadcast_action_res_favor_changed_ivideo");
            intent.putExtra("article_id", articleId);
            intent.putExtra("changed_value", liked);
            BroadcastHelper.sendPackageBroadcast(intent);
        }

        @JavascriptInterface
        public void notifyCommentChanged(boolean hasComment) {
            Intent intent = new Intent("broadcast_action_res_favor_changed_ivideo");
            intent.putExtra("article_id", articleId);
            BroadcastHelper.sendPackageBroadcast(intent);
        }

        @JavascriptInterface
        public void setWebViewTitle(final String title) {
            if (CommonUtils.isNotEmptyText(title)) {
                // Bridge calls arrive on a WebView background thread, so the title change is
                // posted through runOnWorker instead of being made inline. Empty titles are
                // ignored.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        CircleWebActivity.this.setTitle(title);
                    }
                });
            }
        }

        /**
         * Needs both a name and a url. Any existing file at that path is deleted first, and the
         * download then starts in a posted task. The call therefore returns before the file
         * exists, and hasResource can report false until the download completes.
         */
        @JavascriptInterface
        public void saveResource(final String url, String name) {
            try {
                if (CommonUtils.isNotEmptyText(name)) {
                    if (CommonUtils.isNotEmptyText(url)) {
                        final String fullName = VideoHomePaths.webviewDir() + "/" + name;
                        if (!isInWebviewDir(fullName)) {
                            return;
                        }
                        File file = new File(fullName);
                        if (file.exists()) {
                            file.delete();
                        }

                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                NetWorkManager.getManager().downloadFile(fullName, url, new DownloadCallback() {
                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                    }

                                    @Override
                                    public void onLoading(long arg0, long arg1) {
                                        super.onLoading(arg0, arg1);
                                    }

                                    @Override
                                    public void onSuccess(String arg0) {
                                        super.onSuccess(arg0);
                                    }
                                });
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getResource(String name) {
            try {
                if (CommonUtils.isNotEmptyText(name)) {
                    String fullName = VideoHomePaths.webviewDir() + "/" + name;
                    if (isInWebviewDir(fullName) && new File(fullName).exists()) {
                        return "file://" + (fullName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @JavascriptInterface
        public String getTranslationJson() {
            // Hands the page the text of one string resource, read through the application
            // instance.
            return VideoHomeApplication.getInstance().getResources().getString(R.string.Zs);
        }

        @JavascriptInterface
        public String getCookie() {
            // Only a page on a trusted host gets the user's cookie
            return trustedPage ? NetWorkManager.getCookie() : null;
        }

        @JavascriptInterface
        public void jumpVideoPlayer(long videoId) {
            ActivityNavigator.openVideoPlaying(CircleWebActivity.this, videoId);
        }

        @JavascriptInterface
        public void jumpLink(String url) {
            if (CommonUtils.isNotEmptyText(url)) {
                ActivityNavigator.openWebPageWithShare(CircleWebActivity.this, url, true);
            }
        }

        @JavascriptInterface
        public void showToast(String msg) {
            if (CommonUtils.isNotEmptyText(msg)) {
                Toast.makeText(CircleWebActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void jumpUser(long userId) {
            ActivityNavigator.openUserInfoFromSource(CircleWebActivity.this, userId, 2, circleId);
        }

        @JavascriptInterface
        public void videoPlayer(String video, String imageBase64) {
            ActivityNavigator.openSmartVideo(CircleWebActivity.this, video);
        }

        @JavascriptInterface
        public void imagePlayer(String[] images, int currentIndex) {
            // A null or empty array opens nothing.
            if (images != null && images.length > 0) {
                List list = Arrays.asList(images);
                ActivityNavigator.openImageViewer(CircleWebActivity.this, list, currentIndex);
            }
        }
    }
}
