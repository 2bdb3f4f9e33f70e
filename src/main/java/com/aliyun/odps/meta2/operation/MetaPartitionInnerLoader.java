/*
 * Confirms that a partition still exists by fetching it again, with statistics, through the
 * MetaHiveClient. It returns true when the fetch finds the partition and throws
 * ConcurrentModificationException naming the project, table and partition spec when it does not.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.ConcurrentModificationException;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A loader to check that the given partition still exists
 *
 * Returns true if it exists, otherwise throws a ConcurrentModificationException
 **/
public class MetaPartitionInnerLoader implements Loader<Boolean, Partition> {

  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaPartitionInnerLoader.class);

  @Inject
  public MetaPartitionInnerLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * The parent must be a PartitionModel; its own table is passed with it to the client fetch.
   */
  @Override
  public Boolean load(Partition parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PARTITION, LOG)) {
      PartitionModel part = (PartitionModel) parent;
      Table table = part.getTable();
      PartitionModel partFetch = (PartitionModel) client.getPartitionWithStat(table, part);
      if (partFetch == null) {
        throw new ConcurrentModificationException(
            "Partition " + table.getProject() + "." + table.getName() + "(" + part.getPartSpecStr()
            + ") does NOT exist. There is a concurrent modification.");
      }
      return true;
    } catch (MetaException e) {
      throw  e;
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
