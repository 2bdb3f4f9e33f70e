/*
 * Read-only description of a statistic counter: id, name, expression and filter.
 */
package com.aliyun.odps.compiler.meta;

public interface StatisticCounter {
    long getId();

    String getName();
    String getExpression();

    String getFilter();

}
