/*
 * Builds partition lists and single partitions for a table from the metastore client, reusing
 * partition objects the table already holds whenever they are marked loaded. The name-only listing
 * gets partition names and makes new partition shells from the injected provider. The by-names and
 * by-range listings get partition objects from the client and swap in cached ones by spec string.
 * Each client call runs inside a MetaProfiling scope. Failures become MetaException, except in the
 * range listing, which throws MetaFallbackException both when disabled and on any error.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.exception.MetaFallbackException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads partitions of a table.
 */
public class MetaPartitionLoader implements Loader<Partition, Table> {

  private static final Log LOG = LogFactory.getLog(MetaPartitionLoader.class);

  private MetaHiveClient client;
  /**
   * Supplies new partition objects; every use casts the result to PartitionModel, so the binding
   * must produce that type.
   */
  private Provider<Partition> partitionProvider;

  /**
   * Optional binding; with no binding it stays true, and when bound to false the range listing
   * throws MetaFallbackException.
   */
  @Inject(optional = true)
  @Named("odps.meta.partition.load.bypredicate.enable")
  private boolean loadByPredicateEnable = true;

  @Inject
  public MetaPartitionLoader(MetaHiveClient client, Provider<Partition> partitionProvider) {
    this.client = client;
    this.partitionProvider = partitionProvider;
  }

  @Override
  public Iterable<Partition> list(Table parent, Predicate<Partition> predicate)
      throws MetaException {
    // Any exception, including a ClassCastException when the parent is not a TableModel, is
    // rewrapped as MetaException.
    try {
      Iterable<String> partNames = null;
      // Only the name fetch is timed; building the partition list afterwards runs outside the
      // profiling scope.
      try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PARTITION_NAMES, LOG)) {
        partNames = client.getPartitionNames(parent.getProject(), parent.getName());
      }
      // Reuse partitions already loaded in the table
      Map<String, PartitionModel> originPartitions = ((TableModel)parent).getPartitionMap();
      List<Partition> partitions = Lists.newArrayList();
      // The output keeps the order of the names returned by the client.
      for (String partName : partNames) {
        // A cached entry is reused only when it is loaded; a missing or unloaded entry gets a new
        // shell that holds just the table and the spec string.
        if (originPartitions != null && originPartitions.containsKey(partName) &&
            originPartitions.get(partName).isLoaded()) {
          partitions.add(originPartitions.get(partName));
        } else {
          PartitionModel part = (PartitionModel) partitionProvider.get();
          part.setTable(parent);
          part.setPartSpecStr(partName);
          partitions.add(part);
        }
      }
      return partitions;
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }

  @Override
  public Partition load(Table parent, String id) throws MetaException {
    // Builds a shell for the given spec, and the client fills in statistics; the method returns
    // whatever object the client returns.
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PARTITION, LOG)) {
      PartitionModel part = (PartitionModel) partitionProvider.get();
      part.setTable(parent);
      part.setPartSpecStr(id);
      return client.getPartitionWithStat(parent, part);
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }

  @Override
  public Iterable<Partition> list(Table parent, Predicate<Partition> predicate,
                                  Iterable<String> partitionSpecs) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PARTITIONS_BY_NAMES, LOG)) {
      // The incoming specs are copied into a list before they reach the client.
      List<String> newPartitionSpecs = new ArrayList<>();
      for (String p : partitionSpecs) {
        newPartitionSpecs.add(p);
      }
      Iterable<Partition> parts = client.getPartitionsByNames(parent, newPartitionSpecs);
      // Reuse partitions already loaded in the table
      Map<String, PartitionModel> originPartitions = ((TableModel)parent).getPartitionMap();
      List<Partition> partitions = Lists.newArrayList();
      // Each returned partition is matched to the table cache by spec string; for example, if the
      // cache holds a loaded "pt=a" and the client returns "pt=a" and "pt=b", the result is the
      // cached pt=a object followed by the client's pt=b.
      for (Partition part : parts) {
        String partName = part.getPartSpecStr();
        if (originPartitions != null && originPartitions.containsKey(partName) &&
            originPartitions.get(partName).isLoaded()) {
          partitions.add(originPartitions.get(partName));
        } else {
          partitions.add(part);
        }
      }
      return partitions;
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }

  @Override
  public Iterable<Partition> list(Table parent, Predicate<Partition> predicate,
                                  String min, String max) throws MetaException {
    // This check comes before any client call, so the disabled path never contacts the metastore.
    if(!loadByPredicateEnable) {
      LOG.warn(String.format("Disable the partition of %s.%s loaded by the predicate.",
          parent.getProject(), parent.getName()));
      throw new MetaFallbackException("Disable the partition loaded by the predicate.");
    }

    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PARTITIONS_BY_RANGE,
        LOG)) {
      // The min and max bounds are passed to the client unchanged.
      Iterable<Partition> parts = client.getPartitionsByRange(parent, min, max, (short) 1000, true);
      // Reuse partitions already loaded in the table
      Map<String, PartitionModel> originPartitions = ((TableModel)parent).getPartitionMap();
      List<Partition> partitions = Lists.newArrayList();
      for (Partition part : parts) {
        String partName = part.getPartSpecStr();
        if (originPartitions != null && originPartitions.containsKey(partName) &&
            originPartitions.get(partName).isLoaded()) {
          partitions.add(originPartitions.get(partName));
        } else {
          partitions.add(part);
        }
      }
      return partitions;

    } catch (Exception e) {
      // The table and bounds are logged, and the error is rethrown as MetaFallbackException rather
      // than MetaException, unlike the other methods here.
      LOG.warn("Get partition by range fail:" + parent.getProject() + "." + parent.getName()
          + "(" + min + "," + max + ")");
      throw new MetaFallbackException(e);
    }
  }
}
