/*
 * Distinct-row-count handler that switches off NDV estimates by returning null for every node.
 * Null-aware callers, such as the aggregate row-count estimates, then fall back to formulas based
 * on input row counts.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdDistinctRowCount;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsNaiveRelMdDistinctRowCount extends RelMdDistinctRowCount {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.DISTINCT_ROW_COUNT.method, new OdpsNaiveRelMdDistinctRowCount());

  /**
   * Overrides the catch-all, so none of the base class's per-node estimates are reached for plain
   * node types.
   */
  @Override
  public Double getDistinctRowCount(
      RelNode rel, RelMetadataQuery mq, ImmutableBitSet groupKey,
      RexNode predicate) {
    return null;
  }
}
