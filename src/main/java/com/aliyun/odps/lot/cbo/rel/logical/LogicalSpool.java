package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;

/**
 * Logical spool: its input is computed once and read by several consumers. An enforced spool is
 * kept even when recomputing would be cheaper (for example over non-deterministic input).
 */
public class LogicalSpool extends Spool {

  protected LogicalSpool(RelOptCluster cluster, RelTraitSet traits, RelNode input,
                         boolean enforce, int consumers) {
    // A spool's row type is always its input's.
    super(cluster, traits, input, input.getRowType(), enforce, consumers);
  }

  public static LogicalSpool create(RelNode input, boolean enforce, int consumers) {
    final RelOptCluster cluster = input.getCluster();
    return new LogicalSpool(cluster, cluster.traitSetOf(Convention.NONE), input, enforce,
        consumers);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, RelNode input) {
    return new LogicalSpool(getCluster(), traitSet, input, enforce, consumers);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // Enforce and the consumer count enter the digest, so spools that differ in either are not
    // merged.
    return super.explainTerms(pw)
        .item("enforce", enforce)
        .item("consumers", consumers);
  }
}
