/*
 * Holds one table's parsed cache rule: partition columns, per-column descriptors and accepted
 * value sets.
 */
package com.aliyun.odps.meta;

import java.util.HashSet;

class CacheHeuristicMeta {
  public String[] partitionColumns;
  public String[] partitionDescription;
  public HashSet[] needCachePattern;
}
