/*
 * Pushes the deterministic built-in part of a filter into the LogicalQueryableTableScan beneath
 * it. OdpsRelOptUtils.extractInterestedPred splits the condition, and with nothing pushable the
 * rule does nothing. With everything pushable the whole filter goes into a new scan. Otherwise
 * only the pushable part goes in, and the rest stays as a filter above the new scan.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class OdpsFilterIntoQueryableTableScanRule extends OdpsRelOptRule {

  OdpsFilterIntoQueryableTableScanRule() {
    super(
        operand(Filter.class,
            Convention.NONE,
            relNode -> true,
            operand(LogicalQueryableTableScan.class,
                Convention.NONE,
                relNode -> true,
                any())
        ),
        "OdpsFilterIntoQueryableTableScanRule"
    );
  }

  public final static OdpsFilterIntoQueryableTableScanRule INSTANCE =
      new OdpsFilterIntoQueryableTableScanRule();

  @Override public void onMatch(RelOptRuleCall call) {
    final Filter filter = call.rel(0);
    final TableScan tableScan = call.rel(1);

    final Pair<RexNode, RexNode> result =
        OdpsRelOptUtils.extractInterestedPred(filter.getCluster(),
            filter.getCondition(),
            OdpsRelOptUtils.BUILTIN_AND_DETERMINISTIC_FUNCTION_CHECKER);

    //1. nothing to push when no pushable pred exists
    final RexNode canPushPred = result.getKey();
    final RexNode cannotPushPred = result.getValue();
    if (canPushPred == null) {
      return;
    }

    //2. push pred into queryableTableScan
    final LogicalQueryableTableScan lsTableScan =
        LogicalQueryableTableScan.create(tableScan.getCluster(), tableScan);
    if (cannotPushPred == null) {
      // The copy keeps the filter's original input, the matched scan, and carries the full
      // condition because all of it is pushable.
      lsTableScan.push(filter.copy(filter.getTraitSet(), filter.getInputs()));

      call.transformTo(lsTableScan);
    } else {
      // Only the pushable part is built here, over the new scan's root, and then pushed into it.
      final RelNode pushFilter = call.builder()
          .push(lsTableScan.getRoot())
          .filter(canPushPred)
          .build();

      lsTableScan.push(pushFilter);
      // The remaining predicate stays above the new scan so it is still applied to the scan's
      // output.
      final RelNode topFilter = call.builder()
          .push(lsTableScan)
          .filter(cannotPushPred)
          .build();
      call.transformTo(topFilter);
    }
  }

}
