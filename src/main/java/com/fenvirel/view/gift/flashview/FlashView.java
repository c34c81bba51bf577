package com.fenvirel.view.gift.flashview;

import android.content.Context;
import android.util.AttributeSet;

public class FlashView extends android.view.View {

    public FlashView(Context context) {
        super(context);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
