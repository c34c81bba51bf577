package app.tipview;

import android.content.Context;
import android.view.View;

import com.fenvirel.synchfun.R;

/**
 * After a paid share broke off: offers to resume it. balanceShort marks a stop for lack of coins.
 */
public class PreviewTipView extends TipPanel {

    public PreviewTipView(Context context, boolean isAnchor, boolean balanceShort, View.OnClickListener resumeListener) {
        super(context, context.getString(balanceShort ? R.string.ss_tip_interrupted_balance : R.string.ss_tip_interrupted),
                context.getString(R.string.ss_tip_resume_button), resumeListener);
    }
}
