/*
 * Adjusts Calcite's maximum-row-count metadata. A sort's bound counts only for single-stream
 * distribution, a join's bound is the product of its sides' bounds, and a spool passes its input's
 * bound through.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdMaxRowCount;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;

public class OdpsRelMdMaxRowCount extends RelMdMaxRowCount {
  static public final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(BuiltInMethod.MAX_ROW_COUNT.method, new
          OdpsRelMdMaxRowCount());

  @Override
  public Double getMaxRowCount(Sort rel, RelMetadataQuery mq) {
    // Any distribution other than SINGLETON returns null, which means no bound is known.
    boolean global = rel.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType()
        == RelDistribution.Type.SINGLETON;
    if (global) {
      return super.getMaxRowCount(rel, mq);
    }
    return null;
  }

  @Override
  public Double getMaxRowCount(Join rel, RelMetadataQuery mq) {
    Double left = mq.getMaxRowCount(rel.getLeft());
    Double right = mq.getMaxRowCount(rel.getRight());

    if (left == null || right == null) {
      return null;
    }

    // Zero times infinity would give NaN, so that case reports no bound.
    if ((isZero(left, 1e-6) && (right.equals(Double.POSITIVE_INFINITY)))
        || (isZero(right, 1e-6) && (left.equals(Double.POSITIVE_INFINITY)))) {
      return null;
    }

    // A null-padded side yields at least one row. For example, a left bound of 0 with a right
    // bound of 5 gives 1 × 5 = 5.
    if ((left < 1D) && rel.getJoinType().generatesNullsOnLeft()) {
      // left side may contribute nulls
      left = 1D;
    }
    if ((right < 1D) && rel.getJoinType().generatesNullsOnRight()) {
      // right side may contribute nulls
      right = 1D;
    }

    return left * right;
  }

  public Double getMaxRowCount(Spool rel, RelMetadataQuery mq) {
    return mq.getMaxRowCount(rel.getInput());
  }

  private boolean isZero(double value, double epsilon) {
    return value >= -epsilon && value <= epsilon;
  }
}
