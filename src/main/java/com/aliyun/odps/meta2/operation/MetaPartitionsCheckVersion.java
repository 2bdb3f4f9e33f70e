/*
 * Runs one batched version check over a table's partitions named by spec strings. The first pass
 * collects partitions that exist in the table, are not exstore according to PartitionUtils, and
 * have not been checked. If none qualify, an empty list comes back with no client call. Otherwise
 * a single checkPartitionsVersion call covers them all. A second pass then copies the storage
 * descriptor location onto each named partition that has a descriptor.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks the version of partitions that have not been checked yet.
 */
public class MetaPartitionsCheckVersion implements Loader<Partition, Table> {

  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaPartitionsCheckVersion.class);

  @Inject
  public MetaPartitionsCheckVersion(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public Iterable<Partition> list(Table parent, Predicate<Partition> predicate,
      Iterable<String> partitionSpecs)
      throws MetaException {

    // Holds the partitions that need a version check and are sent to the client in one batch.
    List<Partition> checkedPartitions = new ArrayList<>();
    for (String spec : partitionSpecs) {
      PartitionModel part = (PartitionModel) parent.getPartition(
          PartitionUtils.getPartitionSpec(spec));
      // A null result means the spec is not in the table, so it is skipped.
      if (part != null && !PartitionUtils.isExstore(part) && !part.hasChecked()) {
        checkedPartitions.add(part);
      }
    }
    if (checkedPartitions.isEmpty()) {
      return ImmutableList.of();
    }
    // There is no catch here, so exceptions from the client reach the caller as thrown.
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_CHECK_PARTITION_VERSION, LOG)) {
      client.checkPartitionsVersion(checkedPartitions);
    }
    // This pass covers every spec, including exstore and already checked ones, so any partition
    // with a descriptor has its location refreshed.
    for (String spec : partitionSpecs) {
      PartitionModel part = (PartitionModel) parent
          .getPartition(PartitionUtils.getPartitionSpec(spec));
      if (part != null && part.getStorageDescriptor() != null) {
        part.setLocation(part.getStorageDescriptor().getLocation());
      }
    }
    return null;
  }
}
