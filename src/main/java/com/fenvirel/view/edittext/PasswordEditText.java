/*
 * Password field that, after each change, removes every match of AppConfig.invalidCharPattern and
 * trims the result, while keeping the clear-icon behavior of ClearEditText.
 */
package com.fenvirel.view.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvirel.base.AppConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 密码输入框
 */
public class PasswordEditText extends ClearEditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        String content = getEditableText().toString();
        /**
         * 密码过滤
         */
        Pattern pattern = Pattern.compile(AppConfig.invalidCharPattern);
        Matcher matcher = pattern.matcher(content);
        String temp = matcher.replaceAll("").trim();
        // Writes back only when something was removed, so the nested setText call sees clean text
        // and stops; the cursor goes to the end.
        if (!content.equals(temp)) {
            setText(temp);
            setSelection(temp.length());
        }

    }


}
