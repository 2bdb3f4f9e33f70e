/*
 * A Sort that also carries an OdpsLimitRange. copy passes the range along, so a rebuilt sort keeps
 * its limit range.
 */
package com.aliyun.odps.lot.cbo.rel;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexNode;

public class OdpsSort extends Sort {

  /**
   * The six-argument constructor leaves this at ANY. The seven-argument one overwrites it with
   * whatever is passed, including null.
   */
  OdpsLimitRange limitRange = OdpsLimitRange.ANY;

  public OdpsSort(RelOptCluster cluster, RelTraitSet traitSet, RelNode newInput,
                  RelCollation newCollation, RexNode offset, RexNode fetch, OdpsLimitRange limitRange) {
    super(cluster, traitSet, newInput, newCollation, offset, fetch);
    this.limitRange = limitRange;
  }

  public OdpsSort(RelOptCluster cluster, RelTraitSet traitSet, RelNode newInput,
                  RelCollation newCollation, RexNode offset, RexNode fetch) {
    super(cluster, traitSet, newInput, newCollation, offset, fetch);
  }

  @Override
  public Sort copy(RelTraitSet traitSet, RelNode newInput, RelCollation newCollation, RexNode offset, RexNode fetch) {
    return new OdpsSort(getCluster(), traitSet, newInput, newCollation, offset, fetch, limitRange);
  }

  public OdpsLimitRange getLimitRange(){
    return limitRange;
  }

}
