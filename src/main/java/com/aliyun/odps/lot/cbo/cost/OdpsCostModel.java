package com.aliyun.odps.lot.cbo.cost;

import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

/**
 * Each rel costs itself (computeSelfCost) with the planner's factory, which is the ODPS five-part
 * cost factory for the planners this module creates.
 */
public class OdpsCostModel implements CostModel {
  /**
   * Shared instance; the constructor is protected, so only subclasses and this package create
   * others.
   */
  public static final OdpsCostModel INSTANCE = new OdpsCostModel();

  protected OdpsCostModel() {
  }

  @Override
  public RelOptCostFactory getCostFactory() {
    return OdpsRelOptCostImpl.FACTORY;
  }

  @Override
  public RelOptCost getCost(RelMetadataQuery mq, RelNode rel) {
    // Costed with the rel's own planner, so the cost comes from that planner's factory and leaves
    // out the inputs.
    return rel.computeSelfCost(rel.getCluster().getPlanner(), mq);
  }
}
