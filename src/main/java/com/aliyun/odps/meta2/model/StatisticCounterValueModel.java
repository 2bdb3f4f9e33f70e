package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.StatisticCounterValue;

/**
 * A user statistic value, filled by Gson from the "de_stat_val" JSON of a table or partition;
 * the field names are the JSON keys.
 */
public class StatisticCounterValueModel implements StatisticCounterValue, Model<StatisticCounterValueModel> {
    /**
     * The field name must stay equal to the JSON key or Gson leaves it null. It is boxed, so a
     * missing key reads as null.
     */
    private Long def_id;
    private String value;

    @Override
    public Long getId() {
        return def_id;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public StatisticCounterValueModel copy() {
        StatisticCounterValueModel m = new StatisticCounterValueModel();
        m.def_id = def_id;
        m.value = value;
        return m;
    }
}
