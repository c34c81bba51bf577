package app.tipview;

import android.content.Context;
import android.view.View;

import com.fenvirel.synchfun.R;

/**
 * After a paid share ends: offers to complain about it.
 */
public class ComplaintTipView extends TipPanel {

    public ComplaintTipView(Context context, boolean isAnchor, View.OnClickListener complainListener) {
        super(context, context.getString(isAnchor ? R.string.ss_tip_ended_anchor : R.string.ss_tip_ended),
                context.getString(R.string.ss_tip_complain_button), complainListener);
    }
}
