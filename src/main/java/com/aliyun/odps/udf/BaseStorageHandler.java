package com.aliyun.odps.udf;

/**
 *
 *
 * <p>
 * Interface of StorageHandler for ODPS
 * </p>
 */


/**
 *
 * Storage handler that provided by user stands for extractor and outputer.
 * <p>
 * ExtractorClass and OutputerClass returned must be {@linkplain Class#newInstance()} insantiable,
 * Be sure to speficy a default constructor.
 * </p>
 *
 */
public interface BaseStorageHandler {

  /**
   * May return null; ExtractorHandler.setup rejects a handler that does so.
   */
  public Class<? extends com.aliyun.odps.udf.Extractor> getExtractorClass();

  public Class<? extends com.aliyun.odps.udf.Outputer> getOutputerClass();

}
