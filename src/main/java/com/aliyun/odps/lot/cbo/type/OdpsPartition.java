/*
 * Wraps one partition's metadata as an entity for the planner. It adds a lazily computed row count
 * and byte size, and a cluster definition read from the partition. Each statistic is computed on
 * the first call and kept in a field, so later calls return the same value. Row type and statistic
 * are returned as null.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;

import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.schema.Statistic;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsPartition extends OdpsEntity {

  private static final Log LOG = LogFactory.getLog(OdpsPartition.class);

  private final Partition p;

  /**
   * Hides the inherited size field; getSize fills this one.
   */
  private Double size; // size in byte
  private Double rowCount;

  /**
   * 新建Partition 对象
   *
   * @param properties Physics properties
   * @param p          Partition
   * @param sd         StorageDescriptor
   */
  protected OdpsPartition(Map<String, String> properties, Partition p, StorageDescriptor sd) {
    super(properties, sd);
    this.p = p;
  }

  /**
   * 新建Partition 对象
   *
   * @param properties Physics properties
   * @param p          Partition
   * @param sd         StorageDescriptor
   * @return OdpsPartition
   */
  public static OdpsPartition create(Map<String, String> properties, Partition p,
                                     StorageDescriptor sd) {
    return new OdpsPartition(properties, p, sd);
  }

  @Override
  public RelDataType getRowType(RelDataTypeFactory typeFactory) {
    return null;
  }

  @Override
  public Statistic getStatistic() {
    return null;
  }

  public double getRowCount() {
    if (rowCount == null) {
      Partition part = getInnerPartition();
      Long recordNumber = null;
      if (part.getMetaData() != null) {
        recordNumber = part.getMetaData().getRecordNumber();
      }
      // Record counts that are missing or not positive are stored as -1, marking the count
      // unknown; -1 is cached like any other value.
      if (recordNumber != null && recordNumber > 0) {
        rowCount = new Double(recordNumber);
      } else {
        rowCount = new Double(-1);
      }
    }
    return rowCount;
  }


  public double getSize(boolean getPanguByteNumber) {
    if (size == null) {
      // The size stays DEFAULT_SIZE for partitions where PartitionUtils.isExstore is true; the
      // others get metadata bytes or -1. Because the result is cached, getPanguByteNumber only has
      // an effect on the first call.
      size = DEFAULT_SIZE;
      Partition part = getPartitionInternal();
      if (part != null) {
        try {
          if (!PartitionUtils.isExstore(part)) {
            size = getSizeInternal(part.getMetaData(),getPanguByteNumber);
          }
        } catch (MetaException e) {
          // The metadata error is logged, then passed on to the caller.
          LOG.warn(e);
          throw e;
        }
      } else {
        LOG.warn("Could not find the partition from MetaManager, Use DEFAULT_SIZE as the partition size.");
      }
    }
    return size;
  }

  private Partition getPartitionInternal() {
    if (p != null) {
      return p;
    }
    // Callers that need the partition get an exception instead of null;
    // getInnerPartitionWithoutCheck and exists let a caller test for absence first.
    throw new MetaException("No partition for OdpsPartition");
  }

  public Partition getInnerPartition() {
    return getPartitionInternal();
  }

  public Partition getInnerPartitionWithoutCheck() { return p;}

  @Override
  public ClusteredByDesc getClusteredByDesc() {
    ClusteredByDesc clusteredByDesc = ClusteredByDesc.create(getPartitionInternal().getCluster(),
        false);
    // In offline mode an incomplete definition never reaches recomputeTrait, which would throw for
    // a hash or range definition without keys.
    if (MetaManagerWrapper.getInstance().isOfflineMode()) {
      if (isClusterIncomplete(clusteredByDesc)) {
        // To emulate the effect of cluster table does not have cluster by
        return ClusteredByDesc.EMPTY;
      }
    }
    return clusteredByDesc;
  }

  public boolean exists() {
    return p != null;
  }

}
