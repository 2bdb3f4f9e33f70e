/*
 * Three lifecycle modes as constants: OPTIONAL, MANDATORY and INHERIT.
 */
package com.aliyun.odps.compiler;

public enum LifecycleMode {
  OPTIONAL,
  MANDATORY,
  INHERIT;
}
