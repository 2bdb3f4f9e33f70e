/*
 * Routes cluster-meta requests to one of two lower-level clients, chosen by the
 * "odps.sql.pangu.meta.mode" setting, which defaults to "pangumaster" and is tested by
 * MetaHiveClient.isMetaMode. In meta mode single lookups go to the DataSet client; otherwise they
 * go to the JNI client. The batch and file-meta calls only work in meta mode and return null in
 * the other mode. Boundary lists always use the JNI client. Each client is built on first use, and
 * the injected metaSettings must be set before any call, because every mode check reads it.
 */
package com.aliyun.odps.meta2.client.meta;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.meta.client.DataSetClusterMetaClient;
import com.aliyun.odps.meta.client.JniClusterMetaClient;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.util.RangeRepartitioner;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ClusterMetaClientWrapper implements ClusterMetaClient {

  private MetaMarshaller metaMarshaller;

  // lazy create
  private com.aliyun.odps.meta.client.ClusterMetaClient jniClient;

  // lazy create
  private com.aliyun.odps.meta.client.ClusterMetaClient dsClient;

  /**
   * Declared alongside the other two clients but not read or assigned in this class.
   */
  private com.aliyun.odps.meta.client.ClusterMetaClient bdsClient;

  // injected
  @Inject
  @Named("metaSettings")
  private Properties metaSettings;

  @Inject
  public ClusterMetaClientWrapper(MetaMarshaller metaMarshaller) {
    this.metaMarshaller = metaMarshaller;
  }

  /**
   * Creates the JNI client on the first call and returns the same instance afterwards; close
   * relies on the field staying null until then.
   */
  private com.aliyun.odps.meta.client.ClusterMetaClient getJNIClient() {
    if (jniClient == null) {
      jniClient = new JniClusterMetaClient();
    }
    return jniClient;
  }

  private com.aliyun.odps.meta.client.ClusterMetaClient getDSClient() {
    if (dsClient == null) {
      dsClient = new DataSetClusterMetaClient();
    }
    return dsClient;
  }

  private boolean isMetaMode() {
    String metaMode = metaSettings.getProperty(
        "odps.sql.pangu.meta.mode",
        "pangumaster");
    return MetaHiveClient.isMetaMode(metaMode);
  }

  @Override
  public Cluster getClusterDesc(StorageDescriptor sd, String clusterMetaPath) {
    try {
      // The mode is read again on every call, so a change to metaSettings takes effect on the next
      // lookup.
      boolean isMetaMode = isMetaMode();
      Clusterdescription.ClusterDesc cd = null;
      if (isMetaMode) {
        cd = getDSClient().getClusterDesc(sd, clusterMetaPath);
      } else {
        cd = getJNIClient().getClusterDesc(sd, clusterMetaPath);
      }
      return metaMarshaller.marshallCluster(cd);
    } catch (IOException e) {
      throw new MetaException(e);
    }
  }

  /**
   * Get the cluster desc for storageDescriptor.
   */
  @Override
  public Map<StorageDescriptor, Cluster> batchGetClusterDescs(
      Set<StorageDescriptor> sds) {
    Map<StorageDescriptor, Clusterdescription.ClusterDesc> descs = null;
    try {
      // In the non-meta mode there is no batch path, and callers receive null rather than an empty
      // map.
      if (!isMetaMode()) {
        return null;
      }

      // Defaults to 16 parallel fetches; a non-numeric setting throws NumberFormatException, which
      // this block does not catch.
      int concurrency = Integer.parseInt(metaSettings.getProperty(
          ODPS_BATCH_GET_CLUSTER_CONCURRENCY, "16"));
      descs = getDSClient().batchGetClusterDescs(sds, concurrency);
    } catch (IOException e) {
      throw new MetaException(e);
    }
    Map<StorageDescriptor, Cluster> results = new HashMap<StorageDescriptor, Cluster>(descs.size());
    for (Map.Entry<StorageDescriptor, Clusterdescription.ClusterDesc> entry : descs
        .entrySet()) {
      results.put(entry.getKey(), metaMarshaller.marshallCluster(entry.getValue()));
    }
    return results;
  }

  @Override
  public Cluster.BucketBoundaryList getAlignedBoundaryList(String location,
                                                           String clusterMetaPath, String id) {
    // The id has the form "buckets,numKeys,tuplesPerBucket" with colon-separated buckets; for
    // example, "0:3:5,2,1000" gives buckets [0, 3, 5], numKeys 2 and tuplesPerBucket 1000.
    String[] info = id.split(",");
    // This check only runs with assertions enabled; otherwise a short id fails below with an index
    // or number-format exception.
    assert info.length == 3;
    List<Integer> bucketIds = new ArrayList<Integer>();
    for (String bucketId : info[0].split(":")) {
      bucketIds.add(Integer.valueOf(bucketId));
    }
    int numKeys = Integer.valueOf(info[1]);
    long tuplesPerBucket = Long.valueOf(info[2]);

    com.aliyun.odps.meta.client.ClusterMetaClient client = getJNIClient();
    List<Cluster.BucketBoundary> boundaryList = RangeRepartitioner.repartitionRangeBuckets(
            client, location, clusterMetaPath, bucketIds, numKeys, tuplesPerBucket);
    // The original id string is stored in the result so it can be matched back to the request.
    return new Cluster.BucketBoundaryList(id, boundaryList);
  }


  @Override
  public Map<Integer, List<Clusterdescription.FileMeta>> getFileMeta(StorageDescriptor sd, Integer[] bucketIds) {
    try {
      if (!isMetaMode()) {
        return null;
      }
      return getDSClient().getFileMeta(sd, bucketIds);
    } catch (IOException e) {
      throw new MetaException(e);
    }
  }

  @Override
  public List<Clusterdescription.FileMeta> getUnsortedFileMeta(StorageDescriptor sd,
                                                               Clusterdescription.ClusterType clusterType) {
    try {
      if (!isMetaMode()) {
        return null;
      }
      return getDSClient().getUnsortedFileMeta(sd, clusterType);
    } catch (IOException e) {
      throw new MetaException(e);
    }
  }

  @Override
  public void close() throws IOException {
    // Only the JNI client is closed, and only when it has already been created, so close never
    // creates a client.
    if (jniClient != null) {
      getJNIClient().close();
    }
  }

}
