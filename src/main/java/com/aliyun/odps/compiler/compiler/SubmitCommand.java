/*
 * Submits a task file described by a property file as an OdpsJob and follows it until the
 * submission thread ends. run attaches a listener that logs the command and result of each node
 * that succeeds, then starts the job. It then wakes every ten seconds to log an overall status and
 * the status of each node, plus stage progress for running nodes. The verbose flag only chooses
 * whether the periodic status and the job's own messages reach the given logger or a DummyLogger.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.Instance;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.Task;
import com.aliyun.odps.compiler.OdpsJob;
import com.aliyun.odps.compiler.OdpsJobNode;
import com.aliyun.odps.compiler.OdpsJobNode.NodeStatus;
import com.aliyun.odps.compiler.OdpsJobNode.OdpsJobNodeUpdateListener;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.DummyLogger;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

import java.io.IOException;

public class SubmitCommand extends Command {

  /**
   * Kind of task in the task file; the two-argument constructor picks SQL.
   */
  public static enum TaskType { NONE, SQL, LOT };

  String propFile;
  String taskFile;
  TaskType taskType;
  String jobName;
  boolean verbose;
  /**
   * Read back through getPriority; stays 9 unless setPriority is called.
   */
  int priority = 9;

  public String getPropFile() {
    return propFile;
  }

  public void setPropFile(String propFile) {
    this.propFile = propFile;
  }

  public String getTaskFile() {
    return taskFile;
  }

  public void setTaskFile(String taskFile) {
    this.taskFile = taskFile;
  }

  public TaskType getTaskType() {
    return taskType;
  }

  public void setTaskType(TaskType taskType) {
    this.taskType = taskType;
  }

  public String getJobName() {
    return jobName;
  }

  public boolean isVerbose() {
    return verbose;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public int getPriority(){
    return priority;
  }
  public SubmitCommand(String property_file, String task_file) {
    this(property_file, task_file, TaskType.SQL, true);
  }

  public SubmitCommand(String property_file, String task_file, TaskType taskType) {
    this(property_file, task_file, taskType, true);
  }

  public SubmitCommand(String property_file, String task_file, TaskType taskType, boolean verbose) {
    super(RunMode.Submit);

    this.propFile = property_file;
    this.taskFile = task_file;
    this.taskType = taskType;
    this.verbose = verbose;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public int run(Logger logger) {
    try {
      // Completion messages in the listener below use logger directly, so they are printed even
      // when verbose is false.
      final Logger infoLogger = verbose ? logger : new DummyLogger();
      OdpsJob job = new OdpsJob(this, infoLogger);
      job.addListener(new OdpsJobNodeUpdateListener() {
        @Override
        public void execute(OdpsJobNode jobNode) {
          if (jobNode.getJobNodeStatus() == OdpsJobNode.NodeStatus.Succeed) {
            // Reports the first task instance and its first task; the result is looked up in
            // getTaskResults by that task's name.
            Instance i = jobNode.getTaskInstances().get(0);
            try {
              logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "FreeText",
                      String.format("\nJobNode %d is completed. \nCommand = %s \nResult = \n%s",
                              jobNode.getNodeIndex(), i.getTasks().get(0).getCommandText(),
                              i.getTaskResults().get(i.getTasks().get(0).getName()))));
            } catch (OdpsException e) {
              e.printStackTrace();
            }
          }
        }
      });
      // A null thread means the job did not start; that returns 1, as do IO or interrupt
      // failures.
      Thread t = job.submit();
      if(t == null)
        return 1;
      // join waits at most 10 seconds and status is logged after each wait. A thread that ends
      // after 25 seconds gives outputs near 10, 20 and 25 seconds, the last one after the thread
      // is gone.
      while(t.isAlive()){
        t.join(10000);
        showStatus(job, infoLogger);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return 1;
    } catch (InterruptedException e) {
      e.printStackTrace();
      return 1;
    }

    return 0;
  }

  private void showStatus(OdpsJob job,Logger logger) {
    // Starts at Succeed and becomes Running when any node has not started or is running. It stops
    // at the first Failed node, so one failure outranks running nodes: nodes Running then Failed
    // give Failed.
    NodeStatus status = OdpsJobNode.NodeStatus.Succeed;
    for(OdpsJobNode node : job){
      if(node==null)
        continue;
      if(node.getJobNodeStatus()== NodeStatus.NotStarted || node.getJobNodeStatus()==NodeStatus.Running){
        status = OdpsJobNode.NodeStatus.Running;
      }
      if(node.getJobNodeStatus()== NodeStatus.Failed){
        status = NodeStatus.Failed;
        break;
      }
    }
    logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "FreeText", "\nOutput job status every 10 seconds. Job status: "+status.name()));
    for(OdpsJobNode node : job){
      logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "FreeText", String.format("\tTask %d: %s",node.getNodeIndex(),node.getJobNodeStatus().name())));
      if(node.getJobNodeStatus()==NodeStatus.Running){
        try {
          // Uses the newest instance of the node; an error while reading commands or progress is
          // ignored, so the remaining nodes are still listed.
          Instance i = node.getTaskInstances().get(node.getTaskInstances().size() - 1);
          logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "FreeText", "\t\tCommands: " + i.getTasks().get(0).getCommandText()));
          for (Instance.StageProgress s : i.getTaskProgress(i.getTasks().get(0).getName())) {
            logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "FreeText", String.format("\t\t%s input:%d output:%d running:%d completed:%d total:%d", s.getName(), s.getInputRecords(), s.getOutputRecords(), s.getRunningWorkers(), s.getTerminatedWorkers(), s.getTotalWorkers())));
          }
        } catch (Exception e) {
        }
      }
    }
  }

}
