/*
 * Expression node that records only whether a sample clause uses bucket sampling and whether it
 * uses split sampling.
 */
package com.aliyun.odps.compiler;

public class TableSampleExp extends Expression  {
    boolean hasBucketSample;
    boolean hasSplitSample;
    TableSampleExp(ParseTreeInfo parseTreeInfo, boolean hasBucketSample, boolean hasSplitSample) {
        super(parseTreeInfo);
        this.hasBucketSample = hasBucketSample;
        this.hasSplitSample = hasSplitSample;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TableSampleExp that = (TableSampleExp) o;

        // Equality ignores parse position and depends only on the two flags.
        if (hasBucketSample != that.hasBucketSample) {
            return false;
        }
        return hasSplitSample == that.hasSplitSample;
    }

    @Override
    public int hashCode() {
        // Each flag adds 0 or 1, giving four possible hashes: neither gives 0, split only 1,
        // bucket only 31, both 32.
        int result = hasBucketSample ? 1 : 0;
        result = 31 * result + (hasSplitSample ? 1 : 0);
        return result;
    }
}
