/*
 * Six spacing values in pixels. Each is converted from dp by ViewInflater.dpToPx once, when the
 * class is first loaded, and keeps that first result.
 */
package ui.dimen;

import app.ui.ViewInflater;

public abstract class SizeConstants {
    public static final int innerGap = ViewInflater.dpToPx(5F);
    public static final int outerGap = ViewInflater.dpToPx(7F);
    public static final int topGap = ViewInflater.dpToPx(5F);
    public static final int bottomGap = ViewInflater.dpToPx(5F);
    public static final int lineGap = ViewInflater.dpToPx(3F);
    public static final int dividerGap = ViewInflater.dpToPx(3F);
}
