/*
 * Holds a value and a code that expire a fixed time after creation.
 */
package openid;

/* package */ class ValueData {

    public String value;
    public int code;
    public long expiresAt;

    public ValueData(String value, int code) {
        this.value = value;
        this.code = code;
        // 1000 ms × 60 × 60 × 24 = 86,400,000 ms, one day after construction.
        expiresAt = System.currentTimeMillis() + 1000L * 60 * 60 * 24;
    }

    //<editor-fold desc="toString">
    @Override public String toString() {
        return "ValueData{" +
                "value='" + value + '\'' +
                ", code=" + code +
                ", expired=" + expiresAt +
                '}';
    }
    //</editor-fold>
}
