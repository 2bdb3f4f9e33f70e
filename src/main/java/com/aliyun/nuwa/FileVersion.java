package com.aliyun.nuwa;

/**
 * A 128-bit version kept as a high and a low long. Versions are ordered by the high half first,
 * then the low half, and each half is compared as a signed long.
 */
public class FileVersion implements Comparable<FileVersion> {

    private long l64b;

    private long h64b;



    public FileVersion(long l64b, long h64b) {
        super();
        setL64b(l64b);
        setH64b(h64b);
    }

    /**
     * Construct a new file version according to its another copy.
     *
     * @param another
     */
    public FileVersion(final FileVersion another) {
        // Copies both halves so the new object shares no state with the argument. A null argument
        // throws NullPointerException.
        l64b = another.l64b;
        h64b = another.h64b;
    }


    @Override
    public int compareTo(FileVersion another) {
        // Example: (h=1,l=0) against (h=0,l=99) returns 1 without looking at the low halves.
        // Because the comparison is signed, a negative half sorts below every positive one.
        if (this.getH64b() > another.getH64b()) {
            return 1;
        } else if (this.getH64b() < another.getH64b()) {
            return -1;
        }

        if (this.getL64b() > another.getL64b()) {
            return 1;
        } else if (this.getL64b() < another.getL64b()) {
            return -1;
        }

        return 0;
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


    @Override
    public String toString() {
        // Prints the high half first, so h=2, l=7 gives (2,7).
        return String.format("(%d,%d)", h64b, l64b);
    }
}
