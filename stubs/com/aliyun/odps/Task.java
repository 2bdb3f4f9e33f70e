// Stand-in for the compute-service client's task (outside code): a named piece of work handed to
// the service inside an instance.
package com.aliyun.odps;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Task {

  private String name;
  private String comment;
  private Map<String, String> properties = new LinkedHashMap<String, String>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public void setProperties(Map<String, String> properties) {
    this.properties = properties == null ? new LinkedHashMap<String, String>()
        : new LinkedHashMap<String, String>(properties);
  }

  /** What the task asks the service to do, as text. */
  public abstract String getCommandText();

  /** The kind of task, as stored ("SQL", "MERGE" ...). */
  protected abstract String getType();

  /** A task read back from the store. */
  static Task fromMeta(LocalStore.TaskMeta m) {
    Task t;
    if ("SQL".equals(m.type)) {
      com.aliyun.odps.task.SQLTask s = new com.aliyun.odps.task.SQLTask();
      s.setQuery(m.commandText);
      t = s;
    } else if ("MERGE".equals(m.type)) {
      com.aliyun.odps.task.MergeTask mt = new com.aliyun.odps.task.MergeTask(m.name);
      if (m.tables != null) {
        mt.setTables(m.tables);
      }
      t = mt;
    } else {
      t = new Stored(m.type, m.commandText);
    }
    t.setName(m.name);
    t.setComment(m.comment);
    t.setProperties(m.properties);
    return t;
  }

  LocalStore.TaskMeta toMeta() {
    LocalStore.TaskMeta m = new LocalStore.TaskMeta();
    m.name = getName();
    m.type = getType();
    m.comment = getComment();
    m.commandText = getCommandText();
    m.properties = getProperties().isEmpty() ? null : getProperties();
    if (this instanceof com.aliyun.odps.task.MergeTask) {
      m.tables = ((com.aliyun.odps.task.MergeTask) this).getTables();
    }
    return m;
  }

  /** A task of another kind (a map-reduce job, say), as stored. */
  static class Stored extends Task {
    private final String type;
    private final String commandText;

    Stored(String type, String commandText) {
      this.type = type;
      this.commandText = commandText;
    }

    @Override
    public String getCommandText() {
      return commandText;
    }

    @Override
    protected String getType() {
      return type;
    }
  }
}
