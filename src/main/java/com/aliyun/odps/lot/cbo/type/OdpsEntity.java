/*
 * Base for table-like metadata, partitioned or not, that turns a cluster definition into the
 * planner's distribution and collation traits and reads byte sizes from metadata. Subclasses
 * supply getClusteredByDesc. getDistribution and getCollation compute both traits lazily in one
 * pass through recomputeTrait and keep them in fields. Sort direction is carried as a signed
 * index, produced by keyToIndexes and decoded by of.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.schema.impl.AbstractTable;

/**
 * 包含partition和no partition两种情况
 */
public abstract class OdpsEntity extends AbstractTable {

  protected Map<String, String> properties;
  protected StorageDescriptor sd;

  public OdpsEntity(Map<String, String> properties, StorageDescriptor sd) {
    this.properties = properties;
    this.sd = sd;
  }

  /**
   * Fallback size in bytes, used by subclasses when the real size cannot be read.
   */
  protected static final double DEFAULT_SIZE = 200000000000L;
  protected static final double FULL_SCAN_DEFAULT_SIZE =
      20000000000000L;

  protected Double size; // size in byte

  /**
   * Filled together with collation by recomputeTrait; null means the traits are not computed yet.
   */
  protected RelDistribution distribution;

  /**
   * 若为空则说明不由某个字段排序
   */
  protected RelCollation collation;

  /**
   * the key info to list of indexes from 0
   */
  protected List<Integer> keyToIndexes(List<ClusteredByDesc.KeyInfo> keys) {
    List<Integer> keyIndexes = Lists.newArrayList();
    // Null or empty keys give an empty list, which of turns into an empty collation.
    if (keys != null && !keys.isEmpty()) {
      for (ClusteredByDesc.KeyInfo key : keys) {
        // A descending key is stored as -index-1, so column 0 descending becomes -1 and stays
        // distinct from column 0 ascending; column 3 descending becomes -4.
        if (!key.getAsc()) {
          keyIndexes.add(-key.getColumnIndex() - 1);
        } else {
          keyIndexes.add(key.getColumnIndex());
        }
      }
    }
    return keyIndexes;
  }

  protected void recomputeTrait(ClusteredByDesc clusteredByDesc) {
    // Without a definition, no distribution or ordering is known, and both traits are set to their
    // "none" values.
    if (clusteredByDesc == null) {
      distribution = OdpsRelDistributions.ANY;
      collation = OdpsRelCollations.EMPTY;
      return;
    }
    // Already computed traits are kept; both fields are assigned together, so a null distribution
    // implies a null collation.
    if (distribution == null) {
      assert collation == null;
      Cluster.ClusterType clusterType = clusteredByDesc.getClusterType();
      switch (clusterType) {
        case HASH:
          List<ClusteredByDesc.KeyInfo> clusterKeys = clusteredByDesc.getClusterKeys();
          // A hash cluster needs at least one cluster key; otherwise the exception shows the
          // incomplete definition.
          if (clusterKeys == null || clusterKeys.isEmpty()) {
            throw new RuntimeException("Cluster is incomplete:" + clusteredByDesc);
          }
          List<Integer> distributionKeys = keyToIndexes(clusterKeys);
          List<ClusteredByDesc.KeyInfo> sortKeys = clusteredByDesc.getSortKeys();
          List<Integer> collationKeys = keyToIndexes(sortKeys);
          // Hash distribution receives the signed indexes as they are, along with the bucket count
          // and the hasher.
          distribution = OdpsRelDistributions.hash(distributionKeys,
              clusteredByDesc.getNumberOfBuckets(),false,clusteredByDesc.getHasher());
          collation = of(collationKeys);
          break;
        case RANGE:
          List<ClusteredByDesc.KeyInfo> range_clusterKeys = clusteredByDesc.getClusterKeys();
          if (range_clusterKeys == null || range_clusterKeys.isEmpty()) {
            throw new RuntimeException("Cluster is incomplete:" + clusteredByDesc);
          }
          List<Integer> range_distributionKeys = keyToIndexes(range_clusterKeys);
          List<ClusteredByDesc.KeyInfo> range_sortKeys = clusteredByDesc.getSortKeys();
          List<Integer> range_collationKeys = keyToIndexes(range_sortKeys);
          // Boundaries stay null when the definition lists no buckets; otherwise there is one
          // range per bucket, in bucket order.
          List<ClusteredByDesc.KeyRange> boundaries = null;
          if (clusteredByDesc.getBuckets() != null) {
            boundaries = new java.util.ArrayList<>();
            for (Object bucket : clusteredByDesc.getBuckets()) {
              boundaries.add(((ClusteredByDesc.BucketInfo) bucket).getRange());
            }
          }

          // Range distribution receives its keys as a collation, so here the signed indexes are
          // decoded into columns and directions.
          distribution = OdpsRelDistributions
              .range(of(range_distributionKeys), boundaries, clusteredByDesc.getNumberOfBuckets());
          collation = of(range_collationKeys);
          break;
        default:
          // Any other type is expected to be NONE and gets the same traits as a missing
          // definition.
          assert clusterType == Cluster.ClusterType.NONE;
          distribution = OdpsRelDistributions.ANY;
          collation = OdpsRelCollations.EMPTY;
          break;
      }
    }
  }

