/*
 * Walks a relational plan and records whether every table scan reads fixed data. A scan over an
 * external table, or one whose table reports an INF version, clears the flag. After that, every
 * later visit returns without descending.
 */
package com.aliyun.odps.lot.cbo.plan.resultcache;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class DeterministicDataChecker extends RelVisitor {

  private boolean isDeterministic = true;

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    if (!isDeterministic()) {
      return;
    }
    if (node instanceof OdpsLogicalTableScan) {
      // The cast assumes each OdpsLogicalTableScan holds an OdpsRelOptTable; any other table type
      // throws ClassCastException here.
      OdpsRelOptTable relOptTable = (OdpsRelOptTable) ((OdpsLogicalTableScan) node).getTable();
      OdpsTable table = relOptTable.getTable();
      if (relOptTable.isINFVersion() || table.isExternal()) {
        isDeterministic = false;
        return;
      }
    }
    super.visit(node, ordinal, parent);
  }

  public boolean isDeterministic() {
    return isDeterministic;
  }

}
