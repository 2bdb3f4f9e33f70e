package com.aliyun.odps.compiler.function.udf;

/**
 * UDF Providers 工厂类
 */
public interface OdpsUdfProviderFactory {

  /**
   * Each call yields a provider to be closed by the caller.
   */
  OdpsUdfProvider create();

}
