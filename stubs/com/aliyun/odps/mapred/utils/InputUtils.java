// Stand-in for the compute-service client's map-reduce input-table helper (outside code): adds a
// table to the job's input tables ("odps.mapred.input.tables", comma-separated).
package com.aliyun.odps.mapred.utils;

import com.aliyun.odps.data.TableInfo;
import com.aliyun.odps.mapred.conf.JobConf;

public class InputUtils {

  static final String KEY = "odps.mapred.input.tables";

  private InputUtils() {
  }

  public static void addTable(TableInfo table, JobConf conf) {
    String tables = conf.get(KEY);
    conf.set(KEY, tables == null || tables.isEmpty() ? table.toString() : tables + "," + table);
  }
}
