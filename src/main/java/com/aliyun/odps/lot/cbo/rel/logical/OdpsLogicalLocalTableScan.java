/*
 * Logical leaf scan of a table that local mode reads. create keeps the traits the caller passes,
 * except the convention, which it sets to NONE. copy builds the scan again over the same table
 * with new traits.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;

/**
 * Logical scan of a table that local mode reads directly, without starting a distributed job.
 */
public class OdpsLogicalLocalTableScan extends TableScan {

  protected OdpsLogicalLocalTableScan(RelOptCluster cluster, RelTraitSet traitSet,
                                      RelOptTable table) {
    super(cluster, traitSet, table);
  }

  public static OdpsLogicalLocalTableScan create(RelOptCluster cluster, RelTraitSet traitSet,
                                                 RelOptTable table) {
    // Only the convention is replaced, so any other traits the caller passed, such as a collation,
    // stay as they are.
    return new OdpsLogicalLocalTableScan(cluster, traitSet.replace(Convention.NONE), table);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // This node is a leaf, so copy takes no inputs; the assert only takes effect when assertions
    // are enabled.
    assert inputs.isEmpty();
    return new OdpsLogicalLocalTableScan(getCluster(), traitSet, getTable());
  }
}
