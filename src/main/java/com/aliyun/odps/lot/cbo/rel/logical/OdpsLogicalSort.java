/*
 * Logical sort or limit node that also carries a limit range. The first create uses the range ANY
 * and passes the work to the second, which builds the trait set. copy keeps this node's limit
 * range and takes new traits, a new input, a new collation, offset and fetch.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.OdpsSort;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexNode;

/**
 * Logical sort or limit. Its trait set holds the NONE convention, the sort collation and the
 * distribution the sort runs under.
 */
public class OdpsLogicalSort extends OdpsSort {

  protected OdpsLogicalSort(RelOptCluster cluster, RelTraitSet traitSet, RelNode input,
                            RelCollation collation, RexNode offset, RexNode fetch,
                            OdpsLimitRange limitRange) {
    super(cluster, traitSet, input, collation, offset, fetch, limitRange);
  }

  public static OdpsLogicalSort create(RelNode input, RelCollation collation,
                                       RelDistribution distribution, RexNode offset,
                                       RexNode fetch) {
    // OdpsLimitRange.ANY is used when the caller has no range to give.
    return create(input, collation, distribution, OdpsLimitRange.ANY, offset, fetch);
  }

  public static OdpsLogicalSort create(RelNode input, RelCollation collation,
                                       RelDistribution distribution, OdpsLimitRange limitRange,
                                       RexNode offset, RexNode fetch) {
    final RelOptCluster cluster = input.getCluster();
    // The collation goes into the traits so that a parent which needs this order finds it already
    // satisfied.
    RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE).replace(collation);
    // A null distribution leaves the cluster's default distribution in the traits. For example,
    // create(input, c, null, off, fetch) gives the traits NONE, c and the default distribution.
    if (distribution != null) {
      traitSet = traitSet.replace(distribution);
    }
    return new OdpsLogicalSort(cluster, traitSet, input, collation, offset, fetch, limitRange);
  }

  @Override
  public Sort copy(RelTraitSet traitSet, RelNode newInput, RelCollation newCollation,
                   RexNode offset, RexNode fetch) {
    // The limit range comes from this node, so a rule that copies the sort cannot change it. To
    // set another range, build a new node with create.
    return new OdpsLogicalSort(getCluster(), traitSet, newInput, newCollation, offset, fetch,
        getLimitRange());
  }
}
