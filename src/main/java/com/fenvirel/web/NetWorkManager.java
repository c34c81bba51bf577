/*
 * Gives static access to the shared RequestQueue, the HTTP client and the two login cookies.
 * initialize() must run first: it creates the queue, sets up the image cache and loads both
 * cookies from PrefsStore. Before that, getManager returns null and getHttpClient fails when it
 * touches the queue. The path helpers delegate to the client, and setCookie persists both cookies.
 */
package com.fenvirel.web;

import app.cache.ImageCacheManager;
import app.http.HttpGlobals;

import app.request.RequestQueue;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;

import com.fenvirel.base.UrlDomainManager;

import java.io.File;

import org.kymjs.kjframe.http.d_2;

public abstract class NetWorkManager {

	public static interface BoolResultCallback {
		public void onResult(boolean result);
	}

	public static interface ResultCallback {
		public void onResult(boolean result, Object obj);
	}

	/**
	 * Created once in initialize and null until then.
	 */
	private static RequestQueue manager;

	/**
	 * volatile so that a value written on one thread is seen by others; reads and writes are not
	 * otherwise synchronized.
	 */
	private static volatile String cookie;

	private static volatile String imCookie;

	public static String getUrl(String path) {
		return getHttpClient().b(path);
	}

	public static d_2 getHttpClient() {
		RequestQueue queue = getManager();
		queue.getConfig();
		return (d_2) HttpGlobals.client;
	}

	public static String getHost() {
		return getHttpClient().c();
	}

	/**
	 * Reloads both cookies from preferences whenever the cached value is null or empty.
	 */
	public static String getCookie() {
		if (CommonUtils.isEmptyText(cookie)) {
			refreshCookie();
		}
		return cookie;
	}

	public static String getImCookie() {
		if (CommonUtils.isEmptyText(imCookie)) {
			imCookie = PrefsStore.getString("local_im_cookie");
		}
		return imCookie;
	}

	public static RequestQueue getManager() {
		return manager;
	}

	/**
	 * The path goes through the domain rewrite before the client resolves it.
	 */
	public static String getCachePath(String path) {
		String url = UrlDomainManager.getInstance().rewriteUrl(path);
		return getHttpClient().e(url);
	}

	public static String getFilePath(String path) {
		return getHttpClient().g(path);
	}

	public static String getFilePathByName(String filename) {
		return getHttpClient().h(filename);
	}

	public static String getDataDir() {
		return getHttpClient().i();
	}

	/**
	 * Uses a fixed file name in the data directory, so each recording replaces the last.
	 */
	public static String getAudioRecordPath() {
		return new File(String.format("%s/record_audio.aac", getDataDir())).getAbsolutePath();
	}

	public static String getCaptureTempPath() {
		return getCachePath("cap_temp.jgp");
	}

	public static String getCaptureTempPathWithSuffix(String suffix) {
		return getCachePath(String.format("cap_temp%s.jgp", suffix));
	}

	/**
	 * A millisecond timestamp makes the name differ from calls made in other milliseconds.
	 */
	public static String newCaptureTempPath() {
		return getCachePath("cap_temp_" + System.currentTimeMillis() + ".jgp");
	}

	public static String getCacheDir() {
		return getHttpClient().j();
	}

	/**
	 * Repeated calls keep the existing queue and cache but reload both cookies; any exception is
	 * printed and swallowed, which can leave the manager null.
	 */
	public static void initialize() {
		try {
			if (manager == null) {
				manager = new RequestQueue();
				manager.getConfig().mode = 0;
			}
			if (ImageCacheManager.cache == null) {
				ImageCacheManager.init();
			}

			cookie = PrefsStore.getString("local_cookie");
			imCookie = PrefsStore.getString("local_im_cookie");

			Logger.info("sloth NetWorkManager initialize");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshCookie() {

		cookie = PrefsStore.getString("local_cookie");
		imCookie = PrefsStore.getString("local_im_cookie");

		Logger.info("sloth NetWorkManager refreshCookie");
	}

	/**
	 * Clears both cookies in memory and in preferences, then flushes the queue cache, which needs
	 * initialize to have run.
	 */
	public static void clearCookie() {
		cookie = null;
		imCookie = null;
		PrefsStore.remove("local_cookie");
		PrefsStore.remove("local_im_cookie");
		manager.flushCache();
	}

	public static void setCookie(String cookie) {
		Logger.info("sloth NetWorkManager setCookie");
		NetWorkManager.cookie = cookie;

		// The IM cookie is the text between the first and second '='. Example: "sid=abc123" gives
		// "abc123"; with no '=' the previous IM cookie is kept and persisted again.
		String[] cookieList = cookie.split("=");
		if (cookieList != null && cookieList.length > 1) {
			imCookie = cookieList[1];
		}

		Logger.warn("sloth localIMCookie updated");

		PrefsStore.putString("local_cookie", cookie);
		PrefsStore.putString("local_im_cookie", imCookie);
	}

	/**
	 * Changes only the in-memory cookie and persists nothing, so a later refreshCookie restores
	 * the saved value.
	 */
	public static void setLocalCookie(String cookie) {
		Logger.info("sloth NetWorkManager setLocalCookie");
		NetWorkManager.cookie = cookie;
	}

	/**
	 * False until initialize has created the queue.
	 */
	public static boolean isReady() {
		return manager != null ? manager.isReady() : false;
	}

}
