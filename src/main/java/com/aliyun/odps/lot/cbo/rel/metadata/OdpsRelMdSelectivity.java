/*
 * Selectivity estimates that send table-scan predicates to OdpsPredicateSelectivityEstimator,
 * remove a filter's own condition before asking its input, and pass Spool straight through; SOURCE
 * exposes these handlers to Calcite's reflective metadata dispatch.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdSelectivity;
import org.apache.calcite.rel.metadata.RelMdUtil;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.BuiltInMethod;

/**
 * Odps rewrite selectivity
 */
public class OdpsRelMdSelectivity extends RelMdSelectivity {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.SELECTIVITY.method, new OdpsRelMdSelectivity());

  public Double getSelectivity(TableScan t, RelMetadataQuery mq, RexNode predicate) {
    if (predicate != null) {
      return OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, t, mq);
    }
    // A null predicate restricts nothing, so selectivity is 1.
    return 1D;
  }

  @Override
  public Double getSelectivity(Filter rel, RelMetadataQuery mq, RexNode predicate) {
    if (predicate != null) {
      // minusPreds drops conjuncts the filter already guarantees, so they are not counted twice.
      return mq.getSelectivity(
          rel.getInput(),
          RelMdUtil.minusPreds(rel.getCluster().getRexBuilder(), predicate, rel.getCondition()));
    }
    // With no predicate given, the filter's own condition is estimated against its input.
    return mq.getSelectivity(rel.getInput(), rel.getCondition());
  }

  public Double getSelectivity(Spool rel, RelMetadataQuery mq, RexNode predicate) {
    return mq.getSelectivity(rel.getInput(), predicate);
  }
}
