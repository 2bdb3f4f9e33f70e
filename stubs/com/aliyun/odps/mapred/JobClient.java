// Stand-in for the compute-service client's map-reduce job submitter (outside code): stores the job
// (its settings as the task's text) as an instance of the session's project; nothing runs.
package com.aliyun.odps.mapred;

import java.io.IOException;
import java.util.Map;

import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.Task;
import com.aliyun.odps.mapred.conf.JobConf;
import com.aliyun.odps.mapred.conf.SessionState;

public class JobClient {

  private JobClient() {
  }

  public static RunningJob submitJob(JobConf job) throws IOException {
    Odps odps = SessionState.get().getOdps();
    if (odps == null) {
      throw new IOException("No client in the session state");
    }
    MapReduceTask task = new MapReduceTask(job);
    String name = job.get("job.name");
    task.setName(name == null ? "mapreduce_task" : name);
    try {
      return new RunningJob(odps.instances().create(task));
    } catch (OdpsException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** A map-reduce job as a task: its settings, one "key=value" per line. */
  private static final class MapReduceTask extends Task {
    private final String text;

    MapReduceTask(JobConf job) {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, String> e : job) {
        sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
      }
      this.text = sb.toString();
    }

    @Override
    public String getCommandText() {
      return text;
    }

    @Override
    protected String getType() {
      return "MR";
    }
  }
}
