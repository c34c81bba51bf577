/*
 * An EmotionLayout whose shouldShowBackground returns true, as its parent's does, so it behaves
 * the same.
 */
package com.fenvirel.view.emotion;

import android.content.Context;
import android.util.AttributeSet;

public class ImEmotionLayout extends EmotionLayout {

    public ImEmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean shouldShowBackground() {
        return true;
    }
}
