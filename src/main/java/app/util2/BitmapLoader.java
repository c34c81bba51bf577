/*
 * Loads bitmaps by URL through a cache that stores each bitmap next to the size it was requested
 * at, and blurs bitmaps with RenderScript. Every public loader rewrites the URL with
 * UrlDomainManager and normalizes it through UrlUtils.toUrl. It serves a cached bitmap only when
 * the stored size equals the requested one. Otherwise it enqueues a CaptchaImageRequest, and on
 * success caches the result with cacheBitmap before notifying the listener. The bitmap and its
 * size are written together, so the size check relies on both entries coming from the same
 * cacheBitmap call.
 */
package app.util2;

import app.callback.DownloadCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.web.NetWorkManager;

import app.request.CaptchaImageRequest;
import app.cache.ImageCacheManager;

import app.util2.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

public abstract class BitmapLoader {

	// 虚化模糊
	public static Drawable blurBitmap(Bitmap srcBitmap, Context context, int sampleSize) {
		RenderScript rs = null;
		try {
			// Every exit passes through the finally block, which destroys this RenderScript
			// context, including the exception path that returns null.
			rs = RenderScript.create(context);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The source is re-encoded as JPEG at quality 100 and decoded again so that
			// inSampleSize can shrink it. With sampleSize 4, a 1000x800 bitmap decodes to 250x200,
			// so the blur runs on a sixteenth of the pixels. BitmapFactory rounds values that are
			// not a power of two down.
			options.inSampleSize = sampleSize;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bytes = baos.toByteArray();
			Bitmap originBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
			// Allocation 定义了特定类型和大小的缓冲区
			Allocation overlayAlloc = Allocation.createFromBitmap(rs, originBitmap);
			Allocation allocOut = Allocation.createTyped(rs, overlayAlloc.getType());
			// U8_4 means four unsigned bytes per pixel, which matches the ARGB_8888 config that
			// BitmapFactory decodes to by default.
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			blur.setRadius(8f);
			blur.setInput(overlayAlloc);
			blur.forEach(allocOut);
			// The blurred pixels overwrite the decoded copy, so srcBitmap is left unchanged and
			// the returned drawable wraps the smaller blurred copy.
			allocOut.copyTo(originBitmap);
			return new BitmapDrawable(context.getResources(), originBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.destroy();
			}
		}
		return null;
	}

	/**
	 * Load image from cache.
	 */
	protected static Bitmap loadCachedBitmap(String url) {
		// Keys go through rewriteUrl here and in cacheBitmap, so reads and writes use the same key
		// form.
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		return ImageCacheManager.cache.getBitmap(url);
	}

	protected static int getCachedSampleSize(String url) {
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		return ImageCacheManager.cache.getSampleSize(url);
	}

