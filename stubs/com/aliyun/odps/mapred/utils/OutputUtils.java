// Stand-in for the compute-service client's map-reduce output-table helper (outside code): adds a
// table to the job's output tables ("odps.mapred.output.tables", comma-separated).
package com.aliyun.odps.mapred.utils;

import com.aliyun.odps.data.TableInfo;
import com.aliyun.odps.mapred.conf.JobConf;

public class OutputUtils {

  static final String KEY = "odps.mapred.output.tables";

  private OutputUtils() {
  }

  public static void addTable(TableInfo table, JobConf conf) {
    String tables = conf.get(KEY);
    conf.set(KEY, tables == null || tables.isEmpty() ? table.toString() : tables + "," + table);
  }
}
