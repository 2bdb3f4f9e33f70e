/*
 * Sets per-task memory from the metadata query's memory estimates when memory estimation is
 * enabled. Tasks that already have memory, or whose kind (M, R, J) has a user-set memory, are left
 * alone. Tasks of any other kind are never assigned memory.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class MemoryHandler implements Handler {

  public static final Handler INSTANCE = new MemoryHandler();

  private MemoryHandler() {

  }

  @Override
  public void execute(PotConverter.ConvertContext convertContext) {
    OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
    if (!odpsRelContext.getConfig().enableMemoryEstimation()) {
      return;
    }

    RelMetadataQuery mq = convertContext.getMetadataQuery();

    // assign memory to tasks
    for (Pot.Task.Builder task : convertContext.getAllTasks()) {
      if (task.hasMemory()) {
        continue;
      } 

      boolean allowed = false;
      if (task.getId().startsWith("M")
          && odpsRelContext.getConfig().getUserMapMemory() <= 0) {
        allowed = true;
      } else if (task.getId().startsWith("R")
          && odpsRelContext.getConfig().getUserReduceMemory() <= 0) {
        allowed = true;
      } else if (task.getId().startsWith("J")
          && odpsRelContext.getConfig().getUserJoinMemory() <= 0) {
        allowed = true;
      }

      if (!allowed) {
        // not allowed to set memory for current task
        continue;
      }

      // Starts from worker memory converted from megabytes to bytes, then adds each node's
      // estimate; e.g. a 1024 MB worker plus 512 MB of nodes at ratio 1 gives 1536 MB.
      double total_memory = odpsRelContext.getConfig().getWorkerMemory() * 1024 * 1024;

      List<RelNode> taskNodes = convertContext.getTask2RelNode().get(task);
      if (!taskNodes.isEmpty()) {
        for (RelNode relNode : convertContext.getTask2RelNode().get(task)) {
          double memory = mq.memory(relNode);
          // Any negative estimate leaves the task without memory.
          if (memory < 0) {
            allowed = false;
            break;
          } else {
            total_memory += memory;
          }
        }
      }

      if (allowed) {
        // The result is raised to the configured minimum, and it is applied only when positive and
        // below the configured maximum; otherwise the task keeps no memory setting.
        int memory = (int) Math.max(total_memory * odpsRelContext.getConfig().getMemoryRatio() / 1024 / 1024,
            odpsRelContext.getConfig().getMinMemory());
        if (memory > 0 && memory < odpsRelContext.getConfig().getMaxMemory()) {
          task.setMemory(memory);
        }
      }
    }
  }

}