	/**
	 * 加载图片，回调通过 BitmapUtil.runOnWorker 执行
	 */
	public static void loadImage(String arg_url, final int arg_size, final ImageLoadListener listener) {
		// An empty or unparseable URL returns before anything else, and the listener is never
		// called in that case.
		final String url = UrlDomainManager.getInstance().rewriteUrl(arg_url);
		if (CommonUtils.isEmptyText(url)) {
			return;
		}
		final URL imageUrl = UrlUtils.toUrl(url);
		if (imageUrl == null) {
			return;
		}
		// load from cache first
		final String urlCache = imageUrl.toString();
		Bitmap bitmap = loadCachedBitmap(urlCache);
		int cachedSize = getCachedSampleSize(urlCache);
		// 无缓存或缓存尺寸不符时重新下载
		if (bitmap == null || !(bitmap != null && arg_size == cachedSize)) {
			CaptchaImageRequest request = new CaptchaImageRequest(urlCache, arg_size, arg_size,
					new DownloadCallback() {

						@Override
						public void onFailure(int errcode, String message) {
							super.onFailure(errcode, message);
							Logger.log("imageUrl = %s error %s", urlCache, message);
						}

						@Override
						public void onSuccess(Bitmap bitmap) {
							// Cache it.
							super.onSuccess(bitmap);
							cacheBitmap(urlCache, bitmap, arg_size);
							final Bitmap bp = bitmap;
							// Download results reach the listener through BitmapUtil.runOnWorker,
							// while a cache hit calls the listener directly on the calling thread.
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onImageLoaded(bp);
									}
								}
							});
						}
					});

			NetWorkManager.getManager().enqueue(request);
		} else {
			if (listener != null) {
				listener.onImageLoaded(bitmap);
			}
		}
	}

	/**
	 * 加载图片，回调直接在下载回调中执行
	 */
	public static void loadImageSimple(String arg_url, final int arg_size, final ImageLoadListener listener) {
		final String url = UrlDomainManager.getInstance().rewriteUrl(arg_url);
		if (CommonUtils.isEmptyText(url)) {
			return;
		}
		final URL imageUrl = UrlUtils.toUrl(url);
		if (imageUrl == null) {
			return;
		}
		// load from cache first
		final String urlCache = imageUrl.toString();
		Bitmap bitmap = loadCachedBitmap(urlCache);
		int cachedSize = getCachedSampleSize(urlCache);
		// 无缓存或缓存尺寸不符时重新下载
		if (bitmap == null || !(bitmap != null && arg_size == cachedSize)) {
			CaptchaImageRequest request = new CaptchaImageRequest(urlCache, arg_size, arg_size,
					new DownloadCallback() {

						@Override
						public void onFailure(int errcode, String message) {
							super.onFailure(errcode, message);
							Logger.log("imageUrl = %s error %s", urlCache, message);
						}

						@Override
						public void onSuccess(Bitmap bitmap) {
							// Cache it.
							super.onSuccess(bitmap);
							BitmapLoader.cacheBitmap(urlCache, bitmap, arg_size);
							final Bitmap bp = bitmap;
							// Unlike loadImage, the listener is called inside the download
							// callback itself, on whatever thread delivers onSuccess.
							if (listener != null) {
								listener.onImageLoaded(bp);
							}
						}
					});

			NetWorkManager.getManager().enqueue(request);
		} else {
			if (listener != null) {
				listener.onImageLoaded(bitmap);
			}
		}
	}

	/**
	 * 获取已缓存且尺寸相符的图片，没有则返回 null
	 * @param arg_url 图片地址
	 * @param arg_size 图片尺寸，最大按 1920 计算
	 * @return
	 */
	public static Bitmap getCachedImage(String arg_url, int arg_size) {
		String url = UrlDomainManager.getInstance().rewriteUrl(arg_url);

		if (CommonUtils.isEmptyText(url)) {
			return null;
		}

		final URL imageUrl = UrlUtils.toUrl(url);
		if (imageUrl == null) {
			return null;
		}

		String urlCache = imageUrl.toString();
		// Sizes above 1920 are clamped before the comparison, so a request for 2500 matches only
		// an entry whose stored size is 1920.
		arg_size = arg_size > 1920 ? 1920 : arg_size;

		Bitmap bitmap = loadCachedBitmap(urlCache);
		int cachedSize = getCachedSampleSize(urlCache);
		if (bitmap != null && (bitmap != null && arg_size == cachedSize)) {
			return bitmap;
		} else {
			return null;
		}
	}

	protected static void cacheBitmap(String url, Bitmap bitmap, int size) {
		// An empty URL or a null bitmap is only logged; nothing is written, so any earlier entry
		// for that URL stays in place.
		if (CommonUtils.isEmptyText(url) || bitmap == null) {
			Logger.log("url = %s, bitmap = %s", url, bitmap);
			return;
		}
		url = UrlDomainManager.getInstance().rewriteUrl(url);
		ImageCacheManager.cache.putBitmap(url, bitmap);
		ImageCacheManager.cache.putSampleSize(url, size);
	}

	/**
	 * 图片加载回调
	 */
	public interface ImageLoadListener {
		void onImageLoaded(Bitmap bitmap);
	}

}
