/*
 * Is a table scan that holds a stacked sub-plan of relational nodes. push puts each new node on
 * top and wires the previous top in as its first input. The scan's row type then follows the top
 * node, and explainTerms prints the whole sub-plan. At least one push must happen before
 * deriveRowType is called.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.type.RelDataType;

public class AbstractQueryableTableScan extends TableScan {
  /**
   * The top of the pushed chain; null until the first push.
   */
  protected RelNode root;

  protected AbstractQueryableTableScan(RelOptCluster cluster,
                                       RelTraitSet traitSet,
                                       RelOptTable table) {
    super(cluster, traitSet, table);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // TODO: can we add scan info to table scan? e.g partitioning
    return pw.item("sub plan", OdpsRelOptUtils.printRelTree(root));
  }

  /**
   * Order matters: push(A) then push(B) yields B with A as its input 0. The pushed node must
   * therefore have an input slot 0 once a root exists.
   */
  public void push(RelNode relNode) {
    if (root != null) {
      relNode.replaceInput(0, root);
    }
    root = relNode;
    // Writes the row-type field directly, so the scan's reported type changes with every push
    // rather than staying at its first derived value.
    updateRowType(root.getRowType());
  }

  private void updateRowType(RelDataType rowType) {
    this.rowType = rowType;
  }

  public RelNode getRoot() {
    return root;
  }

  @Override
  public RelDataType deriveRowType() {
    return root.getRowType();
  }
}
