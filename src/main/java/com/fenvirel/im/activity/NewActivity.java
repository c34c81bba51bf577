package com.fenvirel.im.activity;

import com.fenvirel.base.VideoHomeApplication;

/**
 * The chat screens' way to the app: getApp().gainConfig() gives the app's stored per-message
 * settings (Configs).
 */
final class NewActivity {
    private static final NewActivity APP = new NewActivity();

    private NewActivity() {
    }

    static NewActivity getApp() {
        return APP;
    }

    Configs gainConfig() {
        return new Configs(VideoHomeApplication.getInstance());
    }
}
