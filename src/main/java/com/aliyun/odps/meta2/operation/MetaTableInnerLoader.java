/*
 * Refreshes an existing table object from the metadata client. load fetches the table with stats
 * using the object's parent, project and name, then copies the storage descriptor, last modified
 * time, parameters and metadata onto the passed object and returns TRUE. A missing table raises
 * ConcurrentModificationException, which the catch-all then wraps in MetaException, as it does
 * every other failure.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.ConcurrentModificationException;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaTableInnerLoader implements Loader<Boolean, Table> {
  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaTableInnerLoader.class);

  @Inject
  public MetaTableInnerLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public Boolean load(Table parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_TABLE, LOG)) {
      TableModel tbl = (TableModel) parent;
      TableModel tblFetch = (TableModel) client.getTableWithStat(tbl.getParent(), tbl.getProject(), tbl.getName());
      if (tblFetch == null) {
        throw new ConcurrentModificationException("Table " + parent.getProject() + "."
            + parent.getName()
            + " does NOT exist. Maybe there is a concurrent modification.");
      }
      // 就地更新传入的表对象，保持引用不变
      tbl.setStorageDescriptor(tblFetch.getStorageDescriptor());
      // Only these four fields are replaced; any other state on tbl keeps its old values.
      tbl.setLastModifiedTime(tblFetch.getLastModifiedTime());
      tbl.setParameters(tblFetch.getParameters());
      tbl.setMetaData(tblFetch.getMetaData());
      return Boolean.TRUE;
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
