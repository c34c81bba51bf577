/*
 * EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the field when that icon is tapped. It registers itself with the base class as touch,
 * focus and text listener. Listeners set by callers are only stored in fields: the focus listener
 * is called after its own handling, and the touch listener only for touches outside the icon.
 */
package com.fenvirel.view.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvirel.synchfun.R;

public class ClearEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher{

    /**
     * Icon bounds and tap-area width, in pixels.
     */
    private static int clearIconSize = 50;

    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_clear));
        clearIcon.setBounds(0, 0, clearIconSize, clearIconSize);
        setClearIconVisible(false);

        // Registered through super because the overrides below only store caller listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        // The hit area is the last clearIconSize pixels before the right padding; every event
        // there is consumed, and only ACTION_UP clears the text and any error.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIconSize) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            return true;
        }
        // With no caller listener this returns false, so normal EditText touch handling continues.
        return touchListener != null && touchListener.onTouch(view, motionEvent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This public method both overrides the TextView hook and implements TextWatcher, and the
        // view registers itself as a watcher, so it runs for both callbacks on each edit.
        super.onTextChanged(s, start, before, count);
        if (isFocused()) {
            // Icon visibility follows the text only while focused; onFocusChange hides it on focus
            // loss.
            setClearIconVisible(s.length() > 0);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void afterTextChanged(Editable s) {

    }
}
