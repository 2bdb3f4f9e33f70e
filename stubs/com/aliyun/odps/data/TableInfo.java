// Stand-in for the compute-service SDK's input/output table description of a map-reduce job
// (outside code), built with TableInfo.builder().tableName(..).build().
package com.aliyun.odps.data;

import java.util.LinkedHashMap;

public class TableInfo {

  private String projectName;
  private String tableName;
  /**
   * Always empty here: this builder lacks the SDK builder's partSpec setter.
   */
  private LinkedHashMap<String, String> partSpec = new LinkedHashMap<String, String>();

  public static TableInfoBuilder builder() {
    return new TableInfoBuilder();
  }

  public String getProjectName() {
    return projectName;
  }

  public String getTableName() {
    return tableName;
  }

  public LinkedHashMap<String, String> getPartSpec() {
    return partSpec;
  }

  @Override
  public String toString() {
    return (projectName == null ? "" : projectName + ".") + tableName;
  }

  public static class TableInfoBuilder {
    private final TableInfo info = new TableInfo();

    public TableInfoBuilder projectName(String projectName) {
      info.projectName = projectName;
      return this;
    }

    public TableInfoBuilder tableName(String tableName) {
      info.tableName = tableName;
      return this;
    }

    public TableInfo build() {
      if (info.tableName == null || info.tableName.isEmpty()) {
        throw new IllegalArgumentException("tableName is required");
      }
      return info;
    }
  }
}
