// Stand-in for the compute-service SDK's reason to rerun a SQL job another way (outside code):
// the kind of rerun, the settings to change for it, and a message.
package com.aliyun.odps.sql.rerun;

import java.util.LinkedHashMap;
import java.util.Map;

public class SqlRerunReason {

  public enum RerunType {
    DAG2,
    SESSION2
  }

  private final RerunType type;
  private final Map<String, String> actions;
  private final String reason;
  private boolean dag2Disabled;

  public SqlRerunReason(RerunType type, Map<String, String> actions, String reason) {
    this.type = type;
    this.actions = actions == null ? new LinkedHashMap<String, String>()
        : new LinkedHashMap<String, String>(actions);
    this.reason = reason;
  }

  /** Marks that the rerun must not use the DAG2 plan; returns this reason. */
  public SqlRerunReason disableDag2() {
    this.dag2Disabled = true;
    return this;
  }

  @Override
  public String toString() {
    return type + (dag2Disabled ? " (dag2 disabled) " : " ") + actions + (reason == null ? "" : ": " + reason);
  }
}
