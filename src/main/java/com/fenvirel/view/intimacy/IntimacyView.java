/*
 * Holds a single ShowPartView inflated from view_show_gua and passes it the percentage that
 * IntimacyManager computes from a cupids count.
 */
package com.fenvirel.view.intimacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvirel.im.chat.intimacy.IntimacyManager;
import com.fenvirel.synchfun.R;

public class IntimacyView extends RelativeLayout {
    private ShowPartView partView;

    public IntimacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View root = View.inflate(context, R.layout.view_show_gua, this);
        partView = root.findViewById(R.id.gua_img);
    }

    public void setShowPercent(long cupids){
        // If the inflated layout lacks that view, the call does nothing.
        if (partView != null){
            partView.setPercent(IntimacyManager.calculatePercent(cupids));
        }
    }
}
