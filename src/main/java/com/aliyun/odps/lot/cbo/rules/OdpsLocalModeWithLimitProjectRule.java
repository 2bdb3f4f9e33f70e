/*
 * Applies the local-mode rewrite to an ad hoc sink over a Project over a limit Sort over a table
 * scan. The sort must have no field collations, a literal fetch, and either no offset or a literal
 * offset of zero. The scan must pass OdpsLocalModeRule.PREDICATE, and matches also requires a
 * CFile table without schema evolution and a project accepted by isNaiveProject. onMatch rebuilds
 * the chain from the bottom up over a local table scan, then flags the context as local mode.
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
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexUtil;

public class OdpsLocalModeWithLimitProjectRule extends OdpsRelOptRule {
  public static final OdpsLocalModeWithLimitProjectRule INSTANCE =
      new OdpsLocalModeWithLimitProjectRule();

  public OdpsLocalModeWithLimitProjectRule() {
    super(operandJ(AdhocSink.class, Convention.NONE, input -> true,
        operandJ(Project.class, Convention.NONE, input -> true,
            operandJ(Sort.class, Convention.NONE,
                input -> input.getCollation().getFieldCollations().isEmpty()
                    && RexUtil.isLiteral(input.fetch, false)
                    && (input.offset == null ||
                        (RexUtil.isLiteral(input.offset, false) &&
                            ((Long) OdpsRelOptUtils
                                .getLiteralPrimitive((RexLiteral) input.offset)) == 0L)),
                operandJ(TableScan.class, Convention.NONE,
                    OdpsLocalModeRule.PREDICATE, any())))), "OdpsLocalModeWithLimitProjectRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    final TableScan tableScan = call.rel(3);
    if (!OdpsRelOptUtils.isCFileTable(tableScan)) {
      return false;
    }
    if (OdpsRelOptUtils
        .hasDoneSchemaEvalution((OdpsRelOptTable) tableScan.getTable())) {
      return false;
    }

    final Project project = call.rel(1);
    // Checked last, so it is reached only after both table checks pass.
    return OdpsRelOptUtils.isNaiveProject(project);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final AdhocSink adhocSink = call.rel(0);
    final Project project = call.rel(1);
    final Sort sort = call.rel(2);
    final TableScan tableScan = call.rel(3);

    RelNode rel = OdpsLogicalLocalTableScan.create(tableScan.getCluster(),
        tableScan.getTraitSet(), tableScan.getTable());
    // The project is rebuilt as an OdpsLogicalProject with the same expressions and row type,
    // whatever its original class.
    rel = OdpsLogicalProject.create(rel,
        project.getProjects(), project.getRowType());
    // The sort and sink are copied with their own trait sets, keeping fetch and collation, over
    // the new input.
    rel = sort.copy(sort.getTraitSet(), Lists.newArrayList(rel));
    rel = adhocSink.copy(adhocSink.getTraitSet(),
        Lists.newArrayList(rel));

    call.transformTo(rel);
    // As in the plain local-mode rule, the flag is set only after the rewrite has been registered.
    OdpsRelContext.getInstance(tableScan.getCluster()).setLocalMode(true);
  }
}
