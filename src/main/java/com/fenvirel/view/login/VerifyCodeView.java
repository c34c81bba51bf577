/*
 * Lays a transparent, number-only EditText capped at six characters over a row of six outlined
 * boxes. After each text change the watcher copies character i into box i and clears the rest,
 * then calls the listener. onInputChanged is called every time, followed by onInputComplete at
 * full length or onClear when the text is empty; getEditContent returns the typed code.
 */
package com.fenvirel.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of boxes for an SMS code. A transparent EditText over the boxes takes the digits; the boxes
 * show them one by one. The listener hears each change, a full code, and a cleared input.
 */
public class VerifyCodeView extends FrameLayout {

    private static final int CODE_LENGTH = 6;

    private final EditText editText;
    /**
     * Box i shows character i of the input.
     */
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.BLACK);
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke((int) density, Color.GRAY);
            bg.setCornerRadius(4 * density);
            box.setBackground(bg);
            // Zero width with weight 1 shares the row evenly; each box is 44 dp high with 4 dp on
            // each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1f);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Added after the row so it is drawn on top and takes the taps and the keyboard input over
        // the boxes.
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter blocks a seventh digit, so the length never exceeds the box count.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // The text and cursor are hidden so only the boxes show the digits.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                for (int i = 0; i < CODE_LENGTH; i++) {
                    boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                // The boxes are updated even when no listener is set.
                if (inputCompleteListener == null) {
                    return;
                }
                inputCompleteListener.onInputChanged();
                // E.g. typing the sixth digit gives onInputChanged then onInputComplete, and
                // deleting the last digit gives onInputChanged then onClear.
                if (code.length() == CODE_LENGTH) {
                    inputCompleteListener.onInputComplete();
                } else if (code.isEmpty()) {
                    inputCompleteListener.onClear();
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    /** Hears the code input. */
    public interface InputCompleteListener {
        void onInputComplete();

        /**
         * Optional; a listener needs to implement only onInputComplete.
         */
        default void onInputChanged() {
        }

        default void onClear() {
        }
    }
}
