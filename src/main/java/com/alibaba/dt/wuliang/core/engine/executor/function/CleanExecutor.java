/*
 * Removes a job's temporary directory and records the step as succeeded or failed. Deletion is
 * skipped when the debug level asks to keep all tables. execute wraps clean so that any exception
 * becomes a FAILED status carrying the exception message instead of propagating.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.common.enums.TaskState;
import com.alibaba.dt.wuliang.core.request.CleanRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanExecutor extends FunctionExecutor {
  private static final Logger LOG = LoggerFactory.getLogger(CleanExecutor.class);

  @Override
  public boolean execute(TaskRequest taskRequest) throws WuliangException {
    CleanRequest cleanRequest = (CleanRequest) taskRequest;
    String taskName = taskRequest.getSubTaskContext().getTaskName();
    Integer step = taskRequest.getStep();
    // The result starts as true and is flipped only by a thrown exception, whose localized message
    // is kept for the status text.
    boolean cleanResult = true;
    String errorMsg = "";
    try {
      cleanResult = clean(cleanRequest);
    } catch (Exception e) {
      LOG.error("Clean error ", e);
      e.printStackTrace();
      errorMsg = e.getLocalizedMessage();
      cleanResult = false;
    }

    // A status is written in both outcomes, so the step is never left without a final state by
    // this method.
    if (cleanResult) {
      updateTaskStatus(taskName, step, TaskState.SUCCEEDED.getStatus(), "Clean all tmp success");
    } else {
      updateTaskStatus(taskName, step, TaskState.FAILED.getStatus(), "Clean all tmp failed : " + errorMsg);
    }
    return cleanResult;
  }

  public boolean clean(CleanRequest cleanRequest) throws WuliangException {
    SubTaskContext subTaskContext = cleanRequest.getSubTaskContext();
    // Under KEEP_ALL_TABLE nothing is removed, and clean still reports success.
    if (DebugLevel.KEEP_ALL_TABLE.equals(getDebugLevel())) {
      LOG.warn("Log level is {}, skip delete it!", getDebugLevel());
      return true;
    }
    String jobPath = jobPath(subTaskContext);
    // Deletion also requires the runtime config's debug level to differ from KEEP_ALL_TABLE; both
    // checks must pass before the job path is deleted.
    if (!DebugLevel.KEEP_ALL_TABLE.equals(subTaskRuntimeConfig.getDebugLevel())) {
      LOG.info("Local engine start clean job tmp path {}", jobPath);
      fsTool.delete(jobPath);
    }
    // This line is logged even when the runtime-config check skipped the delete.
    LOG.info("Delete path {}", jobPath);
    return true;
  }
}
