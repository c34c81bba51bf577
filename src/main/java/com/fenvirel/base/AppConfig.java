/*
 * Holds app-wide mutable settings as static fields: language, login and VIP flags, location, page
 * size, and server links built from hosts that NetworkAccessManager supplies. The links are first
 * built by field initializers and rebuilt together by refreshUrls; until it runs they keep the
 * hosts read at class load. Region lookups turn the country and province strings into a numeric
 * code, which is cached once a lookup matches. Three helpers post VIP-related results to Flutter
 * as JSON messages from a worker thread.
 */
package com.fenvirel.base;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.flutter.FlutterManager;

import app.strategy.NetworkAccessManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import app.util2.PrefsStore;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.BitmapUtil;

public abstract class AppConfig {
	
	//语言相关
	public static String langEn = "en";//英语
	public static String langZh = "zh";//简体中文
	public static String langZhHk = "zh-rHK";//繁体中文
	public static String langJa = "ja";//  日语
	
	/**
	 * Selects the code that getLanguageCode returns: 1 gives zh, 2 gives zh-rHK, 3 gives en and 4
	 * gives ja; any other number falls back to zh.
	 */
	public static int languageType = 1;

	//是否是第一次启动
	public static boolean isFirstLaunch = false;
	//是否已登录
	public static boolean isLoggedIn = false;
	//是否是VIP用户
	public static boolean isVip = false;
	
	public static String synchSecret = "YOUR_SECRET";	
	//当前地域所属区域类型
	public static int regionType = 0;
	//登录类型
	public static int loginType = 1;
	//视频cache类型
	public static int cacheType = 1;
	
	//播放选项
	public static int playType = 1;
	
	//用户所在国家
	public static String userCountry = "";
	//默认所在地区
	public static String country ="中国";
	
	public static String province = "";
	public static String city = "";
	//运营商名字
	public static String carrierName ="其他";
	
	//分页数量
	public static int pageSize = 6;
	//是否初始化
	public static boolean isInitialized = false;
	
	public static int minLogLevel = Log.ERROR;
	
	public final static String baseDomain = SecurityUtils.getBaseDomain();
	/**
	 * Static fields initialize in declaration order, so apiHost and webHost must be set before the
	 * links that concatenate them; a host moved below its users would put the text "null" into
	 * those links.
	 */
	public static String apiHost = NetworkAccessManager.getWwwUrl();
	public static String ipHost = NetworkAccessManager.getUploadUrl();// 上传服务器
	public static String baseUrl = "http://" + apiHost;// 基本URL
	public static String webHost = NetworkAccessManager.getWwwUrl();
	// costs of a level / coin message, shown by DialogUtils.showLevelCostDialog / showCoinCostDialog
	public static double levelCost;
	public static double coinCost;
	// contact line shown on the contact-us screen (SettingContactActivity)
	public static String contactInfo = "";
	public static String secureBaseUrl = "https://" + apiHost;// https 基本URL
	/**
	 * Each link below is a fixed path appended to webHost or apiHost. refreshUrls repeats these
	 * exact concatenations, so a path changed here must also change there.
	 */
	public static String licenceUrl = "http://" + webHost + "/common/tp-licence-mobile";//用户协议
	public static String functionUrl = "http://" + webHost + "/common/function-tp-mobile";//功能说明
	public static String liveLicenceUrl = "http://" + webHost + "/common/licence-live-mobile";//直播协议
	public static String chargeLicenceUrl = "http://" + webHost + "/common/licence-charge-mobile";//充值协议
	public static String withdrawLicenceUrl = "http://" + webHost + "/common/licence-withdraw-mobile";//提现协议
	public static String vipLicenceUrl = "http://" + webHost + "/common/licence-vip-mobile";//VIP会员协议
	public static String deletionLicenceUrl = "http://" + webHost + "/common/deletion-licence-mobile";//注销用户协议
	public static String privacyUrl = "http://" + webHost + "/common/tp-privacy-mobile";//隐私协议
	public static String synchLicenceUrl = "http://" + webHost + "/common/synch-licence-mobile";//同播功能说明
	public static String contentLicenceUrl = "http://" + webHost + "/common/licence-content-mobile";//内容协议
	public static String ystLicenceUrl = "http://" + webHost + "/common/yst-licence-mobile";
	public static String castScreenUrl = "http://" + apiHost + "/app_share/#/cast_screen";//投屏使用教程
	public static String onScreenTutorialUrl = "http://" + apiHost + "/app_share/#/on_screen_tutorial";//使用教程
	public static String musicTutorialUrl = "http://" + apiHost + "/app_share/#/music_tutorial";//音乐教程
	public static String baseKeyOne = SecurityUtils.getBaseOneKey();
	public static String baseKeyTwo = SecurityUtils.getBaseTwoKey();
	
	/**
	 * The leading ^ negates the class, so this matches any single character that is not a letter,
	 * digit, underscore, one of the listed symbols or a backslash. The four backslashes in the
	 * Java string become one escaped backslash in the regex.
	 */
	public static String invalidCharPattern = "[^a-zA-Z0-9_@*%$!#?~&^(){}<>+|‘’':,;./\\\\]";
	
