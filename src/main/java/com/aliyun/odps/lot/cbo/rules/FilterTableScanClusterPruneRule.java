/*
 * For a filter directly above an ODPS logical table scan of a hash- or range-clustered table, this
 * Calcite planner rule works out which buckets the condition can reach and rebuilds the scan over
 * a table holding only those buckets. onMatch calls clusterPrunning, which handles the
 * unpartitioned table, or each limited partition, through clusterPrunningForOne. That method
 * reuses or fetches the bucket layout and passes it to rangePrunning, which binary-searches key
 * ranges against the buckets, or to hashPrunning, which hashes point values to bucket ids. A null
 * result there means no pruning, while an empty bucket list means nothing matches. The filter
 * stays on top of the new scan, and when no bucket or partition can match, the pair becomes an
 * empty relation.
 */
package com.aliyun.odps.lot.cbo.rules;

import static org.apache.calcite.rel.RelDistribution.Type.HASH_DISTRIBUTED;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Cluster.ClusterType;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.BucketInfo;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyInfo;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyRange;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.rules.TableScanRules.OdpsTableScanPPRRule;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.utils.ClusterPruneHelper;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterTableScanClusterPruneRule extends OdpsRelOptRule {
  public static final RelOptRule INSTANCE = new FilterTableScanClusterPruneRule();
  private static final Log LOG = LogFactory.getLog(FilterTableScanClusterPruneRule.class);
  /**
   * Prefetching of partition cluster layouts is used only when more than this many partitions are
   * scanned.
   */
  private final static int PREFETCH_CLUSTER_DESCS_THRESHOLD = 1;

  /**
   * Matches a Filter whose input is an OdpsLogicalTableScan, both still in Convention.NONE.
   */
  FilterTableScanClusterPruneRule() {
    super(
        operand(Filter.class, Convention.NONE, rel -> true,
            operand(OdpsLogicalTableScan.class, Convention.NONE, rel -> true, any())),
        "FilterTableScanClusterPruneRule" +
    "");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    TableScan tableScan = (TableScan) call.rel(1);
    assert (tableScan.getTable() instanceof OdpsRelOptTable);
    OdpsRelOptTable table = (OdpsRelOptTable) tableScan.getTable();
    // Only tables whose cluster type is HASH or RANGE reach onMatch; any other type, or a null
    // type, is rejected here.
    ClusterType clusterType =  table.getTable().getCluster().getClusterType();
    return clusterType != null &&
        (clusterType == ClusterType.HASH || clusterType == ClusterType.RANGE);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Filter filter = call.rel(0);
    TableScan scan = call.rel(1);
    OdpsRelOptTable table = (OdpsRelOptTable)scan.getTable();

    // clusterPrunning signals three outcomes: the same table instance (nothing pruned), null (no
    // row can match) or a new table carrying the pruned layout.
    OdpsRelOptTable newTable = clusterPrunning(filter.getCluster(), table, filter.getCondition());
    if (newTable == table) {
      return;
    }
    if (newTable == null) {
      // An empty relation with the filter's row type replaces the filter and scan when no bucket
      // or partition survives.
      RelNode emptyValue = call.builder().push(filter).empty().build();
      call.transformTo(emptyValue);

    } else {
      RelNode newScan = OdpsLogicalTableScan.create(scan.getCluster(), newTable);
      // The original condition is kept above the pruned scan, because pruning only drops buckets
      // and does not filter rows inside the kept buckets.
      Filter newFilter = filter.copy(filter.getTraitSet(), newScan, filter.getCondition());
      call.transformTo(newFilter);
    }
  }

  /**
   * info1 == info2，一般都来自于同一个对象
   * info1 == info2 == null，wup都是null
   * info1 == info2 != null，customMeta都是null
   * 这里还要考虑对象相等，内容不等的情况??
   */
  private static boolean changed(ClusteredByDesc info1, ClusteredByDesc info2) {
    // TODO: 可以优化下，放过info1和info2不相等的情况，但有很多不确定
    if (info1 == info2) {
      return false;
    }
    // Two distinct non-null layouts count as unchanged whenever their getNumberOfBuckets values
    // match. Only a null on exactly one side, or a differing count, returns true.
    if (info1 != null && info2 != null && info1.getNumberOfBuckets() == info2.getNumberOfBuckets()) {
      // TODO: 这里需要考虑bucket修改？？？
      return false;
    }
    return true;
  }

  /**
   * Returns null when hash pruning cannot be applied. It returns the same object when every bucket
   * survives, and otherwise a copy holding only the buckets that some disjunct of the condition
   * hashes to.
   */
  private static ClusteredByDesc hashPrunning(RelOptCluster relOptCluster, ClusteredByDesc clusteredByDesc, OdpsRelOptTable table, RexNode condition, int numberOfBuckets) {
    // A layout with no buckets has nothing to prune.
    if (clusteredByDesc.getBuckets().size() == 0) {
      return clusteredByDesc;
    }
    // TODO: index和type是原始列
    int[] keyIndex = new int[clusteredByDesc.getClusterKeys().size()];
    Type[] keyType = new Type[keyIndex.length];
    for (int i = 0; i < keyIndex.length; i++) {
      ClusteredByDesc.KeyInfo key = (ClusteredByDesc.KeyInfo) clusteredByDesc.getClusterKeys().get(i);
      // Each cluster key is stored by its original column index, but predicates refer to positions
      // in the scan's projection. A key that is not projected means its values cannot be read from
      // the condition.
      int index = table.getProjects().indexOf(key.getColumnIndex());
      if (index == -1) {
        // TODO，remove project，可以更精细化
        return null;
      }
      keyIndex[i] = index;
      // The type comes from the table schema by original column index, because hashing must use
      // the column's declared type.
      keyType[i] = table.getTable().getTableInternal().getSchema().getColumns().get(key.getColumnIndex()).getType();
    }

    // check pred only have keyIndex
    Pair<RexNode, RexNode> pred = OdpsRelOptUtils.extractInterestedPred(
        relOptCluster, condition,
        new OdpsTableScanPPRRule.DeterministicRexNodeChecker(ImmutableBitSet.of(keyIndex)));
    // With no deterministic conjunct that refers only to key columns, no bucket can be excluded.
    if (pred.getKey() == null) {
      return null;
    }

    // dnf
    Pair<RexNode, Boolean> listStructPair = OdpsRelOptUtils.getRangeOfInput(
        (OdpsRexBuilder) relOptCluster.getRexBuilder(),
        getRangeChecker(ImmutableBitSet.of(keyIndex)),
        pred.getKey(),
        relOptCluster);
    // getRangeOfInput may rewrite the key predicate into an equivalent form. When it returns null,
    // the extracted predicate is used as it is.
    RexNode interestPred = (listStructPair == null) ? pred.getKey() : listStructPair.getKey();
    // TODO: 如果不是ValueUnion，返回null
    // Input: (((a,b,c) = (1,2,3)) and d>1) or (((a,b,c) = (2,3,4)) and f<10)
    // Output: (a=1 and b=2 and c=3) or (a=2 and b=3 and c=4)
    Set<Integer> bucketIds = Sets.newHashSet();
    // Each disjunct of the DNF is handled on its own, and the bucket ids of all disjuncts are
    // unioned.
    final ImmutableList<RexNode> orNodes = RexUtil.flattenOr(ImmutableList.of(
        RexUtil.toDnf(relOptCluster.getRexBuilder(), interestPred)));
    for (RexNode or : orNodes) {
      RexNode keyPred = or;
      // 按列计算每个value属于哪个bucket
      List<List<Integer>> keyHashCode = new ArrayList<>();
      for (int i = 0; i < keyIndex.length; i++) {
        // keyPred is what is left after the earlier keys were peeled off. If it is gone before
        // every key has a value, this disjunct leaves a key unconstrained, so any bucket could
        // match.
        if (keyPred == null) {
          return null;
        }

        // extract key predicate
        Pair<RexNode, RexNode> oneKeyPred = OdpsRelOptUtils.extractInterestedPred(
            relOptCluster, keyPred,
            new OdpsTableScanPPRRule.DeterministicRexNodeChecker(ImmutableBitSet.of(keyIndex[i])));
        if (oneKeyPred.getKey() == null) {
          return null;
        }

        // convert to boundaries
        Pair<List<Boundary>, Boolean> boundariesPair =
            ClusterPruneHelper.rexNodeConvertBoundaries(ImmutableList.of(oneKeyPred.getKey()));
        List<Boundary> colBoundaries = boundariesPair.getKey();
        // Boundaries that are null, or flagged as not exactly representing the predicate, cannot
        // be hashed.
        if (colBoundaries == null || !boundariesPair.getValue()) {
          return null;
        }
        // TODO: is it valid
        // must be single-value predicate
        for (Boundary boundary : colBoundaries) {
          // Hashing needs exact values, so every boundary must be a closed point where lower
          // equals upper and both ends are inclusive. Any real range aborts pruning.
          if (ClusteredByDesc.compareValue(boundary.getLower(), boundary.getUpper()) != 0 || !boundary.getIncludeLower() || !boundary.getIncludeUpper()) {
            return null;
          }
        }

        // compute hashVal
        List<Integer> tmp = new ArrayList<>();
        for (Boundary boundary: colBoundaries) {
          try {
            // The value is hashed with the layout's own hasher and the column's type, so that the
            // bucket id matches how rows were bucketed.
            tmp.add(OdpsRelOptUtils.generateHashCode(keyType[i], boundary.getLower(), clusteredByDesc.getHasher()));
          } catch (Exception e) {
            LOG.warn(e.getMessage());
            // 遇到异常情况不做hash的bucket裁剪
            return null;
          }
        }
        assert !tmp.isEmpty();
        keyHashCode.add(tmp);
        // The remainder, not the whole disjunct, is searched for the next key.
        keyPred = oneKeyPred.getValue();
      }

      // combine every choice of per-key hash codes into a bucket id
      List<ImmutableBitSet> sourceList = keyHashCode.stream()
          .map(oneKey -> ImmutableBitSet.range(oneKey.size()))
          .collect(Collectors.toList());

      // Each key contributes the index set 0..n-1 of its hashed values, and every combination
      // picks one value per key. For example, two values for key a and one for key b give index
      // sets {0,1} and {0}, so the combinations (0,0) and (1,0) yield two bucket ids.
      OdpsRelOptUtils.PermutationPredicate.apply(
          sourceList,
          perm -> {
            List<Integer> hashValues =
                Ord.zip(perm).stream()
                    .map(ord -> keyHashCode.get(ord.getKey()).get(ord.getValue()))
                    .collect(Collectors.toList());
            // Hash values are combined in cluster-key order, then reduced modulo the table's
            // declared bucket count to give the bucket index id.
            bucketIds.add(TypeHasher.CombineHashVal(hashValues) % numberOfBuckets);
            return true;
          }
      );
    }

    List<ClusteredByDesc.BucketInfo> prunedBuckets = Lists.newArrayList();
    for (Object bucketObj : clusteredByDesc.getBuckets()) {
      BucketInfo bucket = (BucketInfo) bucketObj;
      if (bucketIds.contains(bucket.getIndexId())) {
        prunedBuckets.add(bucket);
      }
    }
    // The same instance is returned when nothing was removed, so changed() sees no difference.
    if (prunedBuckets.size() != clusteredByDesc.getBuckets().size()) {
      return clusteredByDesc.transform(prunedBuckets);
    } else {
      return clusteredByDesc;
    }
  }

  /**
   * Collects, for each target key range in turn, the contiguous run of buckets [j, k) that
   * overlaps it. The search start only moves forward, so the targets are expected in ascending key
   * order. Returns the input layout when every bucket is kept.
   */
  private static ClusteredByDesc prune(ClusteredByDesc clusteredBy, List<ClusteredByDesc.KeyRange> targets) {
    int start = 0;
    List<BucketInfo> ret = new ArrayList<>();
    for (int i = 0; i < targets.size(); i++) {
      KeyRange target = targets.get(i);

      int j = clusteredBy.binarySearch(start, clusteredBy.getNumberOfBuckets(), target.getLower());
      if (j < 0) {
        // A negative search result encodes the insertion point as -(point)-1. XOR with -1 recovers
        // that point, for example -3 becomes 2.
        j ^= -1;
      } else {
        // If the found bucket ends exactly at the target's lower key, includes that end, and the
        // target excludes it, the bucket holds nothing the target wants, so the run starts after
        // it.
        KeyRange tmp = ((BucketInfo) clusteredBy.getBuckets().get(j)).getRange();
        if (ClusteredByDesc.KeyRange.compareKey(tmp.getUpper(), target.getLower(), clusteredBy.getClusterKeys()) == 0 &&
            tmp.includeUpper() && !target.includeLower()) {
          j = j + 1;
        }
      }
      // Later targets search from here, so earlier buckets are never revisited.
      start = j;

      int k = clusteredBy.binarySearch(j, clusteredBy.getNumberOfBuckets(), target.getUpper());
      if (k < 0) {
        k ^= -1;
      } else {
        // k is an exclusive end. The found bucket is included unless it starts exactly at the
        // target's upper key with an inclusive start while the target excludes that key.
        KeyRange tmp = ((BucketInfo) clusteredBy.getBuckets().get(k)).getRange();
        if (ClusteredByDesc.KeyRange.compareKey(tmp.getLower(), target.getUpper(), clusteredBy.getClusterKeys()) != 0 ||
            !tmp.includeLower() ||
            target.includeUpper() )
        {
          k = k + 1;
        }
      }
      assert k <= clusteredBy.getBuckets().size();
      // The next target starts after this run, so a bucket is not added twice.
      start = k;

      for (int l = j; l < clusteredBy.getNumberOfBuckets() && l < k; l++) {
        ret.add((BucketInfo) clusteredBy.getBuckets().get(l));
      }
    }
    // Returning the input object when all buckets are kept lets changed() report no change.
    return ret.size() == clusteredBy.getNumberOfBuckets() ? clusteredBy : clusteredBy.transform(ret);
  }

  /**
   * Returns null when the cluster metadata is missing or pruning does not apply. Otherwise it
   * returns the layout, possibly with buckets removed. needLoadClusterFilePath is passed through
   * to the metadata fetch.
   */
  private static ClusteredByDesc clusterPrunningForOne(RelOptCluster relOptCluster,
                                                     OdpsRelOptTable odpsRelOptTable,
                                                     RelOptPartition relOptPartition,
                                                     RexNode filter,
                                                     Cluster cluster,
                                                     boolean needLoadClusterFilePath) {
    // Aborts with an exception if the query was cancelled, since fetching layouts for many
    // partitions can be slow.
    OdpsRelContext.getInstance(relOptCluster).getQueryContext().checkCanelledAndThrow();
    RexBuilder rexBuilder = relOptCluster.getRexBuilder();
    // A null cluster, a negative bucket count or a null bucket list means there is no layout to
    // prune against.
    if (cluster != null && (cluster.getNumberOfBuckets() >= 0) && cluster.getBuckets() != null) {
      ClusteredByDesc clusteredByDesc = null;
      // A null relOptPartition means the unpartitioned table. Otherwise the layout already
      // attached to that partition is used.
      if (relOptPartition == null) {
        clusteredByDesc = odpsRelOptTable.getTableClusteredByInfo();
      } else {
        clusteredByDesc = relOptPartition.getClusteredBy();
      }
      // An already attached layout with zero buckets is returned unchanged. A non-empty one goes
      // straight to pruning.
      if (clusteredByDesc != null) {
        if (clusteredByDesc.getNumberOfBuckets() == 0) {
          return clusteredByDesc;
        }
      } else {
        Partition partition = (relOptPartition == null) ? null : relOptPartition.getPartition().getInnerPartition();
        // A null partition spec asks for the table-level layout.
        clusteredByDesc = odpsRelOptTable.fetchClusteredByInfo(partition == null? null : partition.getPartitionSpec(), needLoadClusterFilePath);
        if (clusteredByDesc == null ||
            clusteredByDesc.getNumberOfBuckets() == 0 ||
            clusteredByDesc.getBuckets() == null) {
          return clusteredByDesc;
        } else {
        /*
          pruning时用ringRange, 而其它环节均使用公共的keyRange
          这里主动把ringRange转成公共的keyRange
         */
          OdpsTable table = odpsRelOptTable.getTable();
          List<BucketInfo> buckets = new ArrayList<>();
          for (int i = 0; i < clusteredByDesc.getBuckets().size(); i++) {
            BucketInfo bucketInfo = (BucketInfo) clusteredByDesc.getBuckets().get(i);
            KeyRange oriRange = bucketInfo.getRange();
            KeyRange newRange = null;
            // Buckets with a missing or empty bound get a null range. Otherwise each bound value
            // is turned into a literal of the key column's type and read back, putting it in the
            // form the rest of the planner compares against.
            if (oriRange != null && !oriRange.getLower().isEmpty() && !oriRange.getUpper().isEmpty()) {
              // Object => Literal => Object
              List<Object> lowers = new ArrayList<>();
              List<Object> uppers = new ArrayList<>();
              for (int j = 0; j < clusteredByDesc.getClusterKeys().size(); j++) {
                KeyInfo info = (KeyInfo) clusteredByDesc.getClusterKeys().get(j);
                int idx = info.getColumnIndex();
                lowers.add(OdpsRelOptUtils.getLiteralValue((RexLiteral)rexBuilder.makeLiteral(oriRange.getLower().get(j), table.getDataType(idx), true)));
                uppers.add(OdpsRelOptUtils.getLiteralValue((RexLiteral)rexBuilder.makeLiteral(oriRange.getUpper().get(j), table.getDataType(idx), true)));
              }
              newRange = new KeyRange(lowers, uppers, oriRange.includeLower(), oriRange.includeUpper());
            }
            // Index id and file paths are carried over, and only the range is replaced.
            buckets.add(new BucketInfo(bucketInfo.getIndexId(), newRange, bucketInfo.getFilePaths()));
          }
          clusteredByDesc = clusteredByDesc.transform(buckets);
        }
      }

      // The table's cluster type in matches() was HASH or RANGE. Here the partition's or table's
      // own cluster metadata picks the method.
      if (cluster.getClusterType() == ClusterType.RANGE) {
        return rangePrunning(relOptCluster, clusteredByDesc, odpsRelOptTable, filter);
      } else {
        assert (cluster.getClusterType() == ClusterType.HASH);
        return hashPrunning(relOptCluster, clusteredByDesc, odpsRelOptTable, filter, cluster.getNumberOfBuckets());
      }
    } else {
      return null;
    }
  }

  private static ClusteredByDesc rangePrunning(RelOptCluster relOptCluster, ClusteredByDesc clusteredByDesc, OdpsRelOptTable odpsRelOptTable, RexNode filter) {
    List<KeyRange> targets = getKeyRangesFromPredicates(relOptCluster, clusteredByDesc,
        odpsRelOptTable, filter);
    // A null target list means the condition cannot be turned into key ranges, so no pruning is
    // done.
    if (targets == null) {
      return null;
    }

    // An empty target list means no key value can satisfy the condition, so every bucket is
    // dropped.
    return targets.isEmpty() ? clusteredByDesc.transform(ImmutableList.of()) : prune(clusteredByDesc, targets);
  }

  /**
   * Returns the input table when nothing changes, null when no data can match, or a new table with
   * pruned layouts.
   */
  private static OdpsRelOptTable clusterPrunning(RelOptCluster cluster,
                                                OdpsRelOptTable table,
                                                RexNode filter) {
    boolean needLoadClusterFilePath = false;
    OdpsTable tbl = table.getTable();
    if (!tbl.isPartitioned()) {
      ClusteredByDesc originInfo = table.getTableClusteredByInfo();
      ClusteredByDesc info = clusterPrunningForOne(cluster, table, null, filter, tbl.getCluster(), needLoadClusterFilePath);
      // A null layout means pruning did not apply, so the table is kept.
      if (info == null) {
        return table;
      }
      // No surviving bucket means no row can match, unless unsorted files exist, which bucket
      // ranges do not cover.
      if (info.getBuckets().isEmpty() && !table.hasUnsortedFile()) {
        return null;
      }
      if (!changed(originInfo, info)) {
        return table;
      } else {
        return OdpsRelOptTable.create(table,
            table.getQualifiedPartitions(),
            table.getPartitionPreds(),
            info);
      }
    } else {
      // Only the partitions returned by getLimitedPartitions are examined, and none means nothing
      // to prune.
      List<RelOptPartition> partitions = ClusterPruneHelper.getLimitedPartitions(cluster, table);
      if (partitions == null || partitions.isEmpty()) {
        return table;
      }
      // prefetch all cluster infos
      if (OdpsRelContext.getInstance(cluster)
          .getConfig().enableClusterPruneRulePrefetchPartitionClusters()
          && MetaHiveClient.isMetaMode(
          OdpsRelContext.getInstance(cluster).getConfig().get("odps.sql.pangu.meta.mode", "pangumaster"))
          && partitions.size() > PREFETCH_CLUSTER_DESCS_THRESHOLD) {
        // Layouts for all partitions are loaded in one batch up front. The flag then makes each
        // per-partition fetch and each kept layout load its cluster file paths.
        table.prefetchPartitionClusters(partitions.stream().map(p -> PartitionUtils.getPartSpecStr(p.getPartitionSpec())).collect(Collectors.toList()));
        needLoadClusterFilePath = true;
      }
      // start pruning
      List<RelOptPartition> newPartitions = Lists.newArrayList();
      boolean changed = false;
      for (RelOptPartition p : partitions) {
        Partition partition = p.getPartition().getInnerPartition();

        ClusteredByDesc originInfo = p.getClusteredBy();
        ClusteredByDesc info = clusterPrunningForOne(cluster, table, p, filter, partition.getCluster(), needLoadClusterFilePath);
        // A null result for a partition that had a layout also counts as changed, and the
        // partition is then kept with a null layout.
        if (changed(originInfo, info)) {
          changed = true;

          // A partition whose layout lost every bucket is dropped from the scan when it has no
          // unsorted files.
          if (info != null && info.getBuckets().isEmpty() &&
              !partitionHasUnsortedFile(p, table)) {
            continue;
          }
          // File paths are loaded only on the prefetch path, for layouts that stay in the scan.
          if (info != null && needLoadClusterFilePath) {
            info.loadClusterFilePath();
          }
          newPartitions.add(OdpsRelOptPartition.create(
              p.getPartition(),
              p.getStaticPartitionSpec(),
              p.getDynamicPartitionSpec(),
              info,
              p.getSortedColumnPred(),
              table.getCanonizer()));
        } else {
          // Unchanged partitions also need their file paths when prefetching was done.
          if (originInfo != null && needLoadClusterFilePath) {
            originInfo.loadClusterFilePath();
          }
          newPartitions.add(p);
        }
      }
      // Every partition being dropped means no row can match, which onMatch turns into an empty
      // relation.
      if (newPartitions.isEmpty()) {
        return null;
      }

      // The table-level layout is kept as it is, because only partition layouts were pruned.
      if (changed) {
        table = OdpsRelOptTable.create(table,
            newPartitions,
            table.getPartitionPreds(),
            table.getTableClusteredByInfo());
      }
      return table;
    }
  }

  /**
   * Only a hash-distributed partition whose layout lists at least one unsorted file counts. Any
   * other distribution returns false.
   */
  private static boolean partitionHasUnsortedFile(RelOptPartition partition, OdpsRelOptTable table) {
    OdpsRelOptPartition p = (OdpsRelOptPartition)partition;
    // The partition must be an OdpsRelOptPartition, which the cast requires.
    RelDistribution.Type type = table.getTraitForOnePartition(
        p.getPartition().getInnerPartition().getCluster(), false).getKey().getType();
    if (type != HASH_DISTRIBUTED) {
      return false;
    }
    ClusteredByDesc clusteredByDesc = p.getPartition().getClusteredByDesc();
    if(clusteredByDesc.getUnsortedFiles().size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Turns the condition into sorted key ranges over the cluster keys, or returns null when it
   * cannot. Only the leading keys that appear in the scan's projection are used.
   */
  private static List<KeyRange> getKeyRangesFromPredicates(RelOptCluster relOptCluster, ClusteredByDesc clusteredBy, OdpsRelOptTable odpsRelOptTable, RexNode filter) {
    // TODO: convertBoundariesToRanges会缩小boundaries的数量，RelBuilder.or.and可以优化下
    List<Integer> keys = new ArrayList<>();
    for (int i = 0; i < clusteredBy.getClusterKeys().size(); i++) {
      int index = odpsRelOptTable.getProjects().indexOf(((ClusteredByDesc.KeyInfo) clusteredBy.getClusterKeys().get(i)).getColumnIndex());
      // Mapping stops at the first key not in the projection, so only a prefix of the cluster keys
      // is constrained.
      if(index == -1){
        // TODO，remove project，可以更精细化
        break;
      }
      keys.add(index);
    }
    ImmutableBitSet interestKeys = ImmutableBitSet.of(keys);
    Pair<RexNode, Boolean> listStructPair = OdpsRelOptUtils.getRangeOfInput(
        (OdpsRexBuilder) relOptCluster.getRexBuilder(),
        getRangeChecker(interestKeys),
        filter,
        relOptCluster);
    // As in hashPrunning, the rewritten predicate from getRangeOfInput replaces the filter when
    // one is produced.
    filter = (listStructPair == null) ? filter : listStructPair.getKey();

    List<List<Boundary>> cols = ClusterPruneHelper.convertPredicateToBoundaries(
        relOptCluster, filter, keys);
    // A null means the condition could not be expressed as per-key boundaries.
    if (cols == null) {
      return null;
    }

    return ClusterPruneHelper.convertBoundariesToRanges(cols, clusteredBy.getClusterKeys(), -1L);
  }

  /**
   * Accepts expressions that reference no input column, such as constants, or that touch at least
   * one of the given key positions.
   */
  private static Predicate<RexNode> getRangeChecker(final ImmutableBitSet interestKeys) {
    return node -> {
      ImmutableBitSet bits = OdpsRelOptUtils.bits(node);
      return bits.isEmpty() || bits.intersect(interestKeys).cardinality() > 0;
    };
  }
}
