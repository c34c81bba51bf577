/*
 * A two-button confirmation dialog whose root is sized to 80% of the shorter screen side. Both
 * buttons share one click listener that closes the dialog and then reports which button was
 * pressed.
 */
package app.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.ScreenInfo;

public class ConfirmDialog extends Dialog {
    private TextView confirmButton;
    private TextView cancelButton;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener thirdListener;
    private RelativeLayout root;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is already dismissed when the callback runs; with no listener set, a tap
            // only closes it.
            dismiss();
            if (v == confirmButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == cancelButton) {
                if (thirdListener != null) {
                    thirdListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        }
    };

    public ConfirmDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.m2);
        View view = getWindow().getDecorView();
        confirmButton = (TextView) view.findViewById(R.id.C7);
        cancelButton = (TextView) view.findViewById(R.id.B7);
        root = (RelativeLayout) view.findViewById(R.id.u1);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // E.g. a 720 by 1280 screen gives a width of (int) (720 * 0.8) = 576.
        int wh = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = (int) (wh * 0.8);
        root.setLayoutParams(lp);
    }

    public void setPositiveListener
            (DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
