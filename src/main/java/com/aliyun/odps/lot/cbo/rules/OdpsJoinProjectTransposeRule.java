/*
 * Defines three instances of Calcite's join-project transpose that differ only in which join
 * inputs must be projections. All of them match only the ODPS logical join and project classes and
 * build new nodes with the ODPS logical builder.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;

import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.rules.JoinProjectTransposeRule;

/**
 * Pulls the projections under a join above it, so that joins meet joins and can be flattened into
 * one multi-join. Outer joins are included.
 */
public class OdpsJoinProjectTransposeRule extends JoinProjectTransposeRule {

  /**
   * Fires only when both inputs are projections.
   */
  public static final OdpsJoinProjectTransposeRule BOTH_PROJECT =
      new OdpsJoinProjectTransposeRule(
          operand(OdpsLogicalJoin.class,
              operand(OdpsLogicalProject.class, any()),
              operand(OdpsLogicalProject.class, any())),
          "OdpsJoinProjectTransposeRule(Project-Project)");

  /**
   * Names only the left operand, so the right input may be any node.
   */
  public static final OdpsJoinProjectTransposeRule LEFT_PROJECT =
      new OdpsJoinProjectTransposeRule(
          operand(OdpsLogicalJoin.class,
              some(operand(OdpsLogicalProject.class, any()))),
          "OdpsJoinProjectTransposeRule(Project-Other)");

  /**
   * The left operand accepts any node, and the right one must be a projection.
   */
  public static final OdpsJoinProjectTransposeRule RIGHT_PROJECT =
      new OdpsJoinProjectTransposeRule(
          operand(OdpsLogicalJoin.class,
              operand(RelNode.class, any()),
              operand(OdpsLogicalProject.class, any())),
          "OdpsJoinProjectTransposeRule(Other-Project)");

  private OdpsJoinProjectTransposeRule(RelOptRuleOperand operand, String description) {
    // The true argument lets the rule fire on outer joins as well as inner ones.
    super(operand, description, true, OdpsRelFactories.LOGICAL_BUILDER);
  }
}
