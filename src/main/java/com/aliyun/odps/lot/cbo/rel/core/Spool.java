/*
 * Abstract single-input node that holds a given row type along with an enforce flag and a consumer
 * count. Its list-based copy returns this same node when the inputs are equal and the trait set is
 * the same object. Otherwise it delegates to the subclass copy with the sole input.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.type.RelDataType;

public abstract class Spool extends SingleRel {

  protected final boolean enforce;
  protected final int consumers;

  protected Spool(RelOptCluster cluster,
                  RelTraitSet traits,
                  RelNode input,
                  RelDataType rowType,
                  boolean enforce,
                  int consumers) {
    super(cluster, traits, input);
    this.rowType = rowType;
    this.enforce = enforce;
    this.consumers = consumers;
  }

  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // Traits are compared by reference, so an equal but distinct trait set still produces a new
    // node.
    if (getInputs().equals(inputs)
        && traitSet == getTraitSet()) {
      return this;
    }

    return copy(traitSet, sole(inputs));
  }

  public abstract RelNode copy(RelTraitSet traitSet, RelNode input);

  public boolean isEnforce() {
    return enforce;
  }

  public int getConsumers() {
    return consumers;
  }
}
