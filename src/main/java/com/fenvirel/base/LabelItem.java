/*
 * A label record with two int values, optional text read from a string resource, and a badge count
 * that has no setter and so stays 0.
 */
package com.fenvirel.base;

public class LabelItem {
    private int primaryValue;
    private int secondaryValue;
    private CharSequence text;
    private int badgeCount = 0;

    public LabelItem(int value) {
        primaryValue = value;
        secondaryValue = value;
        text = null;
    }

    /**
     * A textResId of zero or less leaves text null. The one-argument constructor stores the same
     * value in both fields.
     */
    public LabelItem(int primaryValue, int secondaryValue, int textResId) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.text = textResId <= 0 ? null : VideoHomeApplication.getInstance().getText(textResId);
    }

    public int getPrimaryValue() {
        return primaryValue;
    }

    public CharSequence getText() {
        return text;
    }

    public int getBadgeCount() { return badgeCount; }

    public int getSecondaryValue() {
        return secondaryValue;
    }
}
