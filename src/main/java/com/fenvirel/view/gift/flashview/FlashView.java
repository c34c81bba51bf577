package com.fenvirel.view.gift.flashview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Area of the live page where full-screen gift flashes play; the page only looks it up.
 */
public class FlashView extends android.view.View {

    public FlashView(Context context) {
        super(context);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
