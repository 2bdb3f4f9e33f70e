/*
 * Loads per-bucket file metadata, file paths and unsorted file paths for an already loaded
 * ClusterModel, using the ClusterMetaClient inherited from MetaClusterLoader. load(parent, id)
 * fetches a fresh cluster and fills file meta for all buckets at once. innerLoad sends a lone -1
 * id to unsorted-file loading and any other ids to per-bucket fetching. Each path checks its state
 * again while holding the cluster's monitor, so concurrent callers do not fetch twice. Every path
 * returns true, including when nothing was fetched.
 */
package com.aliyun.odps.meta2.operation;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.ClusterMetaClient;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileMetaLoader extends MetaClusterLoader {
  private static final Log LOG = LogFactory.getLog(FileMetaLoader.class);

  @Inject
  public FileMetaLoader(MetaHiveClient metaClient, ClusterMetaClient clusterMetaClient) {
    super(metaClient, clusterMetaClient);
  }

  @Override
  public Boolean load(Cluster parent, String id) throws MetaException {
    ClusterModel cluster = (ClusterModel) parent;
    // Only enforced with assertions enabled; callers must load the cluster itself before its file
    // meta.
    assert cluster.loaded();

    // Unlocked fast path; the check is repeated under the lock because another thread may finish
    // loading in between.
    if (cluster.fileMetaLoaded()) {
      return true;
    }

    synchronized (cluster) {
      if (cluster.fileMetaLoaded()){
        return true;
      }

      // Single-argument load inherited from the parent class; a null result returns true without
      // setting the file-meta flag, so the next call fetches again.
      ClusterModel loaded = this.load(cluster);
      if (loaded == null) {
        return true;
      }

      // With differing bucket counts, only file meta is copied, matched by index id. For example,
      // cluster buckets 0..3 against loaded buckets 0..7 each take the file meta of the same
      // index. Every cluster bucket needs a matching index in loaded, or bucketMap.get returns
      // null and the call fails; duplicate index ids make toMap throw. With equal counts the whole
      // loaded model is merged through update.
      if (loaded.getBuckets().size() != cluster.getBuckets().size()) {
        Map<Integer, ClusterModel.BucketModel> bucketMap =
            loaded.getBuckets().stream().collect(Collectors.toMap(Cluster.Bucket::getIndexId,
                item -> (ClusterModel.BucketModel) item));
        cluster.getBuckets().forEach(item -> {
          ClusterModel.BucketModel bucket = (ClusterModel.BucketModel) item;
          bucket.setFileMeta(bucketMap.get(item.getIndexId()).getFileMeta());
          bucket.setLoader(null);
          bucket.setFileMetaLoaded(true);
        });
      } else {
        cluster.update(loaded);
      }

      return true;
    }

  }

  private Boolean loadFilePaths(ClusterModel cluster, Iterable<String> ids) {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_CLUSTER_FILE_META, LOG)) {
      synchronized (cluster) {
        // Unclustered data has no bucket files; returns true with no bucket changes, still inside
        // the profiling scope.
        if (cluster.getClusterType() == Cluster.ClusterType.NONE) {
          return true;
        }

        Table table;
        Partition partition;
        table = cluster.getTable();
        partition = cluster.getPartition();
        // A partition-level cluster has no table of its own, so the table comes from the
        // partition, which must be a PartitionModel.
        if (table == null) {
          table = ((PartitionModel)partition).getTable();
        }

        StorageDescriptor sd = getSD(table, partition);

        // Each id must parse as an integer, for example "0","3" becomes [0, 3]; a non-numeric id
        // throws NumberFormatException.
        Integer[] bucketIds =
            Lists.newArrayList(ids).stream().map(Integer::parseInt).toArray(Integer[]::new);
        Map<Integer, List<Clusterdescription.FileMeta>> result = clusterMetaClient.getFileMeta(sd, bucketIds);

        // A null result leaves every bucket unmarked, so a later call asks again.
        if (result == null) {
          return true;
        }

        if(cluster.getBuckets() != null) {
          cluster.getBuckets().forEach(item -> {
            ClusterModel.BucketModel bucket = (ClusterModel.BucketModel) item;
            // Only buckets whose index appears in the result are updated; others keep their state.
            // Both loaded flags are set even for a null or empty list, but paths are set only when
            // the list has entries.
            if (result.containsKey(item.getIndexId())) {
              List<Clusterdescription.FileMeta> fileMetas = result.get(item.getIndexId());
              bucket.setFileMeta(fileMetas);
              bucket.setLoader(null);
              if (fileMetas != null && !fileMetas.isEmpty()) {
                bucket.setFilePaths(fileMetas.stream().map(Clusterdescription.FileMeta::getPath)
                    .collect(Collectors.toList()));
              }
              bucket.setFilePathLoaded(true);
              bucket.setFileMetaLoaded(true);
            }
          });
        }
      }

      return true;
    }
  }

  private Boolean loadUnsortedFilePath(ClusterModel cluster) {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_CLUSTER_UNSORTED_FILE_META, LOG)) {
      // Same check-then-lock pattern as load, keyed on the unsorted-file state.
      if (cluster.unsortedFilePathsLoaded()) {
        return true;
      }

      synchronized (cluster) {
        if (cluster.unsortedFilePathsLoaded()) {
          return true;
        }

        // Only HASH clusters are queried for unsorted files; other types return true without
        // changes.
        if (cluster.getClusterType() != Cluster.ClusterType.HASH) {
          return true;
        }

        Table table;
        Partition partition;
        table = cluster.getTable();
        partition = cluster.getPartition();
        if (table == null) {
          table = ((PartitionModel)partition).getTable();
        }

        StorageDescriptor sd = getSD(table, partition);

        List<Clusterdescription.FileMeta> result =
            clusterMetaClient.getUnsortedFileMeta(sd, Clusterdescription.ClusterType.HASH);
        // A null or empty answer leaves the unsorted file list unset.
        if (result == null || result.isEmpty()) {
          return true;
        }

        List<String> unsortedFiles = new ArrayList<>();
        result.forEach(f -> unsortedFiles.add(f.getPath()));

        cluster.setUnsortedFiles(unsortedFiles);
        // Logs the full path list at info level.
        LOG.info("Loaded unsorted files: " + unsortedFiles);
      }

      return true;
    }
  }

  @Override
  public Boolean innerLoad(Cluster parent, Iterable<String> ids) throws MetaException {
    ClusterModel cluster = (ClusterModel) parent;
    assert cluster.loaded();

    // a single id of -1 asks for the unsorted files instead of bucket files
    List<String> idList = Lists.newArrayList(ids);
    // Any other list, even one holding -1 among other ids, goes to bucket loading, where -1 is
    // parsed as a bucket id. ids is iterated again by loadFilePaths, so it must be re-iterable.
    if (idList.size() == 1 && idList.get(0).equals(String.valueOf(-1))) {
      return loadUnsortedFilePath(cluster);
    }

    return loadFilePaths(cluster, ids);
  }
}
