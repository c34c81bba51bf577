/*
 * Sets a span after removing any span of the same class with identical start, end and flags, so
 * repeated calls don't stack duplicates.
 */
package app.text;

import android.text.Spannable;

public abstract class SpanUtils {


    public static void replaceSpan(Spannable builder, Object span, int start, int end, int flag){
        Object[] spans = builder.getSpans(start, end, span.getClass());
        for (Object object : spans) {
            if (builder.getSpanStart(object) == start && builder.getSpanEnd(object) == end && builder.getSpanFlags(object) == flag)
                builder.removeSpan(object);
        }
        builder.setSpan(span, start, end, flag);
    }

}
