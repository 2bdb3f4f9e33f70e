package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import org.apache.calcite.rel.rules.PushProjector;

import org.apache.calcite.rel.rules.ProjectSetOpTransposeRule;

/**
 * Pushes a projection of plain column references into each input of a set operation.
 */
public class OdpsProjectSetOpTransposeRule extends ProjectSetOpTransposeRule {

  public static final OdpsProjectSetOpTransposeRule INSTANCE = new OdpsProjectSetOpTransposeRule();

  private OdpsProjectSetOpTransposeRule() {
    // With ExprCondition.FALSE no expression is pushed down whole. Only the columns it reads go
    // into each input, and the expressions stay above.
    super(PushProjector.ExprCondition.FALSE, OdpsRelFactories.LOGICAL_BUILDER);
  }
}
