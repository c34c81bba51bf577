package app.tipview;

import android.content.Context;
import android.view.View;

import com.fenvirel.synchfun.R;

/**
 * Tells the viewer that the paid share ends soon and offers to renew at renewPrice.
 */
public class RenewTipView extends TipPanel {

    public RenewTipView(Context context, int renewPrice, int remainingMillis, View.OnClickListener renewListener) {
        super(context, context.getString(R.string.ss_tip_renew, remainingMillis / 1000, renewPrice),
                context.getString(R.string.ss_tip_renew_button), renewListener);
    }
}
