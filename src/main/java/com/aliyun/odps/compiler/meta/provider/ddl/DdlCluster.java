/*
 * Cluster built from DDL values. The cluster type, cluster and sort keys and bucket count are
 * fixed at construction, while the bucket list is supplied later through setBuckets, and until
 * then getBuckets and getFilePaths return null. getFilePaths ignores the requested ids and returns
 * the whole bucket list. getHasher always returns "default", and getAlignedBucketBoundary always
 * returns null.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Cluster;

import java.util.List;

public class DdlCluster implements Cluster {
  private ClusterType clusterType;
  private List<Key> clusterKeys;
  private List<Key> sortKeys;
  private int bucketNum;
  private List<Bucket> buckets;

  /**
   * Stores the key lists as given, without copying them.
   */
  public DdlCluster(ClusterType clusterType, List<Key> clusterKeys, List<Key> sortKeys, int bucketNum) {
    this.clusterType = clusterType;
    this.clusterKeys = clusterKeys;
    this.sortKeys = sortKeys;
    this.bucketNum = bucketNum;
  }

  @Override
  public ClusterType getClusterType() {
    return clusterType;
  }

  @Override
  public List<Key> getClusterKeys() {
    return clusterKeys;
  }

  @Override
  public List<Key> getSortKeys() {
    return sortKeys;
  }

  @Override
  public int getNumberOfBuckets() {
    return bucketNum;
  }

  @Override
  public List<Bucket> getBuckets() {
    return buckets;
  }

  public void setBuckets(List<Bucket> buckets) {
    this.buckets = buckets;
  }

  @Override
  public String getHasher() {
    return "default";
  }

  @Override
  public BucketBoundaryList getAlignedBucketBoundary(
          int numKeys, long tuplesPerBucket, List<Integer> bucketIds) {
    return null;
  }

  @Override
  public List<Bucket> getFilePaths(Iterable<String> bucketIds) {
    return buckets;
  }
}
