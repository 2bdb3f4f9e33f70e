/*
 * Fetches cluster descriptions and file metadata from a metadata server. Each location is copied
 * into a Hive metastore StorageDescriptor, and a DataSet built over it is queried. Every call
 * builds a fresh MetaServerClient and DataSet, so nothing is kept between calls. getClusterDesc
 * merges per-bucket file paths into the description, and for hash clusters it also adds the
 * unsorted files of bucket -1. getFileMeta and getUnsortedFileMeta return those same metas on
 * their own, and batchGetClusterDescs fetches many descriptions through one DataSet.
 */
package com.aliyun.odps.meta.client;

import alsario.odps.pot.Clusterdescription.BatchFileMeta;
import alsario.odps.pot.Clusterdescription.ClusterDesc;
import alsario.odps.pot.Clusterdescription.ClusterInfo;
import alsario.odps.pot.Clusterdescription.ClusterType;
import alsario.odps.pot.Clusterdescription.FileMeta;

import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.metadata.client.DataSet;
import com.aliyun.odps.metadata.client.MetaServerClient;
import com.aliyun.odps.metadata.common.MetadataException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSetClusterMetaClient extends ClusterMetaClient {

  private static final Log LOG = LogFactory.getLog(DataSetClusterMetaClient.class);

  private static final String SEPARATOR = "/";

  /**
   * Appends the separator only when it is missing, so "warehouse/t1" becomes "warehouse/t1/" and
   * "warehouse/t1/" stays as it is. A null location throws NullPointerException, which is why the
   * single-location callers check emptiness first.
   */
  private String normalize(String location) {
    if (!location.endsWith(SEPARATOR)) {
      location += SEPARATOR;
    }
    return location;
  }

  @Override
  public ClusterDesc getClusterDesc(StorageDescriptor sd, String clusterMetaPath) throws IOException {
    String location = sd.getLocation();
    // An empty or null location yields null rather than an exception, so callers must handle a
    // missing description.
    if (StringUtils.isEmpty(location)) {
      LOG.info("GetClusterMeta location is null");
      return null;
    }
    MetaServerClient metaServerClient = new MetaServerClient.Builder().build();
    DataSet.Builder dsBuilder = DataSet.builder();
    dsBuilder.metaserverClient(metaServerClient);
    String newLocation = normalize(location);
    // Only the location and the parameters are carried over to the Hive descriptor, and the
    // location is normalized so it always ends with the separator.
    org.apache.hadoop.hive.metastore.api.StorageDescriptor newSd = new org.apache.hadoop.hive.metastore.api.StorageDescriptor();
    newSd.setLocation(newLocation);
    newSd.setParameters(sd.getParameters());
    dsBuilder.addStorageDescriptor(newSd);
    DataSet ds;
    try {
      ds = dsBuilder.build();
    } catch (MetadataException e) {
      throw new IOException(e);
    }
    // first, read cluster desc
    ClusterDesc desc = ds.getDataDescription();
    ClusterDesc.Builder descBuilder = desc.toBuilder();

    Map<Integer, List<String>> bucketFilePaths = Maps.newHashMap();
    // Collects the index of every declared cluster, so file metas are requested only for those
    // buckets.
    Integer[] bucketIds = desc.getClusterInfosList().stream().map((k) -> k.getIndex()).collect(Collectors.toList()).toArray(new Integer[0]);
    // When the description lists no clusters, no iterator is requested and no paths are merged.
    if (bucketIds.length > 0) {
      Iterator<FileMeta> it = ds.iterator(bucketIds);
      while(it.hasNext()) {
        FileMeta fileMeta = it.next();
        // Groups paths by the bucket id reported on each FileMeta, in iterator order; for example,
        // metas (0,a), (1,b), (0,c) give {0:[a,c], 1:[b]}.
        bucketFilePaths.computeIfAbsent(fileMeta.getBucketId(), (k) -> Lists.newArrayList())
                .add(fileMeta.getPath());
      }
    }

    // iterate all clusters to add filepaths
    for (int i = 0; i < desc.getClusterInfosList().size(); i++) {
      ClusterInfo clusterInfo = desc.getClusterInfosList().get(i);
      ClusterInfo.Builder clusterInfoBuilder = clusterInfo.toBuilder();
      List<String> filePaths = bucketFilePaths.get(clusterInfo.getIndex());
      // A cluster with no files found keeps its existing paths. Otherwise its paths are replaced,
      // not appended to, and the rebuilt entry is written back at the same position i.
      if (filePaths != null && !filePaths.isEmpty()) {
        clusterInfoBuilder.clearFilePaths()
                .addAllFilePaths(filePaths);
        descBuilder.setClusterInfos(i, clusterInfoBuilder);
      }
    }

    // Only hash clusters get unsorted files, and -1 is the bucket id used for them both in the
    // request and in the added entry.
    if (desc.hasClusterType() && desc.getClusterType() == ClusterType.HASH) {
      // load unsorted filemeta
      BatchFileMeta.Builder fileMetaBuilder = BatchFileMeta.newBuilder();
      fileMetaBuilder.setBucketId(-1);
      fileMetaBuilder.setId(0);
      Iterator<FileMeta> iterator = ds.iterator(-1);

      boolean hasUnsortedData = false;
      while (iterator.hasNext()) {
        FileMeta fileMeta = iterator.next();
        fileMetaBuilder.addMeta(fileMeta);
        hasUnsortedData = true;
      }

      // The extra entry with index -1 is appended only when at least one unsorted file exists, so
      // descriptions without unsorted data keep their original cluster count.
      if (hasUnsortedData) {
        ClusterInfo.Builder clusterInfoBuilder = ClusterInfo.newBuilder();
        clusterInfoBuilder.setIndex(-1);
        clusterInfoBuilder.setFileMeta(fileMetaBuilder);
        descBuilder.addClusterInfos(clusterInfoBuilder);
      }
    }
    return descBuilder.build();
  }

  /**
   * Builds one DataSet over all the descriptors and lets it fetch their descriptions with the
   * given concurrency. Unlike getClusterDesc, the returned descriptions are not merged with file
   * paths.
   */
  @Override
  public Map<StorageDescriptor, ClusterDesc> batchGetClusterDescs(Set<StorageDescriptor> sds, int concurrency) throws IOException {
    MetaServerClient metaServerClient = new MetaServerClient.Builder().build();
    DataSet.Builder dsBuilder = DataSet.builder();
    dsBuilder.metaserverClient(metaServerClient);

    // normalize all locations first
    Map<org.apache.hadoop.hive.metastore.api.StorageDescriptor, StorageDescriptor> sdMapping = new HashMap<>(sds.size());
    // sdMapping maps each Hive descriptor back to the caller's descriptor when results are looked
    // up by key. Two inputs that become equal after normalization share one key, and only the
    // later one is mapped.
    for (StorageDescriptor sd: sds) {
      org.apache.hadoop.hive.metastore.api.StorageDescriptor reqSD = new org.apache.hadoop.hive.metastore.api.StorageDescriptor();
      reqSD.setLocation(normalize(sd.getLocation()));
      reqSD.setParameters(sd.getParameters());
      sdMapping.put(reqSD, sd);
      dsBuilder.addStorageDescriptor(reqSD);
    }
    Map<StorageDescriptor, ClusterDesc> results = new HashMap<>(sds.size());
    try {
      DataSet ds = dsBuilder.build();
      // Build errors, execution failures and interruption during the concurrent fetch are all
      // rethrown as IOException.
      Map<org.apache.hadoop.hive.metastore.api.StorageDescriptor, ClusterDesc> dsResults = ds.getAllDataDescription(concurrency);
      for (Map.Entry<org.apache.hadoop.hive.metastore.api.StorageDescriptor, ClusterDesc> entry: dsResults.entrySet()) {
        results.put(sdMapping.get(entry.getKey()), entry.getValue());
      }
      return results;
    } catch (MetadataException | ExecutionException | InterruptedException e) {
      throw new IOException(e);
    }
  }

  /**
   * Returns metas grouped by bucket id for the requested buckets only. An empty bucketIds array
   * gives an empty map, and a bucket with no files is absent rather than mapped to an empty list;
   * for example, bucketIds {0,2} where only bucket 0 has files gives {0:[...]}.
   */
  @Override
  public Map<Integer, List<FileMeta>> getFileMeta(StorageDescriptor sd, Integer[] bucketIds) throws IOException {
    String location = sd.getLocation();
    if (StringUtils.isEmpty(location)) {
      LOG.info("GetClusterMeta location is null");
      return null;
    }
    MetaServerClient metaServerClient = new MetaServerClient.Builder().build();
    DataSet.Builder dsBuilder = DataSet.builder();
    dsBuilder.metaserverClient(metaServerClient);
    String newLocation = normalize(location);
    org.apache.hadoop.hive.metastore.api.StorageDescriptor newSd = new org.apache.hadoop.hive.metastore.api.StorageDescriptor();
    newSd.setLocation(newLocation);
    newSd.setParameters(sd.getParameters());
    dsBuilder.addStorageDescriptor(newSd);
    DataSet ds;
    try {
      ds = dsBuilder.build();
    } catch (MetadataException e) {
      throw new IOException(e);
    }

    Map<Integer, List<FileMeta>> results = Maps.newHashMap();

    if (bucketIds.length > 0) {
      Iterator<FileMeta> it = ds.iterator(bucketIds);
      while(it.hasNext()) {
        FileMeta fileMeta = it.next();
        results.computeIfAbsent(fileMeta.getBucketId(), (k) -> Lists.newArrayList())
                .add(fileMeta);
      }
    }

    return results;
  }

  /**
   * Returns null for any non-hash cluster type or empty location, but an empty list when a hash
   * location has no unsorted files, so null and empty mean different things here.
   */
  @Override
  public List<FileMeta> getUnsortedFileMeta(StorageDescriptor sd, ClusterType clusterType) throws IOException {
    if (clusterType != ClusterType.HASH)  {
      return null;
    }
    String location = sd.getLocation();
    if (StringUtils.isEmpty(location)) {
      LOG.info("GetClusterMeta location is null");
      return null;
    }
    MetaServerClient metaServerClient = new MetaServerClient.Builder().build();
    DataSet.Builder dsBuilder = DataSet.builder();
    dsBuilder.metaserverClient(metaServerClient);
    String newLocation = normalize(location);
    org.apache.hadoop.hive.metastore.api.StorageDescriptor newSd = new org.apache.hadoop.hive.metastore.api.StorageDescriptor();
    newSd.setLocation(newLocation);
    newSd.setParameters(sd.getParameters());
    dsBuilder.addStorageDescriptor(newSd);
    DataSet ds;
    try {
      ds = dsBuilder.build();
    } catch (MetadataException e) {
      throw new IOException(e);
    }

    List<FileMeta> results = Lists.newArrayList();
    // load unsorted filemeta
    BatchFileMeta.Builder fileMetaBuilder = BatchFileMeta.newBuilder();
    fileMetaBuilder.setBucketId(-1);
    fileMetaBuilder.setId(0);
    // Bucket -1 selects the unsorted files, matching the extra cluster entry that getClusterDesc
    // builds.
    Iterator<FileMeta> iterator = ds.iterator(-1);

    while (iterator.hasNext()) {
      FileMeta fileMeta = iterator.next();
      fileMetaBuilder.addMeta(fileMeta);
      results.add(fileMeta);
    }

    return results;
  }
}
