/*
 * Shows the same two-link message as a clickable span pair, built from five string resources, and
 * reports taps to an optional DialogInterface.OnClickListener. The codes are 0 for the view bound
 * to cancelView, 1 and 2 for the two links, and 3 for the view bound to agreementView. None of the
 * handlers dismisses the dialog. Closing it is left to the callback, which receives this dialog as
 * its DialogInterface argument.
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

public class SimpleAgreementDialog extends Dialog {
    private DialogInterface.OnClickListener callback;

    public SimpleAgreementDialog(Context context, DialogInterface.OnClickListener callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches cannot close it, but the back key still cancels without notifying the
        // callback.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.v2);

        TextView titleView = (TextView) findViewById(R.id.Cl);
        titleView.setText(R.string.Ne);

        TextView messageView = (AutoLinkTextView) findViewById(R.id.zl);
        String startPart = getContext().getString(R.string.Oe);
        String agrePart = getContext().getString(R.string.Pe);
        String spacePart = getContext().getString(R.string.Qe);
        String priPart = getContext().getString(R.string.Re);
        String endPart = getContext().getString(R.string.Se);

        // The first span covers agrePart and the second covers priPart. With pieces of 5, 4, 1, 6
        // and 3 chars, the spans are [5, 9) and [10, 16), and the separator and trailing text stay
        // plain.
        final SpannableString content = new SpannableString(startPart + agrePart + spacePart + priPart + endPart);
        content.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (callback != null) {
                    callback.onClick(SimpleAgreementDialog.this, 1);
                }
            }
        }, startPart.length(), (startPart + agrePart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (callback != null) {
                    callback.onClick(SimpleAgreementDialog.this, 2);
                }
            }
        }, (startPart + agrePart + spacePart).length(), (startPart + agrePart + spacePart + priPart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(content);
        // Required for the ClickableSpan handlers to receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // No dismiss here: with a null callback, tapping this view has no effect at all.
        View cancelView = findViewById(R.id.Bl);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(SimpleAgreementDialog.this, 0);
                }
            }
        });
        // Like the handler above, this one reports code 3 and leaves the dialog showing.
        View agreementView = findViewById(R.id.Al);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(SimpleAgreementDialog.this, 3);
                }
            }
        });
    }

}
