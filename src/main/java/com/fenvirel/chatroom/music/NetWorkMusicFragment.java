/*
 * Hosts an in-app browser in a fragment: a URL/search box, a list of saved favourite pages, and a
 * WebView that covers the list once something is loaded. The edit box, the search button, the
 * preset-query button and a tapped favourite each set the shared url field and then call
 * loadCurrentUrl, which shows the WebView and its back, copy and add-favourite controls; the close
 * and back buttons can hide them again. onCreateView must run initView before configureWebView,
 * because configureWebView reads the webView field that initView assigns. The nested WebViewClient
 * blocks requests that AdBlockUtils.isAdUrl flags, using a per-URL cache; it leaves non-http(s)
 * navigation unloaded and replaces a failed main page with a local error page. The WebChromeClient
 * grants only protected-media permission.
 */
package com.fenvirel.chatroom.music;

import app.dialog.InputDialog;
import app.dialog.TutorialSelectDialog;

import app.crypto.StringUtils;
import app.crypto.VideoHomePaths;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.chatroom.cinema.adapter.VideoNetworkAdapter;
import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.web.NetWorkManager;

import app.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util2.AdBlockUtils;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.DialogUtils;

public class NetWorkMusicFragment extends Fragment implements View.OnClickListener, DownloadListener {
    private Activity activity;
    private LayoutInflater inflater;
    private View rootView;
    private RelativeLayout overlayLayout;
    private TextView emptyHint;
    private ListView listView;
    private EditText urlEdit;
    private TextView closeButton;
    private TextView backButton;
    private TextView baiduButton;
    private ImageView courseButton;
    private ImageView searchButton;
    private RelativeLayout toolbarLayout;
    private LinearLayout copyUrlLayout;
    private LinearLayout addFavoriteLayout;
    private VideoNetworkAdapter favoriteAdapter;
    private OverlayListener overlayListener;
    private LinearLayout layoutToggleLayout;
    /**
     * Chooses the toolbar's top margin in updateToolbarMargin; it is loaded from and saved to the
     * "music_network_layout_type" setting as 1 for true and 0 for false.
     */
    private boolean gridMode = false;
    private TutorialSelectDialog courseDialog;
    /**
     * Holds the callback from the last onShowFileChooser call; nothing in this class ever invokes
     * it.
     */
    private ValueCallback fileCallback;
    /**
     * Set to true by LocalResourceWebClient.onReceivedError when the main page fails and the error
     * page replaces it; it is never reset here.
     */
    private boolean loadError = false;

