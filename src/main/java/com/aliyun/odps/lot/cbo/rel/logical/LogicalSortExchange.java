/*
 * Logical form of Calcite's SortExchange. create puts the NONE convention, the distribution and
 * the collation into the trait set, so the traits agree with the node's own fields. copy builds
 * the node again from the values it is given.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.SortExchange;

/**
 * Logical shuffle that distributes rows and sorts them within each target.
 */
public class LogicalSortExchange extends SortExchange {

  protected LogicalSortExchange(RelOptCluster cluster, RelTraitSet traitSet, RelNode input,
                                RelDistribution distribution, RelCollation collation) {
    super(cluster, traitSet, input, distribution, collation);
  }

  public static LogicalSortExchange create(RelNode input, RelDistribution distribution,
                                           RelCollation collation) {
    final RelOptCluster cluster = input.getCluster();
    // Without both replace calls the trait set would keep the cluster defaults. It would then
    // disagree with the distribution and collation that the node actually delivers.
    final RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE)
        .replace(distribution).replace(collation);
    return new LogicalSortExchange(cluster, traitSet, input, distribution, collation);
  }

  @Override
  public SortExchange copy(RelTraitSet traitSet, RelNode newInput, RelDistribution newDistribution,
                           RelCollation newCollation) {
    // The given traitSet is used as it is. copy does not bring it in line with newDistribution or
    // newCollation.
    return new LogicalSortExchange(getCluster(), traitSet, newInput, newDistribution,
        newCollation);
  }
}
