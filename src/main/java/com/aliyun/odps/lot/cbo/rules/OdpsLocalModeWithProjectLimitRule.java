/*
 * Rewrites an ad hoc sink over a plain limit over a projection over a table scan so the scan
 * becomes a local table scan, then sets local mode on the cluster's context. matches requires a
 * CFile table without schema evolution and a projection that passes
 * OdpsRelOptUtils.isNaiveProject. onMatch rebuilds sink, sort and projection from the bottom up
 * over the new scan and registers the result.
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
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexUtil;

public class OdpsLocalModeWithProjectLimitRule extends OdpsRelOptRule {

  public final static OdpsLocalModeWithProjectLimitRule INSTANCE = new OdpsLocalModeWithProjectLimitRule();

  public OdpsLocalModeWithProjectLimitRule() {
    // The sort must be a pure limit: no collations, a literal fetch, and either no offset or a
    // literal zero offset, so LIMIT 5 matches and LIMIT 5 OFFSET 1 does not. The projection
    // operand itself accepts any project.
    super(operandJ(AdhocSink.class, Convention.NONE, d -> true,
                   operandJ(Sort.class, Convention.NONE, s -> s.getCollation().getFieldCollations().isEmpty() && RexUtil
                            .isLiteral(s.fetch, false) &&
                            (s.offset == null ||
                             (RexUtil.isLiteral(s.offset, false) && ((Long)OdpsRelOptUtils.getLiteralPrimitive((RexLiteral)s.offset)).longValue() == 0)),
                            operandJ(Project.class, Convention.NONE, p -> true,
                              operandJ(TableScan.class, Convention.NONE, OdpsLocalModeRule.PREDICATE, any())))),
          "OdpsLocalModeWithProjectLimitRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    // Index 3 is the scan: sink 0, sort 1, project 2, scan 3.
    TableScan tableScan = call.rel(3);
    if (!OdpsRelOptUtils.isCFileTable(tableScan)) {
      return false;
    }

    OdpsRelOptTable relOptTable = (OdpsRelOptTable) tableScan.getTable();

    if(OdpsRelOptUtils.hasDoneSchemaEvalution(relOptTable)) {
      // 如果Schema Evalution做过, 则不转换了
      return false;
    }
    Project project = call.rel(2);
    // Even a CFile table without schema evolution is left alone unless the projection passes this
    // check.
    return OdpsRelOptUtils.isNaiveProject(project);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    AdhocSink adhocSink = call.rel(0);
    Sort sort = call.rel(1);
    Project project = call.rel(2);
    TableScan tableScan = call.rel(3);

    OdpsLogicalLocalTableScan localTableScan = OdpsLogicalLocalTableScan.create(tableScan.getCluster(), tableScan.getTraitSet(), tableScan.getTable());
    // The projection is recreated as an OdpsLogicalProject with the original expressions and row
    // type, so the output fields stay the same while its input becomes the local scan.
    OdpsLogicalProject logicalProject = OdpsLogicalProject.create(localTableScan, project.getProjects(), project.getRowType());
    // Copying keeps the sort's fetch and offset, now placed above the new projection.
    Sort logicalSort = sort.copy(sort.getTraitSet(), Lists.newArrayList(logicalProject));
    AdhocSink newAdhocSink = (AdhocSink) adhocSink.copy(adhocSink.getTraitSet(), Lists.newArrayList(logicalSort));
    call.transformTo(newAdhocSink);

    OdpsRelContext.getInstance(tableScan.getCluster()).setLocalMode(true);
  }
}
