package com.aliyun.odps.compiler.lineage;

/**
 * A column of a lineage plan's table: its name and its type in lower case.
 */
public class SqlColumn {
  private final String name;
  private final String type;

  public SqlColumn(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    return name + ' ' + type;
  }
}
