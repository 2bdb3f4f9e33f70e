/*
 * Describes one partition of a table for the optimizer. It wraps an OdpsPartition together with
 * what pruning left of it: static partition literals, a map from dynamic partition columns to
 * inputs, the pruned clustering, and per-column sorted-column predicates. Most getters pass these
 * through unchanged. getQualifiedNameWithoutPred builds a name from them, and toString adds the
 * sorted predicates to that name. The fields are final, so mergeSortedColumnPredWith and copy
 * build new instances instead of changing this one.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.type.OdpsPartition;
import com.aliyun.odps.lot.cbo.utils.Canonizer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;

public class OdpsRelOptPartition implements RelOptPartition {
  // 原始的partition
  private final OdpsPartition partition;

  // 静态partition剪枝信息
  private final Map<String, RexLiteral> staticPartition;

  // the map of partition col -> sql input ref for dynamic partition
  private final Map<String, Object> dynamicPart;

  // 裁剪Cluster后的信息
  private final ClusteredByDesc clusteredBy;

  // 裁剪SortedColumn后的信息
  private final Map<Integer, RexNode> sortedColumnPred;

  /**
   * Used only to render clusteredBy into the name. The constructor's assert allows null here only
   * when isTableSink is true.
   */
  private final transient Canonizer<Integer> canonizer;

  private OdpsRelOptPartition(
      OdpsPartition partition,
      Map<String, RexLiteral> part,
      Map<String, Object> dynamicPart,
      ClusteredByDesc clusteredBy,
      Map<Integer, RexNode> sortedColumnPred,
      Canonizer<Integer> canonizer) {
    this.partition = partition;
    this.staticPartition = part;
    this.dynamicPart = dynamicPart;
    this.clusteredBy = clusteredBy;
    this.sortedColumnPred = sortedColumnPred;
    this.canonizer = canonizer;
    // 只有table sink（static partition或dynamicPart不为null且有值）时canonizer可以为null
    assert (this.canonizer == null && isTableSink())
        || this.canonizer != null;
  }

  public static RelOptPartition create(
      OdpsPartition partition,
      Map<String, RexLiteral> part,
      Map<String, Object> dynamicPart,
      ClusteredByDesc clusteredBy,
      Map<Integer, RexNode> sortedColumnPred,
      Canonizer<Integer> canonizer) {

    return new OdpsRelOptPartition(partition, part, dynamicPart, clusteredBy, sortedColumnPred, canonizer);
  }

  @Override
  public Map<String, RexLiteral> getStaticPartitionSpec() {
    return staticPartition;
  }

  @Override
  public PartitionSpec getPartitionSpec() {
    return partition.getInnerPartition().getPartitionSpec();
  }

  @Override
  public StorageDescriptor getSd() {
    return partition.getStorageDescriptor();
  }

  @Override
  public Map<String, Object> getDynamicPartitionSpec() {
    return dynamicPart;
  }

  @Override
  public ClusteredByDesc getClusteredBy() {
    return clusteredBy;
  }

  @Override
  public Map<Integer, RexNode> getSortedColumnPred() {
    return sortedColumnPred;
  }

  @Override
  public String getQaulifiedName() {
    // Returns toString, so unlike getQualifiedNameWithoutPred this name includes the sorted-column
    // predicates.
    return toString();
  }

  @Override
  public String getQualifiedNameWithoutPred() {
    StringBuilder builder = new StringBuilder();
    // For a sink, meaning a non-empty static or dynamic spec, the source partition's spec string
    // is left out and the name comes from the sink specs instead.
    if (!isTableSink()) {
      if (partition != null) {
        builder.append(partition.getInnerPartition().getPartSpecStr());
      }
    }
    if (staticPartition != null && !staticPartition.isEmpty()) {
      builder.append(staticPartition);
    }
    if (dynamicPart != null && !dynamicPart.isEmpty()) {
      builder.append(" dynamic partition=");
      builder.append(dynamicPart);
    }
    if (clusteredBy != null) {
      // clusteredBy can only be printed through the canonizer. Without one this throws, and the
      // message tells the sink case apart from the others.
      if (canonizer == null) {
        if (isTableSink()) {
          throw new RuntimeException("Not support cluster for insert operator");
        } else {
          throw new RuntimeException("No canonizer for partition");
        }
      }
      builder.append(",clusteredBy=[");
      builder.append(canonizer.canonize(clusteredBy).toString());
      builder.append("]");
    }
    return builder.toString();
  }

  @Override
  public RelCollation getCollation() {
    return partition.getCollation();
  }

  @Override
  public RelDistribution getDistribution() {
    return partition.getDistribution();
  }

  @Override
  public OdpsPartition getPartition() {
    return partition;

  }

  /**
   * An empty map counts the same as null. A partition with two empty spec maps is not a sink.
   */
  private boolean isTableSink() {
    return (staticPartition != null && !staticPartition.isEmpty())
        || (dynamicPart != null && !dynamicPart.isEmpty());
  }

  @Override
  public String toString() {
    String qualifiedName = getQualifiedNameWithoutPred();
    StringBuilder builder = new StringBuilder(qualifiedName);
    // A null map appends nothing, but an empty map would still append ",{}". This is why the merge
    // below turns an empty result into null.
    if (sortedColumnPred != null) {
      builder.append(",");
      builder.append(sortedColumnPred);
    }
    return builder.toString();
  }

  /**
   * 归并两个partition的sorted column谓词. <br>
   * 只保留两边都有谓词的列，同一列上不同的谓词用OR合并；
   * 若没有共同的列，结果的谓词为null.
   */
  public RelOptPartition mergeSortedColumnPredWith(
      RelOptPartition that, RexBuilder rexBuilder) {
    // Worked example: this has {1: a>5, 2: b=1} and that has {1: a<3}, giving {1: OR(a>5, a<3)}.
    // Column 2 is dropped. If either side's map is null, the result is null.
    Map<Integer, RexNode> finalSortedColPred = null;
    if (this.getSortedColumnPred() != null && that.getSortedColumnPred() != null) {
      finalSortedColPred = Maps.newHashMap();
      for (Map.Entry<Integer, RexNode> entry: this.getSortedColumnPred().entrySet()) {
        RexNode thatRex = that.getSortedColumnPred().get(entry.getKey());
        if (thatRex != null) {
          RexNode newRex = thatRex;
          // Identical predicates are kept once instead of being ORed with themselves.
          if (!entry.getValue().equals(thatRex)) {
            newRex = RexUtil.composeDisjunction(
                rexBuilder, Lists.newArrayList(entry.getValue(),thatRex), true);
          }
          finalSortedColPred.put(entry.getKey(), newRex);
        }
      }
      if (finalSortedColPred.isEmpty()) {
        finalSortedColPred = null;
      }
    }
    // Only the predicates are merged. The partition, specs, clustering and canonizer all come from
    // this side, and that side's values are ignored.
    RelOptPartition newPart = OdpsRelOptPartition.create(this.getPartition(), this.getStaticPartitionSpec(),
        this.getDynamicPartitionSpec(), this.getClusteredBy(), finalSortedColPred, canonizer);
    return newPart;
  }

  @Override
  public RelOptPartition copy(Map<String, RexLiteral> part, Map<String, Object> dynamicPart) {
    // Only the two specs are replaced. If both are null or empty and the canonizer is null, the
    // constructor's assert fails when assertions are enabled.
    return new OdpsRelOptPartition(this.partition, part, dynamicPart, this.clusteredBy, this.sortedColumnPred,
                                   this.canonizer);
  }
}
