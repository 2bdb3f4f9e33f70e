/*
 * Resolves a partition's storage location: the metastore client first checks the partition's data
 * version, and then the location is read from its storage descriptor.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaPartitionLocationLoader implements Loader<String, Partition> {

  private MetaHiveClient client;

  private static final Log LOG = LogFactory.getLog(MetaPartitionLocationLoader.class);

  @Inject
  public MetaPartitionLocationLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public String load(Partition parent, String id) throws MetaException {
    // The cast sits outside the try, so a parent that is not a PartitionModel throws
    // ClassCastException without being wrapped.
    PartitionModel part = (PartitionModel) parent;
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PARTITION, LOG)) {
      // The version check runs first, so the location is read after the check; any failure here,
      // including a missing descriptor, becomes MetaException.
      client.checkPartitionDataVersion(part);
      return part.getStorageDescriptor().getLocation();
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
