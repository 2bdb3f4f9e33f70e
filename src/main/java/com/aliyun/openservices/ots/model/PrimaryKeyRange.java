/*
 * Names one primary key column with its begin and end values. Nothing checks their order or types.
 */
package com.aliyun.openservices.ots.model;

/**
 * 范围查询中一个主键列的起止值，begin 包含在内，end 不包含
 */
public class PrimaryKeyRange {

    /**
     * Sentinels with a null type, made through the package-private constructor. They are
     * recognized by identity, so fromString("INF_MIN") is not a sentinel.
     */
    public static final PrimaryKeyValue INF_MIN = new PrimaryKeyValue("INF_MIN", null);
    public static final PrimaryKeyValue INF_MAX = new PrimaryKeyValue("INF_MAX", null);

    private final String primaryKeyName;
    private final PrimaryKeyValue begin;
    private final PrimaryKeyValue end;

    public PrimaryKeyRange(String primaryKeyName, PrimaryKeyValue begin, PrimaryKeyValue end) {
        this.primaryKeyName = primaryKeyName;
        this.begin = begin;
        this.end = end;
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    public PrimaryKeyValue getBegin() {
        return begin;
    }

    public PrimaryKeyValue getEnd() {
        return end;
    }
}
