package com.aliyun.odps.lot.cbo.rel.odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.OdpsSort;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Derives plan-level facts from RelNode traits: expected and guessed parallelism, limit kind, join
 * trait delivery, and key equivalence sets.
 */
public class OdpsRelOptUtils {
  /**
   * Expected parallelism of a RelNode is obtained by looking at its trait and its input's trait.
   *
   * @return the expected parallelism.
   */
  public static Integer getExpectedParallelism(RelNode node) {
    // Null means no fixed parallelism can be derived from the traits. Any negative result is also
    // turned into null below.
    Integer expectedParallelism = null;
    RelDistribution dist = null;
    // A sink only fixes parallelism when it carries a concrete distribution. The sink's own trait
    // is not read after this; the bucket count comes from storage.
    if (node instanceof OdpsPhysicalTableSink
        && node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType() != RelDistribution.Type.ANY) {
      RelOptPartition partition = ((OdpsPhysicalTableSink) node).getPartition();
      StorageDescriptor sd;
      // 要求partition是table partition（排除dynamic等情况）
      if (partition != null && partition.getSd() != null
          && partition.getDynamicPartitionSpec().isEmpty()) {
        sd = partition.getSd();
      } else {
        // table分区或非分区表
        OdpsRelOptTable table = (OdpsRelOptTable) node.getTable();
        sd = table.getTable().getStorageDescriptor();
      }
      // A bucket count of zero or less means the target is not clustered, so no parallelism is
      // set.
      if (sd != null && sd.getBucketCount() > 0) {
        // partition or table is cluster table
        expectedParallelism = sd.getBucketCount();
      }
    } else if (node instanceof OdpsPhysicalTableScan) {
      dist = node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
    } else if (node instanceof OdpsPhysicalStreamlineRead) {
      OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) node;
      // The read's input is cast to a streamline write without a check. A read always sits
      // directly on its write here.
      OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) sr.getInput();
      // When the read gathers into a singleton that differs from the writer's distribution, one
      // instance reads everything, whatever the writer produced.
      if (!sw.getDistribution().equals(sr.getDistribution())
          && sr.getDistribution().getType() == RelDistribution.Type.SINGLETON) {
        return 1;
      }
      // Otherwise the read inherits the writer's distribution, so parallelism follows the writer
      // side.
      dist = sw.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
    }
    if (dist != null) {
      if (dist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
        RelRangeDistribution rangeDist = (RelRangeDistribution) dist;
        // One task per boundary entry. A null or empty list leaves parallelism undetermined.
        if (rangeDist.getBoundaryList() != null && !rangeDist.getBoundaryList().isEmpty()) {
          expectedParallelism = rangeDist.getBoundaryList().size();
        }
      } else if (dist.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
        RelHashDistribution hashDist = (RelHashDistribution) dist;
        expectedParallelism = hashDist.getBucketNum();
      } else if (dist.getType() == RelDistribution.Type.SINGLETON
          && node instanceof OdpsPhysicalTableScan) {
        expectedParallelism = 1;
      }
    }
    if (expectedParallelism != null && expectedParallelism < 0) {
      expectedParallelism = null;
    }
    return expectedParallelism;
  }

  /**
   * 判定当前调用是否为内置函数.
   */
  public static boolean isBuiltinFunction(RexCall call) {
    SqlOperator op = call.getOperator();
    OdpsSqlFunction function = OdpsSqlFunction.copy(op);
    return function.isBuiltin();
  }

  /* 将排序谓词根据下压后的新Project转换为新的排序谓词，当无法转换时返回null */
  public static Map<Integer, RexNode> transform(Map<Integer, RexNode> orgSortedPred,
      RexBuilder rexBuilder,
      OdpsRelOptTable table, List<Integer> newProjects) {
    Map<Integer, RexNode> sortedPred = null;
    // Null or empty input returns null, which callers read the same as "cannot transform".
    if (orgSortedPred != null && !orgSortedPred.isEmpty()) {
      sortedPred = new LinkedHashMap<>();
      for (Map.Entry<Integer, RexNode> entry : orgSortedPred.entrySet()) {
        RexNode rexNode = entry.getValue();
        RexNode newRexNode;
        int key;
        try {
          newRexNode = rexNode.accept(
              shuffle(rexBuilder, table.getTableRowType(), table.getProjects(), newProjects));
          // Maps the old projected position to the table column, then to its position in the new
          // projection. Example: old projects [5,7], new [7,9], key 1 becomes column 7 and then 0.
          key = newProjects.indexOf(table.getProjects().get(entry.getKey()));
          if (key == -1) {
            return null;
          }
        } catch (Exception e) {
          return null;
        }
        sortedPred.put(key, newRexNode);
      }
    }
    return sortedPred;
  }

  public static ClusteredByDesc transform(ClusteredByDesc orgClusteredByDesc,
      Map<Integer, Integer> map) {
    // Descriptors without buckets need no remapping and are returned unchanged.
    if (orgClusteredByDesc == null || orgClusteredByDesc.getBuckets() == null ||
        orgClusteredByDesc.getBuckets().isEmpty()) {
      return orgClusteredByDesc;
    }
    try {
      return orgClusteredByDesc.transform(map);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Writes each set's members joined by "=", and the sets joined by ",". Example: {1,4},{2,5}
   * gives "1=4,2=5".
   */
  public static StringBuilder equivalentBitSetToString(StringBuilder sb,
      List<ImmutableBitSet> bitSets) {
    int i = 0;
    for (ImmutableBitSet bitSet : bitSets) {
      if (i != 0) {
        sb.append(",");
      }
      for (Ord<Integer> ord : Ord.zip(bitSet)) {
        if (ord.i == 0) {
          sb.append(ord.getValue());
        } else {
          sb.append("=").append(ord.getValue());
        }
      }
      i++;
    }
    return sb;
  }

  public static RelOptPartition convertRelOptPartition(Partition p, OdpsRelOptTable table) {
    return OdpsRelOptPartition.create(table.getTable().getPartitionEntity(p),
        null,
        null,
        null,
        null,
        table.getCanonizer());
  }

  public static List<RelOptPartition> convertRelOptPartitions(OdpsRelOptTable table,
      List<Partition> partitions) {
    List<RelOptPartition> ret = Lists.newArrayList();
    for (Partition p : partitions) {
      ret.add(convertRelOptPartition(p, table));
    }
    return ret;
  }

  //copy relnode to a new cluster
  public static RelNode copy(RelOptCluster cluster, RelNode relNode) {
    // Returns the node itself when it already belongs to the target cluster. Otherwise only the
    // listed physical types are rebuilt, recursively through their inputs; any other type throws.
    if (relNode == null) {
      return null;
    }
    if (cluster == relNode.getCluster()) {
      return relNode;
    }
    if (relNode instanceof OdpsPhysicalAdhocSink) {
      OdpsPhysicalAdhocSink sink = (OdpsPhysicalAdhocSink) relNode;
      RelNode newInput = copy(cluster, sink.getInput());
      return OdpsPhysicalAdhocSink
          .create(sink.getTraitSet(), newInput, sink.getFields(), sink.getSeq());
    } else if (relNode instanceof OdpsPhysicalProject) {
      OdpsPhysicalProject project = (OdpsPhysicalProject) relNode;
      RelNode newInput = copy(cluster, project.getInput());
      return OdpsPhysicalProject.create(newInput, project.getProjects(), project.getRowType());
    } else if (relNode instanceof OdpsPhysicalHashAggregate) {
      OdpsPhysicalHashAggregate agg = (OdpsPhysicalHashAggregate) relNode;
      RelNode newInput = copy(cluster, agg.getInput());
      return agg.copy(agg.getTraitSet(), Lists.<RelNode>newArrayList(newInput));
    } else if (relNode instanceof OdpsPhysicalStreamlineRead) {
      OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) relNode;
      RelNode newInput = copy(cluster, sr.getInput());
      return OdpsPhysicalStreamlineRead
          .create(newInput, sr.getRelDistribution(), sr.getRelCollation(), sr.getLimit(),
              sr.getShuffleMode());
    } else if (relNode instanceof OdpsPhysicalStreamlineWrite) {
      OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) relNode;
      RelNode newInput = copy(cluster, sw.getInput());
      return OdpsPhysicalStreamlineWrite
          .create(newInput, sw.getDistribution(), sw.getCollation(), sw.getLimit(),
              sw.getShuffleMode());
    } else if (relNode instanceof OdpsPhysicalMergeJoin) {
      OdpsPhysicalMergeJoin join = (OdpsPhysicalMergeJoin) relNode;
      List<RelNode> newInputs = new ArrayList<>();
      for (RelNode input : join.getInputs()) {
        newInputs.add(copy(cluster, input));
      }
      return OdpsPhysicalMergeJoin
          .create(join.getTraitSet(), join.getLeftMostParentJoinKeys(), join.getJoinItems(),
              newInputs, join.getRowType(), join.orders, join.getContext());
    } else if (relNode instanceof OdpsPhysicalFilter) {
      OdpsPhysicalFilter filter = (OdpsPhysicalFilter) relNode;
      RelNode newInput = copy(cluster, filter.getInput());
      return OdpsPhysicalFilter.create(newInput, filter.getCondition());
    } else if (relNode instanceof OdpsPhysicalTableScan) {
      OdpsPhysicalTableScan scan = (OdpsPhysicalTableScan) relNode;
      // Scans are leaves, so only here is the target cluster passed in explicitly.
      return OdpsPhysicalTableScan.create(cluster, scan.getTable());
    } else {
      throw new RuntimeException(
          "Copy fail, unknown type [" + relNode.toString() + "] on cluster " + cluster.toString());
    }
  }

  /**
   * @return the current RelNode's input offset of each Input
   */
  public static List<Integer> getOffsets(RelNode node) {
    // Entries are cumulative end offsets, not start offsets. Inputs with 3 and 5 fields give [3,
    // 8].
    List<Integer> shifts = Lists.newArrayList();
    int shift = 0;
    for (RelNode input : node.getInputs()) {
      shift += input.getRowType().getFieldCount();
      shifts.add(shift);
    }
    return shifts;
  }

  public static boolean isStruct(RexCall call) {
    return call.getOperator().getName().equals("STRUCT");
  }

  /**
   * Takes the larger of the size-based and row-based estimates, clamped to the range 1..max.
   * Example: 1 GiB and 1M rows with the defaults give max(4, 0.33), rounded up to 4.
   */
  public static int guessParallelism(RelNode node) {
    RelMetadataQuery mq = node.getCluster().getMetadataQuery();
    OptimizerConfig config = OdpsRelContext.getInstance(node.getCluster()).getConfig();
    double totalRowCount = 0;
    double totalSize = 0;
    for (RelNode input : node.getInputs()) {
      double rowCount = mq.getRowCount(input);
      totalRowCount += rowCount;
      totalSize += rowCount * mq.getAverageRowSize(input);
    }

    double splitSizeMb = config
        .getInteger("odps.optimizer.estimate.split.size", 256);
    double splitRows = config
        .getInteger("odps.optimizer.estimate.split.rows", 3000000);
    int parallelism = (int) Math
        .ceil(Math.max(totalSize / (splitSizeMb * 1024 * 1024), totalRowCount / splitRows));
    // A node with no inputs, or inputs with zero rows, still gets one task.
    if (parallelism <= 0) {
      parallelism = 1;
    }
    return Math.min(parallelism, config
        .getInteger("odps.optimizer.estimate.max.parallelism", 4000));
  }

  public static boolean isLimit(Sort sort) {
    // An empty collation with a literal fetch is a plain limit. The check uses identity against
    // the shared EMPTY instance.
    return sort != null && sort.collation == OdpsRelCollations.EMPTY
        && sort.fetch instanceof RexLiteral;
  }

  public static boolean isGlobalLimit(Sort sort) {
    assert sort instanceof OdpsSort;
    OdpsLimitRange range = ((OdpsSort) sort).getLimitRange();
    switch (range) {
      case LOCAL:
        return false;
      case GLOBAL:
        return true;
      // An ANY range counts as global only when all data reaches a single instance or is
      // broadcast, since each instance then sees the full input.
      case ANY: {
        RelDistribution.Type distribution =
            sort.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType();
        if (distribution == RelDistribution.Type.SINGLETON
            || distribution == RelDistribution.Type.BROADCAST_DISTRIBUTED) {
          return true;
        } else {
          return false;
        }
      }
      default:
        return false;
    }
  }

  public static List<Integer> getDeliverTraitInput(List<OdpsJoinItem> joinItems) {
    // Lists the input indexes whose traits survive the join chain. It starts with the leftmost
    // input 0.
    List<Integer> deliverTraitInputs = new ArrayList<>();
    deliverTraitInputs.add(0);
    for (Ord<OdpsJoinItem> ord : Ord.zip(joinItems)) {
      OdpsJoinItem item = ord.e;
      // A right join keeps only its right side's traits, dropping all earlier ones.
      if (item.getJoinType() == JoinRelType.RIGHT) {
        deliverTraitInputs.clear();
        deliverTraitInputs.add(item.getParent());
      } else if (item.getJoinType() == JoinRelType.FULL) {
        // A full join preserves no side's traits. Its right input must be the next input.
        deliverTraitInputs.clear();
        assert item.getParent() == ord.i + 1;
      } else if (item.getJoinType() == JoinRelType.INNER) {
        // An inner join keeps earlier traits and adds its parent input.
        deliverTraitInputs.add(item.getParent());
      } else {
        // Remaining types, such as left or semi joins, keep the left traits unchanged. Their right
        // input must be the next input.
        assert item.getParent() == ord.i + 1;
      }
    }
    return deliverTraitInputs;
  }

  public static List<ImmutableBitSet> buildEquivalentBitSets(List<List<Integer>> allInputKeys) {
    List<ImmutableBitSet> bitSetList = new ArrayList<>();
    // A single input has nothing to equate, so the result is empty.
    if (allInputKeys.size() > 1) {
      // Groups the i-th key of every input into one set. Example: [[0,1],[3,4]] gives {0,3} and
      // {1,4}. Inputs with fewer keys are skipped for that position.
      int keyNum = allInputKeys.get(0).size();
      for (int i = 0; i < keyNum; ++i) {
        ImmutableBitSet tmp = ImmutableBitSet.of();
        int nInput = allInputKeys.size();
        for (int j = 0; j < nInput; ++j) {
          List<Integer> keys = allInputKeys.get(j);
          if (i < keys.size()) {
            tmp = tmp.set(keys.get(i));
          }
        }
        int nth = 0;
        // A new set is merged into the first existing set it overlaps, so that shared columns stay
        // in one group.
        for (ImmutableBitSet b : bitSetList) {
          if (!b.intersect(tmp).isEmpty()) {
            break;
          }
          ++nth;
        }
        if (nth < bitSetList.size()) {
          bitSetList.set(nth, bitSetList.get(nth).union(tmp));
        } else {
          bitSetList.add(tmp);
        }
      }
    }
    return bitSetList;
  }

  public static boolean broadcasted(RelNode input) {
    RelTraitSet t = input.getTraitSet();
    RelDistribution distribution = t.getTrait(RelDistributionTraitDef.INSTANCE);
    return distribution.getType() == RelDistribution.Type.BROADCAST_DISTRIBUTED;
  }

  /**
   * True when every input except the prime one is broadcast. Inputs.size() of 1 or less is always
   * true.
   */
  public static boolean isBroadcastHashJoin(List<RelNode> inputs, int prime) {
    for (int i = 0; i < inputs.size(); ++i) {
      if (i != prime && !broadcasted(inputs.get(i))) {
        return false;
      }
    }
    return true;
  }
}
