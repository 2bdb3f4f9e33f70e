/*
 * Gives Calcite simple row-count estimates through the reflective metadata provider in SOURCE.
 * Joins use Calcite's estimate from the join condition, and multi-joins use the base class. An
 * aggregate with no group keys yields one row. Otherwise the two physical aggregate types yield
 * half their input rows and any other Aggregate yields a quarter.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.simple;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdRowCountBase;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;

import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdUtil;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsSimpleRelMdRowCount extends OdpsRelMdRowCountBase {
  /**
   * Binds the ROW_COUNT metadata method to one instance, so a row-count query on a node runs the
   * getRowCount overload whose parameter type best matches that node's class.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.ROW_COUNT.method, new OdpsSimpleRelMdRowCount());

  @Override
  public Double getRowCount(Join rel, RelMetadataQuery mq) {
    // Combines the input row counts with the selectivity of the join condition.
    return RelMdUtil.getJoinRowCount(mq, rel, rel.getCondition());
  }

  @Override
  public Double getRowCount(OdpsMultiJoin rel, RelMetadataQuery mq) {
    return super.getRowCount(rel, mq);
  }

  public Double getRowCount(OdpsPhysicalHashAggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    // With no grouping columns the aggregate produces a single global row. Otherwise 1000 input
    // rows give an estimate of 500.
    if (groupKey.cardinality() == 0) {
      return 1D;
    } else {
      return mq.getRowCount(rel.getInput()) / 2;
    }
  }

  public Double getRowCount(OdpsPhysicalSortedAggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    if (groupKey.cardinality() == 0) {
      return 1D;
    } else {
      return mq.getRowCount(rel.getInput()) / 2;
    }
  }

  @Override
  public Double getRowCount(Aggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    // This overload covers aggregates that are not one of the two physical types above, and it
    // uses a smaller ratio: 1000 input rows give 250.
    if (groupKey.cardinality() == 0) {
      return 1D;
    } else {
      return mq.getRowCount(rel.getInput()) / 4;
    }
  }
}
