/*
 * Execution plan wrapping one algorithm operator; its name is "algo", it is never DDL, and both
 * its explanation and its bytes come from the operator's text form.
 */
package com.aliyun.odps.compiler;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlgoExecutionPlan implements ExecutionPlan {
  AlgoOp op;

  public AlgoOp getOp() {
    return op;
  }

  public AlgoExecutionPlan(AlgoOp op) {
    this.op = op;
  }

  public Map<String, String> getProperties() {
    // Insertion order keeps the properties in statement order; a repeated key keeps its last
    // value.
    Map<String, String> properties = new LinkedHashMap<String, String>();
    for (KeyValueProperty p : op.getProperties()) {
      properties.put(p.getKey().value, p.getValue().value);
    }
    return properties;
  }

  @Override
  public String getName() {
    return "algo";
  }

  @Override
  public boolean isDdl() {
    return false;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    StringBuilder s = new StringBuilder();
    return op.toString(s).toString();
  }

  @Override
  public void verify() {}

  @Override
  public byte[] toByteArray() {
    return explain(true, false).getBytes();
  }
}
