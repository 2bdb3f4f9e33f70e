package com.aliyun.odps.meta2.client.meta;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.StorageDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ClusterMetaClient {

  /**
   * Settings key for how many cluster descriptions a batch fetch loads in parallel.
   */
  String ODPS_BATCH_GET_CLUSTER_CONCURRENCY = "odps.batch.get.cluster.concurrency";

  Cluster getClusterDesc(StorageDescriptor sd, String clusterMetaPath);

  /**
   * Release all resources. The client can't be used after close
   */
  void close() throws IOException;

  /**
   * Implementations may return null when batching is unsupported in their current mode.
   */
  Map<StorageDescriptor,Cluster> batchGetClusterDescs(Set<StorageDescriptor> sds)
      throws IOException;

  /**
   * Gets all boundaries with a given id for range repartition
   */
  Cluster.BucketBoundaryList getAlignedBoundaryList(String location,
                                                    String clusterMetaPath, String id);

  /**
   * return the file meta protobuf list.
   */
  Map<Integer, List<Clusterdescription.FileMeta>> getFileMeta(StorageDescriptor sd, Integer[] bucketIds);

  /**
   * return the file meta protobuf list of the given cluster type.
   */
  List<Clusterdescription.FileMeta> getUnsortedFileMeta(StorageDescriptor sd, Clusterdescription.ClusterType clusterType);
}
