/*
 * A single rule instance matches a queryable scan whose root is a filter sitting directly on an
 * ODPS table scan. It reuses the push-down of the table-scan rule through that rule's shared
 * instance. It then rebuilds the queryable scan around a new table scan over the returned table,
 * with the filter pushed back on top.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;

/**
 * The sort-key predicate push-down of FilterTableScanPredicatePushDownRule for a filter that was
 * pushed into a queryable table scan: the filter's conditions on the sort keys are recorded on
 * the scanned table inside the queryable scan.
 */
public class FilterQueryableTableScanPredicatePushDownRule extends OdpsRelOptRule {

  public static final RelOptRule INSTANCE = new FilterQueryableTableScanPredicatePushDownRule();

  private FilterQueryableTableScanPredicatePushDownRule() {
    // The predicate checks this shape up front, so the casts in onMatch always hold.
    super(operand(LogicalQueryableTableScan.class, Convention.NONE,
        scan -> scan.getRoot() instanceof Filter
            && scan.getRoot().getInput(0) instanceof OdpsLogicalTableScan, any()),
        "FilterQueryableTableScanPredicatePushDownRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    LogicalQueryableTableScan queryable = call.rel(0);
    Filter filter = (Filter) queryable.getRoot();
    TableScan scan = (TableScan) filter.getInput();
    // The cast relies on FilterTableScanPredicatePushDownRule.INSTANCE being of that class.
    RelOptTable newTable = ((FilterTableScanPredicatePushDownRule)
        FilterTableScanPredicatePushDownRule.INSTANCE).predicatesPushDown(
            scan.getCluster(), (OdpsRelOptTable) scan.getTable(), filter.getCondition());
    // A null table means nothing was pushed into the table, so the queryable scan is left
    // unchanged.
    if (newTable == null) {
      return;
    }
    RelNode newScan = OdpsLogicalTableScan.create(scan.getCluster(), newTable);
    LogicalQueryableTableScan result =
        LogicalQueryableTableScan.create(scan.getCluster(), (TableScan) newScan);
    // A copy of the filter is pushed on top of the new scan, so its condition is still evaluated
    // after the push-down.
    result.push(filter.copy(filter.getTraitSet(), filter.getInputs()));
    call.transformTo(result);
  }
}
