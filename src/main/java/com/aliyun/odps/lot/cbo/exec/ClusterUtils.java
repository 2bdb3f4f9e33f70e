/*
 * Accepts a cluster only if it is non-null, its type is not NONE and it has at least one cluster
 * key.
 */
package com.aliyun.odps.lot.cbo.exec;

import com.aliyun.odps.compiler.meta.Cluster;

public class ClusterUtils {
  public static boolean isValidCluster(Cluster cluster) {
    if (cluster == null
        || cluster.getClusterType() == Cluster.ClusterType.NONE
        || cluster.getClusterKeys() == null
        || cluster.getClusterKeys().isEmpty()) {
      return false;
    }
    return true;
  }
}
