/*
 * Logs the given configuration and delegates to OdpsProvider to build the metadata entry point.
 */
package com.aliyun.odps.meta;

import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta2.OdpsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaManager {

  private static final Logger LOG = LoggerFactory.getLogger(MetaManager.class);

  public static com.aliyun.odps.compiler.meta.Odps create(MetaConf conf) {
    LOG.debug("Creating a new MetaManager: " + conf);
    return OdpsProvider.provide(conf);
  }
}
