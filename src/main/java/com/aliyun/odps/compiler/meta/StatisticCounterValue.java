/*
 * Pairs a counter id with a string value; the id is a boxed Long, so it may be null.
 */
package com.aliyun.odps.compiler.meta;

public interface StatisticCounterValue {
    Long getId();

    String getValue();
}
