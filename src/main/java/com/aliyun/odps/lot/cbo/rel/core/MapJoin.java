/*
 * Abstract two-input hint join with an empty hint set that records which side is the prime and
 * prints it as "prime" in plan output. Its row type is derived by the shared join row type helper
 * from both input row types, the join type and the system fields.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableSet;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public abstract class MapJoin extends HintJoin {

  /**
   * Value is taken as given by the constructor and is not checked here.
   */
  protected final int prime;

  protected MapJoin(RelOptCluster cluster,
                    RelTraitSet traits,
                    RelNode left,
                    RelNode right,
                    RexNode condition,
                    JoinRelType joinType,
                    int prime) {
    super(cluster, traits, left, right, condition, ImmutableSet.<String>of(), joinType);
    this.prime = prime;
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    return super.explainTerms(pw).item("prime", prime);
  }

  public int getPrime() {
    return prime;
  }

  protected RelDataType deriveRowType() {
    return OdpsRelOptUtils.deriveJoinRowType(left.getRowType(), right.getRowType(),
        joinType, getCluster().getTypeFactory(), getSystemFieldList());
  }

}
