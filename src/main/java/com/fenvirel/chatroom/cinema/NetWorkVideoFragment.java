/*
 * Hosts an in-app browser for finding online videos: the user types a URL or search words, or taps
 * a favorite or one of up to four recommended links per page. The page then loads in a WebView
 * configured by setupWebView. SnifferWebViewClient inspects each resource request, answering ads,
 * URLs flagged by UrlWhitelist.isAllowedUrl, and GIFs with canned responses, and feeding likely
 * video URLs to UrlChecker. Playable results either go straight to the VideoSelectListener or are
 * collected in sniffedVideoUrls and shown by VideoInfoAdapter. currentUrl is the shared hand-off:
 * callers set it and then call loadCurrentUrl, and the sniffing state is reset whenever a page
 * that is not flagged starts loading.
 */
package com.fenvirel.chatroom.cinema;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.chatroom.cinema.adapter.VideoNetworkAdapter;
import com.fenvirel.chatroom.model.RecommendUrl;
import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.web.NetWorkManager;

import app.util2.Logger;

import app.util2.AdBlockUtils;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.UrlChecker;
import app.util2.UrlWhitelist;
import app.util2.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.urlcache.RecommendUrlCache;

/**
 * The fragment is its own DownloadListener, and onDownloadStart only logs the URL, so no download
 * is started.
 */
public class NetWorkVideoFragment extends Fragment implements View.OnClickListener, DownloadListener {
	private ValueCallback fileChooserCallback;

	/**
	 * Filled by RecommendUrlsCallback and shown four at a time, page p covering indices 4p to 4p +
	 * 3.
	 */
	ArrayList recommendUrls = new ArrayList();
	/**
	 * Index of the page currently shown in the four slots; nextRecommendPage wraps it and onResume
	 * resets it to 0.
	 */
	private int recommendPage = 0;
	// 返回最后一页的页码下标（从0开始）
	private int getRecommendPageCount()
	{
		// With 9 items, 9 / 4 = 2 and remainder 1 keeps it, so pages 0 to 2 exist; with 8 items,
		// remainder 0 lowers 2 to 1; 4 or fewer items, or a null list, give 0.
		if (recommendUrls != null)
		{
			int count = recommendUrls.size();
			if (count > 4)
			{
				int pageCount = count / 4;
				if (count % 4 == 0)
				{
					pageCount -= 1;
				}
				return pageCount;
			}
		}
		return 0;
	}

	private String buildSearchUrl(String keyword)
	{
		// An empty keyword opens the search home page. Otherwise the keyword goes into the query
		// URL-encoded, followed by a fixed suffix.
		if (CommonUtils.isEmptyText(keyword))
		{
			return "http://www.baidu.com/";
		}
		// Uri.encode percent-encodes the keyword, so spaces or '&' in it cannot break the query.
		String url = String.format("http://www.baidu.com/s?word=%s免费看", Uri.encode(keyword));
		return url;
	}

	private void bindViews(View view) {
		recommendPageLayout = (RelativeLayout) view.findViewById(R.id.FD);
		recommendItemsLayout = view.findViewById(R.id.ID);
		nextPageText = view.findViewById(R.id.GD);
		nextPageIcon = view.findViewById(R.id.HD);
		recommendItem1 = view.findViewById(R.id.BD);
		recommendItem2 = view.findViewById(R.id.CD);
		recommendItem3 = view.findViewById(R.id.DD);
		recommendItem4 = view.findViewById(R.id.ED);

		nextPageText.setOnClickListener(v -> nextRecommendPage());
		nextPageIcon.setOnClickListener(v -> nextRecommendPage());
		// Each slot reads recommendPage when tapped, not when bound, so it opens the item on the
		// page shown at that moment.
		recommendItem1.setOnClickListener(v -> loadRecommendUrl(recommendPage, 0));
		recommendItem2.setOnClickListener(v -> loadRecommendUrl(recommendPage, 1));
		recommendItem3.setOnClickListener(v -> loadRecommendUrl(recommendPage, 2));
		recommendItem4.setOnClickListener(v -> loadRecommendUrl(recommendPage, 3));
		// The fetch starts only after the four slots are looked up, since its callback draws into
		// them through showRecommendPage.
		RecommendUrlCache.getInstance().fetchRecommendUrls(new RecommendUrlsCallback(this));
	};

