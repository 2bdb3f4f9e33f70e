/*
 * Describes a multi-way map join that adds one int, prime, to the hint-based multi-join. Nodes are
 * built through create, which takes the cluster from the first input and uses the NONE convention.
 * copy also goes through create, so prime and the insertedDf flag survive rewrites of keys, items
 * and inputs, and explainTerms adds prime to the plan text.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class OdpsMultiMapJoin extends OdpsHintMultiJoin {
  protected final int prime;

  /**
   * This constructor is package-private, so code outside this package builds the node through
   * create.
   */
  OdpsMultiMapJoin(RelOptCluster cluster, RelTraitSet traitSet,
                      List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems, List<RelNode> inputs,
                      RelDataType rowType, int prime, boolean insertedDf) {
    super(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs, rowType, insertedDf);
    this.prime = prime;
  }

  public static OdpsMultiMapJoin create(
          List<RexNode> leftMostParentJoinKeys,
          List<OdpsJoinItem> joinItems,
          List<RelNode> inputs,
          RelDataType rowType,
          int prime,
          boolean insertedDf) {
    // The first input supplies the cluster, so inputs must not be empty.
    RelOptCluster cluster = inputs.get(0).getCluster();
    RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
    return new OdpsMultiMapJoin(
            cluster,
            traitSet,
            leftMostParentJoinKeys,
            joinItems,
            inputs,
            rowType,
            prime,
            insertedDf
    );
  }

  @Override
  public OdpsMultiJoin copy(List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems, List<RelNode> inputs,
                   RelDataType rowType) {

    // Unlike the base copy, this resets the traits to Convention.NONE instead of keeping the
    // current trait set.
    return create(leftMostParentJoinKeys, joinItems, inputs, rowType, this.prime, this.insertedDf);
  }
  @Override
  public RelWriter explainTerms(RelWriter pw) {
    return super.explainTerms(pw).item("prime", prime);
  }

  public int getPrime() {
    return prime;
  }
}
