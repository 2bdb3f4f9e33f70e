// Stand-in for the compute-service client's instance (outside code): a stored run of tasks under
// <project>/instances/<id>/instance.json. The stand-in service runs nothing, so every instance is
// terminated and successful, each task with an empty result and no stages.
package com.aliyun.odps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Instance {

  public enum Status {
    RUNNING,
    SUSPENDED,
    TERMINATED
  }

  private final Odps odps;
  private final String project;
  private final String id;
  private LocalStore.InstanceMeta meta;

  Instance(Odps odps, String project, String id) {
    this.odps = odps;
    this.project = project;
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String getProject() {
    return project;
  }

  File dir() {
    return odps.store().instanceDir(project, id);
  }

  public void reload() throws OdpsException {
    File f = new File(dir(), "instance.json");
    if (!f.isFile()) {
      throw new NoSuchObjectException("Instance not found - '" + project + "/" + id + "'");
    }
    meta = LocalStore.read(f, LocalStore.InstanceMeta.class);
  }

  private LocalStore.InstanceMeta meta() throws OdpsException {
    if (meta == null) {
      reload();
    }
    return meta;
  }

  private LocalStore.InstanceMeta loaded() {
    try {
      return meta();
    } catch (OdpsException e) {
      throw new ReloadException(e);
    }
  }

  public Status getStatus() {
    return Status.valueOf(loaded().status);
  }

  public boolean isTerminated() {
    return getStatus() == Status.TERMINATED;
  }

  public boolean isSuccessful() {
    return Boolean.TRUE.equals(loaded().successful);
  }

  public Date getStartTime() {
    return new Date(loaded().startTime);
  }

  /** Waits until the instance has ended; an unsuccessful end is an OdpsException. */
  public void waitForSuccess() throws OdpsException {
    // Unlike the real client, which polls until the instance ends, this stub checks once and
    // throws at once if the instance has not ended.
    reload();
    if (!isTerminated()) {
      throw new OdpsException("Instance " + id + " has not ended");
    }
    if (!isSuccessful()) {
      throw new OdpsException("Instance " + id + " failed");
    }
  }

  /** Asks the service to stop the instance; an ended instance stays as it is. */
  public void stop() throws OdpsException {
    // This stub only reloads and stops nothing; the real client sends a stop request to the
    // service.
    reload();
  }

  public List<Task> getTasks() throws OdpsException {
    List<Task> tasks = new ArrayList<Task>();
    for (LocalStore.TaskMeta t : meta().tasks) {
      tasks.add(Task.fromMeta(t));
    }
    return tasks;
  }

  /** Result text of each task, by task name. */
  public Map<String, String> getTaskResults() throws OdpsException {
    Map<String, String> results = new LinkedHashMap<String, String>();
    for (LocalStore.TaskMeta t : meta().tasks) {
      results.put(t.name, t.result == null ? "" : t.result);
    }
    return results;
  }

  public List<InstanceResultModel.TaskResult> getRawTaskResults() throws OdpsException {
    List<InstanceResultModel.TaskResult> results = new ArrayList<InstanceResultModel.TaskResult>();
    for (LocalStore.TaskMeta t : meta().tasks) {
      results.add(new InstanceResultModel.TaskResult(t.name, t.result == null ? "" : t.result));
    }
    return results;
  }

  /** The stages of a task; an ended task of the stand-in has none. */
  public List<StageProgress> getTaskProgress(String taskName) throws OdpsException {
    for (LocalStore.TaskMeta t : meta().tasks) {
      if (t.name.equals(taskName)) {
        return Collections.emptyList();
      }
    }
    throw new OdpsException("No task " + taskName + " in instance " + id);
  }

  /** Progress of one stage of a task. */
  public static class StageProgress {
    private final String name;
    private final int totalWorkers;
    private final int runningWorkers;
    private final int terminatedWorkers;
    private final long inputRecords;
    private final long outputRecords;

    StageProgress(String name, int totalWorkers, int runningWorkers, int terminatedWorkers,
                  long inputRecords, long outputRecords) {
      this.name = name;
      this.totalWorkers = totalWorkers;
      this.runningWorkers = runningWorkers;
      this.terminatedWorkers = terminatedWorkers;
      this.inputRecords = inputRecords;
      this.outputRecords = outputRecords;
    }

    public String getName() {
      return name;
    }

    public int getTotalWorkers() {
      return totalWorkers;
    }

    public int getRunningWorkers() {
      return runningWorkers;
    }

    public int getTerminatedWorkers() {
      return terminatedWorkers;
    }

    public long getInputRecords() {
      return inputRecords;
    }

    public long getOutputRecords() {
      return outputRecords;
    }
  }

  /** Results of the tasks of an instance. */
  public static class InstanceResultModel {

    /** The result of one task. */
    public static class TaskResult {
      private final String name;
      private final Result result;

      TaskResult(String name, String text) {
        this.name = name;
        this.result = new Result(text);
      }

      public String getName() {
        return name;
      }

      public Result getResult() {
        return result;
      }

      /** A task's result text. */
      public static class Result {
        private final String text;

        Result(String text) {
          this.text = text;
        }

        public String getString() {
          return text;
        }
      }
    }
  }
}
