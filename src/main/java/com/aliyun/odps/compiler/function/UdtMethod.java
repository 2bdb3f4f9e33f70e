package com.aliyun.odps.compiler.function;

/**
 * 该接口描述一个UDT方法，是UdtExecutable的特殊情况
 */
public interface UdtMethod extends UdtExecutable {

  /**
   * UDT方法是否是静态方法
   */
  @Override
  boolean isStatic();
}
