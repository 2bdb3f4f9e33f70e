/*
 * Node for literal rows with the NONE convention. Because it is a LogicalValues, the rules written
 * for logical values also match it. create and copy both go through the protected constructor.
 * copy keeps the row type and the tuples and changes only the traits.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.logical.LogicalValues;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLiteral;

/**
 * Logical node for literal rows. It is a LogicalValues, so the rules for logical values (the
 * physical conversion among them) apply to it.
 */
public class OdpsLogicalValues extends LogicalValues {

  protected OdpsLogicalValues(RelOptCluster cluster, RelDataType rowType,
                              ImmutableList<ImmutableList<RexLiteral>> tuples,
                              RelTraitSet traits) {
    // LogicalValues takes the traits before the row type, which is the opposite of the order this
    // constructor takes them in.
    super(cluster, traits, rowType, tuples);
  }

  public static OdpsLogicalValues create(RelOptCluster cluster, RelDataType rowType,
                                         ImmutableList<ImmutableList<RexLiteral>> tuples) {
    return new OdpsLogicalValues(cluster, rowType, tuples, cluster.traitSetOf(Convention.NONE));
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // This node is a leaf, so the list of inputs must be empty.
    assert inputs.isEmpty();
    // rowType and tuples are the inherited fields, so the copy holds exactly the same rows.
    return new OdpsLogicalValues(getCluster(), rowType, tuples, traitSet);
  }
}
