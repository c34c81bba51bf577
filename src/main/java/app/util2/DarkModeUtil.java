package app.util2;

/**
 * 暗黑模式工具类。
 */
public abstract class DarkModeUtil {

    /**
     * 将模式字符串解析为整型常量。
     *
     * @param mode 模式字符串，合法值为 "light"、"dark"；其他视为 "default"
     * @return 模式整型常量：0 浅色、1 暗黑、2 默认
     */
    public static int parseDarkMode(String mode) {
        // A null mode throws NullPointerException from the String switch. Any string other than
        // "light" or "dark", including "default", returns 2.
        switch (mode) {
            case "light":
                return 0;
            case "dark":
                return 1;
            default:
                return 2;
        }
    }

    /**
     * 将模式整型常量还原为模式字符串。
     *
     * @param mode 0 浅色、1 暗黑、2 默认
     * @return 模式字符串，合法值为 "light"、"dark"、"default"；未知值返回 "default"
     */
    public static String darkModeName(int mode) {
        // Unknown values map to "default". For example, 5 is stored as "default" and reads back as
        // 2.
        switch (mode) {
            case 0:
                return "light";
            case 1:
                return "dark";
            default:
                return "default";
        }
    }

    /**
     * 获取当前暗黑模式（从 PrefsStore 读取）。
     *
     * @return 模式整型常量
     */
    public static int getDarkMode() {
        // A missing key reads as "default", which gives 2.
        return parseDarkMode(PrefsStore.getString("dark_mode_setting", "default"));
    }

    /**
     * 设置暗黑模式到 PrefsStore（持久化）。
     *
     * @param mode 模式整型常量（0 浅色、1 暗黑、2 默认）
     */
    public static void setDarkMode(int mode) {
        PrefsStore.putString("dark_mode_setting", darkModeName(mode));
    }
}
