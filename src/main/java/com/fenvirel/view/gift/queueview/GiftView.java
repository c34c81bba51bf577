/*
 * Vertical column of gift rows fed by a GiftQueue. initialize creates the queue and viewCount
 * invisible GiftItemView rows, registering each with the queue and adding it as a child.
 * setViewCount must come before initialize to change the row count, and addGift drops gifts until
 * initialize has run.
 */
package com.fenvirel.view.gift.queueview;

import gift.queue.GiftQueue;
import gift.queue.GiftItemView;
import gift.queue.GiftModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GiftView extends LinearLayout {
    private int viewCount = 1;
    GiftQueue queueManager;

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void addItemViews() {
        for (int i = 0; i < this.viewCount; ++i) {
            GiftItemView giftView = new GiftItemView(this.getContext());
            giftView.setVisibility(View.INVISIBLE);
            queueManager.addView(giftView);
            addView(giftView);
        }
    }

    public void addGift(GiftModel giftModel) {
        if (queueManager != null)
            queueManager.enqueue(giftModel);
    }

    public void initialize() {
        queueManager = new GiftQueue();
        setOrientation(VERTICAL);
        addItemViews();
    }

    public void setViewCount(int viewCount) {
        if (viewCount < 1) {
            // Fewer than one row is rejected; the default is one.
            throw new IllegalArgumentException("");
        }
        this.viewCount = viewCount;
    }
}
