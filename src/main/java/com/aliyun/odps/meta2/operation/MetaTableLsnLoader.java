/*
 * Fetches a table's LSN string from the metadata client by project and table name, inside a
 * META_TABLE_LSN profiling scope.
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

public class MetaTableLsnLoader implements Loader<String, Table> {

  private MetaHiveClient client;

  private static final Log LOG = LogFactory.getLog(MetaTableLsnLoader.class);

  @Inject
  public MetaTableLsnLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * 获取表最新的LSN
   */
  @Override
  public String load(Table parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_TABLE_LSN, LOG)) {
      // The string is returned exactly as the client gives it, and any exception the client throws
      // is wrapped in MetaException.
      return client.getTableLsn(parent.getProject(), parent.getName());
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
