/*
 * Enumerates runtime and resource metric kinds, each with a lowercase name; AVG_INST_TIME and
 * MEDIAN_INST_TIME also carry an alias, and TASK_RUNTIME_INFO lists exactly those two.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import com.google.common.collect.ImmutableList;

public enum Resource {
  /**
   * 实例plan单位时间内消耗的cpu和mem占用
   */
  CPU("cpu"),
  MEMORY("mem"),

  /**
   * Stage下实例数量
   */
  INSTANCE("instance"),

  /**
   * 历史执行instance数量
   */
  HISTORY_INSTANCE("instcnt_for_check_input_size"),

  /**
   * 理想情况下stage的input数据量
   */
  IDEAL_DATA_SIZE("ideal_data_size"),

  /**
   * Stage下输入和输出，会区分record和byte
   */
  OUTPUT_RECORDS("output_records"),
  OUTPUT_BYTES("output_bytes"),

  /**
   * 实例平均执行时间
   */
  AVG_INST_TIME("avg_inst_time", "AvgInstRuntimeSec"),

  /**
   * 任务pipeline信息中的中位数等价代表
   */
  MEDIAN_INST_TIME("median_inst_time", "MedianRankInstRuntimeSec"),

  INPUT("input"),

  RAW_INPUT("raw_input");

  private String name;
  private String alias;

  /**
   * Leaves alias null, so getAlias returns null for every constant except the two built with the
   * two-argument constructor.
   */
  Resource(String name) {
    this.name = name;
  }
  Resource(String name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  /**
   * 实例运行时间
   */
  public static final ImmutableList<Resource> TASK_RUNTIME_INFO = ImmutableList.of(AVG_INST_TIME, MEDIAN_INST_TIME);
}
