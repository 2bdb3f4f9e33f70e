/*
 * One statistic value that Gson reads in DdlTable.getStatisticCounterValues.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.StatisticCounterValue;

public class StatisticCounterValueModel implements StatisticCounterValue{
  /**
   * The field names def_id and value must match the JSON keys, because Gson binds by field name.
   */
  Long def_id;
  String value;

  @Override
  public Long getId() {
    return def_id;
  }

  @Override
  public String getValue() {
    return value;
  }
}
