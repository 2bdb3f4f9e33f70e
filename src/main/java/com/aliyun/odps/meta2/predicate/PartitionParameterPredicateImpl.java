/*
 * Accepts partition parameter keys except four statistics keys, for which test returns false.
 */
package com.aliyun.odps.meta2.predicate;

public class PartitionParameterPredicateImpl implements PartitionParameterPredicate {
  @Override
  public boolean test(String key) {
    // The comparisons call equals on the literal, so a null key matches none of them and test
    // returns true for it.
    if ("record_num".equals(key)
        || "file_num".equals(key)
        || "size".equals(key)
        || "TABLE_TOTAL_PARTITIONS".equals(key)) {
      return false;
    } else {
      return true;
    }
  }
}
