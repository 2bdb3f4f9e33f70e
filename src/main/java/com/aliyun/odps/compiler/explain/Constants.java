/*
 * Display labels that Operation assigns to each kind of physical operator. PotParser also compares
 * these labels: FS and HashTableSink mark where a task holding a map join is split into parts.
 * Operation writes SortBy and UNKNOWN as string literals instead of using a constant.
 */
package com.aliyun.odps.compiler.explain;

public class Constants {

  public static final String DATA_SINK = "FS"; // file sink operator
  public static final String Broadcast = "HashTableSink"; // hashtable sink
  public static final String DATA_SOURCE = "TS"; // Table Scan Operator
  public static final String VALUES = "VALUES"; // VALUES
  public static final String JOIN = "JOIN";
  public static final String AGGREGATE = "AGGREGATE";
  public static final String LIMIT = "LIM";
  public static final String HASHJOIN = "MAPJOIN";
  public static final String SELECT = "SEL";
  public static final String APPLY = "UDTF";
  public static final String UNION = "UNION";
  public static final String FILTER = "FIL";
  public static final String STREAMLINE_WRITE = "RS";
  public static final String STREAMLINE_READ = "StreamlineRead";
  public static final String BUFFER = "BUF";
  public static final String DYNAMICFILTER = "DynamicFilter";
  public static final String DYNAMICFILTERCOLLECT = "DynamicFilterCollect";
  public static final String EXPAND = "EXPAND";
  public static final String CONDITIONAL = "CONDITIONAL";
  public static final String DYNAMICPARTITIONPRUNE = "DynamicPartitionPrune";
}
