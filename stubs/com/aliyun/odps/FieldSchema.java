// Stand-in for the compute-service SDK's name/type pair of a column (outside code).
package com.aliyun.odps;

public class FieldSchema {

  public String name;
  public String type;
  public String comment;

  public FieldSchema() {
  }

  public FieldSchema(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public FieldSchema(String name, String type, String comment) {
    this(name, type);
    this.comment = comment;
  }

  @Override
  public String toString() {
    return name + ":" + type;
  }
}
