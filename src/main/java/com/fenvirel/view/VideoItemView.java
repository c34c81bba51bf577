/*
 * Builds a vertical card in code: a web image that takes the height left after the text, a
 * one-line name cut off with an ellipsis at the end, and a small count line. setVideoData fills
 * all three from a VideoModel, and setPlaceholder sets what the image shows.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.video.model.VideoModel;

/**
 * Home list video card: 16:9 shot with the video name and play count below it.
 */
public class VideoItemView extends LinearLayout {

    private final WebImageView shotImage;
    private final TextView nameText;
    private final TextView infoText;

    public VideoItemView(Context context) {
        this(context, null);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shotImage = new WebImageView(context);
        shotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A height of 0 with weight 1 gives the shot the height the two text lines do not use.
        addView(shotImage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        nameText = new TextView(context);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // The name is one line, so a long title is cut off with an ellipsis instead of growing the
        // card.
        addView(nameText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoText = new TextView(context);
        infoText.setTextSize(11);
        addView(infoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Placeholder for the shot: a resource id (ignored when not positive) or a drawable. */
    public void setPlaceholder(int resId, Drawable drawable) {
        if (resId > 0) {
            shotImage.setDefaultDrawable(resId);
        } else {
            shotImage.setImageDrawable(drawable);
        }
    }

    public void setVideoData(VideoModel video) {
        nameText.setText(video.getName());
        // The play count is shown as a bare number.
        infoText.setText(String.valueOf(video.getPlayedCount()));
        shotImage.setImageUrl(video.getShotUrl());
    }
}
