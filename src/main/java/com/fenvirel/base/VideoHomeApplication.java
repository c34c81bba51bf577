/*
 * An Application subclass whose onCreate sets the static instance and then prepares process-wide
 * state: manufacturer id, language, and a block of setup chosen by the suffix of the process name.
 * It ends with notification channels, the permission interceptor and the WebView data directory.
 * It also holds a chat key that is decrypted lazily, and builds ExoPlayer data source factories
 * backed by one shared disk cache. When registerActivityCallbacks has been called, it counts
 * started activities to report foreground state. Static helpers such as applyLanguage read
 * instance, so they work only after onCreate has begun.
 */
package com.fenvirel.base;

import com.google.android.exoplayer2.util.Util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.cyranor.filter.glfilter.resource.FilterHelper;
import com.cyranor.filter.glfilter.resource.ResourceHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.im.chat.CallStartSignalManager;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.videoplayer.newexoplayer.ExoBandwidthMeter;
import com.fenvirel.web.NetWorkManager;

import app.crypto.AesCipher;
import app.strategy.NetworkAccessManager;
import app.security.SecurityLogManager;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.LocaleHelper;
import app.util2.PrefsStore;
import app.util2.ProcessNames;
import app.util2.ScreenInfo;

import ad.reward.AdSdkInitializer;

import app.util2.AppLog;

import skin.SkinManager;
import skinbase.SkinAttrInterceptor;
import skinbase.SkinDefaultInterceptor;
import skinfont.SkinFontInterceptor;
import skinview.SkinViewInterceptor;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.util.Locale;

