/*
 * Shows a confirmation dialog from layout w6 with a title, a message, one positive text button and
 * a close icon. A single view listener dismisses the dialog and then calls the positive or
 * negative callback with BUTTON_POSITIVE or BUTTON_NEGATIVE, and the close icon counts as
 * negative. The alias methods at the end forward to the positive, negative and close-button
 * methods.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private ImageView closeButton;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.w6);
        View view = this.getWindow().getDecorView();

        titleView = (TextView) view.findViewById(R.id.n8);
        messageView = (TextView) view.findViewById(R.id.g8);
        positiveButton = (TextView) view.findViewById(R.id.G7);
        closeButton = (ImageView) view.findViewById(R.id.E7);

        // Both views share one listener, which tells them apart by identity.
        positiveButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * GONE also removes the icon from layout, so after this call no tap can reach the negative
     * callback.
     */
    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeListener(OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveListener(OnClickListener listener) {
        this.positiveListener = listener;
    }

    /**
     * Back press and outside taps cancel the dialog without passing through this listener, so
     * neither callback runs for them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmDialog.this.dismiss();
            if (v == positiveButton) {
                if (positiveListener != null) positiveListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
            } else if (v == closeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }
    };

    // Callers of other versions name the listeners confirm and cancel, and the close icon the
    // cancel button.
    public void setConfirmListener(OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setCancelListener(OnClickListener listener) {
        setNegativeListener(listener);
    }

    /**
     * This forwards to hideCloseButton because the close icon is the only cancel control in this
     * dialog.
     */
    public void hideCancelButton() {
        hideCloseButton();
    }
}
