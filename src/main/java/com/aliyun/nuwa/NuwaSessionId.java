/*
 * A 128-bit session id kept as two longs, where -1 in either half marks it invalid for isValid. It
 * offers value equality with a matching hash, a field-by-field clone, and a hex string form.
 */
package com.aliyun.nuwa;

public class NuwaSessionId implements Cloneable {

    private long l64b;
    private long h64b;


    public NuwaSessionId() {
        super();
        // The default instance is (-1,-1), which isValid rejects.
        this.h64b = -1;
        this.l64b = -1;
    }

    public NuwaSessionId(NuwaSessionId another) {
        super();
        this.setL64b(another.getL64b());
        this.setH64b(another.getH64b());
    }

    public NuwaSessionId(long l64b, long h64b) {
        super();
        setL64b(l64b);
        setH64b(h64b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class rather than instanceof, so a subclass instance never
        // equals a plain NuwaSessionId.
        if (o == null || getClass() != o.getClass()) return false;

        NuwaSessionId that = (NuwaSessionId) o;

        if (l64b != that.l64b) return false;
        return h64b == that.h64b;
    }

    @Override
    public int hashCode() {
        int result = (int) (l64b ^ (l64b >>> 32));
        // Folds each half as Long.hashCode does and combines them with the usual 31 multiplier,
        // which keeps the hash consistent with equals.
        result = 31 * result + (int) (h64b ^ (h64b >>> 32));
        return result;
    }

    @Override
    public Object clone() {
        NuwaSessionId cp = null;
        try {
            // The class implements Cloneable, so Object.clone copies both long fields without
            // throwing.
            cp = (NuwaSessionId) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cp;
    }

    public long getL64b() {
        return l64b;
    }

    public void setL64b(long l64b) {
        this.l64b = l64b;
    }

    public long getH64b() {
        return h64b;
    }

    public void setH64b(long h64b) {
        this.h64b = h64b;
    }

    public boolean isValid() {
        // Valid only when neither half is -1, so (5,-1) is invalid even though one half is set.
        return getH64b() != -1 && getL64b() != -1;
    }

    @Override
    public String toString() {
        // Hex, high half first. A negative half prints in two's complement, so -1 becomes
        // 0xffffffffffffffff.
        return String.format("(0x%x,0x%x)", getH64b(), getL64b());
    }
}
