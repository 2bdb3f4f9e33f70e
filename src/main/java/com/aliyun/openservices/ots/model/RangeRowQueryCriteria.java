/*
 * Range-read criteria that add one column range, a direction and a row cap to the inherited table
 * and key prefix.
 */
package com.aliyun.openservices.ots.model;

/**
 * 范围读的条件：主键前缀（getPrimaryKeys）、紧接其后的一个主键列的范围、方向和行数上限（负数表示不限）
 */
public class RangeRowQueryCriteria extends RowQueryCriteria {

    /**
     * Null until setRange is called; each call replaces the whole range.
     */
    private PrimaryKeyRange range;
    private boolean isReverse = false;
    /**
     * -1 by default, so reads have no row cap unless one is set.
     */
    private int limit = -1;

    public RangeRowQueryCriteria(String tableName) {
        super(tableName);
    }

    public void setRange(String primaryKeyName, PrimaryKeyValue begin, PrimaryKeyValue end) {
        this.range = new PrimaryKeyRange(primaryKeyName, begin, end);
    }

    public PrimaryKeyRange getRange() {
        return range;
    }

    public boolean getIsReverse() {
        return isReverse;
    }

    public void setIsReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
