/*
 * Contract for an optimizer's view of a table partition. It exposes the wrapped partition and its
 * metadata, the static and dynamic partition specs, the pruned clustering, the sorted-column
 * predicates, and two name forms.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.type.OdpsPartition;

import java.util.Map;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

public interface RelOptPartition {
  public Map<String, RexLiteral> getStaticPartitionSpec();

  public OdpsPartition getPartition();

  public PartitionSpec getPartitionSpec();

  public ClusteredByDesc getClusteredBy();

  public Map<Integer, RexNode> getSortedColumnPred();

  public StorageDescriptor getSd();

  public Map<String, Object> getDynamicPartitionSpec();

  /**
   * The misspelled name is the contract's name. The implementation includes sorted-column
   * predicates here, while getQualifiedNameWithoutPred leaves them out.
   */
  public String getQaulifiedName();

  public String getQualifiedNameWithoutPred();

  public RelCollation getCollation();

  public RelDistribution getDistribution();

  /**
   * Returns a partition with both specs replaced.
   */
  public RelOptPartition copy(Map<String, RexLiteral> part, Map<String, Object> dynamicPart);

}
