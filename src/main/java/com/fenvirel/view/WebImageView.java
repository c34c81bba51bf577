/*
 * An ImageView that loads its picture from a network URL, a local URI or path, a video thumbnail,
 * or a '|'-separated list of avatar URLs composed into one group avatar. Each entry point records
 * its target in currentUrl. It then uses a bitmap cached in ImageCacheManager under the rewritten
 * URL when one fits, or else shows defaultResId and starts a download or a background thread. Most
 * completion paths compare their URL with currentUrl before touching the view, so only the latest
 * request is shown. Displayed bitmaps pass through setImageBitmap, which applies shaping, blur,
 * the listener and optional resizing.
 */
package com.fenvirel.view;

import app.request.CaptchaImageRequest;

import app.cache.ImageCacheManager;

import app.util2.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;
import app.util2.UrlUtils;

import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class WebImageView extends ImageView {
	/**
	 * Target of the latest load request; async results whose URL differs from it are dropped. For
	 * group avatars it holds the whole joined URL string.
	 */
	protected String currentUrl;
	protected int defaultResId = 0;// 默认显示的图片
	/**
	 * 0 sizes the view from its width; any other value uses the branch based on aspect ratio in
	 * resizeToAspect.
	 */
	private int resizeMode = 0;
	private boolean roundCorners;
	/**
	 * Receives a colour value from setCircleAvatarImageUrls. When it is nonzero and no radius or
	 * ratio is set, it is passed to toCircleWithBorder.
	 */
	private int cornerMode;
	/**
	 * Fixed radius in pixels; when positive it takes priority over cornerRatio and cornerMode.
	 */
	private int cornerRadius;
	private float cornerRatio = 0;  //圆角占最短边长度的比例
	private boolean autoResize = false;// 是否根据图片的实际大小自动调整视图大小。
	/**
	 * When a ratio is set, this selects cropRoundedSquare instead of toRoundedCorners.
	 */
	private boolean circleCrop = false;
	public boolean unusedFlag = false;
	private OnBitmapSetListener bitmapSetDelegate;
	/**
	 * 0 means unset, and entry points derive a value from the screen size on first use. It is also
	 * stored with each cached bitmap, so a cache hit is used only if it was made at the current
	 * size.
	 */
	protected int maxBitmapSize = 0;
	/**
	 * Pending single-URL download; ImageLoadCallback clears it on failure and on a current
	 * success.
	 */
	CaptchaImageRequest request;
	/**
	 * When positive, setImageBitmap blurs the bitmap and skips the listener and auto-resize.
	 */
	private int blurRadius;

	/**
	 * Called with the final shaped bitmap just before it is displayed, except when blur is on.
	 */
	public static interface OnBitmapSetListener
	{
		void onBitmapSet(WebImageView view, Bitmap bitmap);
	}

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Resizes the layout params to keep the source aspect ratio. If there is no measured width and
	 * no positive layout width, it posts the resize to run 100 ms later via
	 * BitmapUtil.postToMainDelayed instead of running it now.
	 */
	private void resizeToAspect(final int srcWidth, final int srcHeight) {
		int fixedWidth = getWidth();
		if (fixedWidth <= 0) {
			fixedWidth = getLayoutParams().width;
		}
		final Runnable resizerRunnable = new Runnable() {
			@Override
			public void run() {
				int resultWidth;
				int resultHeight;
				if (resizeMode == 0) {
					int myFixedWidth = getWidth(); // here we get the true width
					if (myFixedWidth <= 0)
						myFixedWidth = getLayoutParams().width;
					resultWidth = myFixedWidth;
					// Example: width 300 and a source of 800x600 give height 300*600/800 = 225,
					// truncated by integer division.
					resultHeight = resultWidth * srcHeight / srcWidth;
				} else {
					// Sources wider than tall take fixedSize as width; portrait or square sources
					// fill the current height and derive the width from it.
					float ar = (float) srcWidth / srcHeight;
					if (Math.abs(ar) > 1) {
						resultWidth = fixedSize;
						resultHeight = resultWidth * srcHeight / srcWidth;
					} else {
						int myFixedHeight = getHeight();
						if (myFixedHeight <= 0)
							myFixedHeight = getLayoutParams().width;
						resultHeight = myFixedHeight;
						resultWidth = resultHeight * srcWidth / srcHeight;
					}
				}

				Logger.debug("image resize %s h %s", resultWidth, resultHeight);

				// The cast requires the parent to supply MarginLayoutParams; otherwise it throws
				// ClassCastException.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
				params.width = resultWidth;
				params.height = resultHeight;
				setLayoutParams(params);
			}
		};
		if (fixedWidth <= 0) {
			BitmapUtil.postToMainDelayed(resizerRunnable, 100);
		} else {
			resizerRunnable.run();
		}
	}

	/**
	 * Radius 0 lets cornerRatio or cornerMode decide the shape.
	 */
	public void setRoundCorners(boolean rounded, int cornerMode) {
		setRoundCornersPixels(rounded, cornerMode, 0);
	}

	public void setRoundCornersWithRatio(boolean rounded, int cornerMode, float ratio)
	{
		// Passes cornerMode 0 and turns circle crop off, so the ratio yields toRoundedCorners.
		setRoundStyle(rounded, 0, ratio, false);
	}

	public void setRoundStyle(boolean rounded, int cornerMode, float ratio, boolean isForRoundSquare)
	{
		this.roundCorners = rounded;
		this.cornerMode = cornerMode;
		this.cornerRatio = ratio;
		this.circleCrop = isForRoundSquare;
	}

	/**
	 * Leaves cornerRatio and circleCrop unchanged; a positive radius still wins in setImageBitmap.
	 */
	public void setRoundCornersPixels(boolean rounded, int cornerMode, int radiusInPixels) {
		this.roundCorners = rounded;
		this.cornerMode = cornerMode;
		this.cornerRadius = radiusInPixels;
	}

	public void setBitmapSetDelegate(OnBitmapSetListener delegate)
	{
		this.bitmapSetDelegate = delegate;
	}

	public void setBlurRadius(int val)
	{
		blurRadius = val;
	}

	/**
	 * Shows a group avatar for a '|'-separated URL list. A single URL falls back to a bordered
	 * circle via setImageUrl. Otherwise the composite is cached under the whole string. Example:
	 * 'a|b|c|d|e' downloads four images, each requested at maxBitmapSize / 2.
	 */
	public void setCircleAvatarImageUrls(String urls) {
		urls = UrlDomainManager.getInstance().rewriteUrl(urls);
		if(CommonUtils.isEmptyText(urls))
		{
			setImageResource(defaultResId);
			return;
		}
		String[] urlArray = urls.split("\\|");
		if (urlArray != null && urlArray.length == 1) {
			// The border colour travels in the cornerMode argument.
			setRoundCorners(true, getResources().getColor(R.color.avatar_border));
			setImageUrl(urlArray[0]);
			return;
		}
		// Rounding is cleared so setImageBitmap does not reshape the composite.
		setRoundCorners(false, 0);
		currentUrl = urls;
		setImageResource(defaultResId);
		Bitmap bitmap = getCachedBitmap(urls);
		int size = getCachedBitmapSize(urls);
		if (maxBitmapSize == 0) {
			// Defaults to half the shorter screen side; e.g. 1080x1920 gives 540, so each tile is
			// requested at 270.
			maxBitmapSize = ScreenInfo.screenWidth < ScreenInfo.screenHeight ? ScreenInfo.screenWidth : ScreenInfo.screenHeight;
			maxBitmapSize = maxBitmapSize / 2;
		}
		boolean isSameSize = bitmap != null && maxBitmapSize == size;
		Logger.debug("setCircleAvatarImageUrls isSameSize = %s",isSameSize);
		if(isSameSize) {
			setImageBitmap(bitmap);
			return;
		}
		// length to calc
		int lengthToCalc = urlArray.length <= 4 ? urlArray.length : 4;
		Bitmap[] bmps = new Bitmap[lengthToCalc];
		// Shared completion counter; the callback that brings it to lengthToCalc composes the
		// result.
		AtomicInteger count = new AtomicInteger();
		for (int i = 0; i < lengthToCalc; i++) {
			String url = urlArray[i].trim();
			CaptchaImageRequest req = new CaptchaImageRequest(url, maxBitmapSize / 2, maxBitmapSize / 2, new CircleLoadCallback(this,bmps,i,count,lengthToCalc,urls));
			NetWorkManager.getManager().add(req);
		}
	}

	public void setDefaultDrawable(int resId)
	{
		// The resource is also shown at once; 0 stays the id used when nothing was set.
		defaultResId = resId;
		setImageResource(defaultResId);
	}

	private int fixedSize = 0;

	@Override
	public void setImageBitmap(Bitmap b) {
		if (b == null) {
			setImageResource(defaultResId);
			return;
		}
		if (roundCorners) {
			if (cornerRadius > 0) {
				b = BitmapUtil.toRoundedCorners(b, cornerRadius);
			} else if (cornerRatio > 0) {
				if (circleCrop) {
					b = BitmapUtil.cropRoundedSquare(b, Math.min(b.getWidth(), b.getHeight()) * cornerRatio);
				} else {
					b = BitmapUtil.toRoundedCorners(b, Math.min(b.getWidth(), b.getHeight()) * cornerRatio);
				}
			} else if (cornerMode != 0) {
				b = BitmapUtil.toCircleWithBorder(b, cornerMode);
			} else {
				b = BitmapUtil.toCircleBitmap(b);
			}
		}
		// Blurred bitmaps return early, so the listener and auto-resize are skipped.
		if(blurRadius > 0)
		{
			b = BitmapUtil.blurBitmap(b, blurRadius);
			super.setImageBitmap(b);
			return;
		}
		else if (bitmapSetDelegate != null) {
			bitmapSetDelegate.onBitmapSet(this, b);
		}
		super.setImageBitmap(b);
		if (autoResize && b != null)
			resizeToAspect(b.getWidth(), b.getHeight());
	}

	public int getMaxBitmapSize()
	{
		return maxBitmapSize;
	}

	public void setMaxBitmapSize(int size)
	{
		maxBitmapSize = size;
	}
	public void setImageUrl(String url)
	{
		loadImageUrl(url,0);
	}

	public void setImagePath(String url)
	{
		// Paths starting with "http" go to network loading; anything else is parsed as a URI and
		// loaded on a background thread.
		if(url.startsWith("http"))
		{
			setImageUrl(url);
		}
		else
			setImageURI(Uri.parse(url));
	}

	public void setImageVideoPath(String path) {
		loadThumbnail(null, path);
	}

	/*
	* 加载网络图片，cornerRadius > 0 时裁成圆角
	* */
	public void loadImageUrl(String url,int cornerRadius)
	{
		// The rewritten URL must parse via UrlUtils.toUrl. Empty or unparsable input shows the
		// default and clears currentUrl, so late callbacks are ignored.
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		if(CommonUtils.isEmptyText(url))
		{
			setImageResource(defaultResId);
			currentUrl = null;
			return;
		}
		URL imageUrl = UrlUtils.toUrl(url);
		if(imageUrl == null)
		{
			setImageResource(defaultResId);
			currentUrl = null;
			if(request != null)
				request.a();
			return;
		}
		// The normalised URL string is the key for both the cache and the stale-result checks.
		url = imageUrl.toString();
		currentUrl = url;
		if(request != null)
			request.a();
		if (maxBitmapSize == 0) {
			// Defaults to the longer screen side capped at 1920; e.g. 1080x2340 gives 1920.
			maxBitmapSize = ScreenInfo.screenWidth > ScreenInfo.screenHeight ? ScreenInfo.screenWidth : ScreenInfo.screenHeight;
			if(maxBitmapSize > 1920){
				maxBitmapSize = 1920 ;
			}
		}
		Bitmap bitmap = getCachedBitmap(url);
		int size = getCachedBitmapSize(url);
		boolean isSameSize = bitmap != null && maxBitmapSize == size;
		// A cached bitmap built at another maxBitmapSize counts as a miss and is downloaded again.
		if (bitmap == null ||  isSameSize == false) {
			setImageResource(defaultResId);
			Logger.debug("real url = %s", url);
			request = new CaptchaImageRequest(url, maxBitmapSize, maxBitmapSize, new ImageLoadCallback(this,url,cornerRadius));
			NetWorkManager.getManager().add(request);
		} else {
			// Cache hits are rounded here; downloaded bitmaps are rounded in ImageSetRunnable with
			// the same radius.
			if(cornerRadius > 0)
				setImageBitmap(BitmapUtil.toRoundedCorners(bitmap,cornerRadius));
			else
				setImageBitmap(bitmap);
		}
	}

	/**
	 * Prefers imagePath when it is an http URL or an existing file. Otherwise it shows a thumbnail
	 * of videoPath, generated on a new thread and cached under the video path. Passing the current
	 * videoPath again does nothing.
	 */
	public void loadThumbnail(String imagePath, String videoPath) {
       Logger.debug("thumbnail %s path %s",imagePath,videoPath);
       if(CommonUtils.isNotEmptyText(imagePath) && (imagePath.startsWith("http") || PrefsStore.isFileExists(new File(imagePath))) ) {
           setImagePath(imagePath);
           return;
       }
		if (videoPath == null || CommonUtils.isEmptyText(videoPath)) {
			setImageResource(defaultResId);
			return;
		}
		if (videoPath.equals(currentUrl))
			return;
		currentUrl = videoPath;
		Bitmap bitmap = getCachedBitmap(videoPath);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			setImageResource(defaultResId);
			// Thumbnail extraction runs off the calling thread, and the result is shown only if
			// currentUrl still equals videoPath. A null thumbnail is not cached, and
			// setImageBitmap then shows the default.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = loadVideoThumbnail(videoPath);
					cacheBitmap(videoPath, bitmap);
					BitmapUtil.runOnWorker(new Runnable() {

						@Override
						public void run() {
							if (videoPath.equals(currentUrl))
								setImageBitmap(bitmap);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Forces a reload: it removes the cached entry and always starts UriRefreshRunnable, even when
	 * the URI equals currentUrl.
	 */
	public void setImageURIWithRefresh(final Uri uri) {
		if (uri == null || CommonUtils.isEmptyText(uri.toString())) {
			setImageResource(defaultResId);
			currentUrl = null;
			return;
		}
		final String url = uri.toString();
		currentUrl = url;
		removeCachedBitmap(url);
		if (maxBitmapSize == 0) {
			maxBitmapSize = ScreenInfo.screenWidth > ScreenInfo.screenHeight ? ScreenInfo.screenWidth : ScreenInfo.screenHeight;
			if(maxBitmapSize > 1920){
				maxBitmapSize = 1920 ;
			}
		}
		setImageResource(defaultResId);
		new Thread(new UriRefreshRunnable(this,url,uri)).start();
	}

	@Override
	public void setImageURI(Uri uri) {
		if (uri == null || CommonUtils.isEmptyText(uri.toString())) {
			setImageResource(defaultResId);
			currentUrl = null;
			return;
		}
		if (uri.toString().equals(currentUrl))
			return;
		final String url = uri.toString();
		currentUrl = url;
		Bitmap bitmap = getCachedBitmap(currentUrl);
		int size = getCachedBitmapSize(currentUrl);
		if (maxBitmapSize == 0) {
			maxBitmapSize = ScreenInfo.screenWidth > ScreenInfo.screenHeight ? ScreenInfo.screenWidth : ScreenInfo.screenHeight;
			if(maxBitmapSize > 1920){
				maxBitmapSize = 1920 ;
			}
		}
		if (bitmap != null && maxBitmapSize == size) {
			setImageBitmap(bitmap);
			return;
		}
		setImageResource(defaultResId);
		new Thread(new UriLoadRunnable(this,url,uri)).start();
	}

	protected Bitmap getCachedBitmap(String url) {
		// Each cache helper rewrites the URL first, so lookups, stores and removals all use the
		// same key form.
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		return ImageCacheManager.cache.getBitmap(url);
	}

	protected int getCachedBitmapSize(String url) {
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		return ImageCacheManager.cache.getSize(url);
	}

	/**
	 * Stores the bitmap together with the current maxBitmapSize, which later lookups compare to
	 * decide whether a hit is usable. Empty URLs and null bitmaps are skipped.
	 */
	protected void cacheBitmap(String url, Bitmap bitmap) {
		if (CommonUtils.isEmptyText(url) || bitmap == null) {
			Logger.debug("url = %s, bitmap = %s",url, bitmap);
			return;
		}
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		ImageCacheManager.cache.putBitmap(url, bitmap);
		ImageCacheManager.cache.putSize(url, maxBitmapSize);
	}

	protected void removeCachedBitmap(String url) {
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		ImageCacheManager.cache.remove(url);
	}

	/**
	 * Makes a MINI_KIND thumbnail; when maxBitmapSize is set and either side exceeds it, the
	 * bitmap is scaled via BitmapUtil.scaleBitmap. It may return null.
	 */
	private Bitmap loadVideoThumbnail(String videoPath) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		int width = bitmap == null ? 0 : bitmap.getWidth();
		int height = bitmap == null ? 0 : bitmap.getHeight();
		Logger.debug("getVideoThumbnail %s height %s", width, height, maxBitmapSize);
		if (bitmap != null && maxBitmapSize > 0 && (width > maxBitmapSize || height > maxBitmapSize)) {
			bitmap = BitmapUtil.scaleBitmap(bitmap, maxBitmapSize, maxBitmapSize);
		}
		return bitmap;
	}
}
