/*
 * Holds the screen-share quality presets and full-screen layout modes, plus the quality and
 * full-screen choice currently in force. Both preset tables are built lazily into static
 * Hashtables keyed by type, and callers look up or list entries from them. The chosen types are
 * read from the settings store once and cached in volatile fields. The setters write to the store
 * first and then replace the cache. Only a quality change is announced with a broadcast. Getters
 * and setters share the class lock, so a lazy read cannot interleave with a write.
 */
package app.screenshare;

import android.content.Context;
import android.content.Intent;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import ad.reward.RewardAdManager;

import app.util2.DebugLog;

import app.util2.ScreenInfo;

public abstract class DisplayModes {
    // 屏幕宽度，最大 2496，高度按比例缩放
    public static int maxWidth = Math.min(ScreenInfo.width, 2496);
    /**
     * These values are computed once at class initialization from the ScreenInfo values present at
     * that moment. Example: a 2880x1440 screen gives maxWidth 2496 and a ratio of about 0.8667, so
     * scaledHeight is 1248. A screen 2496 or narrower keeps its own height.
     */
    public static int scaledHeight = (int) (((float)maxWidth / ScreenInfo.width) * ScreenInfo.height);

    /**
     * -1 means not loaded yet, so the first getQualityModeType call fills it. Any setter value is
     * 0 or more and stops further reloads.
     */
    private static volatile int qualityModeType = -1;
    private static Hashtable qualityConfigs = null;

    public static int defaultTextSize = 28;

    private static Hashtable fullScreenModes;
    /**
     * Uses the same -1 "not loaded" sentinel as qualityModeType. setFullScreenModeType overwrites
     * it.
     */
    private static volatile int fullScreenModeType = -1;

    public static synchronized int getFullScreenModeType() {
        if (fullScreenModeType < 0) {
            // If nothing is stored, the default is mode 0, which is also the fallback entry built
            // by getFullScreenMode.
            fullScreenModeType = ImDbOpera.getInstance().getIntegerSetting("default_fullscreen_mode_type", 0);
        }
        return fullScreenModeType;
    }

    public static synchronized int getQualityModeType() {
        if (qualityModeType < 0) {
            int manualQuality = ImDbOpera.getInstance().getIntegerSetting("default_quality_mode_type", 1);
            // Only VIP or VIP-synch sessions get their stored choice. Other sessions ignore it and
            // get 1 when RewardAdManager.isSynchAdDue() is true, otherwise 2. The result stays
            // cached until setQualityModeType replaces it, so later session changes do not affect
            // it.
            if (SessionManager.getInstance().isVip() || SessionManager.getInstance().isVipSynchEnabled()) {
                //VIP画质
                qualityModeType = manualQuality;
            } else {
                //非VIP 限制画质
                if(RewardAdManager.isSynchAdDue()) {
                    qualityModeType = 1;
                } else {
                    qualityModeType = 2;
                }
            }
        }
        return qualityModeType;
    }

    /**
     * 获取画质配置
     */
    public static VideoSizeCalculator getQualityConfig(Context ctx) {
        // Type 3 is used for any type missing from the table. The preset then adapts itself to the
        // device through ctx before it is returned.
        VideoSizeCalculator config = getQualityConfigByType(getQualityModeType());
        config.fitToScreen(ctx);
        return config;
    }

    public static synchronized FullScreenMode getFullScreenMode(Context ctx) {
        int fullScreenModeType = getFullScreenModeType();
        Hashtable modes = loadFullScreenModes(ctx);
        // Hashtable keys are boxed Integers from put(0..3), so the int autoboxes to a matching key
        // here.
        if (modes.containsKey(fullScreenModeType)) {
            return (FullScreenMode) modes.get(fullScreenModeType);
        }
        // Built fresh on each call and only reached when the stored type is not a table key. It
        // carries the same values as mode 0.
        return new FullScreenMode(0, 1, 1, ctx.getString(R.string.fo), ctx.getString(R.string.go));
    }

    public static VideoSizeCalculator getQualityConfigByType(int kind) {
        Hashtable map = loadQualityConfigs();
        VideoSizeCalculator config = null;
        if (map.containsKey(kind)) {
            config = (VideoSizeCalculator)map.get(kind);
        } else {
            // Any type missing from the table, such as 9 or -1, resolves to the kind-3 "HD(720P)"
            // preset.
            config = (VideoSizeCalculator)map.get(3);
        }
        return config;
    }

    public static synchronized ArrayList getFullScreenModes(Context ctx) {
        Hashtable modes = loadFullScreenModes(ctx);
        ArrayList list = new ArrayList(modes.values());
        Collections.sort(list, new Comparator<FullScreenMode>() {
            @Override
            public int compare(FullScreenMode o1, FullScreenMode o2) {
                // Sorts ascending by id. Ids run 0 to 3, so the subtraction cannot overflow.
                return o1.id - o2.id;
            }
        });
        return list;
    }

