/*
 * Contract for a compiled plan: a name, a DDL flag, explain text, verification and byte
 * serialization.
 */
package com.aliyun.odps.compiler;

public interface ExecutionPlan {
  String getName();

  boolean isDdl();

  String explain(boolean extended, boolean hideSensitive);

  void verify();

  byte[] toByteArray();
}
