/*
 * Builds a two-task pot execution plan by hand and checks the dependency line that
 * PotParser.explain prints for it. Task M1 scans TableScan2 and hash joins it with Broadcast1,
 * which broadcasts TableScan1 inside the same task. M1 writes the join both to Sink1 and to the
 * streamline operator Write1. Task R2 reads Read1 and sinks it, and one pipe links M1's Write1 to
 * R2's Read1. The explain must therefore name M1_1 as the part of the split M1 that R2 depends on.
 */
package com.aliyun.odps.compiler.explain;

import static org.junit.Assert.assertTrue;

import alsario.odps.pot.BroadcastProtos;
import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Streamlineread;
import alsario.odps.pot.Streamlinewrite;

import org.junit.Test;

/**
 * The short explain of a pot plan, as PotExecutionPlan gives it: tasks and their pipes become a job
 * of tasks, a task that broadcasts to its own map join split in parts.
 */
public class PotParserTest {

  /** A task split for its map join still feeds the task its pipe leads to. */
  @Test
  public void pipeFromASplitMapJoinTaskLeavesThePartThatWritesIt() {
    // Each operator refers to its input by id: HashJoin1's left-most parent is TableScan2, its
    // join item is Broadcast1, and Broadcast1 reads TableScan1 in this same task, which is the
    // self-broadcast that makes M1 split.
    Pot.Task m1 = Pot.Task.newBuilder().setId("M1")
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setDataSource(DataSourceProtos.DataSource.newBuilder().setId("TableScan2")))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder().setHashJoin(HashJoinProtos.HashJoin.newBuilder()
            .setId("HashJoin1")
            .setLeftMostParent(HashJoinProtos.HashJoin.LeftMostParent.newBuilder().setParentId("TableScan2"))
            .addJoinItems(HashJoinProtos.HashJoin.JoinItems.newBuilder().setParentId("Broadcast1"))))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setDataSink(DataSinkProtos.DataSink.newBuilder().setId("Sink1").setParentId("HashJoin1")))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setStreamlineWrite(Streamlinewrite.StreamlineWrite.newBuilder().setId("Write1").setParentId("HashJoin1")))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setDataSource(DataSourceProtos.DataSource.newBuilder().setId("TableScan1")))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setBroadcast(BroadcastProtos.Broadcast.newBuilder().setId("Broadcast1").setParentId("TableScan1")))
        .build();
    // R2 has no operator that names anything in M1; Read1's parent id Write1 is the only link, so
    // its dependency on M1 comes through the pipe.
    Pot.Task r2 = Pot.Task.newBuilder().setId("R2")
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setStreamlineRead(Streamlineread.StreamlineRead.newBuilder().setId("Read1").setParentId("Write1")))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder()
            .setDataSink(DataSinkProtos.DataSink.newBuilder().setId("Sink2").setParentId("Read1")))
        .build();
    // The pipe names a task and an operator at each end, and its source operator Write1 is what
    // ties R2 to one particular part of M1.
    Pot.ExecutionPlan plan = Pot.ExecutionPlan.newBuilder().setPot(Pot.TaskTree.newBuilder()
        .addTasks(m1).addTasks(r2)
        .addPipes(Pot.TaskTree.Pipes.newBuilder()
            .setSource(Pot.AccessPoint.newBuilder().setTaskId("M1").setOperatorId("Write1"))
            .setDestination(Pot.AccessPoint.newBuilder().setTaskId("R2").setOperatorId("Read1"))))
        .build();

    String shown = new PotParser(plan).explain();
    // The whole explain text is the assertion message, so a failure shows what was printed. The
    // newlines on both sides force a full-line match, so a line such as "R2 depends on: M1_10"
    // would not pass.
    assertTrue(shown, shown.contains("\nR2 depends on: M1_1\n"));
  }
}
