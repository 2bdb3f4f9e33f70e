/*
 * Three requirement levels, in order: forbidden, optional, mandatory.
 */
package com.aliyun.odps.compiler.function;

public enum RequirementLevel {
  FORBIDDEN,
  OPTIONAL,
  MANDATORY
}
