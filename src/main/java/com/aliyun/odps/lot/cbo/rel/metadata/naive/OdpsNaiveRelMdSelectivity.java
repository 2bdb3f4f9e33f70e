/*
 * Reports selectivity, the fraction of rows an operator keeps, as Calcite metadata. Filter, semi
 * join and join nodes are estimated from their own condition through
 * OdpsPredicateSelectivityEstimator, and the predicate argument is ignored. An aggregate gets a
 * constant 0.01. Any other node is estimated from the predicate the caller passes. Reflective
 * dispatch picks the overload whose node type matches most specifically.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsPredicateSelectivityEstimator;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.BuiltInMethod;

public class OdpsNaiveRelMdSelectivity implements MetadataHandler<BuiltInMetadata.Selectivity> {

  /**
   * The constant fraction returned for every Aggregate. The row-count handler multiplies it by the
   * input count to estimate the number of groups.
   */
  Double aggregateSelectivity = 0.01;

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.SELECTIVITY.method, new OdpsNaiveRelMdSelectivity());

  @Override
  public MetadataDef<BuiltInMetadata.Selectivity> getDef() {
    return BuiltInMetadata.Selectivity.DEF;
  }

  public Double getSelectivity(Filter rel, RelMetadataQuery mq, RexNode predicate) {
    return OdpsPredicateSelectivityEstimator.estimateSelectivity(rel.getCondition(), null, null);
  }

  public Double getSelectivity(LogicalOdpsSemiJoin rel, RelMetadataQuery mq, RexNode predicate) {
    return OdpsPredicateSelectivityEstimator.estimateSelectivity(rel.getCondition(), null, null);
  }

  public Double getSelectivity(Aggregate rel, RelMetadataQuery mq, RexNode predicate) {
    return aggregateSelectivity;
  }

  public Double getSelectivity(Join rel, RelMetadataQuery mq, RexNode predicate) {
    return OdpsPredicateSelectivityEstimator.estimateSelectivity(rel.getCondition(), null, null);
  }

  public Double getSelectivity(RelNode rel, RelMetadataQuery mq, RexNode predicate) {
    // Fallback for every node type without a more specific overload. Only here is the caller's
    // predicate used.
    return OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, null, null);
  }

}
