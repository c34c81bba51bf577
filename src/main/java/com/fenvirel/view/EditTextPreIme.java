package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * EditText of the chat and comment input bars.
 */
public class EditTextPreIme extends android.widget.EditText {

    public EditTextPreIme(Context context) {
        super(context);
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
