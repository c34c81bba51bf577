/*
 * Builds a dialog from layout s2 with a title, a message and two buttons, and hides the parts that
 * have no text each time it is shown. The setters write text straight into the views and store
 * listeners in fields. show() then runs updateVisibility, so what appears depends on the text set
 * before that call. Both buttons share one click handler, which may dismiss the dialog before it
 * calls the stored listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class ConfirmDialog2 extends Dialog {

    private TextView titleView, messageView;
    private LinearLayout buttonBar;
    private Button positiveButton, negativeButton;
    private DialogInterface.OnClickListener positiveListener,
            negativeListener;

    private boolean titleGone = false;

    private boolean dismissOnClick = true;

    private boolean cancelable = true;

    /**
     * Tells the two buttons apart by object identity. When dismissOnClick is true it dismisses
     * first, then passes this dialog and the matching BUTTON_ constant to the listener. A click on
     * any other view does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == positiveButton) {
                if (dismissOnClick)
                    dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(ConfirmDialog2.this,
                            DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                if (dismissOnClick) {
                    dismiss();
                }
                if (negativeListener != null)
                    negativeListener.onClick(ConfirmDialog2.this,
                            DialogInterface.BUTTON_NEGATIVE);
            }
        }
    };

    public ConfirmDialog2(Context context) {
        super(context, R.style.d);
        // The views are found in the constructor, so the setters can be called before show().
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.s2);
        // Lookups go through the decor view after setContentView, because the views only exist
        // once the layout has been set.
        View decorView = getWindow().getDecorView();
        titleView = (TextView) decorView.findViewById(R.id.n8);
        messageView = (TextView) decorView.findViewById(R.id.g8);

        buttonBar = (LinearLayout) decorView.findViewById(R.id.D7);
        positiveButton = (Button) decorView
                .findViewById(R.id.G7);
        negativeButton = (Button) decorView
                .findViewById(R.id.E7);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
    }

    /**
     * Returns null for any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE, such as
     * BUTTON_NEUTRAL. setPositiveButton checks for this null.
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            default:
                return null;
        }
    }

    /**
     * With false, a button click only calls its listener and the dialog stays open.
     */
    public void setDismissOnClick(boolean isDismiss) {
        this.dismissOnClick = isDismiss;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        // Visibility is worked out from the text at this moment, so text changed while the dialog
        // is showing does not hide or reveal parts until the next show().
        updateVisibility();
        // Every show turns cancelling back on, both by outside touch and by the back key, which
        // overrides any earlier setCancelable(false).
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        super.show();
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {

        // Resolves the string resource and hands it to the CharSequence overload, so both paths
        // store the listener the same way.
        String text = getContext().getString(textId);
        setPositiveButton(text, listener);

    }

    public void setPositiveButton(CharSequence text,
                                  DialogInterface.OnClickListener listener) {
        Button button = getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setText(text);
            this.positiveListener = listener;
        }

    }

    protected void updateVisibility() {

        // titleGone is false, so an empty title becomes INVISIBLE and keeps its height rather than
        // collapsing.
        if (CommonUtils.isEmptyText(titleView.getText())){
            titleView.setVisibility(titleGone  ? View.GONE : View.INVISIBLE);
        }else
            titleView.setVisibility(View.VISIBLE);

        if (CommonUtils.isEmptyText(messageView.getText())) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        // The bar is hidden only when both buttons are empty. Otherwise each button is shown or
        // hidden on its own: with positive "OK" and an empty negative, the bar shows just the OK
        // button.
        if (CommonUtils.isEmptyText(positiveButton.getText())
                && CommonUtils.isEmptyText(negativeButton.getText())) {
            buttonBar.setVisibility(View.GONE);
        } else {
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(CommonUtils.isEmptyText(positiveButton.getText()) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(CommonUtils.isEmptyText(negativeButton.getText()) ? View.GONE : View.VISIBLE);
        }

    }

    // The name BaseFlutterActivity uses for setDismissOnClick.
    public void setShowCancel(boolean isDismiss) {
        setDismissOnClick(isDismiss);
    }
}
