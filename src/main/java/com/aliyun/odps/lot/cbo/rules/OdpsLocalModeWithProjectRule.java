/*
 * Rewrites an ad hoc sink over a projection over a table scan into the same shape over a local
 * table scan, and sets local mode on the cluster's context. No sort sits between sink and
 * projection. Matching therefore depends only on the scan predicate, on the table being a CFile
 * table without schema evolution, and on the projection passing OdpsRelOptUtils.isNaiveProject.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.Lists;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;

public class OdpsLocalModeWithProjectRule extends OdpsRelOptRule {

  public final static OdpsLocalModeWithProjectRule INSTANCE = new OdpsLocalModeWithProjectRule();

  public OdpsLocalModeWithProjectRule() {
    super(operandJ(AdhocSink.class, Convention.NONE, d -> true,
                   operandJ(Project.class, Convention.NONE, p -> true,
                            operandJ(TableScan.class, Convention.NONE, OdpsLocalModeRule.PREDICATE, any()))),
          "OdpsLocalModeWithProjectRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    // Operands are numbered from the root: sink 0, project 1, scan 2.
    TableScan tableScan = call.rel(2);
    if (!OdpsRelOptUtils.isCFileTable(tableScan)) {
      return false;
    }

    OdpsRelOptTable relOptTable = (OdpsRelOptTable) tableScan.getTable();

    if(OdpsRelOptUtils.hasDoneSchemaEvalution(relOptTable)) {
      // 如果Schema Evalution做过, 则不转换了
      return false;
    }
    Project project = call.rel(1);
    return OdpsRelOptUtils.isNaiveProject(project);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    AdhocSink adhocSink = call.rel(0);
    OdpsLogicalProject project = call.rel(1);
    TableScan tableScan = call.rel(2);

    OdpsLogicalLocalTableScan localTableScan = OdpsLogicalLocalTableScan.create(tableScan.getCluster(), tableScan.getTraitSet(), tableScan.getTable());
    // A new projection with the same expressions and row type keeps the fields the sink receives
    // unchanged.
    OdpsLogicalProject logicalProject = OdpsLogicalProject.create(localTableScan, project.getProjects(), project.getRowType());
    AdhocSink newAdhocSink = (AdhocSink) adhocSink.copy(adhocSink.getTraitSet(), Lists.newArrayList(logicalProject));
    call.transformTo(newAdhocSink);

    // Set after registration, on the context looked up from the scan's cluster.
    OdpsRelContext.getInstance(tableScan.getCluster()).setLocalMode(true);
  }
}
