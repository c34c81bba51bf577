package com.fenvirel.videoplayer.newexoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Shows the player's current subtitle cues as text at the bottom of the video.
 */
public final class ExoSubTitleView extends TextView {

    /** Default text size as a fraction of the view height. */
    private static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    private float fontScale = 1f;

    public ExoSubTitleView(Context context) {
        this(context, null);
    }

    public ExoSubTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /** White text with a black outline shadow, the look the system caption settings default to. */
    public void setUserDefaultStyle() {
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    /** Text size follows the system font scale. */
    public void setUserDefaultTextSize() {
        fontScale = getResources().getConfiguration().fontScale;
        updateTextSize(getHeight());
    }

    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        if (cues != null) {
            for (Cue cue : cues) {
                if (cue.text != null) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(cue.text);
                }
            }
        }
        setText(text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextSize(h);
    }

    private void updateTextSize(int height) {
        if (height > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, height * DEFAULT_TEXT_SIZE_FRACTION * fontScale);
        }
    }
}
