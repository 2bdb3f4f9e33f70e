/*
 * Mutable definition of a user statistic, exposed through StatisticCounter and filled by setters;
 * copy returns a separate instance with the same four values.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.StatisticCounter;

/**
 * A user statistic definition of a table: id, name, expression and filter.
 */
public class StatisticCounterModel implements StatisticCounter, Model<StatisticCounterModel> {
    /**
     * A primitive, so it reads 0 until setId is called.
     */
    private long id;
    private String name;
    private String expression;
    private String filter;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public String getFilter() {
        return filter;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This setter, spelled as it stands, is the only way to set the expression apart from copy.
     */
    public void setExprssion(String expression) {
        this.expression = expression;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * The strings are shared by reference; all four fields are assigned directly.
     */
    @Override
    public StatisticCounterModel copy() {
        StatisticCounterModel m = new StatisticCounterModel();
        m.id = id;
        m.name = name;
        m.expression = expression;
        m.filter = filter;
        return m;
    }
}
