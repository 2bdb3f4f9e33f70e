/*
 * Sets the contract for reading cluster descriptions for a storage descriptor's location. Only
 * getClusterDesc is abstract. The histogram, batch, per-bucket and unsorted file-meta lookups
 * throw MetaException by default, so a subclass supports only the operations it overrides.
 */
package com.aliyun.odps.meta.client;

import alsario.odps.pot.Clusterdescription.ClusterDesc;
import alsario.odps.pot.Clusterdescription.ClusterType;
import alsario.odps.pot.Clusterdescription.FileMeta;
import alsario.odps.pot.Clusterdescription.Histogram;

import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.meta.exception.MetaException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ClusterMetaClient {
  /**
   * @param sd
   *     store {@link StorageDescriptor}
   * @return ClusterDesc
   */
  public abstract ClusterDesc getClusterDesc(StorageDescriptor sd, String clusterMetaPath) throws IOException;

  /**
   * get histogram from location
   */
  public Histogram getHistogram(String location, String metaPath, int bucketId, int histId)
          throws IOException {
    throw new MetaException("Not implemented");
  }


  public Map<StorageDescriptor, ClusterDesc> batchGetClusterDescs(Set<StorageDescriptor> sds,
                                                                  int concurrency)
      throws IOException {
    // Callers that need several descriptions at once get this exception unless the subclass
    // overrides the method, as DataSetClusterMetaClient does.
    throw new MetaException("Not implemented");
  }

  /**
   * load file meta from location
   */
  public Map<Integer, List<FileMeta>> getFileMeta(StorageDescriptor sd, Integer[] bucketIds)
          throws IOException {
    // The result is keyed by bucket id, with one list of file metadata for each bucket found.
    throw new MetaException("Not implemented");
  }

  /**
   * load unsorted file meta from location
   */
  public List<FileMeta> getUnsortedFileMeta(StorageDescriptor sd,
                                                  ClusterType clusterType)
          throws IOException {
    throw new MetaException("Not implemented");
  }

  /**
   * Nothing is released at this level; JniClusterMetaClient overrides this to dispose its native
   * wrapper.
   */
  public void close() {

  }

}
