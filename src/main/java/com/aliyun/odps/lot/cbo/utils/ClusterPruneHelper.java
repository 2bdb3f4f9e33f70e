/*
 * Turns filter predicates on clustering key columns into sorted multi-column key ranges, and caps
 * how many partitions are loaded for that work. convertPredicateToBoundaries walks the key columns
 * in order. For each column it extracts the predicate, rewrites it to DNF, and turns each OR
 * branch into Boundary intervals with extractBoundary and intersect. convertBoundariesToRanges
 * crosses those per-column intervals into KeyRange values sorted by KeyRangeComparator. A null
 * result means no usable range. An empty list means the predicate admits no key value.
 */
package com.aliyun.odps.lot.cbo.utils;

import static com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.GLOBAL_MAX;
import static com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.GLOBAL_MIN;
import static com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.compare;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyInfo;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyRange;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyRangeComparator;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.TableScanRules.OdpsTableScanPPRRule;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class ClusterPruneHelper {
  /**
   * Takes the rex executor and the component limit from the cluster's planner and config, then
   * delegates.
   */
  public static List<List<Boundary>> convertPredicateToBoundaries(
      RelOptCluster cluster,
      RexNode filter,
      List<Integer> keys
  ) {
    return convertPredicateToBoundaries(
        cluster.getRexBuilder(),
        cluster.getPlanner().getExecutor(),
        OdpsRelContext.getInstance(cluster).getConfig().getRexNodeComponentLimit(),
        filter,
        keys
    );
  }

  public static List<List<Boundary>> convertPredicateToBoundaries(
      RexBuilder rexBuilder,
      RexExecutor rexExecutor,
      int maxComponentCount,
      RexNode filter,
      List<Integer> keys
  ) {

    RexNode next = filter;
    List<List<Boundary>> cols = null;

    // Each pass handles the next key column, using what is left of the filter after the previous
    // column's predicate was taken out. The walk ends at a key index of -1, when nothing can be
    // extracted, or after the first column whose intervals are not all single points.
    // convertBoundariesToRanges uses only the lower value of every column except the last.
    for (Integer key : keys) {

      if (next == null) {
        break;
      }

      int columnIdx = key;

      if (columnIdx == -1) {
        break;
      }

      // 抽取这个列的谓词
      Pair<RexNode, RexNode> pred = OdpsRelOptUtils.extractInterestedPred(
          rexBuilder,
          rexExecutor,
          maxComponentCount,
          next,
          new OdpsTableScanPPRRule.DeterministicRexNodeChecker(ImmutableBitSet.of(columnIdx))
      );

      if (pred.getKey() == null) {
        break;
      }

      // Rewrites to DNF and splits on OR so each branch is a conjunction, e.g. a=1 OR (a>5 AND
      // a<9) gives two branches.
      ImmutableList<RexNode> orNodes = RexUtil.flattenOr(
          ImmutableList.of(RexUtil.toDnf(rexBuilder, pred.getKey())));

      Pair<List<Boundary>, Boolean> boundaryInfo = rexNodeConvertBoundaries(orNodes);
      List<Boundary> boundaries = boundaryInfo.getKey();
      boolean isPoint = boundaryInfo.getValue();
      if (boundaries == null) {
        break;
      }

      // Every OR branch intersected to nothing, so an empty range list is returned and any columns
      // already collected are dropped.
      if (boundaries.isEmpty()) {
        return ImmutableList.of();
      }

      if (cols == null) {
        cols = new ArrayList<>();
      }

      cols.add(boundaries);
      if (!isPoint) {
        break;
      }

      next = pred.getValue();
    }

    // Null when even the first key yielded no boundaries.
    return cols;
  }

  // 把一列的 rex 转成 Boundary
  public static Pair<List<Boundary>, Boolean> rexNodeConvertBoundaries(List<RexNode> orNodes) {
    // The AND terms of each OR branch are intersected into one interval list, and the branches are
    // concatenated without merging. isPoint stays true only if every interval has equal lower and
    // upper, e.g. a IN (1,2) gives [1,1],[2,2] and true.
    List<Boundary> boundaries = new ArrayList<>();
    // 标记是否全是等于的情况
    Boolean isPoint = Boolean.valueOf(true);
    for (RexNode or: orNodes) {
      ImmutableList<RexNode> andNodes = RexUtil.flattenAnd(ImmutableList.of(or));
      List<Boundary> boundaryList = null;
      for (RexNode and: andNodes) {
        List<Boundary> tmpBoundaries = extractBoundary(and);
        if (tmpBoundaries == null) {
          // A term that is not a simple column-versus-literal comparison is skipped, which can
          // only widen the branch.
          continue;
        }
        if (boundaryList == null) {
          boundaryList = tmpBoundaries;
        } else {
          boundaryList = intersect(boundaryList, tmpBoundaries);
        }
      }

      // 这个 and 里没有能抽取 range 的条件（或交集为 ALL），整个 cluster 都没用了，要认输了
      if (boundaryList == null) {
        boundaries.clear();
        return Pair.of(null, false);
      }

      for (Boundary boundary: boundaryList) {
        if (ClusteredByDesc.compareValue(boundary.getLower(), boundary.getUpper()) != 0) {
          isPoint = false;
        }
      }

      if (!boundaryList.isEmpty()) {
        boundaries.addAll(boundaryList);
      }
    }

    return Pair.of(boundaries, isPoint);
  }

  public static List<KeyRange> convertBoundariesToRanges(
      List<List<Boundary>> boundaries,
      List<KeyInfo> keys) {
    // -1 turns off the count limit.
    return convertBoundariesToRanges(boundaries, keys, -1);
  }

  // 从 Boundaries 中收集可能的 KeyRange
  public static List<KeyRange> convertBoundariesToRanges(
      List<List<Boundary>> boundaries,
      List<KeyInfo> keys,
      long amountThreshold) {

    // Null input stays null, meaning no usable range.
    if (boundaries == null) {
      return null;
    }

    if (boundaries.isEmpty()) {
      return ImmutableList.of();
    }

    List<KeyRange> ranges = new ArrayList<>();

    // 先把最后一列的条件记录下来，其他列上的条件最后再拼上。
    {
      // Ranges are first built from the last constrained column; for a descending key its bounds
      // are swapped so lower and upper follow the key's order. Each column after it gets the
      // global extreme that leaves the range open. For an ascending column an inclusive lower end
      // gets GLOBAL_MIN, while an exclusive one gets GLOBAL_MAX, so the range starts after every
      // tuple sharing that prefix.
      int idx = boundaries.size() - 1;
      for (int i = 0; i < boundaries.get(idx).size(); ++i) {
        Object lower[] = new Object[keys.size()];
        Object upper[] = new Object[keys.size()];

        boolean includeLower;
        boolean includeUpper;

        if (keys.get(idx).getAsc()) {
          lower[idx] = boundaries.get(idx).get(i).getLower();
          upper[idx] = boundaries.get(idx).get(i).getUpper();
          includeLower = boundaries.get(idx).get(i).getIncludeLower();
          includeUpper = boundaries.get(idx).get(i).getIncludeUpper();
        } else {
          upper[idx] = boundaries.get(idx).get(i).getLower();
          lower[idx] = boundaries.get(idx).get(i).getUpper();
          includeUpper = boundaries.get(idx).get(i).getIncludeLower();
          includeLower = boundaries.get(idx).get(i).getIncludeUpper();
        }

        for (int j = boundaries.size(); j < keys.size(); ++j) {
          if (keys.get(j).getAsc()) {
            lower[j] = includeLower ? GLOBAL_MIN : GLOBAL_MAX;
            upper[j] = includeUpper ? GLOBAL_MAX : GLOBAL_MIN;
          } else {
            lower[j] = includeLower ? GLOBAL_MAX : GLOBAL_MIN;
            upper[j] = includeUpper ? GLOBAL_MIN : GLOBAL_MAX;
          }
        }
        ranges.add(new KeyRange(
            Arrays.asList(lower), Arrays.asList(upper), includeLower, includeUpper));
        // With a positive threshold, going past it returns null instead of a partial list.
        if (amountThreshold > 0 && ranges.size() > amountThreshold) {
          return null;
        }
      }
    }

    // Each earlier column is written as a point, its lower value on both ends. Its first value
    // overwrites the existing ranges in place. Each further value adds copies of those ranges, so
    // counts multiply, e.g. two values on column 0 and three ranges on the last column give six
    // ranges.
    for (int i = 0; i < boundaries.size() - 1; ++i) {
      List<KeyRange> partialRanges = Lists.newArrayList(ranges);
      for (int j = 0; j < boundaries.get(i).size(); ++j) {
        if (j == 0) {
          for (KeyRange range: partialRanges) {
            range.getLower().set(i, boundaries.get(i).get(j).getLower());
            range.getUpper().set(i, boundaries.get(i).get(j).getLower());
          }
        } else {
          List<KeyRange> cross = new ArrayList<>();
          for (KeyRange range: partialRanges) {
            List<Object> lower = new ArrayList<>(range.getLower());
            List<Object> upper = new ArrayList<>(range.getUpper());
            lower.set(i, boundaries.get(i).get(j).getLower());
            upper.set(i, boundaries.get(i).get(j).getLower());
            KeyRange r = new KeyRange(
                lower,
                upper,
                range.includeLower(),
                range.includeUpper());
            cross.add(r);
          }
          ranges.addAll(cross);
          if (amountThreshold > 0 && ranges.size() > amountThreshold) {
            return null;
          }
        }
      }
    }

    Collections.sort(ranges, new KeyRangeComparator(keys));
    return ranges;
  }

  // 计算 key range 的交集，如果返回 null 表示 ALL
  public static List<Boundary> intersect(List<Boundary> oneBoundaries, List<Boundary> otherBoundaries) {
    // A null side stands for ALL, so the other side is returned as is.
    if (oneBoundaries == null) {
      return otherBoundaries;
    }
    if (otherBoundaries == null) {
      return oneBoundaries;
    }
    List<Boundary> newBoundaries = Lists.newArrayList();
    // Intersects every interval of one list with every interval of the other and keeps the
    // non-empty results, e.g. [1,5],[8,9] with [4,8] gives [4,5],[8,8].
    for (Boundary one: oneBoundaries) {
      for (Boundary other: otherBoundaries) {
        Boundary result = one.intersect(other);
        if (!result.isEmptyInterval()) {
          newBoundaries.add(result);
        } else if (result.isAll()) {
          return null;
        }
      }
    }
    return newBoundaries;
  }

  // 单个谓词的区间抽取
  public static List<Boundary> extractBoundary(RexNode rexNode) {
    // Null means the term gives no constraint. This holds for anything other than IN or a binary
    // comparison between a column reference and a literal.
    if (rexNode == null || !(rexNode instanceof RexCall)) {
      return null;
    }

    RexCall call = (RexCall) rexNode;
    // IN becomes one closed point interval per literal, e.g. a IN (3,7) gives [3,3] and [7,7]. A
    // first operand that is not a column reference, or any non-literal item, gives null.
    if (rexNode.getKind() == SqlKind.IN) {
      List<Boundary> boundaries = new ArrayList<>();
      for (Ord<RexNode> ord: Ord.zip(((RexCall) rexNode).getOperands())) {
        if (ord.getKey() == 0) {
          if (!(ord.getValue() instanceof RexInputRef)) {
            return null;
          }
        } else {
          if (ord.getValue() instanceof RexLiteral) {
            Comparable literal = (Comparable) OdpsRelOptUtils.getJavaLiteral(ord.getValue());
            boundaries.add(Boundary.of(literal, literal, true, true));
          } else {
            return null;
          }
        }
      }
      return boundaries;
    }

    if (call.getOperands().size() != 2) {
      return null;
    }
    if (!call.getOperator().getKind().belongsTo(SqlKind.COMPARISON)) {
      return null;
    }
    RexNode left = call.getOperands().get(0);
    RexNode right = call.getOperands().get(1);
    Comparable literal = null;
    SqlKind op = null;
    if (left instanceof RexInputRef && right instanceof RexLiteral) {
      literal = (Comparable) OdpsRelOptUtils.getJavaLiteral(right);
      op = call.getKind();
    } else if (left instanceof RexLiteral && right instanceof RexInputRef) {
      literal = (Comparable) OdpsRelOptUtils.getJavaLiteral(left);
      // With the literal on the left the operator is mirrored, so 5 < a is handled as a > 5.
      op = call.getKind().reverse();
    } else {
      return null;
    }

    Boundary boundary = null;
    // Comparisons other than =, <, <=, > and >= give null.
    switch (op) {
      case EQUALS:
        boundary = Boundary.of(literal, literal, true, true);
        break;
      case LESS_THAN:
        boundary = Boundary.fromUpperBound(literal, false);
        break;
      case LESS_THAN_OR_EQUAL:
        boundary = Boundary.fromUpperBound(literal, true);
        break;
      case GREATER_THAN:
        boundary = Boundary.fromLowerBound(literal, false);
        break;
      case GREATER_THAN_OR_EQUAL:
        boundary = Boundary.fromLowerBound(literal, true);
        break;
      default:
        return null;
    }
    assert boundary != null;
    return ImmutableList.of(boundary);
  }

  public static List<RelOptPartition> getLimitedPartitions(RelOptCluster cluster, OdpsRelOptTable table) {

    // 防止在 Partition 太多的情况下总是访问 META，用配置给出 partition 数的上限
    int clusterInfoLimit = OdpsRelContext.getInstance(cluster).getConfig().getClusterInfoLimit();

    // 用分区属性拿 relOptPartition, 已经做过 catalog pruning 了
    List<RelOptPartition> qualifiedPartitions = table.getQualifiedPartitions();
    // Null means too many partitions to inspect. The limit applies to the pruned list when catalog
    // pruning produced one, and to all of the table's partitions otherwise.
    if (qualifiedPartitions != null) {
      if (qualifiedPartitions.size() <= clusterInfoLimit) {
        return qualifiedPartitions;
      } else {
        return null;
      }
    // 在没有做 catalog pruning 的情况下，触发 partition meta 加载
    } else {
      List<Partition> allPartitions = table.getTable().getPartitions();
      if (allPartitions.size() <= clusterInfoLimit) {
        // 提前批量加载 partition
        table.batchLoadPartitions(allPartitions.stream()
            .map(p -> p.getPartitionSpec()).collect(Collectors.toList()));
        table.getTable().getPartitions(allPartitions.stream()
            .map(p -> p.getPartitionSpec()).collect(Collectors.toList()));
        return OdpsRelOptUtils.convertRelOptPartitions(table, allPartitions);
      } else {
        return null;
      }
    }
  }

  // 按 key 顺序计算排序后的 KeyRange，同一列上重叠的区间会先合并
  public static List<KeyRange> calculateSortedRangesForOne(RexBuilder rexBuilder, List<KeyInfo> keys, Map<Integer, RexNode> preds) {
    // Unlike convertPredicateToBoundaries, the predicates come already split by column index, and
    // the walk stops at the first key that has none. Each column's intervals are sorted by lower
    // bound and overlapping neighbours are merged, e.g. [1,5] and [3,8] become [1,8], while [1,2]
    // and [4,6] stay apart.
    List<List<Boundary>> cols = null;

    for (KeyInfo key : keys) {

      if (!preds.containsKey(key.getColumnIndex())) {
        break;
      }

      ImmutableList<RexNode> orNodes = RexUtil.flattenOr(
              ImmutableList.of(RexUtil.toDnf(rexBuilder,
                      preds.get(key.getColumnIndex()))));

      Pair<List<Boundary>, Boolean> boundaryInfo = rexNodeConvertBoundaries(orNodes);
      List<Boundary> boundaries = boundaryInfo.getKey();
      boolean isPoint = boundaryInfo.getValue();
      if (boundaries == null || boundaries.isEmpty()) {
        break;
      }
      List<Boundary> mergedBoundaries = new ArrayList<>();
      boundaries.sort((b1, b2) -> compare(b1.getLower(), b2.getLower(), b1.getIncludeLower(), b2.getIncludeLower(), true));
      for (int j=0; j<boundaries.size(); j++) {
        Object lower = boundaries.get(j).getLower();
        boolean includeLower = boundaries.get(j).getIncludeLower();
        Object upper = boundaries.get(j).getUpper();
        boolean includeUpper = boundaries.get(j).getIncludeUpper();
        for (; j+1<boundaries.size() && compare((Comparable)upper, boundaries.get(j+1).getLower(), includeUpper, boundaries.get(j+1).getIncludeLower(), false) > 0; j++) {
          Object newUpper = boundaries.get(j+1).getUpper();
          if (compare((Comparable)upper, (Comparable)newUpper, includeUpper,
                  boundaries.get(j+1).getIncludeUpper(), false) < 0) {
            upper = newUpper;
            includeUpper = boundaries.get(j+1).getIncludeUpper();
          }
        }
        Boundary newBound = Boundary.of((Comparable)lower, (Comparable)upper, includeLower, includeUpper);
        // A merged interval covering everything means the column gives no constraint, so its
        // intervals are dropped.
        if (newBound.isAll()) {
          mergedBoundaries.clear();
          break;
        }
        mergedBoundaries.add(newBound);
      }

      if (!mergedBoundaries.isEmpty()) {
        if (cols == null) {
          cols = new ArrayList<>();
        }
        cols.add(mergedBoundaries);
      }

      // As in convertPredicateToBoundaries, the walk stops after a column that is not all points.
      if (!isPoint) {
        break;
      }

    }

    // No count limit is applied here.
    return convertBoundariesToRanges(cols, keys, -1);
  }


  /**
   * A null list equals only null. Non-null lists must have the same length and compare equal
   * element by element, using a comparator built from the single keyInfo passed in rather than a
   * full key list.
   */
  public static boolean eq(
      List<KeyRange> oldKeyRange,
      List<KeyRange> newKeyRange,
      KeyInfo keyInfo) {
    if (oldKeyRange == null || newKeyRange == null) {
      return oldKeyRange == newKeyRange;
    }
    if (oldKeyRange.size() != newKeyRange.size()) {
      return false;
    }
    if (oldKeyRange.isEmpty() && newKeyRange.isEmpty()) {
      return true;
    }

    List<KeyInfo> keys = Lists.newArrayList(keyInfo);
    KeyRangeComparator comparator = new KeyRangeComparator(keys);

    for (int i = 0; i < oldKeyRange.size(); ++i) {
      if (comparator.compare(oldKeyRange.get(i), newKeyRange.get(i)) != 0) {
        return false;
      }
    }

    return true;
  }
}
