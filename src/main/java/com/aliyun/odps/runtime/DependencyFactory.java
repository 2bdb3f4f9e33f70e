/*
 * Process-wide holder for the UDTF factory and the execution context that operators use. The
 * single instance is built when the class loads, and its constructor tries to load a Hive wrapper
 * factory by name, falling back to OdpsUdtfFactory if that class is missing or cannot be
 * instantiated. setFactory replaces the instance that get returns for all later callers.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.runtime.udf.OdpsUdtfFactory;
import com.aliyun.odps.runtime.udf.UdtfFactory;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.impl.NativeExecutionContext;

public class DependencyFactory {

  private static DependencyFactory factory = new DependencyFactory();

  public static DependencyFactory get() {
    return factory;
  }

  private UdtfFactory udtfFactory;

  DependencyFactory() {
    try {
      Class<? extends UdtfFactory> factoryClz =
          ImplUtils.loadClassByName("com.aliyun.odps.hive.wrapper.HiveUdtfFactory",
              UdtfFactory.class);
      udtfFactory = factoryClz.newInstance();
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
      udtfFactory = new OdpsUdtfFactory();
    }
  }

  static void setFactory(DependencyFactory otherFactory) {
    DependencyFactory.factory = otherFactory;
  }

  /**
   * Looks up the native context on each call instead of storing it.
   */
  public ExecutionContext getExecutionContext() {
    return NativeExecutionContext.get();
  }

  public UdtfFactory getUdtfFactory() {
    return udtfFactory;
  }

}
