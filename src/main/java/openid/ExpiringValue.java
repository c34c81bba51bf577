/*
 * Holds a keyed value and code with an absolute expiry time in epoch milliseconds.
 */
package openid;

/* package */ class ExpiringValue {
    /* package */ String key;
    /* package */ String value;
    /* package */ int code;
    /* package */ long expiresAt;

    /* package */ ExpiringValue(String key) {
        this.key = key;
    }

    /* package */ void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /* package */ void setCode(int code) {
        this.code = code;
    }

    /* package */ void setValue(String value) {
        this.value = value;
    }

    /* package */ boolean isValid() {
        long now = System.currentTimeMillis();
        // Valid only strictly before expiresAt. A fresh instance has expiresAt 0 and stays invalid
        // until it is set.
        return expiresAt > now;
    }

    /* package */ void expire() {
        expiresAt = 0;
    }
}
