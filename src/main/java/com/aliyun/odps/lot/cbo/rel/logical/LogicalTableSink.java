/*
 * Logical form of the table sink, with the NONE convention. create takes the cluster from the
 * input. copy builds the sink again from the values it is given. Every write detail goes unchanged
 * to TableSink: target table, partition, statistics entries, overwrite flag, projects and z-order
 * columns.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;

/**
 * Logical sink that writes rows into a table, or into a static or dynamic partition of it.
 */
public class LogicalTableSink extends TableSink {

  /**
   * Every argument is passed unchanged to the TableSink constructor; this class adds no state of
   * its own.
   */
  protected LogicalTableSink(RelOptCluster cluster, RelTraitSet traits, RelNode input,
                             RelOptTable table, RelOptPartition partition,
                             ImmutableList<StatisticEntry> stats, boolean isOverwrite,
                             List<RexNode> projects, List<RexNode> zorderCols) {
    super(cluster, traits, input, table, partition, stats, isOverwrite, projects, zorderCols);
  }

  public static LogicalTableSink create(RelNode input, RelOptTable table,
                                        RelOptPartition partition,
                                        ImmutableList<StatisticEntry> stats, boolean isOverwrite,
                                        List<RexNode> projects, List<RexNode> zorderCols) {
    final RelOptCluster cluster = input.getCluster();
    // NONE marks the sink as logical, so a physical rule has to replace it before the plan can
    // run.
    return new LogicalTableSink(cluster, cluster.traitSetOf(Convention.NONE), input, table,
        partition, stats, isOverwrite, projects, zorderCols);
  }

  /**
   * This copy takes every property of the sink, not only traits and input. A caller can therefore
   * rebuild the sink with another table, partition, projects or z-order columns in one call.
   */
  @Override
  protected RelNode copy(RelTraitSet traitSet, RelNode input, RelOptTable table,
                         RelOptPartition partition, ImmutableList<StatisticEntry> stats,
                         boolean isOverwrite, List<RexNode> projects, List<RexNode> zorderCols) {
    return new LogicalTableSink(getCluster(), traitSet, input, table, partition, stats,
        isOverwrite, projects, zorderCols);
  }
}
