package com.fenvirel.im.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept by key (a message id, say) in the app's "configs" preferences.
 */
final class Configs {
    private final SharedPreferences prefs;

    Configs(Context context) {
        this.prefs = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