public class VideoHomeApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns null before then.
     */
    private static VideoHomeApplication instance;
    private String chatKey;
    private String encryptedChatKey = "";
    /**
     * Started minus stopped activities, with the splash and guide screens excluded; it changes
     * only after registerActivityCallbacks has run.
     */
    private int activeActivityCount;
    /**
     * Holds the string from Util.getUserAgent, which createHttpDataSourceFactory passes to
     * DefaultHttpDataSourceFactory as its user agent; it is set only in the branches that call it.
     */
    private String mediaCacheDir;
    // One cache for the media_cache folder: a second SimpleCache on the same folder is refused.
    private SimpleCache mediaCache;
    /**
     * Defaults to 4 and is overwritten in each process by detectManufacturerId.
     */
    public static int manufacturerId = 4;
    /**
     * Stays false until a non-empty "style_config" pref is read, and then any value other than
     * "no" turns it on.
     */
    public static boolean styleEnabled = false;

    public static String flutterBaseChannel = "ivideo.flutter.channel/base";
    public static String flutterChatChannel = "ivideo.flutter.channel/chat";
    public static String flutterChatMethodChannel = "ivideo.flutter.method/chat";

    /**
     * Twelve channels. Only chat, notifi, call_service and voip get lights, vibration and the
     * default sound; the rest, including the high-importance audio_chat, are silent.
     */
    private void createNotificationChannels() {
        createNotificationChannel("chat", getString(com.fenvirel.synchfun.R.string.w1), NotificationManager.IMPORTANCE_HIGH, true, true);
        createNotificationChannel("notifi", getString(com.fenvirel.synchfun.R.string.Od), NotificationManager.IMPORTANCE_DEFAULT, true, true);
        createNotificationChannel("update_version", getString(com.fenvirel.synchfun.R.string.Mq), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("video_task", getString(com.fenvirel.synchfun.R.string.mr), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("synch_remind", getString(com.fenvirel.synchfun.R.string.Wn), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("audio_chat", getString(com.fenvirel.synchfun.R.string.B), NotificationManager.IMPORTANCE_HIGH, false, false);
        createNotificationChannel("silent_notifi", getString(com.fenvirel.synchfun.R.string.uh), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("lover_info", getString(com.fenvirel.synchfun.R.string.tc), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("chat_service", getString(com.fenvirel.synchfun.R.string.eg), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("anchor_service", getString(com.fenvirel.synchfun.R.string.dg), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("call_service", getString(com.fenvirel.synchfun.R.string.t8), NotificationManager.IMPORTANCE_HIGH, true, true);
        createNotificationChannel("voip", "VOIP", NotificationManager.IMPORTANCE_HIGH, true, true);
    }

    /**
     * lightState also acts as the sound switch: when it is false, the sound is removed with
     * setSound(null, null). Re-creating an existing channel id on later launches keeps the user's
     * settings, so changing these flags does not alter channels already installed.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance, boolean lightState, boolean vibrationState) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableVibration(vibrationState);
        notificationChannel.enableLights(lightState);
        notificationChannel.setShowBadge(true);
        if (!lightState)
            notificationChannel.setSound(null, null);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }


    /**
     * Returns a key set through setChatKey. When the key is empty, it decrypts encryptedChatKey
     * with ChatConfig.CHAT_AES_KEY and caches the result. A failed decryption leaves the field as
     * it was, so the next call tries again.
     */
    public String getChatKey() {
        if (CommonUtils.isEmptyText(chatKey)) {
            try {
                chatKey = AesCipher.decrypt(encryptedChatKey, ChatConfig.CHAT_AES_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatKey;
    }

    public void setChatKey(String chatKey) {
        this.chatKey = chatKey;
    }

    public static VideoHomeApplication getInstance() {
        return instance;
    }

    /**
     * An empty pref leaves styleEnabled unchanged rather than resetting it; onCreate repeats this
     * same check inline.
     */
    public static void checkStyleEnabled() {
        String styleConfig = PrefsStore.getString("style_config", "");
        if (CommonUtils.isNotEmptyText(styleConfig))
            styleEnabled = !styleConfig.equals("no");
    }

    public static int getManufacturerId() {
        return manufacturerId;
    }

    /**
     * Exceptions from asset or filter loading are caught on the new thread, and onCreate continues
     * without waiting for it.
     */
    private static void initAssetsInBackground(Context context) {
        new Thread(() -> {
            try {
                ResourceHelper.initAssetsResource(context);
                FilterHelper.initAssetsFilter(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The try here covers only creating and starting the thread, not the loading itself.
     */
    public static void initAssets(Context context) {
        try {
            initAssetsInBackground(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ScreenInfo is given instance, so this must run after onCreate has set it.
     */
    private void initLibraries() {
        BitmapUtil.init();
        ScreenInfo.init(instance);
        NetWorkManager.initialize();
    }

    /**
     * From API 28 on, WebView forbids processes from sharing a data directory, so each non-main
     * process gets a suffix equal to its name. The suffix must be set before that process creates
     * any WebView, and a failure is recorded as an analytics event.
     */
    private void setWebViewDataDirectorySuffix() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                String packageName = getPackageName();
                if (!packageName.equals(processName)) {
                    try {
                        WebView.setDataDirectorySuffix(processName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsUtils.trackEvent("debug_weibview_set_error");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The language is resolved in this order: the argument, then the saved "language" pref, then
     * the device default, then "". Only a non-empty argument is saved back. en, zh, zh-HK and ja
     * map to languageType 3, 1, 2 and 4, and anything else falls back to English with 3. Example:
     * useDefaultLanguage with "ja" saved sets JAPANESE and type 4 and saves nothing.
     */
    public static void applyLanguage(String language) {
        boolean saveLanguage = false;
        if (CommonUtils.isNotEmptyText(language)) {
            saveLanguage = true;
        }
        if (CommonUtils.isEmptyText(language)) {
            language = PrefsStore.getString("language", "");
        }
        if (CommonUtils.isEmptyText(language)) {
            language = Locale.getDefault().getLanguage();
            if (CommonUtils.isEmptyText(language)) {
                language = "";
            }
        }
        Resources resources = instance.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (language.equals(AppConfig.langEn)) {
            configuration.setLocale(Locale.ENGLISH);
            AppConfig.languageType = 3;
        } else if (language.equals(AppConfig.langZh)) {
            configuration.setLocale(Locale.CHINESE);
            AppConfig.languageType = 1;
        } else if (language.equals(AppConfig.langZhHk)) {
            configuration.setLocale(Locale.TRADITIONAL_CHINESE);
            AppConfig.languageType = 2;
        } else if (language.equals(AppConfig.langJa)) {
            configuration.setLocale(Locale.JAPANESE);
            AppConfig.languageType = 4;
        } else {
            configuration.setLocale(Locale.ENGLISH);
            AppConfig.languageType = 3;
        }
        // Changes the application's own Resources configuration in place.
        resources.updateConfiguration(configuration, displayMetrics);

        if (saveLanguage) {
            PrefsStore.putString("language", language);
        }
    }

    public static void useDefaultLanguage() {
        applyLanguage("");
    }

    public boolean isSupported()
    {
        return true;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Re-wraps the application context with false, whereas onCreate passes true.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleHelper.wrapContext(getInstance(), false);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must come first: applyLanguage, initLibraries and LocaleHelper below all read instance.
        instance = this;
        // isFirstLaunch is forced to false, so AppLog debug is off and useForceRelay is set to
        // false.
        AppConfig.isFirstLaunch = false;
        AppConfig.minLogLevel = Log.ERROR;
        AppLog.setDebug(AppConfig.isFirstLaunch);
        if (!AppConfig.isFirstLaunch)
            ChatConfig.useForceRelay = false;

        detectManufacturerId();

        try {
            // A failure here is ignored, and the locale wrap below still runs.
            useDefaultLanguage();
        } catch (Exception e) {
        }

        // Stays empty if the lookup throws, which sends startup to the else branch at the end.
        String processName = "";
        try {
            processName = ProcessNames.getProcessName(instance);
        } catch (Exception e) {
        }

        if (CommonUtils.isNotEmptyText(processName))
        {
            // The ":remote" process gets only the locale, BitmapUtil, NetWorkManager and the
            // strategy model; it gets no ScreenInfo, assets or skin.
            if (processName.endsWith(":remote"))
            {
                try {
                    LocaleHelper.wrapContext(getInstance(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    BitmapUtil.init();
                    NetWorkManager.initialize();
                    NetworkAccessManager.initStrategyModel(getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (processName.endsWith(":pushcore")) {
                try {
                    LocaleHelper.wrapContext(getInstance(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    LocaleHelper.wrapContext(getInstance(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AppConfig.refreshLocalAppIdFlag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String styleConfig = PrefsStore.getString("style_config", "");
                    if (CommonUtils.isNotEmptyText(styleConfig))
                        styleEnabled = !styleConfig.equals("no");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    initLibraries();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    NetworkAccessManager.initStrategyModel(getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Set here so that createHttpDataSourceFactory has a user agent in this
                    // process.
                    mediaCacheDir = Util.getUserAgent(this, "ExoPlayerDemo");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    initAssets(instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Interceptors are added in this order before load. Then the night skin is
                    // applied when the "sp_skin" pref "skin" equals "night", and otherwise the
                    // default skin is restored.
                    SkinManager.init(instance).addInterceptor(new SkinAttrInterceptor()).addInterceptor(new SkinViewInterceptor()).addInterceptor(new SkinFontInterceptor()).addInterceptor(new SkinDefaultInterceptor()).setStatusBarSkinEnabled(false).setWindowSkinEnabled(false).load();
                    if (getSharedPreferences("sp_skin", Context.MODE_PRIVATE).getString("skin", "").equals("night")) {
                        SkinManager.getInstance().loadSkin("night", 1);
                    } else {
                        SkinManager.getInstance().restoreDefault();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any non-empty "style_config", including "no", initializes the ad SDK.
                try {
                    String styleConfig = PrefsStore.getString("style_config", "");
                    if (CommonUtils.isNotEmptyText(styleConfig) && !styleConfig.equals(""))
                        AdSdkInitializer.init(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            try {
                LocaleHelper.wrapContext(getInstance(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppConfig.refreshLocalAppIdFlag();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                initLibraries();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaCacheDir = Util.getUserAgent(this, "ExoPlayerDemo");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                initAssets(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SkinManager.init(instance).addInterceptor(new SkinAttrInterceptor()).addInterceptor(new SkinViewInterceptor()).addInterceptor(new SkinFontInterceptor()).addInterceptor(new SkinDefaultInterceptor()).setStatusBarSkinEnabled(false).setWindowSkinEnabled(false).load();
                if (getSharedPreferences("sp_skin", Context.MODE_PRIVATE).getString("skin", "").equals("night")) {
                    SkinManager.getInstance().loadSkin("night", 1);
                } else {
                    SkinManager.getInstance().restoreDefault();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The channels, the permission interceptor and the WebView suffix below run in every
            // process.
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            XXPermissions.setInterceptor(new PermissionInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setWebViewDataDirectorySuffix();
    }

    /**
     * With useCache false, it returns a DefaultDataSourceFactory around the HTTP factory. With
     * useCache true, each created source shares one SimpleCache in cacheDir/media_cache, limited
     * to 100 MiB (104,857,600 bytes) by LRU eviction. Reads go through FileDataSource, writes go
     * through a CacheDataSink split into 10 MiB (10,485,760 byte) files, and the upstream comes
     * from the uncached path.
     */
    public DataSource.Factory createDataSourceFactory(final ExoBandwidthMeter bandwidthMeter, boolean useCache)
    {
        if (!useCache)
        {
            return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
        }

        DataSource.Factory cachedFactory = new DataSource.Factory()
        {
            @Override
            public DataSource createDataSource()
            {
                // The cache is built on the first createDataSource and then reused by every later
                // source.
                if (mediaCache == null) {
                    LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
                    mediaCache = new SimpleCache(new File(instance.getCacheDir(), "media_cache"), evictor);
                }
                return new CacheDataSource(mediaCache, createDataSourceFactory(bandwidthMeter, false).createDataSource(), new FileDataSource(), new CacheDataSink(mediaCache, 10 * 1024 * 1024), 3, null);
            }
        };
        return cachedFactory;
    }

    /**
     * Passes mediaCacheDir, the value from Util.getUserAgent, as the user agent.
     */
    public HttpDataSource.Factory createHttpDataSourceFactory(ExoBandwidthMeter bandwidthMeter)
    {
        return new DefaultHttpDataSourceFactory(mediaCacheDir, bandwidthMeter);
    }

    /**
     * Four lowercased manufacturer strings map to 2, 3, 6 and 5, and any other gets 4. A 4 then
     * becomes 6 when the lowercased brand contains one of the three listed substrings. Example: a
     * manufacturer string outside the four, with a brand containing one of those substrings, ends
     * at 6.
     */
    public void detectManufacturerId() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "huawei":
                manufacturerId = 2;
                break;
            case "xiaomi":
                manufacturerId = 3;
                break;
            case "oppo":
                manufacturerId = 6;
                break;
            case "vivo":
                manufacturerId = 5;
                break;
            default:
                manufacturerId = 4;
                break;
        }

        if (manufacturerId == 4) {
            try {
                String brand = Build.BRAND.toLowerCase(Locale.ROOT);
                if (brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme")) {
                    manufacturerId = 6;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppLog.logFormat("sloth, Push Module init Build.MANUFACTURER: %s, currentManuId: %d", Build.MANUFACTURER.toLowerCase(), manufacturerId);
    }

    /**
     * True while the count is above zero; it stays false if registerActivityCallbacks was never
     * called.
     */
    public boolean isAppInForeground() {
        return activeActivityCount > 0;
    }

    /**
     * The count rises on start and falls on stop, skipping activities whose local name is exactly
     * SplashActivity or GuideActivity. A security log entry is written at 0→1 and another at 1→0.
     * Example: A starts (1, logged), B starts (2), A stops (1), B stops (0, logged).
     */
    public void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppLog.log("sloth Application onActivityCreated: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLog.log("sloth Application onActivityStarted: " + activity.getLocalClassName());
                if (activity.getLocalClassName().equals("SplashActivity") || activity.getLocalClassName().equals("GuideActivity"))
                    return;
                activeActivityCount++;
                if (activeActivityCount == 1) {
                    try {
                        SecurityLogManager.getInstance().appendLogEntry(3, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.log("sloth Application onActivityResumed: " + activity.getLocalClassName());

                // Runs only while a call-start signal is valid. Resuming an activity whose name
                // contains one of the four call-screen names clears the signal; resuming any other
                // activity jumps to the call screen. Because contains is used, VoiceCallActivity
                // already matches the CallActivity test.
                if (CallStartSignalManager.checkSignalValid()) {
                    try {
                        if (activity.getLocalClassName().contains("CallActivity") ||
                                activity.getLocalClassName().contains("VoiceCallActivity") ||
                                activity.getLocalClassName().contains("SSWallStartActivity") ||
                                activity.getLocalClassName().contains("SSStartActivity")) {
                            AppLog.log("sloth  Application onActivityResumed....   当前已存在待跳转的界面");
                            CallStartSignalManager.clearCache();
                        } else {
                            CallStartSignalManager.jumpToCallActivity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLog.log("sloth Application onActivityPaused: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppLog.log("sloth Application onActivityStopped: " + activity.getLocalClassName());
                if (activity.getLocalClassName().equals("SplashActivity") || activity.getLocalClassName().equals("GuideActivity"))
                    return;
                activeActivityCount--;
                if (activeActivityCount == 0) {
                    try {
                        SecurityLogManager.getInstance().appendLogEntry(4, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                AppLog.log("sloth Application onActivitySaveInstanceState: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppLog.log("sloth Application onActivityDestroyed: " + activity.getLocalClassName());
            }

        });
    }

}
