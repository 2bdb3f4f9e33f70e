package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import org.apache.calcite.rel.RelNode;

import org.apache.calcite.rel.rules.AggregateProjectPullUpConstantsRule;

/**
 * Removes group keys that are constant in the aggregate's input and adds them back as literals above the aggregate.
 */
public class OdpsAggregateProjectPullUpConstantsRule extends AggregateProjectPullUpConstantsRule {

  public static final OdpsAggregateProjectPullUpConstantsRule INSTANCE = new OdpsAggregateProjectPullUpConstantsRule();

  private OdpsAggregateProjectPullUpConstantsRule() {
    // RelNode.class lets the input be any node rather than only a project. New nodes are built
    // with the ODPS logical builder.
    super(OdpsLogicalAggregate.class, RelNode.class, OdpsRelFactories.LOGICAL_BUILDER, "OdpsAggregateProjectPullUpConstantsRule");
  }
}
