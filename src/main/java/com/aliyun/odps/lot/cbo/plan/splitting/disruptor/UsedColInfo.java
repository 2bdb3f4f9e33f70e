/*
 * Holds the indexes of needed columns, the fraction of columns needed, and a hasCid flag. There
 * are no setters, and the index list is kept as passed, so changes the caller makes to it show
 * through.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import java.util.List;

public class UsedColInfo {
    private List<Integer> neededColumnIndex;
    private boolean hasCid;
    private double neededColPercentage;

    /**
     * hasCid defaults to false.
     */
    public UsedColInfo(List<Integer> neededColumnIndex, double neededColPercentage) {
        this(neededColumnIndex, neededColPercentage, false);
    }

    public UsedColInfo(List<Integer> neededColumnIndex, double neededColPercentage, boolean hasCid) {
        this.neededColumnIndex = neededColumnIndex;
        this.neededColPercentage = neededColPercentage;
        this.hasCid = hasCid;
    }

    public List<Integer> getNeededColumnIndex() {
        return neededColumnIndex;
    }

    public double getNeededColPercentage() {
        return neededColPercentage;
    }

    public boolean hasCid() {
        return hasCid;
    }
}
