/*
 * Abstract single-input node that records a list of column indexes to materialize and takes its
 * row type as given rather than deriving it. The list-based copy hands the one input, the same
 * column list and the stored row type to the subclass copy, so copies keep both unchanged.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.type.RelDataType;

public abstract class Materialize extends SingleRel {

  protected final List<Integer> materializeColumns;

  protected Materialize(RelOptCluster cluster,
                        RelTraitSet traits,
                        RelNode input,
                        List<Integer> materializeColumns,
                        RelDataType rowType) {
    super(cluster, traits, input);
    this.materializeColumns = materializeColumns;
    // Assigning rowType up front means getRowType returns this type instead of deriving one.
    this.rowType = rowType;
  }

  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return copy(traitSet, sole(inputs), materializeColumns, rowType);
  }

  public abstract RelNode copy(RelTraitSet traitset,
                               RelNode input,
                               List<Integer> materializeColumns,
                               RelDataType rowType);

  public List<Integer> getMaterializeColumns() {
    return materializeColumns;
  }

}
