/*
 * Function metadata: project, built-in flag, average CPU cycles and properties.
 */
package com.aliyun.odps.lot.cbo.type;

import com.google.common.collect.ImmutableMap;

public interface OdpsFunction {

  String getProject();
  public boolean isBuiltin();

  public double averageCPUCycles();
  ImmutableMap<String, String> getProperties();
}
