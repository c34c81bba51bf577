/*
 * Compresses local images to JPEG at quality 80 with a size limit taken from the screen, and
 * stores image data under a request's cache path. compressImage and compressForDisplay both build
 * an ImageCompressor, and both return null when the file is missing or compression throws.
 * saveAndUpload and copyAndUpload can answer a request for mUri with a locally built 200 response
 * whose body is the cache path.
 */
package app.util2;

import android.graphics.Bitmap;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.HashMap;

import app.http.HttpResponse;

import org.kymjs.kjframe.http.g_2;

/**
 * 图片文件辅助工具
 */
public abstract class ImageFileHelper {
	
	private static final int QUEALITY = 80;

	/**
	 * 按屏幕长边压缩图片，路径为空时返回 null。
	 * @param filePath
	 * @return
	 */
	public static File compressIfNeeded(String filePath) {
		if (CommonUtils.isEmptyText(filePath)) {
			return null;
		}
		return compressImage(filePath, true);
	}

	public static File compressImage(String filePath, boolean isSqu) {
		File imgFile = new File(filePath);
		try {
			int length = 0;
			if (isSqu) {
				// The limit is the longer screen side only when isSqu is true; otherwise 0 is
				// passed as both maximum width and height.
				length = ScreenInfo.width > ScreenInfo.height ? ScreenInfo.width : ScreenInfo.height;
			}
			if (imgFile.exists()) {
				return new ImageCompressor.Builder(VideoHomeApplication.getInstance())
						.setQuality(QUEALITY)
						.setMaxWidth(length)
						.setMaxHeight(length)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setDestinationDirectory(NetWorkManager.getHost())
						.build()
						.compressToFile(imgFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 压缩图片用于显示。
	 *
	 * 上限取屏幕长边；图片长边超过上限两倍时，上限改为图片长边的一半。
	 */
	public static File compressForDisplay(String filePath) {
		if (CommonUtils.isEmptyText(filePath)) {
			return null;
		}
		// 缩放上限：屏幕长边
		int limit = (ScreenInfo.width > ScreenInfo.height
				? ScreenInfo.width : ScreenInfo.height);

		File result = null;
		try {
			// 先只读取尺寸，不加载像素
			android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled. A file that
			// cannot be read leaves them non-positive, so the screen limit is kept.
			opts.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(filePath, opts);
			int w = opts.outWidth, h = opts.outHeight;
			if (w > 0 && h > 0) {
				int longer = Math.max(w, h);
				// 长边超过上限两倍时，上限取长边的一半
				if (longer > limit * 2) {
					limit = longer / 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File imgFile = new File(filePath);
		try {
			if (imgFile.exists()) {
				result = new ImageCompressor.Builder(VideoHomeApplication.getInstance())
						.setQuality(QUEALITY)
						.setMaxWidth(limit)
						.setMaxHeight(limit)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setDestinationDirectory(NetWorkManager.getHost())
						.build()
						.compressToFile(imgFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 保存到本地缓存，需要时把缓存路径作为响应投递给请求方
	 */
	public static void saveAndUpload(boolean isMakeCroup, byte[] bytes, String mUri) {
		if (!isMakeCroup) {
			// 保存到本地缓存
			String cachePath = NetWorkManager.getCachePath(mUri);
			PrefsStore.writeBytes(new File(cachePath), bytes);
			
			byte[] resultCache = CommonUtils.toUtf8Bytes(cachePath);
			// The response body is the UTF-8 cache path rather than the image bytes, with status
			// 200 and an empty header map.
			HttpResponse networkResponse = new HttpResponse(200, resultCache, new HashMap<String, String>(), false);
			
			NetWorkManager.getHttpClient().deliver(
				mUri,
				g_2.a(NetWorkManager.getManager().getConfig().delivery.getHandler(), networkResponse)
			);
		} else {
			// 仅保存到本地缓存，不回调
			String cachePath = NetWorkManager.getCachePath(mUri);
			// When isMakeCroup is true, the bytes are written to the same cache path but no
			// response is delivered.
			PrefsStore.writeBytes(new File(cachePath), bytes);
		}
	}

	public static void copyAndUpload(String localFilePath, String mUri) {
		String cachePath = NetWorkManager.getCachePath(mUri);
		// Delivers the same way as saveAndUpload, but the cache file is a copy of localFilePath
		// instead of bytes held in memory.
		PrefsStore.copyFile(localFilePath, cachePath);
		byte[] resultCache = CommonUtils.toUtf8Bytes(cachePath);
		HttpResponse networkResponse = new HttpResponse(200, resultCache, new HashMap<String, String>(), false);
		NetWorkManager.getHttpClient().deliver(
			mUri,
			g_2.a(NetWorkManager.getManager().getConfig().delivery.getHandler(), networkResponse)
		);
	}
}
