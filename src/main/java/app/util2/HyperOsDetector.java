/*
 * Reports whether the device is a Xiaomi phone running HyperOS 2 or 3. The brand check runs first,
 * then the version properties read through reflection, and last the build fingerprint and display
 * strings; the first match decides.
 */
package app.util2;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class HyperOsDetector {
    /**
     * 检测 FINGERPRINT 或 DISPLAY 是否包含澎湃 OS2 / OS3 标识
     */
    private static boolean isHyperOsFingerprint() {
        // Both strings are lowercased, so the Latin markers match regardless of case.
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String display = Build.DISPLAY.toLowerCase();

        // HyperOS 2.0 标识
        String[]  hyperOsStringsV2 = {
                "os2.0", "hyperos2", "澎湃2"
        };

        // HyperOS 3.0 标识
        String[]  hyperOsStringsV3 = {
                "os3.0", "hyperos3", "澎湃3"
        };

        // FINGERPRINT / DISPLAY 匹配
        for (String s : hyperOsStringsV2) {
            // A marker found anywhere in either string counts.
            if (fingerprint.contains(s) || display.contains(s)) {
                return true;
            }
        }

        for (String s : hyperOsStringsV3) {
            if (fingerprint.contains(s) || display.contains(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 通过系统属性 ro.mi.os.version.name / ro.build.version.hyperos 判断是否为 OS2 或 OS3
     */
    private static boolean isHyperOsVersionProp() {
        // Both arrays name the same keys, so each property is read twice: once tested for an OS2
        // prefix and once for OS3. Both tests are case-sensitive.
        String[] versionPropsV2 = {
                "ro.mi.os.version.name",
                "ro.build.version.hyperos"
        };

        String[] versionPropsV3 = {
                "ro.mi.os.version.name",
                "ro.build.version.hyperos"
        };

        // 检查 V2 属性
        for (String prop : versionPropsV2) {
            String value = getSystemProperty(prop, "");
            if (!TextUtils.isEmpty(value) && value.startsWith("OS2")) {
                return true;
            }
        }

        // 检查 V3 属性
        for (String prop : versionPropsV3) {
            String value = getSystemProperty(prop, "");
            if (!TextUtils.isEmpty(value) && value.startsWith("OS3")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 品牌判断：必须为小米品牌
     */
    private static boolean isXiaomiDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        // Either field alone is enough, and both are compared without regard to case.
        return "Xiaomi".equalsIgnoreCase(brand) || "Xiaomi".equalsIgnoreCase(manufacturer);
    }

    /**
     * 反射获取系统属性
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is not public API, so it is looked up by reflection. Any lookup or
            // call failure, or an empty value, yields defaultValue.
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            Method get = sysProp.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            String value = (String) get.invoke(sysProp, key);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 最终判定：澎湃 OS2 / OS3
     * 逻辑：品牌为小米 -> (匹配 HyperOS 2 / 3 标识)
     */
    public static boolean isHyperOs() {
        // Non-Xiaomi devices return false without any property being read.
        if (!isXiaomiDevice()) {
            return false;
        }

        // 先通过版本属性判断，然后通过指纹判断
        return isHyperOsVersionProp() ||
                isHyperOsFingerprint();
    }
}
