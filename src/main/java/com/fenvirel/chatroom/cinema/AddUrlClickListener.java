/*
 * Handles a tap on the add-URL button by reading the title and URL fields of NetWorkVideoFragment
 * and filling in a blank title from a string resource. A URL starting with "http" is passed to
 * UrlChecker.check, and AddUrlCheckCallback handles the answer later. Any other input only shows a
 * toast.
 */
package com.fenvirel.chatroom.cinema;

import android.view.View;

import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;

import app.util2.CommonUtils;
import app.util2.ToastUtils;
import app.util2.UrlChecker;

class AddUrlClickListener extends OnNoMultiClickListener {
    final NetWorkVideoFragment fragment;

    AddUrlClickListener(NetWorkVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoMultiClick(View v) {
        // This toast appears on every tap, before the input is validated.
        ToastUtils.showToastResId(R.string.C3);
        String title = "";
        if (fragment.titleInput.getText() != null) {
            title = fragment.titleInput.getText().toString();
        }
        if (CommonUtils.isEmptyText(title)) {
            title = fragment.getString(R.string.D3);
        }
        String url = "";
        if (fragment.urlInput.getText() != null) {
            url = fragment.urlInput.getText().toString();
        }
        if (!CommonUtils.isEmptyText(url) && url.startsWith("http")) {
            UrlChecker.check(url, new AddUrlCheckCallback(this, title, url));
            // Returning right after starting the check means the error toast below is shown only
            // for rejected input; the check's outcome arrives later through the callback.
            ToastUtils.showToastResId(R.string.F3);
            return;
        }
        ToastUtils.showToastResId(R.string.E3);
    }
}
