package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;

public class LiveItemView extends android.widget.FrameLayout {

    public LiveItemView(Context context) {
        super(context);
    }

    public LiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
