/*
 * A general dialog built from layout n2 with a title, a message, an optional custom view in a
 * frame container, and positive and negative buttons. The setters write into the views or fields
 * at any time after construction. show() calls updateVisibility, which hides each empty part based
 * on its text and on whether a custom view is set, and only then displays the dialog. Subclasses
 * such as ImageToggleDialog call setCustomView from their own constructor, which works because
 * initViews has already run in super(). One click handler serves both buttons.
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

public class MessageDialog3 extends Dialog {

    private TextView titleView, messageView;
    private FrameLayout contentContainer;
    private LinearLayout buttonBar;
    private Button positiveButton, negativeButton;
    private DialogInterface.OnClickListener positiveListener,
            negativeListener;

    private View contentView;

    private boolean titleGone = false;

    private boolean dismissOnClick = true;

    /** 这个主要是为了在没有信息的时候，还需要占位 */
    private boolean messageGone = false;

    /**
     * The positive button dismisses only when dismissOnClick is true. The negative button always
     * dismisses. In both cases the listener runs after dismiss() and receives this dialog and the
     * matching BUTTON_ constant.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == positiveButton) {
                if (dismissOnClick)
                    dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(MessageDialog3.this,
                            DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(MessageDialog3.this,
                            DialogInterface.BUTTON_NEGATIVE);
            }
        }
    };

    public MessageDialog3(Context context) {
        super(context, R.style.d);
        // The views are found here so that subclass constructors and callers can use the setters
        // straight after construction.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.n2);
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

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
    }

    /**
     * Returns null for values other than positive and negative. The button setters skip both the
     * text and the listener in that case.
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

    public View getCustomView() {
        return contentView;
    }

    /**
     * Reads the text back from the view, so an unset message gives an empty string.
     */
    public String getMessage() {
        return messageView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setDismissOnClick(boolean isDismiss) {
        this.dismissOnClick = isDismiss;
    }

    /**
     * Replaces any earlier custom view. Passing null just empties the container, and
     * updateVisibility then hides it because contentView is null.
     */
    public void setCustomView(View view) {
        this.contentView = view;
        contentContainer.removeAllViews();
        if (contentView != null){
            contentContainer.addView(contentView);
        }
    }

    public void setMessage(int message) {
        messageView.setText(message);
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

    /**
     * Read only by updateVisibility when the message is empty. True keeps the empty message
     * INVISIBLE, so it still takes up space; false makes it GONE.
     */
    public void setMessageGone(boolean messageGone) {
        this.messageGone = messageGone;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {

        // Resolves the resource and delegates, so the int and CharSequence overloads behave the
        // same.
        String text = getContext().getString(textId);
        setNegativeButton(text, listener);
    }

    public void setNegativeButton(CharSequence text,
                                  DialogInterface.OnClickListener listener) {
        Button button = getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setText(text);
            this.negativeListener = listener;
        }

    }


    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {

        // Same pattern as setNegativeButton: resolve the resource, then store the text and
        // listener through the CharSequence overload.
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

    @Override
    public void show() {
        // Visibility is recomputed on every show from the current texts and custom view, so calls
        // made after show() take effect at the next show.
        updateVisibility();
        super.show();
    }

    protected void updateVisibility() {

        if (CommonUtils.isEmptyText(titleView.getText())){
            // titleGone is false, so an empty title stays INVISIBLE and keeps its space.
            titleView.setVisibility(titleGone  ? View.GONE : View.INVISIBLE);
        }else
            titleView.setVisibility(View.VISIBLE);

        if (CommonUtils.isEmptyText(messageView.getText())) {
            if (messageGone) {
                messageView.setVisibility(View.INVISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        // The container's visibility depends on the contentView field, not on how many children
        // the container holds.
        if (contentView!=null){
            contentContainer.setVisibility(View.VISIBLE);
        }else
            contentContainer.setVisibility(View.GONE);

        // The bar is hidden only when both buttons have empty text. Otherwise an empty button is
        // GONE, so a dialog with only "Cancel" set shows a bar with a single button.
        if (CommonUtils.isEmptyText(positiveButton.getText())
                && CommonUtils.isEmptyText(negativeButton.getText())) {
            buttonBar.setVisibility(View.GONE);
        } else {
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(CommonUtils.isEmptyText(positiveButton.getText()) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(CommonUtils.isEmptyText(negativeButton.getText()) ? View.GONE : View.VISIBLE);
        }

    }

}