	public static String notFoundHtml = "<html><title>404页面</title><body><div><br><br><br><br><br><br><center><strong><p>找不到网页了.</p><p>检查网络是不是在开小差啦 !</p><br><p>Page not find. </p><p>Please check your network !</p></strong></center>" +
			"</div></body></html>";
	
	//底部tab配置
	public static String tabConfigJson = "{\"home_tab\":[0,1,2,3,4], " +
			"\"pp_tab\":[1,2,3,4,5,6,7,8,9,10,11,12]}";
	
	//底部菜单的最大counter
	private static int maxTabs = 4;
	//App名字
	public static String appName = "VideoParty";
	
	/**
	 * True only when carrierName is non-empty and equals "移动"; the default "其他" gives false.
	 */
	public static boolean isMobileOperator(){
	return CommonUtils.isNotEmptyText(carrierName) &&carrierName.equals("移动");	
	}
	/**
	 * 使用本地app id的标记flag
	 */
	private static boolean useLocalAppId = true;
	/**
	 * 底部tab数量
	 * @return
	 */
	public static int getTabCount(){
		// With the flag set, the private maxTabs is returned, otherwise a fixed 4. maxTabs is
		// assigned only at its declaration, so both paths currently yield 4.
		if(useLocalAppId){
			return maxTabs;	
		}else{
			return 4;
		}
	}
	
	public static URL defaultUrl = null;
	static {
		
		// This block runs after the field initializers above it, so baseUrl already holds its
		// value. A malformed URL leaves defaultUrl null and is logged, so class loading still
		// completes.
		try {
			defaultUrl = new URL (baseUrl);
		}
		catch (MalformedURLException ex) {
			defaultUrl = null;
			Logger.error("parse Default URL error %s", ex);
		}
	}
	
	/**
	 * tp app WEB地址
	 * @return
	 */
	public static String getTpAppUrl(){
		return "http://" + webHost + "/common/tp-app";	
	}
	
	public static Hashtable regionCodes = new Hashtable();
	/**
	 * 获取地区编码
	 * @return
	 */
	private static Hashtable getRegionCodes(){
		//优先使用内存中的地区信息
		if(regionCodes != null && !regionCodes.isEmpty()){
			return regionCodes;
		}
		
		// Reached when the table is null or empty. A new table replaces the field and maps region
		// names to codes 1 through 40; later calls reuse it while it stays non-empty.
		regionCodes = new Hashtable();
		regionCodes.put("中国", 1);
    	regionCodes.put("香港", 2);
    	regionCodes.put("澳门", 3);
    	regionCodes.put("台湾", 4);
    	regionCodes.put("新加坡", 5);
    	regionCodes.put("马来西亚", 6);
    	regionCodes.put("印度尼西亚", 7);
    	regionCodes.put("菲律宾", 8);
    	regionCodes.put("泰国", 9);
    	regionCodes.put("越南", 10);
    	regionCodes.put("老挝", 11);
    	regionCodes.put("日本", 12);
    	regionCodes.put("韩国", 13);
    	regionCodes.put("亚太地区", 14);
    	regionCodes.put("美国", 15);
    	regionCodes.put("加拿大", 16);
    	regionCodes.put("印度", 17);
    	regionCodes.put("南非", 18);
    	regionCodes.put("阿根廷", 19);
    	regionCodes.put("土耳其", 20);
    	regionCodes.put("澳大利亚", 21);
    	regionCodes.put("法国", 22);
    	regionCodes.put("德国", 23);
    	regionCodes.put("英国", 24);
    	regionCodes.put("波兰", 25);
    	regionCodes.put("巴西", 26);
    	regionCodes.put("俄罗斯", 27);
    	regionCodes.put("墨西哥", 28);
    	regionCodes.put("芬兰", 29);
    	regionCodes.put("葡萄牙", 30);
    	regionCodes.put("西班牙", 31);
    	regionCodes.put("瑞典", 32);
    	regionCodes.put("瑞士", 33);
    	regionCodes.put("希腊", 34);
    	regionCodes.put("乌克兰", 35);
    	regionCodes.put("匈牙利", 36);
    	regionCodes.put("意大利", 37);
    	regionCodes.put("沙特阿拉伯", 38);
    	regionCodes.put("以色列", 39);
    	regionCodes.put("埃及", 40);
		
		return regionCodes;
	}

	/**
	 * 缓存中的地区编码
	 */
	public static int cachedRegionCode = -1;

