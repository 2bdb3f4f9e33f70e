// Stand-in for the compute-service client's merge-small-files task (outside code); the stand-in
// service stores it and reports it ended.
package com.aliyun.odps.task;

import java.util.ArrayList;
import java.util.List;

import com.aliyun.odps.Task;

public class MergeTask extends Task {

  private List<String> tables = new ArrayList<String>();

  public MergeTask(String name) {
    setName(name);
  }

  public List<String> getTables() {
    return tables;
  }

  public void setTables(List<String> tables) {
    this.tables = new ArrayList<String>(tables);
  }

  @Override
  public String getCommandText() {
    return "merge " + String.join(",", tables);
  }

  @Override
  protected String getType() {
    return "MERGE";
  }
}
