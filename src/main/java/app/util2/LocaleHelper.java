/*
 * Chooses the app's display locale and applies it in one of three ways. The choice comes from the
 * saved "language" preference, or from the system language when that is empty. It can be applied
 * as a fresh configuration Context for a component. It can also be applied by swapping the base
 * Context of the Application so its global resources use the locale, or by updating an existing
 * Resources object in place. All three go through resolveLocale, so a changed preference takes
 * effect the next time any of them is called.
 */
package app.util2;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.fenvirel.base.AppConfig;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class LocaleHelper {
    public static Context wrapContext(Context context, boolean isApp) {
        try {
            // If anything throws here, including while building the configuration context, the
            // unchanged context is handed back so the caller still gets a usable one.
            if (isApp) {
                return applyLocaleToApplication(context);
            }
            return createLocaleContext(context);
        } catch (Exception e) {
            e.printStackTrace();
            return context;
        }
    }

    /**
     * 创建带语言环境的 Context
     */
    private static Context createLocaleContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = resolveLocale();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 将语言设置应用到 Application 全局配置中
     */
    private static Context applyLocaleToApplication(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = resolveLocale();
        configuration.setLocale(locale);
        // setLocales replaces the locale list with one holding only the chosen locale, instead of
        // the list the configuration carried before.
        configuration.setLocales(new LocaleList(locale));

        // 通过反射替换 Application 的 mBase，使全局 resources 使用新配置
        if (context instanceof Application) {
            Context appContext = context.createConfigurationContext(configuration);
            try {
                Field mBaseField = ContextWrapper.class.getDeclaredField("mBase");
                mBaseField.setAccessible(true);
                // If this reflective write fails, the Application keeps its old base and the
                // caller still receives the same instance, just without the new locale.
                mBaseField.set(context, appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return context;
        } else {
            return context.createConfigurationContext(configuration);
        }
    }

    /**
     * 根据用户设置或系统语言获取 Locale
     */
    private static Locale resolveLocale() {
        String lang = PrefsStore.getString("language", "");
        if (CommonUtils.isEmptyText(lang)) {
            lang = Locale.getDefault().getLanguage();
            if (CommonUtils.isEmptyText(lang)) {
                lang = "zh";
            }
        }

        // A value that matches none of the three constants, such as a system language like "fr",
        // ends in the Chinese fallback below.
        if (lang.equals(AppConfig.langEn)) return Locale.ENGLISH;
        if (lang.equals(AppConfig.langZh)) return Locale.CHINESE;
        if (lang.equals(AppConfig.langZhHk)) return Locale.TRADITIONAL_CHINESE;

        return Locale.CHINESE;
    }

    /**
     * 更新 Resources 的语言配置
     */
    public static void updateResourcesLocale(Resources res) {
        try {
            if (res != null) {
                Configuration config = res.getConfiguration();
                Locale locale = resolveLocale();
                DisplayMetrics dm = res.getDisplayMetrics();

                config.setLocale(locale);
                config.setLocales(new LocaleList(locale));

                res.updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
