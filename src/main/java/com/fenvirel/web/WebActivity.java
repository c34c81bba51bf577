/*
 * Shows a web page in a WebView and, for pages whose address passes isTrustedLink, exposes a
 * JsBridge object under the name jsBridgeChannel so page script can reach native features.
 * initWebView configures the view, attaches the bridge only if the start URL passes isTrustedLink,
 * and loads that URL. After that, updateBridge runs on every http(s) navigation and on back
 * presses, so the bridge and the volatile trustedPage flag follow the current page. WebClient
 * handles errors, links to other apps and locally cached "#save" files. File picks return through
 * onActivityResult with code 1, and onDownloadStart hands confirmed downloads to DownloadManager.
 */
package com.fenvirel.web;

import app.crypto.ChatFormatUtils;
import app.crypto.StringUtils;
import app.crypto.VideoHomePaths;

import app.dialog.ActionDialog;
import app.dialog.MessageDialog3;
import app.dialog.ShareDialog;

import app.util2.AppStoreHelper;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.LocaleHelper;
import app.util2.LocationHelper;
import app.util2.LogHelper;
import app.util2.MediaOpener;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

import app.callback.DownloadCallback;

import app.util2.Logger;

import app.permission.PermissionInterceptor;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.charge.WithDrawActivity;
import com.fenvirel.circle.CircleWebActivity;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.FileTypeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebActivity extends BaseActivity implements DownloadListener {
    /**
     * Assigned in initWebView from the layout, so it is null before that runs; onKeyDown and
     * onReceivedTitle check for null, while the bridge callbacks assume it is set.
     */
    protected WebView webView;
    /**
     * Start address from the "url" extra after UrlDomainManager rewriting; onReceivedError
     * overwrites it with a trimmed copy, and onActivityResult falls back to it when the WebView
     * reports no current URL.
     */
    protected String url;
    /**
     * Package name from the "urlId" extra; when non-empty, the open-app dialog launches this
     * package instead of parsing the clicked link, and it gains an app-store button.
     */
    String urlId;
    /**
     * Created on the first download and then reused; its button listeners read the pending* fields
     * rather than capturing arguments, so they always act on the latest download offered.
     */
    private MessageDialog3 downloadDialog;
    private boolean share = false;
    private boolean loadError = false;
    private ClipboardManager clipboardManager;
    /**
     * Script reaches the bridge as window.jsBridgeChannel, and native replies such as
     * onGeoLocation are sent back to the same name.
     */
    private final String bridgeName = "jsBridgeChannel";
    /**
     * Built once, on the first link that is not http(s); openAppUrl is rewritten on every such
     * link so the positive button opens the newest one.
     */
    ActionDialog openAppDialog;
    private String openAppUrl;
    /**
     * Last download offered by onDownloadStart, held here for the reused dialog's positive button.
     */
    private String pendingDownloadUrl;
    private String pendingContentDisposition;
    private String pendingMimetype;
    /**
     * True only when the start URL passed isTrustedLink; while it is false, updateBridge never
     * adds the bridge, so pages reached from a start URL that failed the check never get it.
     */
    private boolean bridgeAttached = false;
    // Whether the page shown is on a trusted host, kept at each navigation: bridge calls come on another thread
    protected volatile boolean trustedPage = false;
    /**
     * Comes from the "needTitleBar" extra, defaults to true, and is what the needTitleBar()
     * override returns.
     */
    private boolean needTitleBar = true;
    private String shareContent;
    /**
     * Single-Uri upload callback; onActivityResult uses it only when filePathCallback, the Uri[]
     * callback that onShowFileChooser sets, is null.
     */
    private ValueCallback uploadMessage;
    private ValueCallback filePathCallback;
    /**
     * Camera output target made by openCameraChooser; returned as the picked file when the chooser
     * comes back without data.
     */
    private Uri cameraImageUri;

    /**
     * Returns true for every input, so shouldOverrideUrlLoading offers the open-app dialog for
     * each link that is not http(s).
     */
    public static boolean canOpenExternally(String url) {
        return true;
    }

    /**
     * Keeps navigation inside the WebView for http(s), prompts before handing other schemes to
     * apps, and serves "#save" assets from disk.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; the user is not asked to continue.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //出错时判断是否匹配访问地址
            if (CommonUtils.isNotEmptyText(url) && CommonUtils.isNotEmptyText(failingUrl)) {
                // The url used here is the activity's start URL field, not a parameter. Both sides
                // are trimmed, then compared directly and after normalizeUrl, so only a failure of
                // the start page itself, not of a sub-resource or a later page, switches to the
                // error page.
                failingUrl = StringUtils.trimIdeographicSpaces(failingUrl);
                url = StringUtils.trimIdeographicSpaces(url);
                if (failingUrl.startsWith("http") && (url.equals(failingUrl) || StringUtils.normalizeUrl(url).equals(StringUtils.normalizeUrl(failingUrl)))) {
                    try {
                        // Each of these may throw on a view being torn down; the catch keeps the
                        // error page load below from being skipped. With the history cleared and
                        // loadError set, onKeyDown stops walking back.
                        view.stopLoading();
                        view.clearHistory();
                        view.clearCache(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadError = true;
                    view.loadData(AppConfig.notFoundHtml, "text/html", "UTF-8");
                }
            }
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // After each page finishes, passes the whole body HTML to
            // window.image_selector.getImageurl in the page; if the page has no such object the
            // script fails inside the page and nothing changes natively.
            view.loadUrl("javascript:window.image_selector.getImageurl(document.body.innerHTML);");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Logger.debug("tracer----------url: " + url);
            // Returning true cancels the navigation, so an empty link does nothing.
            if (CommonUtils.isEmptyText(url)) {
                return true;
            }
            // The bridge must be set before this page loads, because an interface added or removed
            // takes effect only on the next load; returning false lets the WebView load the link
            // itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                updateBridge(view, url);
                return false;
            }
            // Any other scheme (intent:, app schemes and so on) is never loaded by the WebView: it
            // returns true and shows the dialog, except when posting the runnable throws, where it
            // returns false.
            if (canOpenExternally(url)) {
                try {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            openAppUrl = url;
                            if (openAppDialog == null) {
                                openAppDialog = new ActionDialog(WebActivity.this);
                                openAppDialog.setPositiveText("直接打开该APP");
                                openAppDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // With a package name known, its launch intent is
                                            // started; any exception from that launch lands in the
                                            // catch below and shows the failure toast.
                                            if (CommonUtils.isNotEmptyText(urlId)) {
                                                PackageManager pManager = getPackageManager();
                                                Intent intent1 = pManager.getLaunchIntentForPackage(urlId);
                                                startActivity( intent1);
                                            } else {
                                                // Parsing as an intent URI, requiring BROWSABLE and
                                                // clearing the component and selector means the link
                                                // can reach only activities that accept browsable
                                                // links, never a specific component it names.
                                                Intent intent = Intent.parseUri(openAppUrl, Intent.URI_INTENT_SCHEME);
                                                intent.addCategory("android.intent.category.BROWSABLE");
                                                intent.setComponent(null);
                                                intent.setSelector(null);
                                                // Launches only if at least one activity resolves;
                                                // startActivityIfNeeded with -1 asks for no result
                                                // and returns false when nothing was started.
                                                List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, 0);
                                                if (resolves.size() > 0) {
                                                    if (!startActivityIfNeeded(intent, -1)) {
                                                        BitmapUtil.showToast("开启APP失败！");
                                                    }
                                                } else {
                                                    BitmapUtil.showToast("开启APP失败！");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            BitmapUtil.showToast("开启APP失败！");
                                        }
                                    }
                                });
                                // Added only at first build; urlId is set once in onCreate, so
                                // later clicks see the same buttons.
                                if(CommonUtils.isNotEmptyText(urlId)){
                                    openAppDialog.setNeutralText("从应用商店打开");
                                    openAppDialog.setNeutralListener((dialog, which) -> {
                                        if(!AppStoreHelper.getInstance().launchAppStore(WebActivity.this,urlId)){
                                            BitmapUtil.showToast("应用商店开启失败！");
                                        }
                                    });
                                }
                                openAppDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppDialog.dismiss();
                                    }
                                });
                                openAppDialog.setCanceledOnTouchOutside(true);
                            }
                            // Repeated links while the dialog is up only update openAppUrl; the
                            // dialog is not shown a second time.
                            if (!openAppDialog.isShowing()) {
                                openAppDialog.setMessageRes(R.string.o6);
                                openAppDialog.setTitle(R.string.n6);
                                openAppDialog.show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        // 表示WebView的内容将被载入。
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // On newer platforms the default implementation of this overload calls the String
            // overload below, which therefore returns early there so interceptSaveRequest runs
            // once per request.
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            // Below Lollipop this overload is not the one in use, and a null request or URL leaves
            // the default response untouched.
            if (ScreenInfo.sdkInt < Build.VERSION_CODES.LOLLIPOP || request == null || request.getUrl() == null) {
                return response;
            }
            return interceptSaveRequest(response, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            if (ScreenInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                return response;
            }
            // Below Lollipop this String overload is the one in use, so it handles the "#save"
            // lookup itself.
            return interceptSaveRequest(response, request);
        }

        // Serves "#save" resources from the local cache, downloading them when missing
        private WebResourceResponse interceptSaveRequest(WebResourceResponse response, String request) {
            String url = request;
            if (url != null && url.endsWith("#save")) {
                int pos = url.lastIndexOf("/");
                if (pos != -1) {
                    try {
                        String fileName = url.substring(pos + 1, url.length() - 5);
                        String mime = null;
                        if (fileName.endsWith(".js")) {
                            mime = "application/x-javascript";
                        } else if (fileName.endsWith(".css")) {
                            mime = "text/css";
                        } else if (fileName.endsWith(".png")) {
                            mime = "image/png";
                        } else if (fileName.endsWith(".ttf") | fileName.endsWith(".woff")) {
                            mime = "application/octet-stream";
                        } else if (fileName.endsWith(".eot")) {
                            mime = "application/octet-stream";
                        } else if (fileName.endsWith(".svg")) {
                            mime = "image/svg+xml";
                        }
                        // Extensions not listed leave the default response, so those files load
                        // from the network as usual.
                        if (mime != null) {
                            String path;
                            // Among the mime values set above, only "image/png" itself ends this
                            // literal, so only PNG files are stored with a ".cache" suffix:
                            // logo.png is looked up as webviewDir/logo.png.cache.
                            if (("image/png").endsWith(mime)) {
                                path = VideoHomePaths.webviewDir() + "/" + fileName + ".cache";
                            } else {
                                path = VideoHomePaths.webviewDir() + "/" + fileName;
                            }
                            File file = new File(path);
                            // A cached file is streamed back to the WebView; when it is missing,
                            // this request still goes to the network while a download fills the
                            // cache for later loads.
                            if (file.exists()) {
                                try {
                                    FileInputStream f = new FileInputStream(file);
                                    response = new WebResourceResponse(mime, "UTF-8", f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        NetWorkManager
                                                .getManager().downloadFile(path, url, null);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }
    }

    /**
     * Methods called by page script through jsBridgeChannel; they run off the UI thread, which is
     * why the ones that touch views or dialogs post to the main thread or to webView first.
     */
    private class JsBridge {

        @JavascriptInterface
        public void exit() {
            finish();
        }


        @JavascriptInterface
        public void copyClipboard(final String text) {
            BitmapUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The clipboard service is fetched on first use and kept; any failure is
                        // only printed, so the page gets no error.
                        if (clipboardManager == null) {
                            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        }
                        clipboardManager.setText(text);
                        Toast.makeText(WebActivity.this, R.string.a6, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void doTask(String link) {
        }

        @JavascriptInterface
        public void downloadRes(final String link) {
            BitmapUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Files go to downloadFilesDir by default, or to the video, voice or
                        // picture directory when FileTypeUtils recognizes the link as that type.
                        FileTypeUtils.FileType type = FileTypeUtils.getFileType(link);
                        String path = VideoHomePaths.downloadFilesDir();
                        if (type == FileTypeUtils.FileType.video) {
                            path = VideoHomePaths.videoDir();
                        } else if (type == FileTypeUtils.FileType.audio) {
                            path = VideoHomePaths.voiceDir();
                        } else if (type == FileTypeUtils.FileType.picture) {
                            path = VideoHomePaths.pictureDir();
                        }
                        // The stored name is derived from the rewritten URL; when getDisplayName
                        // returns null nothing is downloaded or shown.
                        final String url = UrlDomainManager.getInstance().rewriteUrl(link);
                        String name = ChatFormatUtils.getDisplayName(url);
                        if (name != null) {
                            path = path + File.separator + name;
                            File file = new File(path);
                            // An existing file of that name is not downloaded again: the else
                            // branch shows the done toast and opens pictures or videos straight
                            // away.
                            if (!file.exists()) {
                                Logger.debug("tracer JS downloading url: " + url);
                                Logger.debug("tracer JS downloading path: " + path);
                                Toast.makeText(WebActivity.this, R.string.v6, Toast.LENGTH_LONG).show();
                                final String filePath = path;
                                NetWorkManager.getManager().downloadFile(path, url, new DownloadCallback() {
                                    @Override
                                    public void onLoading(long count, long current) {
                                        Logger.debug("tracer,  JS downloading..... count: " + count + " current: " + current);
                                        // Only the progress report where current reaches count is
                                        // treated as completion; earlier reports are only logged.
                                        if (current >= count) {
                                            BitmapUtil.runOnWorker(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Pictures and videos are opened only after the
                                                    // matching read-media permission is granted. A
                                                    // permanent denial sends the user to the permission
                                                    // settings screen, and any other denial shows a
                                                    // toast; other file types are not opened.
                                                    if (type == FileTypeUtils.FileType.picture) {
                                                        BitmapUtil.postToMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                XXPermissions.with(WebActivity.this)
                                                                        .permission(Permission.READ_MEDIA_IMAGES)
                                                                        .interceptor(new PermissionInterceptor(R.string.M4))
                                                                        .request(new OnPermissionCallback() {
                                                                            @Override
                                                                            public void onGranted(List<String> permissions, boolean all) {
                                                                                MediaOpener.openPicture(WebActivity.this, filePath);
                                                                            }

                                                                            @Override
                                                                            public void onDenied(List<String> permissions, boolean never) {
                                                                                if (never) {
                                                                                    XXPermissions.startPermissionActivity(WebActivity.this, new String[]{Permission.READ_MEDIA_IMAGES});
                                                                                } else {
                                                                                    ToastUtils.showToastResId(R.string.Md);
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                    } else if (type == FileTypeUtils.FileType.video) {
                                                        BitmapUtil.postToMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                XXPermissions.with(WebActivity.this)
                                                                        .permission(Permission.READ_MEDIA_VIDEO)
                                                                        .interceptor(new PermissionInterceptor(R.string.N4))
                                                                        .request(new OnPermissionCallback() {
                                                                            @Override
                                                                            public void onGranted(List<String> permissions, boolean all) {
                                                                                MediaOpener.openVideo(WebActivity.this, filePath);
                                                                            }

                                                                            @Override
                                                                            public void onDenied(List<String> permissions, boolean never) {
                                                                                if (never) {
                                                                                    XXPermissions.startPermissionActivity(WebActivity.this, new String[]{Permission.READ_MEDIA_VIDEO});
                                                                                } else {
                                                                                    ToastUtils.showToastResId(R.string.Md);
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                    }
                                                    // Shown for every type once the download completes,
                                                    // independent of the permission outcome.
                                                    Toast.makeText(WebActivity.this, getApplicationContext().getString(R.string.k7),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String error) {
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(WebActivity.this, R.string.s6,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            } else {
                                Toast.makeText(WebActivity.this, getApplicationContext().getString(R.string.k7),
                                        Toast.LENGTH_LONG).show();
                                if (type == FileTypeUtils.FileType.picture) {
                                    MediaOpener.openPicture(WebActivity.this, path);
                                } else if (type == FileTypeUtils.FileType.video) {
                                    MediaOpener.openVideo(WebActivity.this, path);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void needGeoLocation() {
            // Replies through window.jsBridgeChannel.onGeoLocation with a JSON text holding lng
            // and lat, for example onGeoLocation('{"lng":121.5,"lat":31.2}'), or with an empty
            // string when location fails or permission is denied. If only one of the two location
            // permissions is granted, all is false and no reply is sent.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        XXPermissions.with(WebActivity.this)
                                .permission(Permission.ACCESS_COARSE_LOCATION)
                                .permission(Permission.ACCESS_FINE_LOCATION)
                                .interceptor(new PermissionInterceptor(R.string.O4))
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            LocationHelper.getLocation(WebActivity.this, false, new LocationHelper.LocationCallback() {
                                                @Override
                                                public void onLocationChanged(Location location) {

                                                }

                                                @Override
                                                public void onFailed() {
                                                    webView.evaluateJavascript("javascript:" +
                                                            "window.jsBridgeChannel.onGeoLocation('')", new ValueCallback() {
                                                        @SuppressWarnings("unchecked")
                                                        @Override
                                                        public void onReceiveValue(Object e) {
                                                            handleResult((String) e);
                                                        }

                                                        private void handleResult(String result) {
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onLocationGot(Location location) {
                                                    double lat = location.getLatitude();
                                                    double lng = location.getLongitude();
                                                    // Doubles in the JSON never contain a single quote,
                                                    // so wrapping the text in '...' keeps the script
                                                    // call well-formed.
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("lng", lng);
                                                    jsonObject.put("lat", lat);
                                                    webView.evaluateJavascript("javascript:" +
                                                            "window.jsBridgeChannel.onGeoLocation('" + jsonObject.toJSONString() + "')", new ValueCallback() {
                                                        @SuppressWarnings("unchecked")
                                                        @Override
                                                        public void onReceiveValue(Object e) {
                                                            handleResult((String) e);
                                                        }

                                                        private void handleResult(String result) {
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        webView.evaluateJavascript("javascript:" +
                                                "window.jsBridgeChannel.onGeoLocation('')", new ValueCallback() {
                                            @SuppressWarnings("unchecked")
                                            @Override
                                            public void onReceiveValue(Object e) {
                                                handleResult((String) e);
                                            }

                                            private void handleResult(String result) {
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void userInfo() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // No reply is sent when no user session exists or can be restored.
                        SocialContact socialContact = SessionManager.getInstance().getCurrentUserOrRestore();
                        if (socialContact != null) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("id", socialContact.getUserId());
                            jo1.put("nickname", socialContact.getNickname());
                            jo1.put("headicon", socialContact.getHeadIcon());
                            // The JSON object is serialized, then serialized again, so
                            // window.onUserInfo receives a string literal such as "{\"id\":5,...}"
                            // that page script must parse itself, not an object.
                            webView.evaluateJavascript("javascript:" +
                                    "window.onUserInfo(" + JSON.toJSONString(jo1.toJSONString()) + ")", new ValueCallback() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void onReceiveValue(Object e) {
                                    handleResult((String) e);
                                }

                                private void handleResult(String result) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void addFriend(String message) {
            // The message must be a JSON object with id, headicon and nickname. Unlike
            // openUserPage this has no try, so a parse error ends the bridge call with an
            // exception.
            JSONObject jsonObject = JSON.parseObject(message);
            // The request is filed under ManagerContact's getOneGroupId group, and the callback
            // only reports success or failure with a toast.
            ImUtils.sendAddFriendMsg(jsonObject.getInteger("id"), jsonObject.getString("headicon"), jsonObject.getString("nickname"), ManagerContact.getInstance().getOneGroupId(), new NetWorkManager.ResultCallback() {
                @Override
                public void onResult(boolean success, Object obj) {
                    if (success) {
                        BitmapUtil.showToastResId(R.string.p6);
                    } else {
                        BitmapUtil.showToastResId(R.string.ge);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openUserPage(String message) {
            try {
                // Expects id, name and avatar; a parse error is caught and printed, and no screen
                // is opened.
                JSONObject jsonObject = JSON.parseObject(message);
                Intent intent = new Intent(WebActivity.this, BaseFlutterActivity.class);
                intent.putExtra("entry", "entryForHost");
                intent.putExtra("id", jsonObject.getLong("id"));
                intent.putExtra("name", jsonObject.getString("name"));
                intent.putExtra("avatar", jsonObject.getString("avatar"));
                startActivity(intent);//进入
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toShare(String message) {
            // Without a session nothing is shown. The title puts the nickname, cut by
            // truncateToByteWidth with a width of 10, into the R.string.rh format, and the page's
            // message becomes the shared content.
            if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                String title = String.format(getString(R.string.rh), CommonUtils.truncateToByteWidth(10,
                        SessionManager.getInstance().getCurrentUserOrRestore().getNickname()));
                new ShareDialog(WebActivity.this, getString(R.string.ph), message, "", title, getString(R.string.qh), 8, 0L).show();
            }
        }

        @JavascriptInterface
        public void bindAlipay() {
            startActivity(new Intent(WebActivity.this, WithDrawActivity.class));
        }

        @JavascriptInterface
        public void sendHttp(String message) {
            // The message carries url, uid, an optional data object and method. The reply calls
            // window["http_callback_" + uid] with the raw response, or with a JSON text of status
            // and message on failure, and both arrive as quoted string literals. Example: uid "42"
            // gives window["http_callback_42"]("...").
            LogHelper.info("sale web send http request" + message);
            JSONObject param = JSON.parseObject(message);
            String url = param.getString("url");
            String uid = param.getString("uid");
            JSONObject data = param.getJSONObject("data");
            String method = param.getString("method");
            // Only the exact lowercase "get" builds a parameter map; any other value, "GET"
            // included, goes to the addParam branch and sendRequest(1).
            if ("get".equals(method)) {
                HashMap<String, Object> params = new HashMap<>();
                if (data != null && data.size() > 0) {
                    for (String key : data.keySet()) {
                        params.put(key, data.get(key));
                    }
                }
                new ApiRequest(url, params).setCallback(new ApiRequest.RequestCallback2() {

                    @Override
                    public void requestFinished(ApiRequest request) {//顺利返回
                        // WebView methods must run on the UI thread, so the reply is posted to
                        // webView before evaluateJavascript is called.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.info("sale web send http result" + request.getRawResponse());
                                webView.evaluateJavascript("javascript:" +
                                        "window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(request.getRawResponse()) + ")", new ValueCallback() {
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void onReceiveValue(Object e) {
                                        handleResult((String) e);
                                    }

                                    private void handleResult(String result) {
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void requestFailed(ApiRequest request, final int status, final String message) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The failure reply has the same shape as the success one, a
                                // single string, so page script tells them apart only by parsing
                                // it.
                                JSONObject jo1 = new JSONObject();
                                jo1.put("status", status);
                                jo1.put("message", message);
                                LogHelper.error("sale web send http result " + jo1.toJSONString());
                                webView.evaluateJavascript("javascript:" +
                                        "window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(jo1.toJSONString()) + ")", new ValueCallback() {
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void onReceiveValue(Object e) {
                                        handleResult((String) e);
                                    }

                                    private void handleResult(String result) {
                                    }
                                });
                            }
                        });
                    }
                }).sendRequest(0);
            } else {
                ApiRequest apiRequest = new ApiRequest(url);
                if (data != null && data.size() > 0) {
                    for (String key : data.keySet()) {
                        apiRequest.addParam(key, data.get(key));
                    }
                }
                apiRequest.setCallback(new ApiRequest.RequestCallback2() {

                    @Override
                    public void requestFinished(ApiRequest request) {//顺利返回
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.info("sale web send http result " + request.getRawResponse());
                                webView.evaluateJavascript("javascript:" +
                                        "window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(request.getRawResponse()) + ")", new ValueCallback() {
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void onReceiveValue(Object e) {
                                        handleResult((String) e);
                                    }

                                    private void handleResult(String result) {
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void requestFailed(ApiRequest request, int status, String message) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jo1 = new JSONObject();
                                jo1.put("status", status);
                                jo1.put("message", message);
                                LogHelper.error("sale web send http result " + jo1.toJSONString());
                                webView.evaluateJavascript("javascript:" +
                                        "window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(jo1.toJSONString()) + ")", new ValueCallback() {
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void onReceiveValue(Object e) {
                                        handleResult((String) e);
                                    }

                                    private void handleResult(String result) {
                                    }
                                });
                            }
                        });
                    }
                }).sendRequest(1);
            }
        }
    }

    /**
     * Sets the title from the page and answers the page's requests for location, files and device
     * permissions.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // do nothing
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Instances of CircleWebActivity are skipped, so the page title never replaces theirs.
            if (webView != null && !(WebActivity.this instanceof CircleWebActivity)) {
                setTitle(webView.getTitle());
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Only origins passing isTrustedLink get location, and the final false keeps WebView
            // from storing the decision, so the check runs again on each prompt.
            callback.invoke(origin, isTrustedLink(origin), false);//第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCb, FileChooserParams fileChooserParams) {
            filePathCallback = filePathCb;
            openCameraChooser();
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // For origins passing isTrustedLink, all requested resources such as camera or
            // microphone are granted; a null or failing origin is denied.
            if (request.getOrigin() != null && isTrustedLink(request.getOrigin().toString())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

    }

    @Override
    protected boolean needTitleBar() {
        return needTitleBar;
    }

    @Override
    protected int showedTitleBarMenuCount() {
        return 1;
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Back goes through the page history unless the error page is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stays on the page history unless the error page replaced it. canGoBack guarantees an
            // earlier entry, so currentIndex - 1 is at least 0.
            if (webView != null && webView.canGoBack() && !loadError) {
                WebBackForwardList history = webView.copyBackForwardList();
                // Going back does not pass through shouldOverrideUrlLoading, so the bridge is
                // switched here, for the entry about to be shown, before goBack.
                updateBridge(webView, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.r1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are read before super.onCreate, so needTitleBar() already returns the
        // requested value if the base class asks for it during its own onCreate.
        share = getIntent().getBooleanExtra("share", false);
        needTitleBar = getIntent().getBooleanExtra("needTitleBar", true);
        urlId = getIntent().getStringExtra("urlId");
        super.onCreate(savedInstanceState);
        setWebViewDataDirectorySuffix();
        initWebView();
    }

    /**
     * From Android P, a WebView data directory cannot be shared between processes, so outside the
     * main process, where the process name differs from the package name, the process name becomes
     * the suffix. A failure is printed and recorded as an analytics event.
     */
    private void setWebViewDataDirectorySuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsUtils.trackEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    protected void enableUniversalFileAccess(WebView webView) {
        // Lets pages loaded from file URLs read other file URLs and, with the universal setting,
        // content from any origin.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    protected void initWebView() {
        // Any exception during setup skips the page load; the catch records an analytics event and
        // shows a toast.
        try {
            url = getIntent().getStringExtra("url");
            url = UrlDomainManager.getInstance().rewriteUrl(url);
            webView = findViewById(R.id.lE);
            if (url.contains("game=near")) {
            }
            // Fixes text zoom at 100 so the page's own font sizes are used.
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);//设置是否支持缩放
            webView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
            webView.getSettings().setAllowFileAccess(true);
            if (ScreenInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                enableUniversalFileAccess(webView);
            }
            // Compatibility mode lets an https page load some http sub-resources, such as images.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setWebViewClient(new WebClient());
            webView.setWebChromeClient(new ChromeClient());
            try {
                // The bridge is added only when the start URL passes isTrustedLink, and
                // bridgeAttached records that so updateBridge may add it again after navigation.
                if (isTrustedLink(url)) {
                    webView.addJavascriptInterface(new JsBridge(), bridgeName);
                    bridgeAttached = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // WebView downloads are routed to onDownloadStart on this activity.
            webView.setDownloadListener(this);


            // Hook for subclasses to adjust the view; it runs after the clients and bridge are set
            // and before the first load.
            onWebViewReady();

            loadPageUrl();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsUtils.trackEvent("debug_weibview_inflate_error");
            BitmapUtil.showToastResId(R.string.at);
        }

    }

    // The bridge a trusted start page gets follows the page: only trusted hosts keep it.
    private void updateBridge(WebView view, String link) {
        // trustedPage is updated before the bridge changes, so bridge calls arriving on another
        // thread see the flag for the page now loading.
        trustedPage = isTrustedLink(link);
        if (bridgeAttached) {
            if (trustedPage) {
                view.addJavascriptInterface(new JsBridge(), bridgeName);
            } else {
                view.removeJavascriptInterface(bridgeName);
            }
        }
    }

    private static boolean isTrustedLink(String link) {
        try {
            // apiHost is host[:port], as the URL's authority is.
            URL pageUrl = new URL(link);
            String host = pageUrl.getHost();
            return host != null && (isHostOf(pageUrl.getAuthority(), AppConfig.apiHost)
                    || isHostOf(host, "first-site.example")
                    || isHostOf(host, "second-site.example")
                    || isHostOf(host, "third-site.example")
                    || isHostOf(host, "fourth-site.example")
                    || isHostOf(host, "fifth-site.example")
                    || isHostOf(host, "sixth-site.example")
                    || isHostOf(host, "seventh-site.example")
                    || isHostOf(host, "eighth-site.example"));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isHostOf(String host, String domain) {
        // An empty domain matches nothing, so an unset apiHost accepts no page.
        if (CommonUtils.isEmptyText(domain)) {
            return false;
        }
        // Comparison ignores case; the leading dot in the suffix test stops "xfoo.com" from
        // matching "foo.com" while still accepting "a.foo.com".
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Setting trustedPage here matters because a load started by loadUrl does not go through
     * shouldOverrideUrlLoading, so updateBridge is not called for it.
     */
    public void loadPageUrl() {
        if (CommonUtils.isNotEmptyText(url) && webView != null) {
            trustedPage = isTrustedLink(url);
            webView.loadUrl(url);
        }
    }

    protected void onWebViewReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocaleHelper.wrapContext(getApplication(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 30 returns the chosen friends in a "friends" long array; the link sent is
        // the WebView's current URL, or the start URL when that is empty, along with the page
        // title and shareContent.
        if (requestCode == 30) {
            if (data != null) {
                long[] friendId = data.getLongArrayExtra("friends");
                String url = webView.getUrl();
                ImUtils.sendLinkMessage(this, friendId, webView.getTitle(), null, CommonUtils.isEmptyText(url) ? this.url : url, shareContent);
            }
        } else if (requestCode == 1) {
            if (uploadMessage != null || filePathCallback != null) {
                Uri result;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                } else {
                    result = null;
                }
                if (filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else {
                    if (uploadMessage != null) {
                        if (result != null) {
                            String path = UriFileUtils.getPathFromUri(getApplicationContext(), result);
                            Uri result2 = UriFileUtils.getFileUri(getApplicationContext(), new File(path));
                            uploadMessage.onReceiveValue(result2);
                        } else {
                            uploadMessage.onReceiveValue(cameraImageUri);
                        }
                        uploadMessage = null;
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
        Logger.debug("tracer----------url: " + url);
        if (CommonUtils.isEmptyText(url)) {
            return;
        }
        // Links containing ".apk" are dropped unless they also contain "third-site"; everything
        // else is offered in the dialog.
        if (url.contains(".apk")) {
            if (!url.contains("third-site")) {
                return;
            }
        }
        pendingDownloadUrl = url;
        pendingContentDisposition = contentDisposition;
        pendingMimetype = mimetype;
        if (downloadDialog == null) {
            downloadDialog = new MessageDialog3(this);
            downloadDialog.setPositiveButton(R.string.r6, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadFile(pendingDownloadUrl, pendingContentDisposition, pendingMimetype);
                    ToastUtils.showToastResId(R.string.w6);
                }
            });
            downloadDialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss();
                }
            });
            downloadDialog.setCanceledOnTouchOutside(true);
        }
        // The displayed name is cut to 20 characters: "very_long_video_file_name.mp4" becomes
        // "very_long_video_file".
        String name = ChatFormatUtils.getDisplayName(url);
        if (CommonUtils.isNotEmptyText(name) && name.length() > 20) {
            name = name.substring(0, 20);
        }
        String desc = String.format(getString(R.string.y5), name);
        downloadDialog.setMessage(desc);
        downloadDialog.setTitle(R.string.t6);
        downloadDialog.show();
    }

    private void downloadFile(String url, String contentDisposition, String mimeType) {
        try {
            // DownloadManager.Request accepts only http and https URIs; another scheme throws here
            // and ends in the failure toast.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedOverMetered(true);
            //可以显示在下载界面
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverRoaming(true);
            // This restricts the transfer to Wi-Fi, so on mobile data the download stays queued
            // until Wi-Fi is available, whatever the metered and roaming flags allow.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            // The name comes from the URL, Content-Disposition and MIME type, and the file lands
            // in the public Downloads directory under that name.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            Logger.debug("fileName: " + fileName);
            //设置下载的路径
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            //创建下载任务,downloadManager为下载管理器
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id is only logged; completion is reported by the system notification,
            // not tracked here.
            long id = downloadManager.enqueue(request);
            Logger.debug("downloadId: " + id);
        } catch (Exception e) {
            e.printStackTrace();
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastResId(R.string.s6);
                }
            });
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (filePathCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK with no data means the camera app wrote to cameraImageUri, so that
                    // Uri is the answer.
                    if (data == null) {
                        results = new Uri[]{cameraImageUri};
                    } else {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();

                        // Several picked items come back in ClipData, but a non-null dataString,
                        // as a single pick usually has, then replaces that array with one Uri.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                if (results != null) {
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                } else {
                    // A cancel answers null, and RESULT_OK with nothing readable falls back to the
                    // camera Uri. Both branches clear the callback, so the next chooser request
                    // can be served.
                    results = resultCode == Activity.RESULT_OK ? new Uri[]{cameraImageUri} : null;
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            }
        }
    }

    private void openCameraChooser() {
        // The directory is created if missing; the image file is named IMG_ followed by
        // System.currentTimeMillis() and ".jpg", and is only created when a camera app writes it.
        File file = new File(VideoHomePaths.fileDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        cameraImageUri = UriFileUtils.getFileUri(this, imageFile);

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One capture intent per installed camera app, each pinned to that app's activity and
        // pointing its output at cameraImageUri.
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(intent);
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");//允许选择图片

        // The gallery picker is the main choice and the camera intents are extra entries, so the
        // user picks either source from one chooser; the result returns with request code 1.
        Intent chooserIntent = Intent.createChooser(intent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

        startActivityForResult(chooserIntent, 1);
    }
}