    protected InputMethodManager inputMethodManager;
    protected WebView webView;
    /**
     * The address loadCurrentUrl opens. Favourites, the edit box and the search buttons write it,
     * and onReceivedError rewrites it without ideographic spaces.
     */
    protected String url;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            // Falls back to getActivity() when the attaching context is not itself an Activity.
            this.activity = getActivity();
        }
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is made clickable so taps on empty areas are consumed here instead of reaching
        // views stacked below the fragment.
        this.rootView = inflater.inflate(R.layout.a3, container, false);
        this.rootView.setClickable(true);
        // Runs before initView and configureWebView so the data-directory suffix is attempted
        // before this fragment touches its WebView.
        this.initWebViewDirectory();
        this.initView(this.rootView);
        this.setupExtras(this.rootView);
        this.configureWebView();

        Log.d("sloth-->", "onCreateView NetWorkVideoFragment");

        return this.rootView;
    }

    public void onClick(View view) {
    }

    /**
     * From API 28 on, a WebView in a secondary process gets its process name as the data-directory
     * suffix, so its data stays apart from the main process. In the main process (name equals
     * package name), and below API 28, nothing is changed.
     */
    private void initWebViewDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = this.getActivity().getPackageName();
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

    protected void configureWebView() {
        // The whole setup is in one try block: if webView is null or any settings call throws, the
        // remaining settings are skipped, and a toast plus an analytics event are shown instead of
        // a crash.
        try {
            this.webView.getSettings().setDefaultTextEncodingName("utf-8");
            // The normal HTTP cache rules apply.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            this.webView.getSettings().setDisplayZoomControls(false);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setAllowContentAccess(true);
            this.webView.getSettings().setBuiltInZoomControls(false);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            // Pages loaded from file URLs stay restricted to their own origin;
            // allowUniversalFileAccess is the separate method that would lift this.
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);

            // An https page may load some http subresources, as a regular browser would.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // One new client per call, so its ad-check URL cache lives as long as this WebView's
            // client.
            this.webView.setWebViewClient(new LocalResourceWebClient());
            this.webView.setWebChromeClient(new WebChromeEventClient());
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            // Third-party cookies must be enabled per WebView on top of the global accept flag, so
            // embedded players and login frames from other hosts can keep their sessions.
            manager.setAcceptThirdPartyCookies(this.webView, true);

            // Routes downloads to onDownloadStart, which only logs the URL, so downloads do not
            // leave the page.
            this.webView.setDownloadListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsUtils.trackEvent("debug_weibview_inflate_error");
            BitmapUtil.showToastResId(R.string.at);
        }
    }

    private void initView(View view) {
        this.closeButton = view.findViewById(R.id.Ti);
        this.closeButton.setOnClickListener(new OnNoMultiClickListener() {
            // With a page showing, close blanks the WebView by loading empty HTML, which stops its
            // media and scripts, then hides the browser controls to reveal the favourites list.
            // With no page showing, close dismisses the whole overlay through overlayListener, if
            // one is set.
            public void onNoMultiClick(View v) {
                if (NetWorkMusicFragment.this.webView != null && NetWorkMusicFragment.this.webView.getVisibility() == View.VISIBLE) {
                    NetWorkMusicFragment.this.webView.loadDataWithBaseURL((String) null, "", "text/html", "utf-8", (String) null);
                    NetWorkMusicFragment.this.webView.setVisibility(View.GONE);
                    NetWorkMusicFragment.this.backButton.setVisibility(View.GONE);
                    NetWorkMusicFragment.this.copyUrlLayout.setVisibility(View.GONE);
                    NetWorkMusicFragment.this.addFavoriteLayout.setVisibility(View.GONE);
                    if (NetWorkMusicFragment.this.inputMethodManager != null) {
                        NetWorkMusicFragment.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } else if (NetWorkMusicFragment.this.overlayListener != null) {
                    if (NetWorkMusicFragment.this.inputMethodManager != null) {
                        NetWorkMusicFragment.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    NetWorkMusicFragment.this.overlayListener.dismiss();
                }

            }
        });
        this.backButton = view.findViewById(R.id.Si);
        this.backButton.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View v) {
                // Steps back through page history while there is any; on the first page, the back
                // button hides the WebView and its controls instead.
                if (NetWorkMusicFragment.this.webView != null && NetWorkMusicFragment.this.webView.getVisibility() == View.VISIBLE && NetWorkMusicFragment.this.webView.canGoBack()) {
                    NetWorkMusicFragment.this.webView.goBack();
                } else {
                    NetWorkMusicFragment.this.webView.setVisibility(View.GONE);
                    NetWorkMusicFragment.this.backButton.setVisibility(View.GONE);
                    NetWorkMusicFragment.this.copyUrlLayout.setVisibility(View.GONE);
                    NetWorkMusicFragment.this.addFavoriteLayout.setVisibility(View.GONE);
                }

                if (NetWorkMusicFragment.this.inputMethodManager != null) {
                    NetWorkMusicFragment.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
        });
        this.emptyHint = view.findViewById(R.id.RB);
        this.listView = view.findViewById(R.id.QB);
        this.favoriteAdapter = new VideoNetworkAdapter(this.activity, this.listView);
        this.favoriteAdapter.setItemListener(new VideoNetworkAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(UrlFavoritesModel favoritesModel) {
                NetWorkMusicFragment.this.url = favoritesModel.getUrl();
                NetWorkMusicFragment.this.loadCurrentUrl();
            }

            @Override
            public void onItemDelete(UrlFavoritesModel favoritesModel) {
                // After removal the list is reloaded from MusicFavorites rather than edited in
                // place. emptyHint shows the string resource only while at least one favourite
                // remains and is cleared when the list becomes empty.
                MusicFavorites.removeFavorite(favoritesModel);
                if (MusicFavorites.loadFavorites() != null && !MusicFavorites.loadFavorites().isEmpty()) {
                    NetWorkMusicFragment.this.emptyHint.setText(R.string.y3);
                } else {
                    NetWorkMusicFragment.this.emptyHint.setText("");
                }

                NetWorkMusicFragment.this.favoriteAdapter.setItems(MusicFavorites.loadFavorites());
            }
        });
        // Same rule as after a delete: hint text only when favourites exist, blank when
        // loadFavorites returns null or an empty list.
        if (MusicFavorites.loadFavorites() != null && !MusicFavorites.loadFavorites().isEmpty()) {
            this.emptyHint.setText(R.string.y3);
        } else {
            this.emptyHint.setText("");
        }

        this.favoriteAdapter.setItems(MusicFavorites.loadFavorites());
        this.listView.setAdapter(this.favoriteAdapter);
        this.addFavoriteLayout = (LinearLayout) view.findViewById(R.id.Tj);
        this.copyUrlLayout = (LinearLayout) view.findViewById(R.id.Uj);
        this.layoutToggleLayout = (LinearLayout) view.findViewById(R.id.Vj);
        this.toolbarLayout = (RelativeLayout) view.findViewById(R.id.Vi);
        // A stored value of 1 means grid mode; any other value, including an unset one, leaves it
        // false.
        this.gridMode = ImDbOpera.getInstance().getBooleaSetting("music_network_layout_type") == 1;
        this.updateToolbarMargin();
        this.layoutToggleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggling flips the mode, saves it right away so the next initView restores it,
                // and moves the toolbar.
                NetWorkMusicFragment.this.gridMode = !NetWorkMusicFragment.this.gridMode;
                ImDbOpera.getInstance().updateBooleaSetting("music_network_layout_type", NetWorkMusicFragment.this.gridMode ? 1 : 0);
                NetWorkMusicFragment.this.updateToolbarMargin();
            }
        });
        this.copyUrlLayout.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View v) {
                ClipboardManager manager = (ClipboardManager) NetWorkMusicFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the URL the WebView currently shows, which can differ from the url field
                // after redirects or in-page navigation. The clip label is empty.
                manager.setPrimaryClip(ClipData.newPlainText("", NetWorkMusicFragment.this.webView.getUrl()));
                ToastUtils.showToast(R.string.a6);
            }
        });
        this.addFavoriteLayout.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View v) {
                // Adding a favourite needs a visible WebView with a non-empty current URL;
                // otherwise the tap does nothing.
                if (NetWorkMusicFragment.this.webView != null && NetWorkMusicFragment.this.webView.getVisibility() == View.VISIBLE && CommonUtils.isNotEmptyText(NetWorkMusicFragment.this.webView.getUrl())) {
                    AnalyticsUtils.trackEvent("cinema_network_add_favorites");
                    int count = MusicFavorites.getFavoriteCount();
                    // Non-VIP users are stopped only once the count is above 6. A count of 6 still
                    // passes, so a seventh entry can be saved, while a count of 7 opens the VIP
                    // dialog formatted with 6 and 40.
                    if (count > 6L && !SessionManager.getInstance().isVip()) {
                        AnalyticsUtils.trackEvent("cinema_network_add_favo_over_vip");
                        DialogUtils.showVipDialogFromPage(getActivity(), String.format(NetWorkMusicFragment.this.getString(R.string.e1), 6, 40));
                        return;
                    }

                    // This cap applies to everyone: a count of 40 passes and saves a forty-first
                    // entry, while 41 shows the limit toast.
                    if (count > 40L) {
                        BitmapUtil.showToastResId(R.string.z3);
                        AnalyticsUtils.trackEvent("cinema_network_favo_over");
                        return;
                    }

                    // The input dialog is pre-filled with the page title. Saving happens in its
                    // click handler, and the dialog stays open if the entered name turns out
                    // empty.
                    DialogUtils.showInputDialog(NetWorkMusicFragment.this.getActivity(), NetWorkMusicFragment.this.getString(R.string.A3), NetWorkMusicFragment.this.webView.getTitle(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            InputDialog d = (InputDialog) dialog;
                            String title;
                            // This fallback name, a string resource plus the current epoch
                            // milliseconds, is used only when the dialog returns no input text at
                            // all.
                            if (CommonUtils.isEmptyText(NetWorkMusicFragment.this.webView.getTitle())) {
                                title = NetWorkMusicFragment.this.getString(R.string.B3) + System.currentTimeMillis();
                            } else {
                                title = NetWorkMusicFragment.this.webView.getTitle();
                            }

                            if (d.getInputText() != null) {
                                // Typed input wins over the fallback. It is trimmed of ideographic
                                // spaces, and a name left empty shows a toast and returns without
                                // saving or dismissing.
                                title = StringUtils.trimIdeographicSpaces(d.getInputText().toString());
                                if (CommonUtils.isEmptyText(title)) {
                                    ToastUtils.showToast(R.string.Y9);
                                    return;
                                }
                            }

                            // Names are capped at 20 characters: a 25-character page title keeps
                            // only its first 20.
                            if (CommonUtils.isNotEmptyText(title) && title.length() > 20) {
                                title = title.substring(0, 20);
                            }

                            // The saved URL is read from the WebView at confirm time, not at the
                            // time the dialog opened.
                            MusicFavorites.addFavorite(new UrlFavoritesModel(title, NetWorkMusicFragment.this.webView.getUrl()));
                            if (MusicFavorites.loadFavorites() != null && !MusicFavorites.loadFavorites().isEmpty()) {
                                NetWorkMusicFragment.this.emptyHint.setText(R.string.y3);
                            } else {
                                NetWorkMusicFragment.this.emptyHint.setText("");
                            }

                            NetWorkMusicFragment.this.favoriteAdapter.setItems(MusicFavorites.loadFavorites());
                            ToastUtils.showToast(R.string.Tc);
                            AnalyticsUtils.trackEvent("cinema_network_add_favorites_success");
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        this.courseButton = (ImageView) view.findViewById(R.id.Ui);
        this.courseButton.setOnClickListener((v) -> {
            NetWorkMusicFragment.this.showCourseDialog();
        });
        this.overlayLayout = view.findViewById(R.id.Zj);
        // Tapping the overlay background dismisses the overlay, like close does when no page is
        // shown; without a listener it does nothing.
        this.overlayLayout.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View v) {
                if (NetWorkMusicFragment.this.overlayListener != null) {
                    if (NetWorkMusicFragment.this.inputMethodManager != null) {
                        NetWorkMusicFragment.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    NetWorkMusicFragment.this.overlayListener.dismiss();
                }

            }
        });
        this.urlEdit = (EditText) view.findViewById(R.id.bk);
        this.urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only IME_ACTION_SEND, IME_ACTION_UNSPECIFIED or KEYCODE_ENTER submit. keyEvent is
                // read only when actionId is neither of the two.
                if (actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_UNSPECIFIED && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                } else {
                    if (NetWorkMusicFragment.this.inputMethodManager != null) {
                        NetWorkMusicFragment.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (NetWorkMusicFragment.this.urlEdit.getEditableText() != null) {
                        String searchUrl = NetWorkMusicFragment.this.urlEdit.getEditableText().toString();
                        if (!searchUrl.startsWith("http:") && !searchUrl.startsWith("https:")) {
                            NetWorkMusicFragment.this.url = NetWorkMusicFragment.this.buildSearchUrl(searchUrl);
                            AnalyticsUtils.trackEvent("cinema_network_do_search");
                        } else {
                            NetWorkMusicFragment.this.url = searchUrl;
                            AnalyticsUtils.trackEvent("cinema_network_do_url");
                        }
                    }

                    // Runs even when the editable text is null; loadCurrentUrl then reuses
                    // whatever url was set before, or does nothing if it is empty.
                    NetWorkMusicFragment.this.loadCurrentUrl();
                    return true;
                }
            }
        });
        this.searchButton = (ImageView) view.findViewById(R.id.ak);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            // Applies the same search-or-address rule as the keyboard action, so both entry points
            // give the same url.
            public void onClick(View v) {
                if (NetWorkMusicFragment.this.inputMethodManager != null) {
                    NetWorkMusicFragment.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (NetWorkMusicFragment.this.urlEdit.getEditableText() != null) {
                    String searchUrl = NetWorkMusicFragment.this.urlEdit.getEditableText().toString();
                    if (!searchUrl.startsWith("http:") && !searchUrl.startsWith("https:")) {
                        NetWorkMusicFragment.this.url = NetWorkMusicFragment.this.buildSearchUrl(searchUrl);
                        AnalyticsUtils.trackEvent("cinema_network_do_search");
                    } else {
                        NetWorkMusicFragment.this.url = searchUrl;
                        AnalyticsUtils.trackEvent("cinema_network_do_url");
                    }
                }

                NetWorkMusicFragment.this.loadCurrentUrl();
            }
        });
        this.webView = view.findViewById(R.id.Wj);
        this.baiduButton = view.findViewById(R.id.rC);
        this.baiduButton.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View v) {
                // Loads a fixed search for the query text stored in a string resource.
                NetWorkMusicFragment.this.url = NetWorkMusicFragment.this.buildSearchUrl(NetWorkMusicFragment.this.getString(R.string.G3));
                NetWorkMusicFragment.this.loadCurrentUrl();
            }
        });
    }

    private String buildSearchUrl(String words) {
        if (!CommonUtils.isEmptyText(words)) {
            return String.format("http://www.baidu.com/s?word=%s", Uri.encode(words));
        } else {
            return "http://www.baidu.com/";
        }
    }

    private void updateToolbarMargin() {
        if (this.toolbarLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.toolbarLayout.getLayoutParams();
            // Grid mode places the toolbar 80dp from the top and list mode places it 210dp,
            // converted to pixels for the current screen.
            params.setMargins(0, BitmapUtil.dpToPx(this.gridMode ? 80 : 210), 0, 0);
            this.toolbarLayout.setLayoutParams(params);
        }

    }

    private void setupExtras(View view) {
    }

    protected void allowUniversalFileAccess(WebView view) {
        view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        view.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    public void loadCurrentUrl() {
        // No-op while url is empty or the WebView was not found. Otherwise the WebView and its
        // back, copy and favourite controls become visible together, and close and back hide them
        // as a group.
        if (CommonUtils.isNotEmptyText(this.url) && this.webView != null) {
            this.webView.setVisibility(View.VISIBLE);
            this.webView.loadUrl(this.url);
            this.backButton.setVisibility(View.VISIBLE);
            this.copyUrlLayout.setVisibility(View.VISIBLE);
            this.addFavoriteLayout.setVisibility(View.VISIBLE);
        }

    }

    public void setOverlayListener(OverlayListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();

        try {
            // removeAllViews runs before destroy, and any exception is swallowed so teardown of
            // the fragment still finishes.
            if (this.webView != null) {
                this.webView.removeAllViews();
                this.webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Logger.log("sloth----------url: " + url);
    }

    public void showCourseDialog() {
        AnalyticsUtils.trackEvent("cinema_network_course");
        // The dialog is built once and reused, so its title, the three tutorial strings and the
        // listeners are set only on the first call.
        if (this.courseDialog == null) {
            this.courseDialog = new TutorialSelectDialog(getActivity());
            this.courseDialog.setTitle(R.string.od);
            ArrayList<String> urls = new ArrayList<>();
            urls.add(getString(R.string.pd));
            urls.add(getString(R.string.rd));
            urls.add(getString(R.string.sd));
            this.courseDialog.setTutorials(urls);
            this.courseDialog.setFirstButtonText(R.string.ae);
            // Both buttons simply dismiss the dialog; they take no other action.
            this.courseDialog.setNegativeListener((dialog, which) -> dialog.dismiss());
            this.courseDialog.setPositiveListener((dialog, which) -> dialog.dismiss());
        }

        this.courseDialog.show();
    }

    public interface OverlayListener {
        void dismiss();
    }

    private class WebChromeEventClient extends WebChromeClient {
        private WebChromeEventClient() {
        }

        public void onProgressChanged(WebView view, int progress) {
        }

        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true claims the chooser, so the WebView waits on the stored callback
            // instead of showing its own.
            NetWorkMusicFragment.this.fileCallback = filePathCallback;
            return true;
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        public void onPermissionRequest(PermissionRequest permissionRequest) {
            // Only the protected-media resource is granted. A request for camera plus protected
            // media is granted the protected-media part alone, and a camera-only request, or one
            // with no resources, is denied.
            ArrayList<String> granted = new ArrayList<>();
            String[] resources = permissionRequest.getResources();
            if (resources != null) {
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                        granted.add(resource);
                    }
                }
            }
            if (granted.isEmpty()) {
                permissionRequest.deny();
            } else {
                permissionRequest.grant(granted.toArray(new String[0]));
            }
        }
    }

    private class LocalResourceWebClient extends WebViewClient {
        // Remembers per URL whether it was classified as an ad request.
        private Map urlCache = new HashMap();

        private LocalResourceWebClient() {
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            // Calls window.image_selector.getImageurl with the body HTML once each page finishes.
            // If the page has no such object, the script error stays inside the page.
            view.loadUrl("javascript:window.image_selector.getImageurl(document.body.innerHTML);");
            Logger.log("sloth  URL监测----------page onPageFinished............url: " + url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.log("sloth  URL监测----------page onPageStarted............url: " + url);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("sloth----------url: " + url);
            // Returning true keeps the WebView from loading the target itself. Empty URLs and any
            // scheme other than http: or https: (such as tel: or intent:) are never loaded, while
            // http(s) links load in place.
            if (CommonUtils.isEmptyText(url)) {
                return true;
            } else {
                return !url.startsWith("http:") && !url.startsWith("https:");
            }
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request.getUrl() != null) {
                Logger.log("sloth,-------shouldInterceptRequest1 : " + request.getUrl().toString());
                String url = request.getUrl().toString();
                if (CommonUtils.isNotEmptyText(url)) {
                    url.toLowerCase();
                    boolean blocked = false;

                    try {
                        // The first request for a URL asks AdBlockUtils and stores the answer;
                        // repeats read the stored Boolean. If isAdUrl throws, nothing is stored
                        // and blocked stays false, so that request passes and the next one asks
                        // again.
                        if (!this.urlCache.containsKey(url)) {
                            blocked = AdBlockUtils.isAdUrl(url);
                            this.urlCache.put(url, blocked);
                        } else if (this.urlCache.get(url) != null) {
                            blocked = (Boolean) this.urlCache.get(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (blocked) {
                        // A flagged request gets the substitute response instead of reaching the
                        // network.
                        return AdBlockUtils.createBlockedResponse();
                    }
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            // Below API 21 the WebView calls only this String overload, so local "#save" resources
            // are resolved only when ScreenInfo.sdkInt is under 21; otherwise the default response
            // is returned as is.
            return ScreenInfo.sdkInt < 21 ? this.resolveLocalResource(response, url) : response;
        }

        // Serves resources whose URL ends with "#save" from the local cache, fetching missing ones in the background.
        private WebResourceResponse resolveLocalResource(WebResourceResponse response, String url) {
            if (url != null && url.endsWith("#save")) {
                int pathStart = url.lastIndexOf("/");
                if (pathStart != -1) {
                    try {
                        String subPath = url.substring(pathStart + 1, url.length() - 5);
                        String mineType = null;
                        if (subPath.endsWith(".js")) {
                            mineType = "application/x-javascript";
                        } else if (subPath.endsWith(".css")) {
                            mineType = "text/css";
                        } else if (subPath.endsWith(".png")) {
                            mineType = "image/png";
                        } else if (subPath.endsWith(".ttf") | subPath.endsWith(".woff") || subPath.endsWith(".eot")) {
                            mineType = "application/octet-stream";
                        } else if (subPath.endsWith(".svg")) {
                            mineType = "image/svg+xml";
                        }
                        if (mineType != null) {
                            final String path;
                            // Only PNG files are stored with an extra ".cache" suffix, so
                            // "logo.png#save" maps to webviewDir/logo.png.cache while
                            // "app.js#save" maps to webviewDir/app.js.
                            if ("image/png".endsWith(mineType)) {
                                path = VideoHomePaths.webviewDir() + "/" + subPath + ".cache";
                            } else {
                                path = VideoHomePaths.webviewDir() + "/" + subPath;
                            }
                            File file = new File(path);
                            if (file.exists()) {
                                try {
                                    final FileInputStream inputStream = new FileInputStream(file);
                                    // The open stream is handed to the WebView inside the
                                    // response, so it is not closed here.
                                    response = new WebResourceResponse(mineType, "UTF-8", inputStream);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On a cache miss this load falls through to the default response,
                                // and the file is fetched on a worker thread so a later load can
                                // be served from disk.
                                BitmapUtil.runOnWorker(new Runnable() {
                                    public void run() {
                                        NetWorkManager.getManager().downloadFile(path, url, null);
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

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only a failure of the page the user asked for is handled. failingUrl must start with
            // "http" and equal url exactly or after StringUtils.normalizeUrl, both after trimming
            // ideographic spaces; failures of other subresources are ignored.
            if (CommonUtils.isNotEmptyText(NetWorkMusicFragment.this.url) && CommonUtils.isNotEmptyText(failingUrl)) {
                failingUrl = StringUtils.trimIdeographicSpaces(failingUrl);
                NetWorkMusicFragment.this.url = StringUtils.trimIdeographicSpaces(NetWorkMusicFragment.this.url);
                if (failingUrl.startsWith("http") && (NetWorkMusicFragment.this.url.equals(failingUrl) || StringUtils.normalizeUrl(NetWorkMusicFragment.this.url).equals(StringUtils.normalizeUrl(failingUrl)))) {
                    try {
                        view.stopLoading();
                        view.clearHistory();
                        // clearCache(false) clears only the in-memory cache and leaves disk files;
                        // history is cleared so back does not return to the failed page.
                        view.clearCache(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NetWorkMusicFragment.this.loadError = true;
                    // The failed page is replaced with the app's fixed not-found HTML.
                    view.loadData(AppConfig.notFoundHtml, "text/html", "UTF-8");
                }

            }
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so pages with certificate problems are never
            // shown.
            handler.cancel();
        }
    }
}
