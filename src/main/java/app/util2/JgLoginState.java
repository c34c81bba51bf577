package app.util2;

/**
 * Login-screen state kept across screens: the soft keyboard height measured there (a height
 * above keyboardThreshold pixels counts as an open keyboard), remembered in the preferences.
 */
public abstract class JgLoginState {

    public static int keyboardThreshold = 200;

    public static int keyboardHeight = PrefsStore.getInt("login_keyboard_height", 0);

    public static void recordKeyboardHeight(int height) {
        keyboardHeight = height;
        PrefsStore.putString("login_keyboard_height", String.valueOf(height));
    }
}