	private void initWebViewProcessSuffix() {
		// Application.getProcessName exists only from API 28. When the fragment runs in a process
		// whose name differs from the package name, WebView data gets a per-process directory
		// suffix, since Android does not allow two processes to share one WebView data directory;
		// a failure is only printed and reported as an analytics event.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = Application.getProcessName();
			String packageName = getActivity().getPackageName();
			if (!packageName.equals(processName)) {
				try {
					WebView.setDataDirectorySuffix(processName);
				} catch (Exception exception) {
					exception.printStackTrace();
					AnalyticsUtils.trackEvent("debug_weibview_activity_set_error");
				}
			}
		}
	}

	private void loadRecommendUrl(int page, int selIndex)
	{
		// Maps a slot to the flat list: page 1, slot 2 gives 1 * 4 + 2 = 6. An index past the end,
		// a null entry or an entry with an empty URL leaves the current page as it is.
		int index = page * 4 + selIndex;
		if (index < recommendUrls.size())
		{
			RecommendUrl recommendUrl = (RecommendUrl) recommendUrls.get(index);
			if (recommendUrl != null && CommonUtils.isNotEmptyText(recommendUrl.getUrl()))
			{
				currentUrl = recommendUrl.getUrl();
				loadCurrentUrl();
			}
		}
	}

	private void nextRecommendPage()
	{
		int pageCount = getRecommendPageCount();
		// Advances up to the last page index, then wraps to 0; with 9 items, repeated taps show
		// pages 0, 1, 2, 0.
		if (recommendPage < pageCount)
		{
			recommendPage++;
		}
		else
		{
			recommendPage = 0;
		}
		showRecommendPage(recommendPage);
	}

	final void showRecommendPage(final int page)
	{
		try {
			// Slot k of page p shows item 4p + k. With 9 items on page 2, only index 8 exists, so
			// the first slot shows its name and the other three are hidden.
			int index = page * 4;
			int count = recommendUrls.size();
			String item1 = null;
			String item2 = null;
			String item3 = null;
			String item4 = null;
			if (index < count) {
				try {
					RecommendUrl recommendUrl = (RecommendUrl) recommendUrls.get(index);
					if (recommendUrl != null) {
						item1 = recommendUrl.getName();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			if (index + 1 < count) {
				try {
					RecommendUrl recommendUrl = (RecommendUrl) recommendUrls.get(index + 1);
					if (recommendUrl != null) {
						item2 = recommendUrl.getName();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			if (index + 2 < count) {
				try {
					RecommendUrl recommendUrl = (RecommendUrl) recommendUrls.get(index + 2);
					if (recommendUrl != null) {
						item3 = recommendUrl.getName();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			if (index + 3 < count) {
				try {
					RecommendUrl recommendUrl = (RecommendUrl) recommendUrls.get(index + 3);
					if (recommendUrl != null) {
						item4 = recommendUrl.getName();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			// A missing item or an empty name hides the slot with INVISIBLE, which keeps its
			// space, so the remaining slots do not shift.
			if (CommonUtils.isNotEmptyText(item1))
			{
				recommendItem1.setVisibility(View.VISIBLE);
				recommendItem1.setText(item1);
			}
			else
			{
				recommendItem1.setVisibility(View.INVISIBLE);
			}
			if (CommonUtils.isNotEmptyText(item2))
			{
				recommendItem2.setVisibility(View.VISIBLE);
				recommendItem2.setText(item2);
			}
			else
			{
				recommendItem2.setVisibility(View.INVISIBLE);
			}
			if (CommonUtils.isNotEmptyText(item3))
			{
				recommendItem3.setVisibility(View.VISIBLE);
				recommendItem3.setText(item3);
			}
			else
			{
				recommendItem3.setVisibility(View.INVISIBLE);
			}
			if (CommonUtils.isNotEmptyText(item4))
			{
				recommendItem4.setVisibility(View.VISIBLE);
				recommendItem4.setText(item4);
			}
			else
			{
				recommendItem4.setVisibility(View.INVISIBLE);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected void enableFileAccess(final WebView webView) {
		// Turns off both file-URL cross-origin settings; setupWebView calls it after enabling
		// general file and content access.
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
	};

	/**
	 * Configures the WebView that initView looked up, so it must run after initView; if anything
	 * throws, the rest of the setup is skipped and the failure is reported through an analytics
	 * event and a toast.
	 */
	protected void setupWebView() {
		try {
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			if (ScreenInfo.sdkInt >= 16) {
				enableFileAccess(webView);
			}
			// Compatibility mode lets an HTTPS page load some HTTP subresources instead of
			// blocking all of them.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			webView.setWebViewClient(new SnifferWebViewClient());
			webView.setWebChromeClient(new SnifferWebChromeClient());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webView,true);
			webView.setDownloadListener(this);
		} catch (Exception exception) {
			exception.printStackTrace();
			AnalyticsUtils.trackEvent("debug_weibview_inflate_error");
			BitmapUtil.showToastResId(R.string.at);
		}
	}

	/**
	 * Shows the back, copy and favorite buttons together with the page, since they act on it; with
	 * an empty currentUrl or no WebView nothing changes, so callers must set currentUrl first.
	 */
	public void loadCurrentUrl() {
		if (CommonUtils.isNotEmptyText(currentUrl) && webView != null) {
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(currentUrl);
			backButton.setVisibility(View.VISIBLE);
			copyUrlButton.setVisibility(View.VISIBLE);
			favoriteButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Receives chosen videos and dismiss requests; while it is null, taps that would pick a video
	 * or close the fragment do nothing.
	 */
	VideoSelectListener videoListener;

	/**
	 * Selects the 80 dp instead of the 210 dp header margin; loaded from and saved to the
	 * cinema_network_layout_type setting.
	 */
	private boolean compactLayout = false;
	private boolean errorShown = false;
	private RelativeLayout recommendPageLayout;
	private RelativeLayout recommendItemsLayout;
	private TextView nextPageText;
	private ImageView nextPageIcon;
	private TextView recommendItem1;
	private TextView recommendItem2;
	private TextView recommendItem3;
	private TextView recommendItem4;

	public interface VideoSelectListener {
		public void onVideoSelected(String videoName, String videoUrl);
		public void onDismiss();
	}

	public void setVideoListener(VideoSelectListener listener) {
		this.videoListener = listener;
	}

	/**
	 * Built on first use and reused afterward, so the tutorial list is filled only once; both of
	 * its buttons just dismiss it.
	 */
	private TutorialSelectDialog courseDialog;
	public void showCourseDialog() {
		AnalyticsUtils.trackEvent("cinema_network_course");
		if (courseDialog == null) {
			courseDialog = new TutorialSelectDialog(getActivity());
			courseDialog.setTitle(R.string.I3);
			ArrayList<String> tutorials = new ArrayList<>();
			tutorials.add(getString(R.string.J3));
			tutorials.add(getString(R.string.K3));
			tutorials.add(getString(R.string.L3));
			tutorials.add(getString(R.string.M3));
			courseDialog.setTutorials(tutorials);
			courseDialog.setFirstButtonText(R.string.ae);
			courseDialog.setNegativeListener((DialogInterface.OnClickListener) (dialog, which) -> {
				dialog.dismiss();
			});
			courseDialog.setPositiveListener((DialogInterface.OnClickListener) (dialog, which) -> {
				dialog.dismiss();
			});
		}
		courseDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Activity activity;
	private LayoutInflater inflater;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A non-Activity context falls back to getActivity(). The InputMethodManager obtained here
		// is what every handler uses to hide the keyboard, and each of them checks it for null.
		if (context instanceof Activity) {
			activity = (Activity) context;
		} else {
			activity = getActivity();
		}
		this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * For the current user's own room, filterDisabled turns off the UrlWhitelist checks, so
	 * neither requests nor page loads are blocked by them; the no-argument constructor leaves
	 * roomId at 0 and filtering on.
	 */
	public NetWorkVideoFragment(long roomId) {
		this.roomId = roomId;
		filterDisabled = UserSession.isCurrentUser(roomId);
	}

	public NetWorkVideoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.b3, container, false);
		view.setClickable(true);
		rootView = view;

		// Order matters: initView assigns webView, which setupWebView configures, and bindViews
		// looks up the recommendation slots before starting the fetch that fills them.
		initWebViewProcessSuffix();
		initView(view);

		bindViews(view);
		setupWebView();

		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (webView != null)
			{
				// Child views are removed before destroy, and a failure here is only printed, so
				// teardown continues.
				webView.removeAllViews();
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Logger.log("sloth----------url: " + url);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The page index is reset and that page is redrawn, so the slots match it.
			recommendPage = 0;
			showRecommendPage(recommendPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	private class SnifferWebViewClient extends WebViewClient {
		/**
		 * Memoizes the AdBlockUtils verdict per full URL string, so a repeated request skips the
		 * lookup.
		 */
		private Map videoUrlCache = new HashMap();
		/**
		 * Memoizes the UrlWhitelist verdict per URL; onPageStarted reads and fills the same map,
		 * so a page URL and its requests share one lookup.
		 */
		private Map blacklistCache = Collections.synchronizedMap(new HashMap());
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			if (request.getUrl() != null)
			{
				Logger.log("sloth,-------shouldInterceptRequest1 : " + request.getUrl().toString());
				String url = request.getUrl().toString();
				if (CommonUtils.isNotEmptyText(url))
				{
					String lowerUrl = url.toLowerCase();
					boolean isAd = false;
					try
					{
						if (!videoUrlCache.containsKey(url))
						{
							isAd = AdBlockUtils.isAdUrl(url);
							videoUrlCache.put(url, isAd);
						}
						else
						{
							Object sniff = videoUrlCache.get(url);
							if (sniff != null)
							{
								isAd = (boolean) videoUrlCache.get(url);
							}
						}
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}
					boolean allow = false;
					try
					{
						// With filtering off, allow stays false and this step blocks nothing.
						if (!filterDisabled)
						{
							if (!blacklistCache.containsKey(url))
							{
								allow = UrlWhitelist.isAllowedUrl(url);
								blacklistCache.put(url, allow);
							}
							else
							{
								Object sniff = blacklistCache.get(url);
								if (sniff != null)
								{
									allow = (boolean) blacklistCache.get(url);
								}
							}
						}
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}
					// A UrlWhitelist hit is logged and answered with blockedResponse; an ad or
					// .gif URL that is not a hit gets emptyResponse instead.
					if (isAd || allow || lowerUrl.endsWith(".gif")) {
						if (allow)
						{
							Logger.log("sloth,-------shouldInterceptRequest1 抓到一个黑名单url: " + lowerUrl);
						}
						if (allow)
						{
							return AdBlockUtils.blockedResponse();
						}
						else
						{
							return AdBlockUtils.emptyResponse();
						}
					}
					// A URL is a candidate here only if it contains none of the usual page,
					// script, style, data, font or image extensions. Candidates that also contain
					// no video extension go to sniffVideoUrl, and those that do contain one go to
					// the throttled check below.
					if (!lowerUrl.contains(".js") && !lowerUrl.contains(".css") && !lowerUrl.contains(".xml")
							&& !lowerUrl.contains(".json") && !lowerUrl.contains(".php") && !lowerUrl.contains(".jsp")
							&& !lowerUrl.contains(".jpg") && !lowerUrl.contains(".png") && !lowerUrl.contains(".webp")
							&& !lowerUrl.contains(".gif") && !lowerUrl.contains(".ico") && !lowerUrl.contains(".woff")
							&& !lowerUrl.contains(".html") && !lowerUrl.contains(".htm") && !lowerUrl.contains(".image")
							&& !lowerUrl.contains(".jpeg")) {
						if (!lowerUrl.contains(".mp4") && !lowerUrl.contains("m3u8") && !lowerUrl.contains(".flv")
								&& !lowerUrl.contains(".mov") && !lowerUrl.contains(".m4v") && !lowerUrl.contains(".3gp")
								&& !lowerUrl.contains(".wmv") && !lowerUrl.contains(".mkv")) {
							// Segment URLs ending in .ts are skipped, and nothing is sniffed while
							// the current page itself fails UrlChecker.passesBlockFilter.
							BitmapUtil.runOnWorker(()->{
								if (!url.endsWith(".ts"))
								{
									if (UrlChecker.passesBlockFilter(webView.getUrl()))
									{
										sniffVideoUrl(url);
									}
								}
							});
						} else {
							// URLs with a video extension go through UrlChecker.check. The same
							// URL is checked at most once per 10 seconds: a repeat after 9 s is
							// ignored, one after 10 s is checked again. A different URL is checked
							// at once.
							boolean valid = true;
							Logger.log("sloth,-------shouldInterceptRequest1 valid: " + valid);
							// 资源链接尝试获取
							if (!CommonUtils.isNotEmptyText(lastSniffedUrl) || !lastSniffedUrl.equals(url)
									|| System.currentTimeMillis() - lastSniffTime >= 10 * 1000) {
								lastSniffTime = System.currentTimeMillis();
								lastSniffedUrl = url;
								BitmapUtil.runOnWorker(new Runnable() {
									@Override
									public void run() {
										// The page title, read when the task runs, becomes the
										// video name, with a fixed name used when it is empty.
										String title = webView.getTitle();
										if (videoListener != null) {
											if (UrlChecker.passesBlockFilter(webView.getUrl()))
											{
												// On success, a non-null result object is taken as
												// the playable URL and passed to the listener in
												// place of lastSniffedUrl.
												UrlChecker.check(lastSniffedUrl, (success, object)->{
													if (success)
													{
														try
														{
															String videoTitle = title;
															if (CommonUtils.isEmptyText(videoTitle))
															{
																videoTitle = "链接视频";
															}
															if (videoListener != null)
															{
																String videoUrl = lastSniffedUrl;
																if (object != null)
																{
																	videoUrl = (String) object;
																}
																AnalyticsUtils.trackEvent("cinema_network_add_video");
																videoListener.onVideoSelected(videoTitle, videoUrl);
															}
														}
														catch (Exception exception)
														{
															exception.printStackTrace();
														}
													}
													else
													{
														// On failure, a URL ending in a known video
														// extension, or containing .m3u8 anywhere, is still
														// listed, in its original form.
														if (lowerUrl.endsWith(".mp4") || lowerUrl.endsWith("m3u8") ||
																lowerUrl.contains(".m3u8") || lowerUrl.endsWith(".flv") || lowerUrl.endsWith(".mov")
																|| lowerUrl.endsWith(".m4v") || lowerUrl.endsWith(".3gp") || lowerUrl.endsWith(".wmv")
																|| lowerUrl.endsWith(".mkv"))
														{
															BitmapUtil.runOnWorker(new Runnable() {
																@Override
																public void run() {
																	if (sniffedVideoUrls != null)
																	{
																		// The URL is appended to sniffedVideoUrls, and the
																		// whole list is copied into the adapter, which shows
																		// the list.
																		sniffedVideoUrls.add(url);
																	}
																	if (recommendAdapter != null)
																	{
																		recommendAdapter.replaceItems(sniffedVideoUrls);
																	}
																}
															});
														}
													}
												});
											}
										}
									}
								});
							}
						}
					} else if (lowerUrl.contains("mp4") || lowerUrl.contains("m3u8") || lowerUrl.contains("flv")
							|| lowerUrl.contains("mov") || lowerUrl.contains("m4v") || lowerUrl.contains("3gp") || lowerUrl.contains("wmv")
							|| lowerUrl.contains("mkv") || lowerUrl.contains("video") || lowerUrl.contains("content")) {
						// A URL that does contain a page or image extension is still sniffed when
						// a video word such as mp4, video or content appears anywhere in it, for
						// example a .php address whose query names an mp4 file.
						BitmapUtil.runOnWorker(()->{
							if (!url.endsWith(".ts"))
							{
								if (UrlChecker.passesBlockFilter(webView.getUrl()))
								{
									sniffVideoUrl(url);
								}
							}
						});
					}
				}
			}
			// Returning the default response lets the WebView fetch the resource itself.
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// This string-based callback applies the #save caching only when ScreenInfo.sdkInt is
			// below 21; otherwise the default response passes through unchanged.
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			if (ScreenInfo.sdkInt < 21) {
				return interceptSaveRequest(response, url);
			}
			return response;
		}

		private void sniffVideoUrl(String url)
		{
			// Each URL is queued with UrlChecker.addPending at most once per page and is marked
			// false in sniffedUrls while pending. A success is listed only if sniffedUrls holds
			// the URL returned as the object, so results for a page that onPageStarted has since
			// cleared are dropped.
			if (sniffedUrls != null && !sniffedUrls.containsKey(url))
			{
				sniffedUrls.put(url, false);
				UrlChecker.addPending(url, (success, object)->{
					if (success)
					{
						Logger.log("sloth snifferVideoUrlValid 嗅探到一个可播放视频: " + object);
						if (sniffedUrls.containsKey((String) object))
						{
							sniffedVideoUrls.add((String) object);
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									if (recommendAdapter != null)
									{
										recommendAdapter.replaceItems(sniffedVideoUrls);
									}
								}
							});
						}
					}
					else
					{
						Logger.log("sloth snifferVideoUrlValid 嗅探到链接不可播放");
					}
				});
			}
		}

		/**
		 * 拦截以 #save 结尾的请求：本地已有缓存文件则直接返回，否则下载缓存
		 */
		private WebResourceResponse interceptSaveRequest(WebResourceResponse response, String url) {
			if (url != null && url.endsWith("#save")) { // 需要缓存
				int index = url.lastIndexOf("/"); // 查找分割符
				if (index != -1) {
					try {
						// Takes the last path segment and removes its 5-character #save suffix:
						// ".../lib/app.js#save" gives the name "app.js" and the JavaScript type.
						String name = url.substring(index + 1, url.length() - 5);
						String type = null;
						if (name.endsWith(".js")) { // js文件
							type = "application/x-javascript";
						} else if (name.endsWith(".css")) { // css文件
							type = "text/css";
						} else if (name.endsWith(".png")) { // png图片文件
							type = "image/png";
						} else if (name.endsWith(".ttf") | name.endsWith(".woff")) { // 字体文件
							type = "application/octet-stream";
						} else if (name.endsWith(".eot")) { // 字体文件
							type = "application/octet-stream";
						} else if (name.endsWith(".svg")) { // svg.image
							type = "image/svg+xml";
						}
						if (type != null) {// 需要保存
							String path;
							// Among the types set above, this holds only for PNG, so PNG files are
							// stored with an extra .cache suffix and the others under their own
							// name.
							if ("image/png".endsWith(type)) {
								path = VideoHomePaths.webviewDir() + "/" + name + ".cache";
							} else {
								path = VideoHomePaths.webviewDir() + "/" + name;
							}
							File file = new File(path);
							// A cached file answers the request from disk. A missing one is
							// downloaded in a posted task while this request falls back to the
							// normal response, so the cache helps only on a later load.
							if (file.exists()) {// 已经存在
								try {
									FileInputStream fis = new FileInputStream(file);
									response = new WebResourceResponse(type, "UTF-8", fis);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else { // 不存在
								BitmapUtil.runOnWorker(new Runnable() {
									@Override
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
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs a javascript: URL that calls getImageurl on window.image_selector with the body
			// HTML; the sniff counts after it are only logged.
			view.loadUrl("javascript:window.image_selector.getImageurl(document.body.innerHTML);");
			Logger.log("sloth  URL监测----------page onPageFinished............url: " + url);
			Logger.log("sloth,  嗅探到的可疑链接： " + sniffedUrls.size());
			Logger.log("sloth,  嗅探到的可疑链接： " + String.valueOf(sniffedUrls));
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.log("sloth  URL监测----------page onPageStarted............url: " + url);
			boolean allow = false;
			try
			{
				if (!filterDisabled)
				{
					if (!blacklistCache.containsKey(url))
					{
						allow = UrlWhitelist.isAllowedUrl(url);
						blacklistCache.put(url, allow);
					}
					else
					{
						Object sniff = blacklistCache.get(url);
						if (sniff != null)
						{
							allow = (boolean) blacklistCache.get(url);
						}
					}
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			// When filtering is on and UrlWhitelist.isAllowedUrl flags the page, only a toast is
			// shown, and the method returns before the sniffing state is reset.
			if (allow)
			{
				BitmapUtil.showToastResId(R.string.m4);
				return;
			}
			// A new page drops queued checks, the sniffed URL map and list, and the adapter's
			// entries, so results from the previous page are not mixed in.
			UrlChecker.clearPending();
			if (sniffedUrls != null)
			{
				sniffedUrls.clear();
			}
			if (sniffedVideoUrls != null)
			{
				sniffedVideoUrls.clear();
			}
			// 清空嗅探视频
			BitmapUtil.runOnWorker(()->{
				try {
					recommendAdapter.replaceItems(null);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			});
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only an error for the page this fragment asked to load replaces the view. Both URLs
			// are trimmed of ideographic spaces and compared directly, then again after
			// StringUtils.normalizeUrl. Errors of subresources or of other pages leave the view
			// alone, and currentUrl keeps its trimmed form afterward.
			if (CommonUtils.isNotEmptyText(currentUrl) && CommonUtils.isNotEmptyText(failingUrl)) {
				String fUrl = StringUtils.trimIdeographicSpaces(failingUrl);
				currentUrl = StringUtils.trimIdeographicSpaces(currentUrl);
				if (fUrl.startsWith("http")) {
					if (currentUrl.equals(fUrl)
							|| StringUtils.normalizeUrl(currentUrl).equals(StringUtils.normalizeUrl(fUrl))) {
						try {
							// Stopping, clearing history and clearing the cache come before the
							// error HTML loads, and a failure in them does not prevent that load.
							view.stopLoading();
							view.clearHistory();
							view.clearCache(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						errorShown = true;
						view.loadData(AppConfig.notFoundHtml, "text/html", "UTF-8");
					}
				}
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any TLS certificate error cancels the load, so no page with such an error is shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log("sloth----------url: " + url);
			// Returning false lets the WebView follow http and https links; empty URLs and every
			// other scheme are swallowed without being opened.
			if (CommonUtils.isEmptyText(url)) {
				return true;
			}
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}
			return true;
		}
	}

	private class SnifferWebChromeClient extends WebChromeClient{

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue,
				JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onPermissionRequest(PermissionRequest request) {
			// Of the resources requested, only protected media IDs are granted; a request with
			// none of them, or with no resource list, is denied.
			String[] resources = request.getResources();
			List<String> granted = new ArrayList<>();
			if (resources != null) {
				for (String resource : resources) {
					if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
						granted.add(resource);
					}
				}
			}
			if (granted.isEmpty()) {
				request.deny();
			} else {
				request.grant(granted.toArray(new String[0]));
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
			// The callback is kept, and returning true tells WebView the app will answer it.
			fileChooserCallback = filePathCallback;
			return true;
		}
	}
	
	/**
	 * The page to open next. Set it before calling loadCurrentUrl. AddUrlCheckCallback also sets
	 * it, and onReceivedError replaces it with a trimmed form.
	 */
	protected String currentUrl;
	private long roomId;
	protected WebView webView;
	EditText urlInput;
	EditText titleInput;
	private TextView addUrlButton;
	private RecyclerView recommendList;
	private VideoInfoAdapter recommendAdapter;
	private TextView freeWatchButton;
	private EditText urlEdit;
	RelativeLayout searchPanel;
	private LinearLayout layoutToggleButton;
	TextView backButton;
	private TextView searchButton;
	LinearLayout copyUrlButton;
	LinearLayout favoriteButton;
	private ListView favoritesList;
	private TextView favoritesHint;
	private ImageView courseButton;
	private ImageView goButton;
	private LinearLayout searchToggle;
	private RelativeLayout closeOverlay;
	private RelativeLayout headerLayout;
	protected InputMethodManager inputMethodManager;
	/**
	 * URL and start time of the last check for a URL with a video extension; together they
	 * throttle repeat checks of the same URL.
	 */
	protected String lastSniffedUrl;
	protected long lastSniffTime;
	private VideoNetworkAdapter favoritesAdapter;
	/**
	 * URLs already queued for sniffing on the current page; cleared in onPageStarted.
	 */
	private Hashtable sniffedUrls = new Hashtable();
	/**
	 * Video URLs found on the current page, in the order found; copied into VideoInfoAdapter after
	 * each change.
	 */
	private ArrayList sniffedVideoUrls = new ArrayList();
	private boolean filterDisabled = false;

	private void initView(View containerView)
	{
		searchButton = containerView.findViewById(R.id.hC);
		searchButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				// Three outcomes: with the search panel open, it closes the panel and brings back
				// the page buttons; with a page showing, it blanks and hides the page; otherwise,
				// it asks the listener to dismiss.
				if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
					searchPanel.setVisibility(View.GONE);
					if (webView != null)
					{
						if (webView.getVisibility() == View.VISIBLE)
						{
							backButton.setVisibility(View.VISIBLE);
							copyUrlButton.setVisibility(View.VISIBLE);
							favoriteButton.setVisibility(View.VISIBLE);
						}
					}
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				} else {
					if (webView != null && webView.getVisibility() == View.VISIBLE) {
						// The page is replaced with empty HTML before the WebView is hidden.
						webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
						webView.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);
						copyUrlButton.setVisibility(View.GONE);
						favoriteButton.setVisibility(View.GONE);
						if (recommendList != null)
						{
							recommendList.setVisibility(View.INVISIBLE);
						}
						if (inputMethodManager != null) {
							inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					} else {
						if (videoListener != null) {
							if (inputMethodManager != null) {
								inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
							videoListener.onDismiss();
						}
					}
				}
			}
		});
		backButton = containerView.findViewById(R.id.dC);
		backButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				// Goes back through page history while possible; on the first page, the back
				// button closes the browser view instead.
				if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
					webView.goBack();
				} else {
					webView.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					copyUrlButton.setVisibility(View.GONE);
					favoriteButton.setVisibility(View.GONE);
					if (recommendList != null)
					{
						recommendList.setVisibility(View.INVISIBLE);
					}
				}
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		favoritesHint = containerView.findViewById(R.id.RB);
		favoritesList = containerView.findViewById(R.id.QB);
		// Shows CinemaRoomHelper's favorites. After each change, the hint and the adapter are
		// refreshed from CinemaRoomHelper, and the hint is empty when there are no favorites.
		favoritesAdapter = new VideoNetworkAdapter(this.activity, favoritesList);
		favoritesAdapter.setItemListener(new VideoNetworkAdapter.OnItemActionListener() {
			@Override
			public void onItemClick(UrlFavoritesModel favorite) {
				currentUrl = favorite.getUrl();
				loadCurrentUrl();
			}

			@Override
			public void onItemDelete(UrlFavoritesModel favorite) {
				CinemaRoomHelper.removeFavorite(favorite);
				if (CinemaRoomHelper.getFavorites() == null || CinemaRoomHelper.getFavorites().isEmpty())
				{
					favoritesHint.setText("");
				}
				else
				{
					favoritesHint.setText(R.string.y3);
				}
				favoritesAdapter.setItems(CinemaRoomHelper.getFavorites());
			}
		});
		if (CinemaRoomHelper.getFavorites() == null || CinemaRoomHelper.getFavorites().isEmpty())
		{
			favoritesHint.setText("");
		}
		else
		{
			favoritesHint.setText(R.string.y3);
		}
		favoritesAdapter.setItems(CinemaRoomHelper.getFavorites());
		favoritesList.setAdapter(favoritesAdapter);
		favoriteButton = containerView.findViewById(R.id.ek);
		copyUrlButton = containerView.findViewById(R.id.fk);
		searchToggle = containerView.findViewById(R.id.dk);
		layoutToggleButton = containerView.findViewById(R.id.gk);
		headerLayout = containerView.findViewById(R.id.kC);
		// A stored value of 1 selects the compact layout, and updateHeaderMargin applies it at
		// once.
		compactLayout = ImDbOpera.getInstance().getBooleaSetting("cinema_network_layout_type") == 1;
		updateHeaderMargin();
		// Opening the search panel hides the page buttons, and closing it shows them again if a
		// page is visible.
		searchToggle.setOnClickListener(v -> {
			if (searchPanel != null)
			{
				if (searchPanel.getVisibility() == View.VISIBLE)
				{
					if (webView != null)
					{
						if (webView.getVisibility() == View.VISIBLE)
						{
							backButton.setVisibility(View.VISIBLE);
							copyUrlButton.setVisibility(View.VISIBLE);
							favoriteButton.setVisibility(View.VISIBLE);
						}
					}
					searchPanel.setVisibility(View.GONE);
				}
				else
				{
					if (webView != null)
					{
						if (webView.getVisibility() == View.VISIBLE)
						{
							backButton.setVisibility(View.GONE);
							copyUrlButton.setVisibility(View.GONE);
							favoriteButton.setVisibility(View.GONE);
						}
					}
					searchPanel.setVisibility(View.VISIBLE);
				}
			}
		});
		layoutToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compactLayout = !compactLayout;
				// Saved as 1 or 0, so the next initView restores the choice.
				ImDbOpera.getInstance().updateBooleaSetting("cinema_network_layout_type", compactLayout ? 1 : 0);
				updateHeaderMargin();
			}
		});
		copyUrlButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View view) {
				// 获取剪贴板管理器：
				ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// 创建普通字符型ClipData
				ClipData mClipData = ClipData.newPlainText("", webView.getUrl());
				// 将ClipData内容放到系统剪贴板里。
				clipboardManager.setPrimaryClip(mClipData);
				ToastUtils.showToastResId(R.string.a6);
			}
		});
		favoriteButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View view) {
				if (webView != null && webView.getVisibility() == View.VISIBLE &&
						CommonUtils.isNotEmptyText(webView.getUrl()))
				{
					AnalyticsUtils.trackEvent("cinema_network_add_favorites");
					int count = CinemaRoomHelper.getFavoriteCount();
					// count is taken before the new entry is added, so at a count of 6 a non-VIP
					// user still reaches the input dialog. Above 6, such a user gets the VIP
					// dialog, and anyone above 40 gets a toast instead.
					if (count > 6 && !SessionManager.getInstance().isVip()) {
						AnalyticsUtils.trackEvent("cinema_network_add_favo_over_vip");
						DialogUtils.showVipDialogFromPage(getActivity(), "非VIP用户只能添加6个，VIP可添加40个");
						DialogUtils.showVipDialogFromPage(getActivity(), String.format(getString(R.string.e1), 6, 40));
					}
					else if (count > 40)
					{
						BitmapUtil.showToastResId(R.string.z3);
						AnalyticsUtils.trackEvent("cinema_network_favo_over");
					}
					else
					{
						DialogUtils.showInputDialog(getActivity(), getString(R.string.A3), webView.getTitle(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputDialog inputDialog = (InputDialog) dialog;
								// The page title is the fallback name, and an empty title becomes
								// a string resource plus the current time in milliseconds. A
								// non-null dialog input overrides it, and input that is blank
								// after trimming is rejected with a toast, leaving the dialog
								// open.
								String title = webView.getTitle();
								if (CommonUtils.isEmptyText(title))
								{
									title = getString(R.string.B3) + System.currentTimeMillis();
								}
								if (inputDialog.getInputText() != null)
								{
									title = inputDialog.getInputText().toString();
									title = StringUtils.trimIdeographicSpaces(title);
									if (CommonUtils.isEmptyText(title))
									{
										ToastUtils.showToastResId(R.string.Y9);
										return;
									}
								}
								// Names are cut to their first 20 characters.
								if (CommonUtils.isNotEmptyText(title) && title.length() > 20)
								{
									title = title.substring(0, 20);
								}
								CinemaRoomHelper.addFavorite(new UrlFavoritesModel(title, webView.getUrl()));
								if (CinemaRoomHelper.getFavorites() == null || CinemaRoomHelper.getFavorites().isEmpty())
								{
									favoritesHint.setText("");
								}
								else
								{
									favoritesHint.setText(R.string.y3);
								}
								favoritesAdapter.setItems(CinemaRoomHelper.getFavorites());
								ToastUtils.showToastResId(R.string.Tc);
								AnalyticsUtils.trackEvent("cinema_network_add_favorites_success");
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
		courseButton = containerView.findViewById(R.id.iC);
		courseButton.setOnClickListener(v -> {
			showCourseDialog();
		});
		closeOverlay = containerView.findViewById(R.id.Zj);
		closeOverlay.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				if (videoListener != null) {
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					videoListener.onDismiss();
				}
			}
		});
		urlEdit = containerView.findViewById(R.id.bk);
		urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, unspecified actions and the Enter key all submit. Text starting with
				// http: or https: is loaded as typed; anything else, empty text included, becomes
				// a search through buildSearchUrl. If the editable text is null, currentUrl is
				// unchanged and the previous page loads again.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
					}
					if (urlEdit.getEditableText() != null) {
						String urlText = urlEdit.getEditableText().toString();
						if (urlText.startsWith("http:") || urlText.startsWith("https:")) {
							currentUrl = urlText;
							AnalyticsUtils.trackEvent("cinema_network_do_url");
						} else {
							currentUrl = buildSearchUrl(urlText);
							AnalyticsUtils.trackEvent("cinema_network_do_search");
						}
					}
					loadCurrentUrl();
					return true;
				}
				return false;
			}
		});
		goButton = containerView.findViewById(R.id.ak);
		goButton.setOnClickListener(new View.OnClickListener() {
			// Same submission as the keyboard action above, started by the button instead.
			@Override
			public void onClick(View v) {
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
				}
				if (urlEdit.getEditableText() != null) {
					String urlText = urlEdit.getEditableText().toString();
					if (urlText.startsWith("http:") || urlText.startsWith("https:")) {
						currentUrl = urlText;
						AnalyticsUtils.trackEvent("cinema_network_do_url");
					} else {
						currentUrl = buildSearchUrl(urlText);
						AnalyticsUtils.trackEvent("cinema_network_do_search");
					}
				}
				loadCurrentUrl();
			}
		});
		webView = containerView.findViewById(R.id.ik);
		searchPanel = containerView.findViewById(R.id.Lj);
		urlInput = containerView.findViewById(R.id.Mj);
		titleInput = containerView.findViewById(R.id.Yj);
		addUrlButton = containerView.findViewById(R.id.Xj);
		addUrlButton.setOnClickListener(new AddUrlClickListener(this));
		freeWatchButton = containerView.findViewById(R.id.rC);
		freeWatchButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				// Searches with a fixed keyword taken from a string resource.
				currentUrl = buildSearchUrl(getString(R.string.G3));
				loadCurrentUrl();
			}
		});

		recommendList = containerView.findViewById(R.id.jC);
		recommendList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		recommendAdapter = new VideoInfoAdapter();
		recommendList.setAdapter(recommendAdapter);
		// The sniffed-video list starts hidden, and replaceItems shows it once it has entries.
		recommendList.setVisibility(View.INVISIBLE);
	}

	private void updateHeaderMargin()
	{
		if (headerLayout != null)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
			// dpToPx converts the chosen margin, so compact mode leaves 80 dp above the header and
			// the default leaves 210 dp.
			int dpVal = compactLayout ? 80 : 210;
			layoutParams.setMargins(0, BitmapUtil.dpToPx(dpVal), 0, 0);
			headerLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Shows sniffed video URLs as numbered entries, held in its own items list, which replaceItems
	 * fills.
	 */
	public class VideoInfoAdapter extends RecyclerView.Adapter<VideoInfoAdapter.VideoInfoHolder> {
		private List items = new ArrayList();

		@Override
		public VideoInfoAdapter.VideoInfoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View holder = LayoutInflater.from(getActivity()).inflate(R.layout.b2, null, false);
			return new VideoInfoAdapter.VideoInfoHolder(holder);
		}

		@Override
		public void onBindViewHolder(VideoInfoHolder holder, int position) {
			if (position <= items.size() - 1) {
				String url = (String) items.get(position);
				// Each entry is labeled with a string resource plus its 1-based position, so the
				// third URL is numbered 3.
				holder.titleView.setText(getString(R.string.N3) + (position + 1));
				if (CommonUtils.isNotEmptyText(url)) {
					holder.titleView.setOnClickListener(new OnNoMultiClickListener() {
						@Override
						public void onNoMultiClick(View v) {
							Logger.log("sloth,   onNoMultiClick 点击要播放的链接视频: " + url);
							if (videoListener != null) {
								AnalyticsUtils.trackEvent("cinema_network_input_url");
								// A tapped entry is played under a fixed title from a string
								// resource.
								videoListener.onVideoSelected(getString(R.string.D3), url);
							}
						}
					});
				}
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class VideoInfoHolder extends RecyclerView.ViewHolder {
			private TextView titleView;

			public VideoInfoHolder(View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.hk);
			}
		}

		/**
		 * The new items are copied into items, so a later clear of the caller's list does not
		 * empty the adapter before the next call. A null or empty list empties the adapter and
		 * hides the RecyclerView; any other list shows it.
		 */
		public void replaceItems(final List newItems) {
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					items.clear();
					if (newItems != null && !newItems.isEmpty()) {
						if (recommendList != null)
						{
							recommendList.setVisibility(View.VISIBLE);
						}
						items.addAll(newItems);
					} else {
						if (recommendList != null)
						{
							recommendList.setVisibility(View.INVISIBLE);
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	}
}
