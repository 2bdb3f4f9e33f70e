package com.aliyun.odps.optimizer;

/**
 * <p>Configurable<T> :: 可配置属性，默认有一个配置函数<br>
 *   T 为配置的信息源，然后配置对象内部的元素<br>
 * </p>
 *
 * @param <T> 配置的信息源类型
 */
public interface Configurable<T> {

  /**
   * 来源为T，配置对象内部的配置信息
   * @param input 配置的信息源
   */
  void set(T input);
}
