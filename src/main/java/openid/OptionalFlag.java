/*
 * Holds a string value and a three-state flag in which null means unset.
 */
package openid;

import android.text.TextUtils;

/* package */ class OptionalFlag {
    String value;
    Boolean flag;

    /* package */ void setFlag(boolean val) {
        flag = val;
    }

    /* package */ boolean hasFlag() {
        return flag != null;
    }

    /* package */ boolean matchesValue(String val) {
        if (TextUtils.isEmpty(val)) {
            // Empty or null input never matches, even when the value is also empty.
            return false;
        } else {
            return TextUtils.equals(value, val);
        }
    }

    /* package */ void setValue(String value) {
        this.value = value;
    }

    /* package */ boolean isFlagSet() {
        if (flag != null) {
            // Unset reads as false; use hasFlag to tell unset from false.
            return flag;
        } else {
            return false;
        }
    }
}