	/**
	 * 获取用户所在地区编码，未知地区返回1000
	 * @return
	 */
	public static int getRegionCode(){
		//如果内存中的地区信息存在,直接返回
		if(cachedRegionCode != -1){
			return cachedRegionCode;
		}
		try {
			Hashtable regionCodes = getRegionCodes();
			// With country "中国" and province "香港", getRegion yields "香港", which gives code 2.
			// Country "日本" gives 12. A name not in the table, such as an English "Japan", ends at
			// 1000.
			String region = getRegion();
			if(regionCodes.containsKey(region)){
				// Stores and returns the code in one step; the raw Hashtable holds autoboxed
				// Integers, so the cast unboxes them.
				return cachedRegionCode = (Integer) regionCodes.get(region);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return 1000;//其他地区
	}
	  
	public static String getLanguageCode(){
		switch (languageType) {
			case 1://简体中文
				return langZh;
			case 2://繁体中文
				return langZhHk;
			case 3://英语
				return langEn;
			case 4:
				return langJa;
			default:
				return langZh;
		}
	}
	
	/**
	 * Hong Kong, Macau and Taiwan, when stored as provinces under China, are returned as their own
	 * region. Any other non-empty country is returned as it is, and an empty country defaults to
	 * "中国".
	 */
	public static String getRegion(){
		if(CommonUtils.isNotEmptyText(AppConfig.country)){
			if(AppConfig.country.equals("中国") && CommonUtils.isNotEmptyText(province) &&(province.equals("香港") || province.equals("澳门") || province.equals("台湾"))){
				return AppConfig.province;
			}else{
				return AppConfig.country;
			}
		}else{
			return "中国";
		}
	}
	
	
	public static boolean refreshLocalAppIdFlag(){
		// A missing preference defaults to "1". Any stored value other than exactly "1" turns the
		// flag off, which changes what getTabCount returns.
		String lastValue = PrefsStore.getString("login_with_local_app_id","1");
		if("1".equals(lastValue)){
			useLocalAppId = true;
		}else{
			useLocalAppId = false;
		}
		
		return useLocalAppId;
	}
	
	public static boolean isFourTabLayout(){
		return getTabCount() == 4;
	}
	
	/**
	 * 是否是海外地区
	 * @return
	 */
	public static boolean isForeignCountry(String country){
		// Only the exact string "中国" counts as domestic; null, empty or any other spelling counts
		// as foreign.
		if("中国".equals(country)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 刷新域名及相关链接
	 */
	public static synchronized void refreshUrls(){
		apiHost = NetworkAccessManager.getWwwUrl();
		baseUrl = "http://" + apiHost;// 基本URL
		 
		try {
			defaultUrl = new URL (baseUrl);
		}
		catch (MalformedURLException ex) {
			defaultUrl = null;
			Logger.error("parse Default URL error %s", ex);
		}
		ipHost = NetworkAccessManager.getUploadUrl();// 上传服务器
		webHost = NetworkAccessManager.getWwwUrl();
		secureBaseUrl = "https://" + apiHost;// https 基本URL
		licenceUrl = "http://" + webHost + "/common/tp-licence-mobile";//用户协议
		functionUrl = "http://" + webHost + "/common/function-tp-mobile";//功能说明
		liveLicenceUrl = "http://" + webHost + "/common/licence-live-mobile";//直播协议
		chargeLicenceUrl = "http://" + webHost + "/common/licence-charge-mobile";//充值协议
		withdrawLicenceUrl = "http://" + webHost + "/common/licence-withdraw-mobile";//提现协议
		vipLicenceUrl = "http://" + webHost + "/common/licence-vip-mobile";//VIP会员协议
		deletionLicenceUrl = "http://" + webHost + "/common/deletion-licence-mobile";//注销用户协议
		privacyUrl = "http://" + webHost + "/common/tp-privacy-mobile";//隐私协议
		synchLicenceUrl = "http://" + webHost + "/common/synch-licence-mobile";//同播功能说明
		contentLicenceUrl = "http://" + webHost + "/common/licence-content-mobile";//内容协议
		ystLicenceUrl = "http://" + webHost + "/common/yst-licence-mobile";
		castScreenUrl = "http://" + apiHost + "/app_share/#/cast_screen";//投屏使用教程
		onScreenTutorialUrl = "http://" + apiHost + "/app_share/#/on_screen_tutorial";//使用教程
		musicTutorialUrl = "http://" + apiHost + "/app_share/#/music_tutorial";//音乐教程
	}

	public static void sendVipAlertToFlutter(int customValue){
		// The message is built and sent on a worker thread through BitmapUtil.runOnWorker, so this
		// method returns at once. It sends {"key":"onBuyVipAlert","value":customValue}, and any
		// failure inside the task is only printed.
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("key", "onBuyVipAlert");
					jsonObject.put("value", customValue);
					FlutterManager.getManager().sendMsg(jsonObject, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public static void sendSynchVipResult(int code){
		// Same worker-thread pattern as sendVipAlertToFlutter, with key "buySynchVipResult"
		// carrying the code.
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("key", "buySynchVipResult");
					jsonObject.put("value", code);
					FlutterManager.getManager().sendMsg(jsonObject, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public static void sendVipResult(int code){
		// Same pattern again, with key "buyVipResult" carrying the code.
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("key", "buyVipResult");
					jsonObject.put("value", code);
					FlutterManager.getManager().sendMsg(jsonObject, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
