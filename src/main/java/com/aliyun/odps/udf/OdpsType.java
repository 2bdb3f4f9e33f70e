package com.aliyun.odps.udf;

import org.aspectj.lang.JoinPoint;

/**
 * Column types of the first UDF API.
 *
 * @deprecated use {@link com.aliyun.odps.OdpsType} and {@link com.aliyun.odps.type.TypeInfo}
 */
@Deprecated
public enum OdpsType {
  /**
   * Declaration order fixes ordinal(); a constant added anywhere but the end shifts the ordinals
   * of those after it.
   */
  BIGINT,
  STRING,
  DOUBLE,
  BOOLEAN,
  DATETIME,
  DECIMAL,
  IGNORE;

  /**
   * Woven body of the IGNORE constant's deprecation advice (see OdpsType$AjcClosure1).
   */
  static void IGNORE_aroundBody0(OdpsType type, JoinPoint point) {
  }

  /**
   * Woven body that gives the IGNORE constant (see OdpsType$AjcClosure3).
   */
  static Object IGNORE_aroundBody2(JoinPoint point) {
    return IGNORE;
  }
}
