/*
 * Builds a styled dialog from layout C2 with a title, a message, text buttons and a close icon,
 * sized to 80% of the shorter screen side. Callers set texts and register
 * DialogInterface.OnClickListener callbacks. One shared view listener dismisses the dialog and
 * then routes each tap to the matching callback with a button code. Views are looked up once in
 * the constructor, and the setters act on those stored references.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.ScreenInfo;

public class ActionDialog extends Dialog {

    private RelativeLayout container;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView neutralButton;
    private ImageView closeButton;
    private TextView thirdButton;

    /**
     * Each callback stays null until set, and a null callback means a tap only dismisses the
     * dialog.
     */
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private OnClickListener extraListener;

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitle(int title){
        titleView.setText(title);
    }

    public ActionDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.C2);
        // The decor view is searched because setContentView has just attached the layout to the
        // window, so every findViewById below depends on that call coming first.
        View view = this.getWindow().getDecorView();

        container = (RelativeLayout) view.findViewById(R.id.o8);
        titleView = (TextView) view.findViewById(R.id.n8);
        contentView = (TextView) view.findViewById(R.id.j8);
        positiveButton = (TextView) view.findViewById(R.id.G7);
        neutralButton = (TextView) view.findViewById(R.id.I7);
        closeButton = (ImageView) view.findViewById(R.id.E7);
        thirdButton = (TextView) view.findViewById(R.id.F7);

        positiveButton.setOnClickListener(clickListener);
        neutralButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);

        // container width relative to the shorter screen side
        int width = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Worked example: on a 1080×2340 screen the shorter side is 1080, so the container gets
        // 864 px. The int cast drops any fraction.
        lp.width = (int) (width * 0.8);
        container.setLayoutParams(lp);
    }

    public void setMessageRes(int resId) {
        if (contentView != null) {
            contentView.setText(resId);
        }
    }

    public void setNegativeListener(OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveListener(OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setPositiveText(CharSequence text) {
        if (positiveButton != null) positiveButton.setText(text);
    }

    public void setNeutralListener(OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    /**
     * The neutral button becomes visible only through this method, so setting its text is what
     * reveals it.
     */
    public void setNeutralText(CharSequence text) {
        if (neutralButton != null) {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(text);
        }
    }

    /**
     * The listener dismisses first and then notifies, so a callback sees an already closed dialog
     * and may show it again or open another. Views are told apart by identity against the stored
     * fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionDialog.this.dismiss();
            if (v == positiveButton) {
                if (positiveListener != null) positiveListener.onClick(ActionDialog.this, DialogInterface.BUTTON_POSITIVE);
            } else if(v==neutralButton){
                if (neutralListener != null) {
                    // The neutral button reports the literal code 3 rather than a DialogInterface
                    // constant.
                    neutralListener.onClick(ActionDialog.this, 3);
                }
            } else if (v == closeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(ActionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (v == thirdButton) {
                if (extraListener != null) {
                    // BUTTON_NEGATIVE is -2, so this passes -3, the same value as
                    // DialogInterface.BUTTON_NEUTRAL.
                    extraListener.onClick(ActionDialog.this, DialogInterface.BUTTON_NEGATIVE - 1);
                }
            }
        }
    };

}