    private static synchronized Hashtable loadFullScreenModes(Context ctx) {
        // The table is built once and reused. Its label strings are resolved from the ctx of the
        // first call.
        if (fullScreenModes != null && !fullScreenModes.isEmpty()) {
            return fullScreenModes;
        }
        fullScreenModes = new Hashtable();
        // The key equals the first constructor argument, so map lookup and sorting by id agree.
        // Keys 0 to 3 match the range setFullScreenModeType accepts.
        fullScreenModes.put(0, new FullScreenMode(0, 1, 1, ctx.getString(R.string.fo), ctx.getString(R.string.go)));
        fullScreenModes.put(1, new FullScreenMode(1, 3, 4, ctx.getString(R.string.ho), ctx.getString(R.string.io)));
        fullScreenModes.put(2, new FullScreenMode(2, 3, 5, ctx.getString(R.string.jo), ctx.getString(R.string.ko)));
        fullScreenModes.put(3, new FullScreenMode(3, 1, 2, ctx.getString(R.string.lo), ctx.getString(R.string.mo)));
        return fullScreenModes;
    }

    /**
     * 获取所有画质配置
     */
    public static ArrayList getQualityConfigs() {
        ArrayList list = new ArrayList(loadQualityConfigs().values());
        Collections.sort(list, new Comparator<VideoSizeCalculator>() {
            @Override
            public int compare(VideoSizeCalculator o1, VideoSizeCalculator o2) {
                // Orders presets from kind 0 (lowest) to kind 7. Kinds are small, so subtraction
                // cannot overflow.
                return o1.kind - o2.kind;
            }
        });
        return list;
    }

    private static synchronized Hashtable loadQualityConfigs() {
        if (qualityConfigs != null && !qualityConfigs.isEmpty()) {
            return qualityConfigs;
        }
        qualityConfigs = new Hashtable();
        // Each key equals the kind passed first, and kinds 0 to 7 match the bounds in
        // setQualityModeType.
        qualityConfigs.put(7, new VideoSizeCalculator(7,
                "HD+(1080P+)", 1080, 1920, 40, 2500, 2380, 100, 16));
        qualityConfigs.put(6, new VideoSizeCalculator(6,
                "HD+(1080P)", 1080, 1920, 30, 2200, 2080, 100, 16));
        qualityConfigs.put(5, new VideoSizeCalculator(5,
                "HD+(900P+)", 900, 1600, 36, 1840, 1680, 100, 16));
        qualityConfigs.put(4, new VideoSizeCalculator(4,
                "HD+(900P)", 900, 1600, 30, 1680, 1560, 100, 16));
        qualityConfigs.put(3, new VideoSizeCalculator(3,
                "HD(720P)", 720, 1280, 30, 1480, 1360, 100, 14));
        qualityConfigs.put(2, new VideoSizeCalculator(2,
                "SD(540P)", 540, 960, 28, 1120, 1040, 100, 12));
        qualityConfigs.put(1, new VideoSizeCalculator(1,
                "SD(480P)", 480, 854, 28, 1000, 920, 100, 12));
        qualityConfigs.put(0, new VideoSizeCalculator(0,
                "LD(432P)", 432, 768, 26, 900, 840, 100, 12));


        return qualityConfigs;
    }

    public static String getQualityName(Context ctx, int type) {
        // Only types 1, 2 and 3 have their own strings. Type 0 and types 4 to 7 all fall to the
        // default name.
        switch (type) {
            case 3:
                return ctx.getString(R.string.Ol);
            case 2:
                return ctx.getString(R.string.Nl);
            case 1:
                return ctx.getString(R.string.Ml);
            default:
                return ctx.getString(R.string.Pl);
        }
    }

    private static void sendModeUpdateBroadcast(Context context) {
        final Intent intent = new Intent();
        // The intent carries no extras, so receivers must call getQualityModeType to learn the new
        // value.
        intent.setAction("com.fenvirel.synchfun.UPDATE_MODE_TYPE");
        context.sendBroadcast(intent);
    }

    public static synchronized void setFullScreenModeType(int type) {
        // Values outside 0 to 3 are dropped silently: nothing is stored and the cache is left
        // unchanged.
        if (type > 3 || type < 0) {
            return;
        }
        DebugLog.debug("otter, updateDefaultFullScreenModeType: " + type);
        // The value is stored before the cache changes, so a restart reloads the same mode. No
        // broadcast follows, unlike setQualityModeType.
        ImDbOpera.getInstance().updateIntegerSetting("default_fullscreen_mode_type", type);
        DisplayModes.fullScreenModeType = type;
    }

    public static synchronized void setQualityModeType(int type, Context ctx) {
        // Values outside 0 to 7 are ignored. The accepted values are the preset keys, and they
        // bypass the VIP and non-VIP rule applied when the value is first loaded.
        if (type > 7 || type < 0) {
            return;
        }
        DebugLog.debug("otter, updateDefaultQualityModeType: " + type);
        ImDbOpera.getInstance().updateIntegerSetting("default_quality_mode_type", type);
        DisplayModes.qualityModeType = type;
        sendModeUpdateBroadcast(ctx);
    }
}
