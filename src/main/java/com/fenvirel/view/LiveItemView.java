/*
 * Builds a vertical card in code, with a web image on top that takes the height left over. Below
 * it sits a fixed-height strip holding a one-line name over a small count line. setData fills all
 * three from a LiveModel.
 */
package com.fenvirel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.live.model.LiveModel;

/**
 * Live list card: 16:9 shot with the live's name and like count in an intro strip below it.
 */
public class LiveItemView extends LinearLayout {

    /**
     * Height of the intro strip in dp; getIntroH turns it into pixels.
     */
    private static final int INTRO_DP = 44;

    private final WebImageView shotImage;
    private final TextView nameText;
    private final TextView infoText;

    public LiveItemView(Context context) {
        this(context, null);
    }

    public LiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shotImage = new WebImageView(context);
        shotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A height of 0 with weight 1 gives the shot all the height the intro strip does not use.
        addView(shotImage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout intro = new LinearLayout(context);
        intro.setOrientation(VERTICAL);
        nameText = new TextView(context);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        intro.addView(nameText);
        infoText = new TextView(context);
        infoText.setTextSize(11);
        intro.addView(infoText);
        // The strip's height is fixed, so the card's height changes only the shot.
        addView(intro, new LayoutParams(LayoutParams.MATCH_PARENT, getIntroH()));
    }

    /** Height in pixels of the strip under the shot. */
    public int getIntroH() {
        // For example, at density 3 the strip is 132 px.
        return (int) (INTRO_DP * getResources().getDisplayMetrics().density);
    }

    public void setData(LiveModel live) {
        nameText.setText(live.getName());
        // The like count is shown as a bare number.
        infoText.setText(String.valueOf(live.getSupportNums()));
        shotImage.setImageUrl(live.getShotUrl());
    }
}
