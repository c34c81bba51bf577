/*
 * A TextView that, after normal touch handling, fires the first ClickableSpan lying between the
 * current selection bounds.
 */
package com.fenvirel.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AutoLinkTextView(Context context) {
        super(context);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean result = super.onTouchEvent(event);

        // Rewrapping as a SpannableString gives getSpans a Spannable to work on and keeps any
        // spans the text already carried.
        Spannable span = new SpannableString(this.getText());
        ClickableSpan[] cs = span.getSpans(this.getSelectionStart(), this.getSelectionEnd(),ClickableSpan.class);

        if (cs.length > 0) {
            cs[0].onClick(this);
            // Once a span is clicked, the event is reported as not consumed, whatever super
            // returned.
            return false;
        } else return result;
    }
}
