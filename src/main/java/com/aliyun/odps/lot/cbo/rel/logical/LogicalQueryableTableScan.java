package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;

/**
 * Logical scan of a queryable store, holding the operators (filters, projects) pushed into the
 * store; its root starts as the plain table scan.
 */
public class LogicalQueryableTableScan extends AbstractQueryableTableScan {

  protected LogicalQueryableTableScan(RelOptCluster cluster, RelTraitSet traitSet, TableScan scan) {
    super(cluster, traitSet, scan.getTable());
    // A queryable scan passed in hands over its root, so its pushed operators carry over instead
    // of the scan nesting inside itself.
    push(scan instanceof AbstractQueryableTableScan ? ((AbstractQueryableTableScan) scan).getRoot()
        : scan);
  }

  /**
   * A new queryable scan over the given scan; a queryable scan given here passes on its pushed
   * operators.
   */
  public static LogicalQueryableTableScan create(RelOptCluster cluster, TableScan scan) {
    return new LogicalQueryableTableScan(cluster, cluster.traitSetOf(Convention.NONE), scan);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    assert inputs.isEmpty();
    // Built from this, so the copy starts with this scan's pushed operators.
    return new LogicalQueryableTableScan(getCluster(), traitSet, this);
  }
}
