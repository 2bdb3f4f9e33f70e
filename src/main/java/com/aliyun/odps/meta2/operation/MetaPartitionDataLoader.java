/*
 * Asks the MetaHiveClient to check the data version of the given partition inside a profiling
 * scope; the Boolean result carries no value and is null whenever the check returns normally.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaPartitionDataLoader implements Loader<Boolean, Partition> {
  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaPartitionDataLoader.class);

  @Inject
  public MetaPartitionDataLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public Boolean load(Partition parent, String id) throws MetaException {
    // No catch here: any exception from the check propagates unchanged after the profiling scope
    // closes.
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_CHECK_PARTITION_VERSION,
                                                   LOG)) {
      client.checkPartitionDataVersion(parent);
    }
    return null;
  }
}
