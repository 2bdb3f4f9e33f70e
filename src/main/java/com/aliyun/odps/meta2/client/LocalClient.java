/*
 * Reads cluster descriptions from files on the local disk and leaves every other client operation
 * as a no-op. Both getClusterDesc and batchGetClusterDescs resolve a base directory, append a
 * relative meta path, parse the file as a protobuf ClusterDesc and pass it to the injected
 * MetaMarshaller. Every other method returns null, false, zero or an empty list, or does nothing,
 * so callers get no cache, resource or file-meta data from this client.
 */
package com.aliyun.odps.meta2.client;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.CacheClient;
import com.aliyun.odps.meta2.client.meta.ClusterMetaClient;
import com.aliyun.odps.meta2.client.meta.MetaMarshaller;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.meta2.client.meta.ResourceScriptClient;
import com.aliyun.odps.meta2.util.LocalUtil;
import com.google.protobuf.CodedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

/**
 * The client implement for running in the local. It doesn't require any network access.
 */
public class LocalClient implements CacheClient, ClusterMetaClient,
                                PanguClient, ResourceScriptClient {

  /**
   * Turns each parsed protobuf ClusterDesc into the compiler's Cluster type; shared by both read
   * paths.
   */
  private MetaMarshaller metaMarshaller;

  @Inject
  public LocalClient(MetaMarshaller metaMarshaller) {
    this.metaMarshaller = metaMarshaller;
  }

  @Override
  public Cache getCache(String cacheName) throws MetaException {
    return null;
  }

  @Override
  public boolean hasCache(String cacheName) {
    return false;
  }

  @Override
  public void deleteCache(String cacheName) {

  }

  /**
   * Example: a location of "/data/t1" that exists and a clusterMetaPath of "meta/c" open
   * "/data/t1/meta/c".
   */
  @Override
  public Cluster getClusterDesc(StorageDescriptor sd, String clusterMetaPath) {
    String location = sd.getLocation();
    // A null location, or one not on disk, falls back to the directory from LocalUtil.getLocalDir,
    // so the meta path is then resolved against that directory.
    if (location == null || !new File(location).exists()) {
      location = LocalUtil.getLocalDir();
    }
    try (InputStream inputStream = FileUtils.openInputStream(
          new File(String.format("%s/%s", location, clusterMetaPath)))) {
      CodedInputStream codedInputStream = CodedInputStream.newInstance(inputStream);
      // Raises protobuf's default nesting limit of 100 so deeply nested cluster descriptions can
      // still be parsed.
      codedInputStream.setRecursionLimit(4096);
      return metaMarshaller.marshallCluster(
          Clusterdescription.ClusterDesc.newBuilder().mergeFrom(codedInputStream).build());
    } catch (IOException e) {
      // MetaException is unchecked here, since this method declares no checked exceptions, so read
      // and parse failures reach the caller unwrapped by any throws clause.
      throw new MetaException(e);
    }
  }

  @Override
  public long getSize(String location) {
    return 0;
  }

  @Override
  public Iterable<FileStatus> listFiles(String location) {
    return Collections.emptyList();
  }

  @Override
  public void close() {
  }

  @Override
  public Cluster.BucketBoundaryList getAlignedBoundaryList(String location,
                                                           String clusterMetaPath, String id) {
    return null;
  }

  @Override
  public String downloadResource(String projectName, String resourceName) {
    return null;
  }

  @Override
  public List<Clusterdescription.FileMeta> getUnsortedFileMeta(StorageDescriptor sd,
                                                               Clusterdescription.ClusterType clusterType) {
    return null;
  }

  @Override
  public Map<Integer, List<Clusterdescription.FileMeta>> getFileMeta(StorageDescriptor sd, Integer[] bucketIds) {
    return null;
  }

  @Override
  public Map<StorageDescriptor, Cluster> batchGetClusterDescs(
      Set<StorageDescriptor> sds) {
    // Sized to the input set because each descriptor yields at most one entry.
    Map<StorageDescriptor, Cluster> results = new HashMap<>(sds.size());
    for (StorageDescriptor sd : sds) {
      String location = sd.getLocation();
      if (location == null || !new File(location).exists()) {
        location = LocalUtil.getLocalDir();
      }
      // Unlike getClusterDesc, the relative path comes from each descriptor's own parameters; if
      // that key is absent the formatted path ends in "null" and opening it fails.
      String metaFilePath = sd.getParameters().get("cluster.meta.file.path");
      try (InputStream inputStream = FileUtils.openInputStream(
            new File(String.format("%s/%s", location, metaFilePath)))) {
        CodedInputStream codedInputStream = CodedInputStream.newInstance(inputStream);
        codedInputStream.setRecursionLimit(4096);
        results.put(sd, metaMarshaller.marshallCluster(
            Clusterdescription.ClusterDesc.newBuilder().mergeFrom(codedInputStream).build()));
      } catch (IOException e) {
        // The first failing descriptor aborts the whole batch, and results gathered so far are
        // discarded.
        throw new MetaException(e);
      }
    }
    return results;
  }
}
