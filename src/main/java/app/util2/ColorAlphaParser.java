/*
 * Reads the alpha channel from a hex color in #RGB, #ARGB, #RRGGBB or #AARRGGBB form and returns
 * 0–255. Null, empty, unrecognised or unparsable input falls back to 255, fully opaque. The input
 * is normalised first, which lets the uppercase-only format patterns match inputs written in
 * lowercase or without a leading '#'.
 */
package app.util2;

import android.util.Log;

public abstract class ColorAlphaParser {

    // 验证十六进制颜色格式
    private static boolean isHex3(String color) {
        // The character class is uppercase only, which works because normalizeColor upper-cases
        // the string before any check.
        return color.matches("^#[0-9A-F]{3}$");
    }

    private static boolean isHex4(String color) {
        return color.matches("^#[0-9A-F]{4}$");
    }

    private static boolean isHex6(String color) {
        return color.matches("^#[0-9A-F]{6}$");
    }

    private static boolean isHex8(String color) {
        return color.matches("^#[0-9A-F]{8}$");
    }

    // 标准化颜色字符串
    private static String normalizeColor(String color) {
        // getAlpha filters out null before calling this, so this fallback is reached only by other
        // callers.
        if (color == null) return "#000000";

        color = color.trim();
        // A bare "abc" becomes "#ABC" and is treated as #RGB, with alpha 255; a whitespace-only
        // input becomes "#", matches no format, and also gets 255.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        return color.toUpperCase();
    }

    // 从4位十六进制颜色的首位提取alpha值
    private static int parseShortAlpha(String color) {
        String alphaHex = color.substring(1, 2);
        // Doubling the nibble scales it to a byte, e.g. "#8F00" gives "8" → "88" → 136.
        alphaHex = alphaHex + alphaHex; // 重复字符以匹配8位格式
        return Integer.parseInt(alphaHex, 16);
    }

    // 从8位十六进制颜色的前两位提取alpha值
    private static int parseLongAlpha(String color) {
        // For example, "#80FF0000" gives "80" → 128.
        String alphaHex = color.substring(1, 3);
        return Integer.parseInt(alphaHex, 16);
    }


    /**
     * 从十六进制颜色字符串中提取透明度值
     * 支持 #RGB, #ARGB, #RRGGBB, 或 #AARRGGBB 格式
     * @param colorStr 十六进制颜色字符串
     * @return 透明度值 (0-255)，255为完全不透明
     */
    public static int getAlpha(String colorStr) {
        if (colorStr == null || colorStr.isEmpty()) {
            Log.w("ColorAlphaParser", "颜色字符串为空，返回默认透明度255");
            return 255;
        }

        String normalized = normalizeColor(colorStr);
        int alpha = 255; // 默认完全不透明

        try {
            // The four patterns need different lengths, so at most one can match and the order of
            // the checks does not change the result.
            if (isHex8(normalized)) {
                alpha = parseLongAlpha(normalized);
            } else if (isHex6(normalized)) {
                // #RRGGBB格式，完全不透明
                alpha = 255;
            } else if (isHex4(normalized)) {
                alpha = parseShortAlpha(normalized);
            } else if (isHex3(normalized)) {
                // #RGB格式，完全不透明
                alpha = 255;
            } else {
                Log.w("ColorAlphaParser", "不支持的颜色格式: " + colorStr);
                return 255;
            }
        } catch (Exception e) {
            Log.e("ColorAlphaParser", "解析颜色透明度失败: " + colorStr, e);
            return 255; // 返回默认完全不透明
        }
        return alpha;
    }


}
