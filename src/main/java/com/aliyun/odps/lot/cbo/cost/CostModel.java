package com.aliyun.odps.lot.cbo.cost;

import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

/**
 * Gives the planners their cost factory and the non-cumulative cost of one rel.
 */
public interface CostModel {
  /**
   * The factory the planners make their zero, tiny, huge and infinite costs with.
   */
  RelOptCostFactory getCostFactory();

  /**
   * The cost of this rel alone; the planner adds the costs of the inputs.
   */
  RelOptCost getCost(RelMetadataQuery mq, RelNode rel);
}
