/*
 * Reads cluster descriptions and histograms through a native ClusterMetaManagerWrapper and parses
 * the returned bytes as protocol buffer messages. One wrapper is created with the client and
 * shared by every call. Each read initializes the wrapper for a metadata file path, loads from it
 * and closes it in a finally block, while close() disposes it. getClusterDesc pulls file metadata
 * in numbered batches for each bucket, and for hash clusters also for the unsorted bucket -1.
 */
package com.aliyun.odps.meta.client;

import alsario.odps.pot.Clusterdescription.BatchFileMeta;
import alsario.odps.pot.Clusterdescription.ClusterDesc;
import alsario.odps.pot.Clusterdescription.ClusterInfo;
import alsario.odps.pot.Clusterdescription.ClusterType;
import alsario.odps.pot.Clusterdescription.FileMeta;
import alsario.odps.pot.Clusterdescription.Histogram;

import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.meta.client.jni.ClusterMetaManagerWrapper;
import com.aliyun.odps.meta.util.PanguUtils;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JniClusterMetaClient extends ClusterMetaClient {

  private static final Log LOG = LogFactory.getLog(JniPanguClient.class);
  private ClusterMetaManagerWrapper metaManagerWrapper;
  private static final String SEPARATOR = "/";

  public JniClusterMetaClient() {
    metaManagerWrapper = new ClusterMetaManagerWrapper();
  }

  @Override
  public ClusterDesc getClusterDesc(StorageDescriptor sd, String clusterMetaPath) throws IOException {
    String location = sd.getLocation();
    if (StringUtils.isEmpty(location)) {
      LOG.info("GetClusterMeta location is null");
      return null;
    }

    // The metadata file path is the normalized location with clusterMetaPath appended; for
    // example, "tbl" and "meta" give "tbl/meta".
    String newLocation = normalize(location) + clusterMetaPath;

    // A capability is looked up for the full path and passed to the wrapper together with it.
    String capability = PanguUtils.getCapability(newLocation);
    try {
      boolean success = metaManagerWrapper.initWithFilePath(0, newLocation, capability);
      if (!success) {
        LOG.warn("GetClusterMeta initWithFilePath fail");
        // The catch below rethrows this wrapped, so callers see it as the cause of another
        // IOException with the same message.
        throw new IOException("GetClusterMeta initWithFilePath fail");
      }

      byte[] clusterDesc = metaManagerWrapper.load();
      LOG.info("cluster length:" + clusterDesc.length);
      ClusterDesc desc = ClusterDesc.parseFrom(clusterDesc);
      ClusterDesc.Builder descBuilder = desc.toBuilder();

      // iterate all clusters to add filepaths
      for (int i = 0; i < desc.getClusterInfosList().size(); i++) {
        ClusterInfo clusterInfo = desc.getClusterInfosList().get(i);
        ClusterInfo.Builder clusterInfoBuilder = clusterInfo.toBuilder();

        List<String> fileList = new ArrayList<>();
        int batchId = 0;

        while (true) {
          // Reads batches with ids 0, 1, 2 and so on until the wrapper returns null or an empty
          // array, which ends the bucket.
          byte[] data = metaManagerWrapper.loadFilesMeta(clusterInfo.getIndex(), batchId++);
          if (data == null || data.length == 0) {
            break;
          }
          BatchFileMeta batchFileMeta = BatchFileMeta.parseFrom(data);
          for (FileMeta fileMeta: batchFileMeta.getMetaList()) {
            // Each file must belong to the bucket being read. A mismatch throws
            // IllegalArgumentException, which the catch below turns into IOException.
            Preconditions.checkArgument(clusterInfo.getIndex() == fileMeta.getBucketId());
            fileList.add(fileMeta.getPath());
          }
        }
        // Paths are replaced only when files were found, so a bucket with no batches keeps its
        // original paths.
        if (!fileList.isEmpty()) {
          LOG.info("load files meta successfully for bucket : " + clusterInfo.getIndex());
          clusterInfoBuilder.clearFilePaths()
                  .addAllFilePaths(fileList);
          descBuilder.setClusterInfos(i, clusterInfoBuilder);
        }
      }

      if (desc.hasClusterType() && desc.getClusterType() == ClusterType.HASH) {
        // load unsorted filemeta
        BatchFileMeta.Builder fileMetaBuilder = BatchFileMeta.newBuilder();
        fileMetaBuilder.setBucketId(-1);
        fileMetaBuilder.setId(0);
        int batchId = 0;
        boolean hasUnsortedData = false;
        while (true) {
          byte[] data = metaManagerWrapper.loadFilesMeta(-1, batchId++);
          if (data == null || data.length == 0) {
            break;
          }
          hasUnsortedData = true;
          BatchFileMeta fileMeta = BatchFileMeta.parseFrom(data);
          // All unsorted batches are flattened into one BatchFileMeta tagged bucket -1 and id 0.
          // It is added as a cluster with index -1 only if some batch had data.
          fileMetaBuilder.addAllMeta(fileMeta.getMetaList());
        }
        if (hasUnsortedData) {
          ClusterInfo.Builder clusterInfoBuilder = ClusterInfo.newBuilder();
          clusterInfoBuilder.setIndex(-1);
          clusterInfoBuilder.setFileMeta(fileMetaBuilder);
          descBuilder.addClusterInfos(clusterInfoBuilder);
        }
      }

      ClusterDesc newDesc = descBuilder.build();
      LOG.info("Load Cluster success! " + newLocation);
      return newDesc;
    } catch (Exception e) {
      // Every failure inside the try, including parse and precondition errors, is reported with
      // the initWithFilePath message, whichever step failed.
      LOG.warn("Load Cluster exception" + newLocation);
      throw new IOException("GetClusterMeta initWithFilePath fail", e);
    } finally {
      // Runs whether loading succeeded or threw, before the next call initializes the shared
      // wrapper again.
      metaManagerWrapper.close();
    }
  }

  @Override
  public Histogram getHistogram(String location, String clusterMetaPath, int bucketId, int histId)
          throws IOException {

    // Unlike getClusterDesc, an empty location here is an error rather than a null result.
    if (StringUtils.isEmpty(location)) {
      LOG.info("location is empty");
      throw new IOException("getHistogram: location is empty.");
    }

    String newLocation = normalize(location) + clusterMetaPath;
    String capability = PanguUtils.getCapability(newLocation);
    LOG.info("getHistogram from location: " + newLocation);

    try {
      boolean success = metaManagerWrapper.initWithFilePath(0, newLocation, capability);
      if (!success) {
        throw new IOException("getHistogram initWithFilePath failed: " + newLocation);
      }

      byte[] data = metaManagerWrapper.loadHistogram(bucketId, histId);
      LOG.info("getHistogram data size is: " + (data == null? "null" : data.length));
      // A missing or empty histogram returns null, and the finally block still closes the wrapper.
      if (data == null || data.length == 0) {
        return null;
      }
      Histogram histogram = Histogram.parseFrom(data);
      LOG.info("getHistogram success for bucket " + bucketId + " and histogram id " + histId);
      return histogram;
    } catch (Exception e) {
      LOG.warn("getHistogram exception on " + newLocation);
      throw new IOException("getHistogram failed", e);
    } finally {
      metaManagerWrapper.close();
    }
  }

  /**
   * Appends "/" only when it is absent, so "tbl" becomes "tbl/" and "tbl/" is unchanged.
   */
  private String normalize(String location) {
    if (!location.endsWith(SEPARATOR)) {
      location += SEPARATOR;
    }
    return location;
  }

  @Override
  public void close() {
    // Unlike the per-call close in the finally blocks, dispose runs only here, when the client
    // itself is closed.
    if (metaManagerWrapper != null) {
      metaManagerWrapper.dispose();
    }
  }
}
