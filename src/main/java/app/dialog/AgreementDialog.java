/*
 * Builds a dialog whose message text is joined from five string resources, with the second and
 * fourth pieces made tappable, and sends every user action to one optional
 * DialogInterface.OnClickListener as a code. The codes are 0 for the view bound to cancelView, 1
 * for the first link, 2 for the second link and 3 for the view bound to agreementView. The two
 * button views dismiss the dialog after reporting. The link taps leave it open, so the callback
 * must decide what to do next.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.AutoLinkTextView;

import actionsheet.NoUnderlineClickableSpan;

public class AgreementDialog extends Dialog {
    /**
     * May be null, in which case taps only dismiss (buttons) or do nothing (links).
     */
    private DialogInterface.OnClickListener callback;

    public AgreementDialog(Context context, DialogInterface.OnClickListener callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only outside touches are blocked. The back key still cancels the dialog, and no code
        // reaches the callback.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.y4);
        TextView titleView = findViewById(R.id.Cl);
        titleView.setText(R.string.Ne);

        // The view is cast to AutoLinkTextView but used only through its TextView methods.
        TextView messageView = (AutoLinkTextView) findViewById(R.id.zl);
        String startPart = getContext().getString(R.string.Oe);
        String agrePart = getContext().getString(R.string.Pe);
        String spacePart = getContext().getString(R.string.Qe);
        String priPart = getContext().getString(R.string.Re);
        String endPart = getContext().getString(R.string.Se);

        // Span offsets come from the lengths of the concatenated pieces. For example, pieces of 5,
        // 4, 1, 6 and 3 chars give a first span of [5, 9) and a second of [10, 16).
        final SpannableString content = new SpannableString(startPart + agrePart + spacePart + priPart + endPart);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the clickable range.
        content.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (AgreementDialog.this.callback != null) {
                    AgreementDialog.this.callback.onClick(AgreementDialog.this, 1);
                }
            }
        }, startPart.length(), (startPart + agrePart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Starts after spacePart, so the separator between the two links is not clickable.
        content.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (AgreementDialog.this.callback != null) {
                    AgreementDialog.this.callback.onClick(AgreementDialog.this, 2);
                }
            }
        }, (startPart + agrePart + spacePart).length(), (startPart + agrePart + spacePart + priPart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(content);
        // Without LinkMovementMethod the TextView does not dispatch touches to
        // ClickableSpan.onClick, so both links would be inert.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        View cancelView = findViewById(R.id.Bl);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgreementDialog.this.callback != null) {
                    AgreementDialog.this.callback.onClick(AgreementDialog.this, 0);
                }
                // Dismissal happens after the callback, so the callback still sees the dialog
                // showing.
                AgreementDialog.this.dismiss();
            }
        });
        View agreementView = findViewById(R.id.Al);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgreementDialog.this.callback != null) {
                    AgreementDialog.this.callback.onClick(AgreementDialog.this, 3);
                }
                AgreementDialog.this.dismiss();
            }
        });
    }

}
