/*
 * Reacts to the result of UrlChecker.check for a URL typed into the add-URL panel. A URL that
 * passes is handed to the fragment's VideoSelectListener with the typed title. A URL that fails is
 * opened as a page in the fragment's WebView instead. The three fields are set once by
 * AddUrlClickListener and are read later inside the posted task.
 */
package com.fenvirel.chatroom.cinema;

import android.view.View;

import app.util2.Logger;

import com.fenvirel.base.AnalyticsUtils;

import app.util2.BitmapUtil;
import app.util2.UrlChecker;

class AddUrlCheckCallback implements UrlChecker.CheckCallback {
    /**
     * Gives access to the fragment whose views, listener and currentUrl the result updates.
     */
    final AddUrlClickListener listener;
    final String title;
    final String url;

    AddUrlCheckCallback(AddUrlClickListener listener, String title, String url) {
        this.listener = listener;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onCheck(boolean success, Object object) {
        AddUrlCheckCallback callback = this;
        // Both outcomes run inside one task handed to BitmapUtil.runOnWorker, not directly in
        // onCheck.
        BitmapUtil.runOnWorker(() -> {
            Logger.log("sloth  checkVideoUrlValid result: " + success + "  object: " + object);
            if (success) {
                // With no VideoSelectListener set, a successful check does nothing, and the return
                // below also skips the page-loading fallback.
                if (callback.listener.fragment.videoListener != null) {
                    AnalyticsUtils.trackEvent("cinema_network_input_url");
                    callback.listener.fragment.videoListener.onVideoSelected(callback.title, callback.url);
                }
                return;
            }
            // The page buttons are shown again if a page is visible, and the search panel is
            // closed before loading.
            if (callback.listener.fragment.webView != null && callback.listener.fragment.webView.getVisibility() == View.VISIBLE) {
                callback.listener.fragment.backButton.setVisibility(View.VISIBLE);
                callback.listener.fragment.copyUrlButton.setVisibility(View.VISIBLE);
                callback.listener.fragment.favoriteButton.setVisibility(View.VISIBLE);
            }
            callback.listener.fragment.searchPanel.setVisibility(View.GONE);
            // currentUrl must be set first because loadCurrentUrl reads it, and loadCurrentUrl
            // changes nothing when that URL is empty or the WebView is null.
            callback.listener.fragment.currentUrl = callback.url;
            callback.listener.fragment.loadCurrentUrl();
        });
    }
}
