/*
 * Runs a table data version check: load hands the table to checkTableDataVersion inside a
 * profiling scope and returns null, so callers get no value and learn of problems only through
 * exceptions from the client.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表 data 元数据信息loader
 */
public class MetaTableDataLoader implements Loader<Boolean, Table> {

  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaTableDataLoader.class);

  @Inject
  public MetaTableDataLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * 检查hive元数据版本号
   */
  @Override
  public Boolean load(Table parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_CHECK_VERSION, LOG)) {
      // There is no catch here, so whatever the client throws reaches the caller unwrapped.
      client.checkTableDataVersion(parent);
      return null;
    }
  }
}