  private RelCollation of(List<Integer> collationKeys) {
    List<OdpsRelFieldCollation> fieldCollations = Lists.newArrayList();
    for (Integer key : collationKeys) {
      // Non-negative entries are ascending column indexes; negative ones decode back, so -4
      // becomes column 3 descending.
      if (key >= 0) {
        fieldCollations.add(new OdpsRelFieldCollation(key));
      } else {
        fieldCollations.add(new OdpsRelFieldCollation(-key - 1, RelFieldCollation.Direction.DESCENDING));
      }
    }
    return OdpsRelCollations.of(fieldCollations);
  }

  protected Double getSizeInternal(MetaData metaData,boolean getPanguByteNumber) {
    // Returns bytes, or -1 for unknown.
    if (metaData == null) {
      return new Double(-1);
    }
    Long byteNum = metaData.getByteNumber();

    // Outside offline force-fetch mode, the stored byte count is used as it is, or -1 if it is
    // missing.
    if (!MetaManagerWrapper.getInstance().isOfflineForceFetchSize()) {
      return byteNum == null ? new Double(-1) : new Double(byteNum);
    }
    Long recordNum = metaData.getRecordNumber();
    // In force-fetch mode the byte count is used only when both counts are positive; for example,
    // recordNum 0 with byteNum 500 falls through, and without the cascade flag the result is -1.
    if (recordNum != null && recordNum > 0 && byteNum != null && byteNum > 0) {
      return new Double(byteNum);
    }else {
      // 是否回退使用pangu返回的字节数
      if(getPanguByteNumber){
        byteNum = metaData.getByteNumberCascade();
        if (byteNum != null) {
          return new Double(byteNum);
        }
      }
    }
    return new Double(-1);
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  /**
   * An ANY distribution, which also comes from a missing or NONE cluster definition, counts as
   * having no cluster-by.
   */
  public boolean hasClusterBy() {
    // 如果不属于任何一种集群，则认定为不存在cluster-by
    return getDistribution().getType() != RelDistribution.Type.ANY;
  }

  protected abstract ClusteredByDesc getClusteredByDesc();

  /**
   * Checks whether cluster definition is incomplete.
   *
   * @param clusteredByDesc    Cluster definition
   * @return true if cluster definition is incomplete, otherwise false
   */
  protected boolean isClusterIncomplete(ClusteredByDesc clusteredByDesc) {
    // A definition is incomplete when it is missing, has no cluster keys or has no cluster type.
    return clusteredByDesc == null || clusteredByDesc.getClusterKeys() == null
        || clusteredByDesc.getClusterKeys().isEmpty()
        || clusteredByDesc.getClusterType() == null;
  }

  public RelDistribution getDistribution() {
    // Starts the lazy computation; getCollation tests the same field because both traits are
    // filled together.
    if (distribution == null) {
      recomputeTrait(getClusteredByDesc());
    }
    return distribution;
  }

  public RelCollation getCollation() {
    if (distribution == null) {
      recomputeTrait(getClusteredByDesc());
    }
    return collation;
  }

  public StorageDescriptor getStorageDescriptor() {
    return sd;
  }

  protected static Table getTableFromMetaManager(String project, String name) {
    // Looks the table up through the shared meta manager, first by project and then by table name.
    return MetaManagerWrapper.getInstance().getOdps().getProjects().get(project).getTables()
        .get(name);
  }
}
