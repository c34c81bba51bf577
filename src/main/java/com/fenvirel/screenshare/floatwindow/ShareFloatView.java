/*
 * Card at the top centre of the screen: a 36 dp avatar beside a column that holds the name and a
 * grey info line. bindContent fills all three. updateLinks later replaces only the name and
 * avatar, so the info line keeps what bindContent set.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.view.WebImageView;

import app.util2.BitmapUtil;

/**
 * Card over other apps naming who the call or share is with: avatar, name and source id.
 */
public class ShareFloatView extends LinearLayout {

    /**
     * Wrap-content, so the window's size follows the length of the name and info text.
     */
    private final WindowManager.LayoutParams params = OverlayParams.wrap(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    private final WebImageView avatarView;
    private final TextView nameText;
    private final TextView infoText;

    public ShareFloatView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // An ARGB colour with a partial alpha in the top byte, so what lies behind the card shows
        // through.
        setBackgroundColor(0xCC000000);
        int pad = BitmapUtil.dpToPx(8);
        setPadding(pad, pad, pad, pad);
        avatarView = new WebImageView(context);
        avatarView.setRoundCorners(true, 0);
        int size = BitmapUtil.dpToPx(36);
        addView(avatarView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Left padding only, which makes the gap between avatar and text.
        texts.setPadding(pad, 0, 0, 0);
        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        infoText = new TextView(context);
        infoText.setTextColor(0xFFCCCCCC);
        texts.addView(nameText);
        texts.addView(infoText);
        addView(texts);
    }

    public void bindContent(String name, String avatarUrl, String sourceUserId, String phoneNumber, String qrCodeUrl,
                            int callType, long chatGroupId, boolean needRemind) {
        nameText.setText(name);
        // The phone number is shown when it is non-null and non-empty; otherwise the source id is
        // shown. For example, phone "" with source "42" shows "42".
        infoText.setText(phoneNumber != null && !phoneNumber.isEmpty() ? phoneNumber : sourceUserId);
        avatarView.setImageUrl(avatarUrl);
    }

    public void updateLinks(long userId, String name, String avatarUrl) {
        nameText.setText(name);
        avatarView.setImageUrl(avatarUrl);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }
}
