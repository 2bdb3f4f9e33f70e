// Stand-in for the compute-service client's SQL task (outside code). The stand-in service runs no
// SQL: run() stores the task in a new instance, which is ended at once with an empty result.
package com.aliyun.odps.task;

import java.util.Map;

import com.aliyun.odps.Instance;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.Task;

public class SQLTask extends Task {

  public static final String DEFAULT_TASK_NAME = "anonymous_sql_task";

  private String query;

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  @Override
  public String getCommandText() {
    return query;
  }

  @Override
  protected String getType() {
    return "SQL";
  }

  public static Instance run(Odps odps, String sql) throws OdpsException {
    return run(odps, odps.getDefaultProject(), sql, DEFAULT_TASK_NAME, null, null);
  }

  public static Instance run(Odps odps, String project, String sql, Map<String, String> hints,
                             Map<String, String> aliases) throws OdpsException {
    return run(odps, project, sql, DEFAULT_TASK_NAME, hints, aliases);
  }

  /** Hands the query on as a task named taskName; hints become the task's properties. */
  public static Instance run(Odps odps, String project, String sql, String taskName,
                             Map<String, String> hints, Map<String, String> aliases)
      throws OdpsException {
    SQLTask task = new SQLTask();
    task.setName(taskName == null ? DEFAULT_TASK_NAME : taskName);
    task.setQuery(sql);
    task.setProperties(hints);
    if (aliases != null) {
      for (Map.Entry<String, String> e : aliases.entrySet()) {
        task.getProperties().put("alias." + e.getKey(), e.getValue());
      }
    }
    return odps.instances().create(project, task);
  }
}
