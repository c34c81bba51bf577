/*
 * Mutable holder for two long values, read and written through plain getters and setters without
 * validation.
 */
package app.crypto;

public class LongPair {
    private long first;
    private long second;

   public long getSecond() {
        return  this.second;
    }

    public long getFirst() {
        return  this.first;
    }

    public void setSecond(long v) {
        this.second = v;
    }

    public void setFirst(long v) {
        this.first = v;
    }
}
