package com.aliyun.odps.util;

/**
 * 执行过程中用于 Context 回调申明的接口
 */
public interface Progressable {
  /**
   * 申明一次回调
   */
  public void progress();
}
