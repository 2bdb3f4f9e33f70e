/*
 * Defines the logical form of an Expand node. The cluster, traits, input, output row type, per-row
 * project lists and expand-id column index go straight to OdpsExpand. It adds a copy that keeps
 * everything but traits and input, and a factory that builds the node in the NONE convention.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

/**
 * Odps logical Expand
 */
public final class OdpsLogicalExpand extends OdpsExpand {

  public OdpsLogicalExpand(RelOptCluster cluster,
                           RelTraitSet traits,
                           RelNode input,
                           RelDataType outputRowType,
                           List<List<RexNode>> projects,
                           int expandIdIndex) {
    super(cluster, traits, input, outputRowType, projects, expandIdIndex);
  }

  /**
   * Creates a Expand.
   *
   * @param traitSet Traits
   * @param inputs   Input
   * @return New {@code Expand}
   */
  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // Only the first element of inputs is used; the output row type, the projects and
    // expandIdIndex are carried over unchanged from this node.
    return new OdpsLogicalExpand(getCluster(), traitSet, inputs.get(0), this.outputRowType, this.projects, expandIdIndex);
  }

  public static OdpsLogicalExpand create(RelNode input,
                                  RelDataType outputRowType,
                                  List<List<RexNode>> projects,
                                  int expandIdIndex) {
    final RelOptCluster cluster = input.getCluster();
    // Convention.NONE marks the node as logical, not yet bound to a physical implementation; the
    // cluster comes from the input.
    final RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
    return new OdpsLogicalExpand(input.getCluster(), traitSet, input, outputRowType, projects, expandIdIndex);
  }
}
