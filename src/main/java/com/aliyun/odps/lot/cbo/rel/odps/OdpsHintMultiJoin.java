/*
 * A multi-join that differs from OdpsMultiJoin only by always passing true for the parent
 * constructor's flag; its two constructors differ in whether a RelNode.Context is given, the first
 * passing null.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class OdpsHintMultiJoin extends OdpsMultiJoin {
  public OdpsHintMultiJoin(
    RelOptCluster cluster,
    RelTraitSet traitSet,
    List<RexNode> leftMostParentJoinKeys,
    List<OdpsJoinItem> joinItems,
    List<RelNode> inputs,
    RelDataType rowType,
    boolean fromSplit) {
    super(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs, rowType, fromSplit, true, null);
  }

  public OdpsHintMultiJoin(
    RelOptCluster cluster,
    RelTraitSet traitSet,
    List<RexNode> leftMostParentJoinKeys,
    List<OdpsJoinItem> joinItems,
    List<RelNode> inputs,
    RelDataType rowType,
    boolean fromSplit,
    RelNode.Context context) {
    super(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs, rowType, fromSplit, true, context);
  }
}
