/*
 * Builds a dialog from layout B2 with a title, a message, a frame container and three buttons:
 * positive, negative and neutral. The setters store button text in the views and listeners in
 * fields. show() calls updateVisibility, which hides each empty title, message and button
 * according to its text, and hides the whole button bar when all three buttons are empty. One
 * shared click handler finds which button was clicked, may dismiss the dialog, and calls that
 * button's listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class ThreeButtonDialog extends Dialog {

    private TextView titleView, messageView;
    private FrameLayout contentContainer;
    private LinearLayout buttonBar;
    private Button positiveButton, negativeButton,neutralButton;
    private DialogInterface.OnClickListener positiveListener,
            negativeListener,neutralListener;

    private View contentView;

    private boolean titleGone = false;

    private boolean dismissOnClick = true;

    /** 这个主要是为了在没有信息的时候，还需要占位 */
    private boolean messageGone = false;

    /**
     * The positive button dismisses only when dismissOnClick is true. The negative and neutral
     * buttons always dismiss. The listener then gets this dialog and BUTTON_POSITIVE,
     * BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == positiveButton) {
                if (dismissOnClick)
                    dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(ThreeButtonDialog.this,
                            DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(ThreeButtonDialog.this,
                            DialogInterface.BUTTON_NEGATIVE);
            }else if(v == neutralButton){
                dismiss();
                if (neutralListener!=null)
                    neutralListener.onClick(ThreeButtonDialog.this,
                            DialogInterface.BUTTON_NEUTRAL);
            }
        }
    };

    public ThreeButtonDialog(Context context) {
        super(context, R.style.d);
        // All views, including the neutral button, are found here, so the setters work before
        // show().
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.B2);
        // The views are looked up through the decor view after setContentView, because they only
        // exist once B2 is set.
        View decorView = getWindow().getDecorView();
        titleView = (TextView) decorView.findViewById(R.id.n8);
        messageView = (TextView) decorView.findViewById(R.id.g8);
        contentContainer = (FrameLayout) decorView
                .findViewById(R.id.h8);

        buttonBar = (LinearLayout) decorView.findViewById(R.id.D7);
        positiveButton = (Button) decorView
                .findViewById(R.id.G7);
        negativeButton = (Button) decorView
                .findViewById(R.id.E7);
        neutralButton = (Button) decorView
                .findViewById(R.id.H7);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        // All three buttons share one handler, which uses identity to tell which one was clicked.
        neutralButton.setOnClickListener(clickListener);
    }

    /**
     * Unlike the two-button dialogs, this also maps BUTTON_NEUTRAL. Any other value returns null,
     * and the setters then do nothing.
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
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


    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {

        // Resolves the string resource and delegates to the CharSequence overload.
        String text = getContext().getString(textId);
        setNegativeButton(text, listener);
    }

    public void setNegativeButton(CharSequence text,
                                  DialogInterface.OnClickListener listener) {
        Button button = getButton(DialogInterface.BUTTON_NEGATIVE);
        // The text and the listener are stored together, only when the button exists.
        if (button != null) {
            button.setText(text);
            this.negativeListener = listener;
        }

    }


    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {

        // Same resolve-then-delegate step as the negative overload.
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
    public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {

        // Resolves the resource for the neutral button and delegates.
        String text = getContext().getString(textId);
        setNeutralButton(text, listener);

    }
    public void setNeutralButton(CharSequence text,
                                  DialogInterface.OnClickListener listener) {
        Button button = getButton(DialogInterface.BUTTON_NEUTRAL);
        if (button != null) {
            button.setText(text);
            // A null listener is allowed. The click handler still dismisses the dialog, it just
            // calls nothing.
            this.neutralListener = listener;
        }

    }

    protected void updateVisibility() {

        if (CommonUtils.isEmptyText(titleView.getText())){
            // titleGone is false, so an empty title is INVISIBLE and still takes up its space.
            titleView.setVisibility(titleGone  ? View.GONE : View.INVISIBLE);
        }else
            titleView.setVisibility(View.VISIBLE);

        if (CommonUtils.isEmptyText(messageView.getText())) {
            // When messageGone is true an empty message stays INVISIBLE; otherwise it is GONE and
            // takes no space.
            if (messageGone) {
                messageView.setVisibility(View.INVISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        if (contentView!=null){
            contentContainer.setVisibility(View.VISIBLE);
        }else
            contentContainer.setVisibility(View.GONE);

        // The bar is hidden only when all three buttons are empty. If only the neutral button has
        // text, such as "Later", the bar shows just that button.
        if (CommonUtils.isEmptyText(positiveButton.getText())
                && CommonUtils.isEmptyText(negativeButton.getText())
                && CommonUtils.isEmptyText(neutralButton.getText())) {
            buttonBar.setVisibility(View.GONE);
        } else {
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(CommonUtils.isEmptyText(positiveButton.getText()) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(CommonUtils.isEmptyText(negativeButton.getText()) ? View.GONE : View.VISIBLE);
            neutralButton.setVisibility(CommonUtils.isEmptyText(neutralButton.getText()) ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void show() {
        // Visibility is worked out from the current texts at every show, so texts set after show()
        // only count at the next show.
        updateVisibility();
        super.show();
    }

}
