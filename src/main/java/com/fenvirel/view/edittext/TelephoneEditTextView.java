/*
 * Phone number field that shows digits grouped 3-4-4 with spaces and keeps a space-free copy plus
 * whether it is a 1 followed by ten digits. onTextChanged regroups typed text, and
 * afterTextChanged, reached through the watcher registration in ClearEditText, updates telephone
 * and valid. setTelephoneText formats a whole number set from code.
 */
package com.fenvirel.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.CommonUtils;

public class TelephoneEditTextView extends ClearEditText {

    private String separator = " ";
    private boolean valid = false;
    private String telephone = "";
    /**
     * Flips on every onTextChanged call; a call made while it is true skips formatting and clears
     * it, so a pass that follows a formatting pass does not format again.
     */
    private boolean formatting = false;

    public TelephoneEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 验证手机格式
     */
    private static boolean matchesPhone(String telephone) {
        // Exactly 11 characters: a 1 and then ten digits, with no spaces.
        String reg = "^(1)\\d{10}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(telephone);
        return matcher.matches();
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        if (s.length() > 0) {
            // Spaces are removed so validation sees the digits only.
            telephone = s.toString().replace(" ", "");
        } else {
            telephone = "";
        }
        valid = matchesPhone(telephone);
    }

    public boolean isValid() {
        return valid;
    }

    public String getTelephone() {
        return telephone;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (formatting) {
            formatting = false;
        } else {
            formatting = true;
            if (!CommonUtils.isEmptyText(s)) {
                String input = s.toString();
                // Example: "13812345678" becomes "138 1234 5678" and "1381" becomes "138 1"; a
                // twelfth digit is dropped, since the last group is cut at four.
                String result = "";
                int len = 0;
                input = input.replace(" ", "");
                if (3 < input.length()) {
                    result = input.substring(0, 3) + separator;
                    len += 3;
                }
                if (len + 4 < input.length()) {
                    result += input.substring(len, len + 4) + separator;
                    len += 4;
                }
                if (len + 4 < input.length()) {
                    result += input.substring(len, len + 4);
                } else {
                    result += input.substring(len, input.length());
                }
                // Rewrites only when the grouping differs, then moves the cursor to the end.
                if (!result.equals(s.toString())) {
                    setText(result);
                    setSelection(result.length());
                }
            }
        }
    }


    public void setTelephoneText(String telephone) {
        try {
            if (CommonUtils.isEmptyText(telephone)) {
                setText("");
                return;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < telephone.length(); i++) {
                // Spaces are kept only at input positions 3 and 8, never as the first character;
                // all others are dropped.
                if (i == 3 || i == 8 || telephone.charAt(i) != ' ') {
                    if (telephone.charAt(i) != ' ' || stringBuilder.length() != 0) {
                        stringBuilder.append(telephone.charAt(i));
                        // At 4 or 9 characters a space is put before the last one unless it
                        // already is a space. Example: "13812345678" yields "138 1", then "138
                        // 1234 5", ending as "138 1234 5678".
                        if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                            if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                                stringBuilder.insert(stringBuilder.length() - 1, ' ');
                            }
                        }
                    }
                }
            }
            if (!stringBuilder.toString().equals(telephone.toString())) {
                // This setText also passes through onTextChanged, whose grouping gives the same
                // string.
                setText(stringBuilder.toString());
                if (stringBuilder.length() > 0) {
                    setSelection(stringBuilder.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
