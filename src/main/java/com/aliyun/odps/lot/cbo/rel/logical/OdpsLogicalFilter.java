/*
 * Builds the logical filter node, with an optional selectivity handed to OdpsFilter. create picks
 * the starting trait set from a configuration flag and then forces Convention.NONE; copy keeps
 * this node's selectivity, while copy(Double) swaps only the selectivity and keeps everything
 * else.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;

/**
 * Customize a logical Filter specific for MaxCompute.
 */

public class OdpsLogicalFilter extends OdpsFilter {

  protected OdpsLogicalFilter(
      RelOptCluster cluster,
      RelTraitSet traitSet,
      RelNode child,
      RexNode condition) {
    super(cluster, traitSet, child, condition);
  }

  protected OdpsLogicalFilter(
          RelOptCluster cluster,
          RelTraitSet traitSet,
          RelNode child,
          RexNode condition,
          Double selectivity) {
    super(cluster, traitSet, child, condition, selectivity);
  }

  public static OdpsLogicalFilter create(RelNode input, RexNode condition) {
    return create(input, condition, null);
  }

  public static OdpsLogicalFilter create(RelNode input, RexNode condition, Double selectivity) {
    RelTraitSet traitSet;
    // With shuffle removal enabled the filter starts from the input's trait set, so the input's
    // other traits carry over to it; otherwise it starts from the cluster's default traits.
    if (OdpsRelContext.getInstance(input.getCluster()).getConfig().isShuffleRemoveEnabled()) {
      traitSet = input.getTraitSet();
    } else {
      traitSet = input.getCluster().traitSet();
    }
    // In both cases the convention is then set to NONE, marking the node as logical.
    traitSet = traitSet.replace(Convention.NONE);
    return new OdpsLogicalFilter(
        input.getCluster(),
        traitSet,
        input,
        condition,
        selectivity);
  }

  @Override
  public OdpsLogicalFilter copy(RelTraitSet traitSet, RelNode input, RexNode condition) {
    // This node's selectivity is carried into the copy; copy(Double) is the way to change it.
    assert traitSet.containsIfApplicable(Convention.NONE);
    return new OdpsLogicalFilter(
            getCluster(),
            traitSet,
            input,
            condition,
            selectivity);
  }

  public OdpsLogicalFilter copy(Double selectivity) {
    return new OdpsLogicalFilter(
            getCluster(),
            getTraitSet(),
            getInput(),
            getCondition(),
            selectivity);
  }
}
