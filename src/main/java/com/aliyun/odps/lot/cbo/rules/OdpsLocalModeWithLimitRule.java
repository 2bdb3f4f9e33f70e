/*
 * Turns an ad hoc sink over a plain limit over a table scan into the same tree over a local table
 * scan, and switches the cluster's context into local mode. The constructor fixes the shape of the
 * tree. matches adds the checks that the table is a CFile table and that no schema evolution has
 * been applied. onMatch rebuilds the tree from the bottom up and registers it.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.Lists;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexUtil;

public class OdpsLocalModeWithLimitRule extends OdpsRelOptRule {

  public final static OdpsLocalModeWithLimitRule INSTANCE = new OdpsLocalModeWithLimitRule();

  public OdpsLocalModeWithLimitRule() {
    // Only a pure limit matches: no field collations, a literal fetch, and either no offset or a
    // literal offset of zero, so LIMIT 10 qualifies but LIMIT 10 OFFSET 5 or ORDER BY a LIMIT 10
    // does not.
    super(operandJ(AdhocSink.class, Convention.NONE, d -> true,
                   operandJ(Sort.class, Convention.NONE, s -> s.getCollation().getFieldCollations().isEmpty() && RexUtil
                            .isLiteral(s.fetch, false) &&
                            (s.offset == null ||
                             (RexUtil.isLiteral(s.offset, false) && ((Long)OdpsRelOptUtils.getLiteralPrimitive((RexLiteral)s.offset)).longValue() == 0)),
                            operandJ(TableScan.class, Convention.NONE, OdpsLocalModeRule.PREDICATE, any()))),
          "OdpsLocalModeWithLimitRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    TableScan tableScan = call.rel(2);
    if (!OdpsRelOptUtils.isCFileTable(tableScan)) {
      return false;
    }

    OdpsRelOptTable relOptTable = (OdpsRelOptTable) tableScan.getTable();

    if(OdpsRelOptUtils.hasDoneSchemaEvalution(relOptTable)) {
      // 如果Schema Evalution做过, 则不转换了
      return false;
    }
    return true;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    // Indexes follow the operand tree from the root down: sink 0, sort 1, scan 2.
    AdhocSink adhocSink = call.rel(0);
    Sort sort = call.rel(1);
    OdpsLogicalTableScan tableScan = call.rel(2);

    // Cluster, traits and table come from the matched scan, so only the kind of scan node changes.
    OdpsLogicalLocalTableScan localTableScan = OdpsLogicalLocalTableScan.create(tableScan.getCluster(), tableScan.getTraitSet(), tableScan.getTable());
    Sort logicalSort = sort.copy(sort.getTraitSet(), Lists.newArrayList(localTableScan));
    AdhocSink newAdhocSink = (AdhocSink) adhocSink.copy(adhocSink.getTraitSet(), Lists.newArrayList(logicalSort));
    call.transformTo(newAdhocSink);

    // Set only after the rewritten tree has been registered.
    OdpsRelContext.getInstance(tableScan.getCluster()).setLocalMode(true);
  }
}
