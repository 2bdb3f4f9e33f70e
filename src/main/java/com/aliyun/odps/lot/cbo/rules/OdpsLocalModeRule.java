/*
 * Rewrites an ad hoc sink that reads straight from a table scan so that it reads from a local
 * table scan, and flags the planner context as local mode. PREDICATE, which the limit-project
 * variant also uses, only accepts leaf scans of tables that are not transactional, not INF version
 * and without unsorted files. matches then requires a CFile table on which schema evolution has
 * not been done. onMatch rebuilds the sink with its original fields and seq over the local scan.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import java.util.function.Predicate;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;

public class OdpsLocalModeRule extends OdpsRelOptRule {
  /**
   * Each table check casts the scan's table to OdpsRelOptTable.
   */
  public static final Predicate<TableScan> PREDICATE =
      scan -> scan.getInputs().size() == 0
          && !((OdpsRelOptTable) scan.getTable()).getTable().isTransactional()
          && !((OdpsRelOptTable) scan.getTable()).isINFVersion()
          && !((OdpsRelOptTable) scan.getTable()).hasUnsortedFile();

  public static final OdpsLocalModeRule INSTANCE = new OdpsLocalModeRule();

  public OdpsLocalModeRule() {
    super(operandJ(AdhocSink.class, Convention.NONE, input -> true,
        operandJ(TableScan.class, Convention.NONE, PREDICATE, any())),
        "OdpsLocalModeRule");
  }

  /**
   * Runs after the operand predicates and adds the CFile and schema-evolution checks; returning
   * false stops onMatch from running.
   */
  @Override
  public boolean matches(RelOptRuleCall call) {
    final TableScan tableScan = call.rel(1);
    if (!OdpsRelOptUtils.isCFileTable(tableScan)) {
      return false;
    }
    if (OdpsRelOptUtils.
        hasDoneSchemaEvalution((OdpsRelOptTable) tableScan.getTable())) {
      return false;
    }

    return true;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final LogicalAdhocSink tableSink = call.rel(0);
    final TableScan tableScan = call.rel(1);

    // The local scan reuses the original scan's cluster, trait set and table.
    RelNode rel = OdpsLogicalLocalTableScan.create(tableScan.getCluster(),
        tableScan.getTraitSet(), tableScan.getTable());
    rel = LogicalAdhocSink.create(rel,
        tableSink.getFields(),
        tableSink.getSeq());

    call.transformTo(rel);
    // The local-mode flag is set on the context shared by the cluster, and only after the rewrite
    // has been registered.
    OdpsRelContext.getInstance(tableScan.getCluster()).setLocalMode(true);
  }
}
