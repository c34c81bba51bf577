package skin;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app skin: "night" is the dark theme (night resources through AppCompat's night mode); the
 * default skin is the light theme.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    private String skinName;

    private final java.util.List<Object> interceptors = new java.util.ArrayList<>();

    private boolean statusBarSkinEnabled = true;

    private boolean windowSkinEnabled = true;

    public static SkinManager init(android.content.Context context) {
        return INSTANCE;
    }

    /**
     * Adds a view inflater that re-themes views as they are created.
     */
    public SkinManager addInterceptor(Object interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public SkinManager setStatusBarSkinEnabled(boolean enabled) {
        statusBarSkinEnabled = enabled;
        return this;
    }

    public SkinManager setWindowSkinEnabled(boolean enabled) {
        windowSkinEnabled = enabled;
        return this;
    }

    /**
     * Applies the skin loaded last (none: the default skin).
     */
    public void load() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * strategy is the loader the skin comes from; only the built-in night skin exists.
     */
    public void loadSkin(String name, int strategy) {
        skinName = name;
        AppCompatDelegate.setDefaultNightMode("night".equals(name)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void restoreDefaultSkin() {
        skinName = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void restoreDefault() {
        restoreDefaultSkin();
    }

    public void restoreDefaultTheme() {
        restoreDefaultSkin();
    }

    public String getSkinName() {
        return skinName;
    }
}
