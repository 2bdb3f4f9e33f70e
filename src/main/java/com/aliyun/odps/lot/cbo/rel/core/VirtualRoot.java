/*
 * Gathers several plan outputs under one node whose row type is empty, so the whole script forms a
 * single tree for the planner. Subclasses must supply copy. The inputs are kept in an immutable
 * list, and replaceInput swaps that list for a new one rather than changing it. explainTerms lists
 * every input by its position, so roots with different children also differ in their plan text and
 * digest.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.AbstractRelNode;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;

/**
 * Ties several plan outputs (sinks) of one script together under one root. It produces no rows of
 * its own; its row type is empty.
 */
public abstract class VirtualRoot extends AbstractRelNode {

  /**
   * This field is not final because replaceInput puts a new immutable list here; the list itself
   * is never changed in place.
   */
  protected ImmutableList<RelNode> inputs;

  protected VirtualRoot(RelOptCluster cluster, RelTraitSet traitSet, List<RelNode> inputs) {
    super(cluster, traitSet);
    this.inputs = ImmutableList.copyOf(inputs);
  }

  @Override
  public List<RelNode> getInputs() {
    return inputs;
  }

  @Override
  public void replaceInput(int ordinalInParent, RelNode p) {
    // The inputs are copied into a mutable list, one slot is set, and the list is frozen again. An
    // ordinalInParent outside 0..size-1 makes set throw IndexOutOfBoundsException.
    final List<RelNode> newInputs = new java.util.ArrayList<>(inputs);
    newInputs.set(ordinalInParent, p);
    inputs = ImmutableList.copyOf(newInputs);
    // The digest is built from the inputs, so it has to be refreshed after a swap; otherwise the
    // planner would compare nodes by outdated text.
    recomputeDigest();
  }

  @Override
  public abstract RelNode copy(RelTraitSet traitSet, List<RelNode> inputs);

  @Override
  protected RelDataType deriveRowType() {
    return getCluster().getTypeFactory().builder().build();
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    for (int i = 0; i < inputs.size(); i++) {
      // Each input is named by its index: input#0, input#1 and so on. Three sinks therefore appear
      // as three separate children.
      pw.input("input#" + i, inputs.get(i));
    }
    return pw;
  }
}
