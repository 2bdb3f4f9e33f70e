/*
 * Reads a table's storage location. load fetches the table for read by project name and table,
 * throws ConcurrentModificationException when the table is gone, and otherwise returns its storage
 * descriptor's location. Every exception, that one included, reaches callers wrapped in
 * MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.ConcurrentModificationException;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaTableLocationLoader implements Loader<String, Table> {

  private static final Log LOG = LogFactory.getLog(MetaTableLocationLoader.class);
  private MetaHiveClient client;

  @Inject
  public MetaTableLocationLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public String load(Table parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_TABLE, LOG)) {
      Table tbl = client.getTable4Read(parent.getProject(), parent);

      if (tbl == null) {
        throw new ConcurrentModificationException("Table " + parent.getProject() + "."
            + parent.getName()
            + " does NOT exist. Maybe there is a concurrent modification.");
      }
      // The location comes from the freshly fetched table, not from the descriptor already held by
      // parent.
      return tbl.getStorageDescriptor().getLocation();
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
