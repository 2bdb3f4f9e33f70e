/*
 * Supplies the planner rules for ODPS table scans: one turns a logical scan into physical scans
 * with plain, singleton or clustered traits, and the other prunes partitions when a Filter sits
 * directly on a scan of a partitioned table. The pruning rule splits the filter into a
 * partition-only predicate and a residual predicate. It gets candidate partitions from metadata,
 * by one point spec or by a string key range when one can be derived. It then keeps each partition
 * the predicate accepts, using a Janino executable, a batch reducer or a one-by-one reduce, trying
 * them in that order. Survivors are stored on a copied OdpsRelOptTable under a new scan, with the
 * residual Filter above it.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.expr.BatchCallReducer;
import com.aliyun.odps.lot.cbo.expr.ExecutorUtils;
import com.aliyun.odps.lot.cbo.expr.JaninoExecutor;
import com.aliyun.odps.lot.cbo.expr.OdpsExecutorImpl;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.CustomizedFileProvider;
import com.aliyun.odps.lot.cbo.profiling.PlanMetrics;
import com.aliyun.odps.lot.cbo.profiling.PlanProfiling;
import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.PartitionBatchGenerator;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.rex.OdpsSimplifiedRexBuilder;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.type.ThreadCounter;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.aliyun.odps.lot.cbo.utils.ClusterPruneHelper;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsTimer;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.optimizer.BatchExpressionEvaluator;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexExecutable;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexExecutorImpl;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only the shared rule instances and the nested rule and visitor classes; it has no instance
 * state.
 */
public abstract class TableScanRules {

  private static final Log LOG = LogFactory.getLog(TableScanRules.class);

  public static final RelOptRule PHYSICAL_BUILD_RULE = new OdpsPhysicalTableScanRule();

  /**
   * Logical variant: with Convention.NONE, both Filter and TableScan operands must be logical, and
   * onMatch builds an OdpsLogicalTableScan.
   */
  public static final RelOptRule PPR_OPT_RULE =
      new OdpsTableScanPPRRule(Convention.NONE, "OdpsTableScanPPRRule");

  /**
   * Same rule class matched in the physical convention, so pruning can also run after physical
   * conversion; onMatch then builds an OdpsPhysicalTableScan.
   */
  public static final RelOptRule ODPS_PYHSICAL_PPR_OPT_RULE =
          new OdpsTableScanPPRRule(OdpsRel.CONVENTION, "OdpsPhysicalTableScanPPRRule");

  /**
   * Converts a logical table scan into a physical table scan, and additionally offers
   * singleton and clustered variants of the scan when they are applicable.
   */
  public static class OdpsPhysicalTableScanRule extends OdpsRelOptRule {

    /**
     * Matches only an OdpsLogicalTableScan in Convention.NONE; the predicate accepts every such
     * scan and inputs are not inspected.
     */
    public OdpsPhysicalTableScanRule() {
      super(
          operand(OdpsLogicalTableScan.class, Convention.NONE, rel -> true, any()),
          "OdpsPhysicalTableScanRule");
    }

    /**
     * Each transformTo registers another equivalent alternative with the planner, so one match can
     * offer a plain scan, a singleton scan and a clustered scan or union. The planner chooses
     * among them by cost.
     */
    @Override
    public void onMatch(RelOptRuleCall call) {
      TableScan scan = (TableScan) call.rel(0);

      // The casts to OdpsRelOptTable below depend on this; a non-ODPS table would fail with
      // ClassCastException.
      assert scan.getTable() instanceof OdpsRelOptTable;
      RelNode node = OdpsPhysicalTableScan.create(scan.getCluster(), scan.getTable());

      // The plain physical scan is registered before any early return, so every match yields at
      // least this conversion.
      call.transformTo(node);

      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(scan.getCluster());
      OptimizerConfig config = odpsRelContext.getConfig();
      OdpsRelOptTable optTable = (OdpsRelOptTable) scan.getTable();

      // Local mode always gets a singleton alternative; otherwise all three config and
      // applicability checks must pass.
      if (odpsRelContext.isLocalMode() || (config.enableNewGenJobConf()
              && OdpsRelOptUtils.isMapSingletonApplicable(scan)
              && !OdpsRelOptUtils.multiPartitionNotSupportSingleton(config, optTable))) {
        // The singleton copy drops any ordering by using an empty collation.
        OdpsRelOptTable newOptTable = optTable.copy(OdpsRelDistributions.SINGLETON,
                OdpsRelCollations.EMPTY);
        RelNode newNode = OdpsPhysicalTableScan.create(scan.getCluster(), newOptTable);
        call.transformTo(newNode);
      }

      // All later code only adds clustered alternatives, so with the optimization off the method
      // ends here.
      if (!config.enableClusterTableShuffleOptimization()) {
        return;
      }
      // A table whose "userTblProps" property resolves to a customized file provider gets no
      // clustered alternative; a null property map skips this check.
      if (optTable.getTable().getProperties() != null
          && CustomizedFileProvider
          .getCustomedFileProvider(
              optTable.getTable().getProperties().get("userTblProps"))
          != null) {
        return;
      }
      // With unsorted files present, the clustered form has to be unioned with an extra scan, and
      // that union is allowed only when the config enables it.
      boolean hasUnsortedFile = optTable.hasUnsortedFile();
      if (hasUnsortedFile && !config.enableUnionClusterUnsorted()) {
        return;
      }

      RelNode node2;
      // A table-level distribution other than ANY is delivered as one scan; otherwise traits are
      // sought per partition.
      if (optTable.getInternalDistribution().getType() != RelDistribution.Type.ANY) {
        // Deliver the table's own clustered distribution and collation.
        OdpsRelOptTable newOptTable = optTable.copy(
            optTable.getInternalDistribution(),
            optTable.getInternalCollationList().get(0)
        );

        node2 = OdpsPhysicalTableScan.create(scan.getCluster(), newOptTable);
        // The clustered scan must differ from the plain scan in digest, or the planner would see
        // the same node twice.
        assert !node.recomputeDigest().equals(node2.recomputeDigest());
        // Unsorted files are covered by appending a second scan, built with the unsorted flag and
        // converted to the same traits, under a union.
        if (hasUnsortedFile) {
          node2 = appendUnsorted4Clustering(Lists.newArrayList(node2), newOptTable,
                  node2.getTraitSet());
        }

        call.transformTo(node2);
      } else {
        OdpsRelOptTable relOptTable = (OdpsRelOptTable) scan.getTable();
        // Null or more partitions than getTableScanSplitNum gives up, which caps the number of
        // scans in the union.
        List<RelOptPartition> partitions = relOptTable.getPartitionsIfDeliverTrait();
        if (partitions == null || partitions.size() > config.getTableScanSplitNum()) {
          return;
        }
        // An empty result means the partitions do not share one trait set, so no single clustered
        // trait can be delivered.
        List<RelOptTable> splitedtables = split(relOptTable, partitions, node.getTraitSet());
        if (splitedtables.isEmpty()) {
          return;
        }
        List<RelNode> allTableScans = new ArrayList<>();
        for (RelOptTable subTable : splitedtables) {
          allTableScans.add(OdpsPhysicalTableScan.create(scan.getCluster(), subTable));
        }
        // split gives every sub-table the same traits, so the first scan's trait set stands for
        // all of them.
        RelTraitSet deliverTrait = allTableScans.get(0).getTraitSet();
        if (deliverTrait.getTrait(RelDistributionTraitDef.INSTANCE).getType()
            == RelDistribution.Type.ANY) {
          return;
        }
        if (hasUnsortedFile) {
          RelNode unionAll = appendUnsorted4Clustering(allTableScans, relOptTable, deliverTrait);
          call.transformTo(unionAll);
        } else {
          // A single partition needs no union; its own scan already delivers the traits.
          if (allTableScans.size() == 1) {
            call.transformTo(allTableScans.get(0));
          } else {
            // Union inputs and output share deliverTrait, including its collation.
            RelNode unionAll = OdpsPhysicalUnion.create(deliverTrait, allTableScans,
                    deliverTrait.getTrait(RelCollationTraitDef.INSTANCE));
            call.transformTo(unionAll);
          }
        }
      }
    }

    /**
     * Adds to the given list in place (it must not be empty) and returns a union of all its
     * entries. The extra scan is created with ANY distribution and no collation, then changeTraits
     * asks the planner to deliver deliverTrait for it, so every union input carries the same
     * traits.
     */
    private RelNode appendUnsorted4Clustering(List<RelNode> tableScans,
                                              OdpsRelOptTable relOptTable,
                                              RelTraitSet deliverTrait) {
      RelOptCluster cluster = tableScans.get(0).getCluster();
      RelNode unsortedTS = OdpsPhysicalTableScan.create(cluster,
              relOptTable.copy(OdpsRelDistributions.ANY, OdpsRelCollations.EMPTY), true);
      RelNode newChild = cluster.getPlanner().changeTraits(unsortedTS, deliverTrait);
      tableScans.add(newChild);
      RelNode unionAll = OdpsPhysicalUnion.create(deliverTrait, tableScans,
              deliverTrait.getTrait(RelCollationTraitDef.INSTANCE));
      return unionAll;
    }

    /**
     * Groups partitions by the trait set derived from each partition's cluster description,
     * keeping first-seen order through the LinkedHashMap. Only one group can be returned as a list
     * of one-partition sub-tables. Example: three partitions where two share a hash clustering and
     * one differs make two groups, and the result is an empty list. Empty input also gives an
     * empty list.
     */
    private List<RelOptTable> split(OdpsRelOptTable table, List<RelOptPartition> relOptPartitions,
                                    RelTraitSet baseTrait) {
      Map<RelTraitSet, List<RelOptPartition>> groupedPartitions = new LinkedHashMap<>();
      for (RelOptPartition partition : relOptPartitions) {
        com.aliyun.odps.compiler.meta.Partition p = partition.getPartition().getInnerPartition();
        Pair<RelDistribution, RelCollation> subPair = table.getTraitForOnePartition(p.getCluster(),
                false);
        // Only distribution and collation are replaced, so the base convention is kept.
        RelTraitSet subTrait =
                baseTrait.replace(subPair.getKey()).replace(subPair.getValue());
        List<RelOptPartition> partitions = groupedPartitions.get(subTrait);
        if (partitions == null) {
          partitions = new ArrayList<>();
          groupedPartitions.put(subTrait, partitions);
        }
        partitions.add(partition);
      }
      List<RelOptTable> subTables = new ArrayList<>();
      int i = 0;
      for (Map.Entry<RelTraitSet, List<RelOptPartition>> entry : groupedPartitions.entrySet()) {
        // Reaching a second group means the partitions disagree on traits, so the whole split is
        // dropped.
        if (i >= 1) {
          return new ArrayList<>();
        }
        RelTraitSet partitionTrait = entry.getKey();
        for (RelOptPartition subP : entry.getValue()) {
          // Each sub-table holds exactly one partition, with the group's distribution and
          // collation.
          subTables.add(table.copy(
              ImmutableList.of(subP),
              ImmutableList.of(),
              null,
              partitionTrait.getTrait(RelDistributionTraitDef.INSTANCE),
              partitionTrait.getTrait(RelCollationTraitDef.INSTANCE)));
        }
        i++;
      }
      return subTables;
    }
  }

  /**
   * Matches a Filter whose input is a TableScan in the same convention and replaces the pair with
   * a scan restricted to the partitions the filter can accept.
   */
  public static class OdpsTableScanPPRRule extends OdpsRelOptRule {

    /**
     * Pairs bound partition-key values with the partitions they belong to; the generator below
     * always puts exactly one partition in a group.
     */
    static class PartitionGroup {

      /**
       * Keys are RexInputRef indexes in the scan row type; values are partition values converted
       * to that ref's type.
       */
      public Map<Integer, Object> predicate;
      public ImmutableList<com.aliyun.odps.compiler.meta.Partition> partitions;

      PartitionGroup(Map<Integer, Object> predicate,
          ImmutableList<com.aliyun.odps.compiler.meta.Partition> partitions) {
        this.predicate = predicate;
        this.partitions = partitions;
      }
    }

    /**
     * Walks the partition list one entry at a time, binding each entry's key values into a
     * parameter map for reduction.
     */
    static class PartitionGroupGenerator implements Iterator<PartitionGroup> {

      private final ImmutableMap<String, RexInputRef> partitionRefMap;
      private final List<com.aliyun.odps.compiler.meta.Partition> partitions;

      private int currentIndex = 0;
      /**
       * One map instance is refilled and returned by every next() call, so a group's predicate
       * must be used before the next call.
       */
      private Map<Integer, Object> parameters;

      PartitionGroupGenerator(ImmutableMap<String, RexInputRef> partitionRefMap,
          List<com.aliyun.odps.compiler.meta.Partition> partitions) {
        this.partitionRefMap = partitionRefMap;
        this.partitions = partitions;
        // Sized for one entry per referenced partition key.
        parameters = Maps.newHashMapWithExpectedSize(partitionRefMap.size());
      }

      @Override
      public boolean hasNext() {
        return currentIndex < partitions.size() && currentIndex >= 0;
      }

      @Override
      public PartitionGroup next() {
        // When exhausted it returns null instead of throwing NoSuchElementException.
        if (!hasNext()) {
          return null;
        }
        // Values are bound before the index advances, so the predicate and the single partition in
        // the group describe the same partition.
        updatePredicate();

        ImmutableList.Builder<com.aliyun.odps.compiler.meta.Partition> builder =
            ImmutableList.builder();
        builder.add(getPartition());
        nextPartition();

        return new PartitionGroup(parameters, builder.build());
      }

      private void nextPartition() {
        currentIndex++;
      }

      private com.aliyun.odps.compiler.meta.Partition getPartition() {
        return partitions.get(currentIndex);
      }

      /**
       * Only keys that the predicate references are bound. Example: a spec pt=1 and a map pt -> $3
       * puts {3: normalizePartValue("1", type of $3)}; keys the predicate does not reference are
       * skipped.
       */
      private void updatePredicate() {
        PartitionSpec spec = getPartition().getPartitionSpec();
        for (String key : spec.keys()) {
          if (partitionRefMap.containsKey(key)) {
            RexInputRef inputRef = partitionRefMap.get(key);
            parameters.put(
                inputRef.getIndex(),
                OdpsRexUtil.normalizePartValue(spec.get(key), inputRef.getType()));
          }
        }
      }
    }

    /**
     * The Filter predicate accepts every filter; pruning is limited later by matches and by what
     * can be extracted from the condition.
     */
    public OdpsTableScanPPRRule(RelTrait trait, String description) {
      super(
          operandJ(
              Filter.class,
              trait,
              filter -> true,
              operand(TableScan.class, trait, any())),
          description);
    }

    /**
     * Turns a predicate into key ranges over a leading run of partition columns. Projected columns
     * are visited in ascending table order; collection starts at the first partition column and
     * stops at a gap or at a non-string column that cannot be a point range. Returns null when no
     * leading partition key is projected, when no boundaries can be derived, when cutting leaves
     * no columns, or when any range bound is null.
     */
    public static List<ClusteredByDesc.KeyRange> getPartitionKeyRanges(RelOptCluster cluster, RexNode rexNode,
                                                                       OdpsRelOptTable table) {
      // Partition columns are the last numPartitionColumns table columns. Example: 5 columns with
      // 2 partition columns gives partStartIdx 3.
      int partStartIdx = table.getTable().numColumns() - table.getTable().numPartitionColumns();
      List<Integer> partitionKeys = new ArrayList<>();
      List<RelDataTypeField> dataTypeFields = table.getRowType().getFieldList();
      List<ClusteredByDesc.KeyInfo> keyInfos = new ArrayList<>();
      int partitionKeyNo = partStartIdx;
      OptimizerConfig config = OdpsRelContext.getInstance(cluster).getConfig();
      boolean onlyStringTypeSupportMetaRange = config.metaRangeOnlyStringType();
      List<Integer> notStringTypeIndexList = Lists.newArrayList();
      Map<Integer, RelDataType> ptIndex2TypeMap = Maps.newHashMap();
      // The bit set yields table column indexes in ascending order whatever the project order, and
      // indexOf maps each back to its row position.
      for (int i : ImmutableBitSet.of(table.getProjects())) {
        // Partition keys must be projected in a row from the first one. Example with partStartIdx
        // 3: projects [0,3,4] collect keys 3 and 4, while projects [0,4] break at 4 and return
        // null.
        if (i == partitionKeyNo) {
          int indexInRowType = table.getProjects().indexOf(i);
          RelDataType fieldType = dataTypeFields.get(indexInRowType).getType();
          if (!TypeUtil.isStringType(fieldType)) {
            // A non-string key is kept only when its type supports point ranges and the config
            // does not restrict ranges to strings; it is recorded so its boundaries can be checked
            // later.
            if (TypeUtil.supportPointRange(fieldType) && !onlyStringTypeSupportMetaRange) {
              notStringTypeIndexList.add(partitionKeyNo);
            } else {
              break;
            }
          }
          partitionKeys.add(indexInRowType);
          keyInfos.add(new ClusteredByDesc.KeyInfo(indexInRowType, true));
          ptIndex2TypeMap.put(indexInRowType, fieldType);
          partitionKeyNo ++;
        } else if (i > partStartIdx) {
          break;
        }
      }
      if (partitionKeys.isEmpty()) {
        return null;
      }
      // Pads keyInfos to one entry per partition column, using -1 for columns that are not usable.
      // Example: 3 partition columns with 1 usable key adds two -1 entries.
      for (int j = partitionKeys.size();
            j < table.getTable().numPartitionColumns(); j ++) {
        keyInfos.add(new ClusteredByDesc.KeyInfo(-1, true));
      }

      // The config's component limit bounds how large a predicate is decomposed; a null result
      // means the predicate could not be mapped to boundaries.
      List<List<Boundary>> cols =
          ClusterPruneHelper.convertPredicateToBoundaries(cluster.getRexBuilder(),
              cluster.getPlanner().getExecutor(),
              OdpsRelContext.getInstance(cluster).getConfig().getRexNodeComponentLimit(),
              rexNode,
              keyInfos.stream().map(k -> k.getColumnIndex()).collect(Collectors.toList()));
      if (cols == null) {
        return null;
      }
      // Non-string partition keys are only usable as point ranges; cut the key columns
      // at the first non-string key whose boundaries are not all points.
      for (Integer index : notStringTypeIndexList) {
        // index - partStartIdx is the key's position among the partition columns. Example:
        // partStartIdx 3 and a non-string key at 4 give position 1, and if it is not a point only
        // position 0 is kept.
        if (index - partStartIdx < cols.size()) {
          List<Boundary> boundarys = cols.get(index - partStartIdx);
          boolean isPoint = true;
          for (Boundary boundary : boundarys) {
            // A boundary is a point when its lower and upper values compare equal.
            if (ClusteredByDesc.compareValue(boundary.getLower(), boundary.getUpper()) != 0) {
              isPoint = false;
              break;
            }
          }
          if (!isPoint) {
            cols = Lists.newArrayList(cols.subList(0, index - partStartIdx));
            if (cols.isEmpty()) {
              return null;
            }
            break;
          }
        }
      }
      List<ClusteredByDesc.KeyRange> keyRanges =
          ClusterPruneHelper.convertBoundariesToRanges(cols, keyInfos, 1);
      // 当前分区剪枝方案的限制是不支持分区列中插入NULL, 若解析结果中对应列的值为NULL则直接放弃剪枝
      if (keyRanges != null) {
        for (ClusteredByDesc.KeyRange keyRange : keyRanges) {
          for(Object value: keyRange.getLower()){
            if (value == null)
            return null;
          }
          for(Object value: keyRange.getUpper()){
            if (value == null)
              return null;
          }
        }
      }
      return keyRanges;

    }

    /**
     * True only when the range covers every partition column, both ends are inclusive, and each
     * lower value equals its upper value. Example: lower [a,1] and upper [a,1] with 2 partition
     * columns is true, while lower [a] alone with 2 columns is false.
     */
    private static boolean isCompletePointQuery(ClusteredByDesc.KeyRange keyRange,
                                                int partitionColumnNum) {
      assert keyRange.getLower().size() == keyRange.getUpper().size();
      if (keyRange.getLower().size() != partitionColumnNum) {
        return false;
      }
      if (keyRange.includeLower() && keyRange.includeUpper()) {
        boolean isCompletePointQuery = true;
        for (int i = 0; i < keyRange.getLower().size(); i++) {
          if (!keyRange.getLower().get(i).equals(keyRange.getUpper().get(i))) {
            isCompletePointQuery = false;
            break;
          }
        }
        return isCompletePointQuery;
      }
      return false;
    }

    /**
     * Builds a spec text of the form k1=v1,k2=v2 from the lower values in partition column order.
     * It expects at least one lower value per column, which isCompletePointQuery makes sure of.
     * Text that PartitionSpec rejects gives null.
     */
    public static PartitionSpec getPartitionSpecByPointQuery(OdpsRelOptTable table,
                                                             ClusteredByDesc.KeyRange keyRange) {
      List<String> partitionColumnNames = table.getTable().getPartitionColumnNames();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < partitionColumnNames.size(); i++) {
        sb.append(partitionColumnNames.get(i)).append("=")
            .append(keyRange.getLower().get(i).toString());
        if (i < partitionColumnNames.size() - 1) {
          sb.append(",");
        }
      }
      PartitionSpec partitionSpec;
      try {
        partitionSpec = new PartitionSpec(sb.toString());
      } catch (IllegalArgumentException e) {
        return null;
      }
      return partitionSpec;
    }

    /**
     * Picks the partitions to fetch from metadata. It returns all partitions when no range or more
     * than one range is derived, none for an empty range list, one lookup for a complete point
     * query, and otherwise a range query on the metadata's string form.
     */
    public static List<Partition> getPartitionsByPredicate(RelOptCluster cluster,
                                                           RexNode rexNode,
                                                           OdpsRelOptTable table) {
      List<ClusteredByDesc.KeyRange> keyRanges = getPartitionKeyRanges(cluster, rexNode, table);
      if (keyRanges == null || keyRanges.size() > 1) {
        return table.getTable().getPartitions();
      }
      if (keyRanges.isEmpty()) {
        return ImmutableList.of();
      }
      if (isCompletePointQuery(keyRanges.get(0), table.getTable().numPartitionColumns())) {
        PartitionSpec partitionSpec = getPartitionSpecByPointQuery(table, keyRanges.get(0));
        if (partitionSpec == null) {
          return ImmutableList.of();
        }
        com.aliyun.odps.compiler.meta.Partition p = table.getTable().getPartition(partitionSpec);
        if (p == null) {
          return ImmutableList.of();
        }
        return Lists.newArrayList(p);
      }
      // Counting projected non-partition columns gives the row offset where partition fields
      // start. Example: projects [0,1,3,4] with partStartIdx 3 gives 2, so the first partition key
      // is row field 2.
      int partStartIdx = table.getTable().numColumns() - table.getTable().numPartitionColumns();
      int numOfNonPartitionColumn = 0;
      for (int index: table.getProjects()) {
        if (index < partStartIdx) {
          numOfNonPartitionColumn++;
        }
      }
      Pair<String, String> metaRange = convertKeyRangeToMetaRange(keyRanges.get(0), table,
          numOfNonPartitionColumn);
      // A range that cannot be expressed as strings falls back to all partitions; the exact
      // per-partition check runs later in onMatch.
      if (metaRange == null) {
        return table.getTable().getPartitions();
      } else {
        return table.getTable().getPartitionsByRange(metaRange.getKey(), metaRange.getValue());
      }
    }

    /**
     * Lower values pass only if their string form has only ASCII letters, and upper values only
     * ASCII letters or digits. Example: lower "abc" passes while lower "a1" fails. An empty string
     * passes.
     */
    private static boolean validateKeyRanges(ClusteredByDesc.KeyRange<?> keyRanges) {
      for (Comparable<?> obj : keyRanges.getLower()) {
        for (char c : obj.toString().toCharArray()) {
          if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {
            continue;
          }
          return false;
        }
      }
      for (Comparable<?> obj : keyRanges.getUpper()) {
        for (char c : obj.toString().toCharArray()) {
          if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9') {
            continue;
          }
          return false;
        }
      }
      return true;
    }

    /**
     * Renders the lower and upper bounds as strings of the form name=value/name=value. GLOBAL_MIN
     * or GLOBAL_MAX markers end a bound early. It returns null on failed validation or a null
     * value, and throws when a column is neither string nor point-range capable.
     */
    public static Pair<String, String> convertKeyRangeToMetaRange(ClusteredByDesc.KeyRange keyRanges,
                                                                  OdpsRelOptTable table,
                                                                  int numOfNonPartitionColumn) {
      if (!validateKeyRanges(keyRanges)) {
        return null;
      }
      StringBuilder min = new StringBuilder();
      StringBuilder max = new StringBuilder();
      for (Ord<Object> ord : Ord.<Object>zip((List<Object>) keyRanges.getLower())) {
        Object object = ord.e;
        if (object == null) {
          return null;
        }
        // GLOBAL_MIN in the lower bound ends it; at position 0 min stays empty, which stands for
        // the lowest possible value.
        if (object.equals(ClusteredByDesc.GLOBAL_MIN)) {
          if (ord.getKey() == 0) {
            min.append("");
          }
          break;
        } else if (object.equals(ClusteredByDesc.GLOBAL_MAX)) {
          // GLOBAL_MAX may only follow at least one real lower value.
          assert ord.getKey() > 0;
          break;
        } else {
          // The field index is the row offset of partition fields plus the key position.
          RelDataTypeField relDataTypeField =
              table.getRowType().getFieldList().get(numOfNonPartitionColumn + ord.i);
          String ptName = relDataTypeField.getName();
          if (!TypeUtil.isStringType(relDataTypeField.getType())
              && !TypeUtil.supportPointRange(relDataTypeField.getType())) {
            throw new RuntimeException("The type of partition column(" + ptName + ") is not string type");
          }
          if (ord.getKey() > 0) {
            min.append("/");
          }
          min.append(ptName).append("=").append(object);
        }
      }

      boolean needAddMaxTilde = true;
      for (Ord<Object> ord : Ord.<Object>zip((List<Object>) keyRanges.getUpper())) {
        Object object = ord.e;
        if (object == null) {
          return null;
        }
        if (object.equals(ClusteredByDesc.GLOBAL_MAX)) {
          break;
        } else if (object.equals(ClusteredByDesc.GLOBAL_MIN)) {
          // GLOBAL_MIN at position 0 of the upper bound makes max just "~", and the trailing tilde
          // is skipped.
          if (ord.getKey() == 0) {
            max.append("~");
          }
          needAddMaxTilde = false;
          break;
        } else {
          RelDataTypeField relDataTypeField =
              table.getRowType().getFieldList().get(numOfNonPartitionColumn + ord.i);
          String ptName = relDataTypeField.getName();
          if (!TypeUtil.isStringType(relDataTypeField.getType())
              && !TypeUtil.supportPointRange(relDataTypeField.getType())) {
            throw new RuntimeException("The type of partition column(" + ptName + ") is not string type");
          }
          if (ord.getKey() > 0) {
            max.append("/");
          }
          max.append(ptName).append("=").append(object);
        }
      }
      // Example: partition columns p1 and p2 with lower ["a", GLOBAL_MIN] and upper ["a",
      // GLOBAL_MAX] give min "p1=a" and max "p1=a~".
      if (needAddMaxTilde) {
        max.append("~");
      }
      return Pair.of(min.toString(), max.toString());
    }

    /**
     * Unpartitioned tables never reach onMatch through the planner.
     */
    @Override
    public boolean matches(RelOptRuleCall call) {
      TableScan scan = (TableScan) call.rel(1);
      OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
      OdpsTable tbl = table.getTable();
      return tbl.isPartitioned();
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      Filter filter = (Filter) call.rel(0);
      TableScan scan = (TableScan) call.rel(1);
      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(filter.getCluster());
      assert scan.getTable() instanceof OdpsRelOptTable;

      OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
      OdpsTable tbl = table.getTable();
      RexBuilder rexBuilder = scan.getCluster().getRexBuilder();

      // Repeats the matches check for calls that reach onMatch directly.
      if (!tbl.isPartitioned()) {
        return;
      }

      // The key is the part of the condition that uses only partition columns, deterministic calls
      // and executable built-ins; the value is what must stay in a Filter, and it may be null.
      Pair<RexNode, RexNode> partitionPred = computeInterestingPPRPred(
          scan.getCluster(), table, filter.getCondition());

      if (LOG.isDebugEnabled()) {
        LOG.debug("filter: " + filter.getCondition() + ", partitionPred.key: "
                  + partitionPred.getKey()
                  + ", partitionPred.value: " + partitionPred.getValue());
      }

      // The scan's convention decides whether logical or physical scans are built below.
      boolean isLogicalTransform = scan.getConvention() == Convention.NONE;

      // There is possiblity we can not extract the interesting partition predicate
      //   when it is a composite of predicate on partition and non-partition columns
      // e.g.  ds>0 and origin=1
      if (partitionPred.getKey() != null) {

        // Partitions from an earlier pruning of this scan; null if it has not been pruned yet.
        List<RelOptPartition> orgRelOptParts = table.getQualifiedPartitions();

        //实际参与分区剪枝的predicate
        RexNode predOfPartition = partitionPred.getKey();
        RexNode predToMeta = predOfPartition;
        //需要保留便于后面正常查询的predicate
        RexNode predOfFilter = partitionPred.getValue();

        // 需要从predicate中只取返回true的项
        Pair<RexNode, Boolean> rangeOfInput =
            OdpsRelOptUtils.getRangeOfInput(
                (OdpsRexBuilder) rexBuilder,
                node -> node != null && node.accept(new UsableBuiltinFunction()),
                predOfPartition, filter.getCluster());
        // When a narrower range built from comparisons and LIKE exists, only metadata lookup uses
        // it; the full predicate is still checked per partition.
        if (rangeOfInput != null && rangeOfInput.left != null) {
          predToMeta = rangeOfInput.left;
        }
        List<com.aliyun.odps.compiler.meta.Partition> parts;
        // An always-false or null predicate selects no partitions, which in the logical convention
        // leads to empty values below.
        if (predOfPartition.isAlwaysFalse() || RexUtil.isNull(predOfPartition)) {
          parts = Lists.newArrayList();
        } else if (OdpsRelOptUtils.containsDynamicParam(ImmutableList.of(predOfPartition))) {
          table = OdpsRelOptTable
              .create(table, table.getQualifiedPartitions(),
                  ImmutableList.of(predOfPartition), null/*PartitionReductionFactor*/);
          RelNode newScan = isLogicalTransform
              ? OdpsLogicalTableScan.create(scan.getCluster(), table)
              : OdpsPhysicalTableScan.create(scan.getCluster(), table);

          if (predOfFilter != null) {
            Filter newFilter =
                filter.copy(filter.getTraitSet(), newScan, predOfFilter);
            call.transformTo(newFilter);
          } else {
            call.transformTo(newScan);
          }
          return;
        } else {
          // An already-pruned scan is rechecked only against its current partitions, without going
          // back to metadata.
          if (table.getQualifiedPartitions() != null) {
            parts = table
                .getQualifiedPartitions().stream()
                .map(p -> p.getPartition().getInnerPartition())
                .collect(Collectors.toList());
          } else {
            try {
              parts = getPartitionsByPredicate(
                      scan.getCluster(), predToMeta, table);
              // The metadata call can be slow, so cancellation is checked right after it.
              odpsRelContext.getQueryContext().checkCanelledAndThrow();
            } catch (MetaException e) {
              // In offline mode a metadata failure abandons the rule with no transform; otherwise
              // the exception propagates.
              if (MetaManagerWrapper.getInstance().isOfflineMode()) {
                return;
              }
              throw e;
            }
          }
          // Only a call predicate is checked per partition; if that check fails the rule returns
          // and the plan stays unchanged.
          if (predOfPartition instanceof RexCall) {
            Pair<Boolean, List<com.aliyun.odps.compiler.meta.Partition>> result =
                getQualifiedPartitions((RexCall) predOfPartition, table, parts, rexBuilder,
                    filter.getCluster());
            if (!result.getKey()) {
              LOG.info("PPR calculation failed.");
              return;
            }

            parts = result.getValue();
          }
        }
        List<RelOptPartition> relOptParts = Lists.newArrayList();
        // Existing RelOptPartition objects are reused by spec string; parts was drawn from them in
        // this branch, so each lookup finds its match.
        if (orgRelOptParts != null) {
          Map<String, RelOptPartition> relOptMap = Maps.newHashMap();
          orgRelOptParts.stream().forEach(p -> {
            RelOptPartition partition = relOptMap
                .put(p.getPartition().getInnerPartition().getPartSpecStr(), p);
          });
          parts.stream().forEach(p -> relOptParts.add(relOptMap.get(p.getPartSpecStr())) );
        } else {
          //批量预取分区信息
          table.batchLoadPartitions(parts.stream().map(p -> p.getPartitionSpec()).collect(Collectors.toList()));
          // An effectively final copy of table is needed inside the lambda.
          OdpsRelOptTable finalTable = table;
          parts.stream().forEach(
              p -> relOptParts.add(OdpsRelOptUtils.convertRelOptPartition(p, finalTable)));
        }

        // The rule's own output is again a Filter over a TableScan, so it stops here rather than
        // rebuilding the same plan when neither the filter nor the partitions changed.
        if (orgRelOptParts != null //修改之前已经进行分区裁剪
            && predOfFilter != null
            && RexUtil.eq(predOfFilter, filter.getCondition())
            && orgRelOptParts.equals(relOptParts)) { //这次分区裁剪的结果相同
          return;
        }

        // Only the logical convention turns an empty result into values; the physical convention
        // goes on with a scan over zero partitions.
        if (relOptParts.isEmpty() && isLogicalTransform) {
          OdpsRelBuilder builder = (OdpsRelBuilder) call.builder();
          // Builds a values node with no rows that keeps the scan's row type.
          RelNode empty = builder
              .values("", scan.getRowType())
              .build();
          call.transformTo(empty);
          String warning = String.format("table scan %s with filter %s was pruned to empty values",
              table.getName(), filter.getCondition());
          LOG.warn(warning);
          OdpsRelContext.getInstance(empty.getCluster()).getLogger()
              .warn("optimizer.prune.to.values", warning);
          return;
        }

        // The new table holds the surviving partitions and the predicate used to prune them.
        table =
            OdpsRelOptTable.create(table, relOptParts, ImmutableList.of(predOfPartition), null/*PartitionReductionFactor*/);

        RelNode newScan = isLogicalTransform
            ? OdpsLogicalTableScan.create(scan.getCluster(), table)
            : OdpsPhysicalTableScan.create(scan.getCluster(), table);
        // When nothing is left to filter, the scan replaces the Filter entirely.
        if (predOfFilter != null) {
          Filter newFilter =
              filter.copy(filter.getTraitSet(), newScan, predOfFilter);
          call.transformTo(newFilter);
        } else {
          call.transformTo(newScan);
        }
      }
    }

    /**
     * Reports whether an expression can be evaluated from partition values alone. Literals and
     * dynamic params pass, and input refs pass only if their row index is set in
     * validFieldIndexes. A call passes only if its operands pass, its operator is deterministic
     * and, for built-ins, the executor can run it in the given Hive-compatibility mode.
     */
    public static class DeterministicRexNodeChecker extends RexVisitorImpl<Boolean> {

      private final ImmutableBitSet validFieldIndexes;

      private boolean isHiveCompatibleMode;

      public DeterministicRexNodeChecker(ImmutableBitSet validFieldIndexes) {
        super(true);
        this.validFieldIndexes = validFieldIndexes;
        this.isHiveCompatibleMode = false;
      }

      public DeterministicRexNodeChecker(ImmutableBitSet validFieldIndexes,
          boolean isHiveCompatibleMode) {
        super(true);
        this.validFieldIndexes = validFieldIndexes;
        this.isHiveCompatibleMode = isHiveCompatibleMode;
      }

      @Override
      public Boolean visitLiteral(RexLiteral literal) {
        return true;
      }

      @Override
      public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
        return true;
      }

      @Override
      public Boolean visitInputRef(RexInputRef inputRef) {
        return isValidField(inputRef.getIndex());
      }

      /**
       * A null bit set rejects every input ref.
       */
      private boolean isValidField(int index) {
        return validFieldIndexes != null
            && validFieldIndexes.get(index);
      }

      @Override
      public Boolean visitCall(RexCall call) {
        // Operands are checked first and the first failure is returned at once.
        for (RexNode operand : call.operands) {
          final Boolean oResult = operand.accept(this);
          if (!oResult) {
            return oResult;
          }
        }

        final OdpsSqlFunction operator =
                OdpsSqlFunction.copy(call.getOperator());
        if (!operator.isDeterministic()
            || (operator.isBuiltin()
            && !ExecutorUtils.isExecutableBuiltinFunction(call, isHiveCompatibleMode))) {
          return false;
        }

        return true;
      }
    }

    /**
     * Marks row positions, not table column indexes, whose projected column is a partition column,
     * then extracts the predicate the checker accepts. Example: projects [0,3,4] with partStartIdx
     * 3 set bits 1 and 2.
     */
    private Pair<RexNode, RexNode> computeInterestingPPRPred(RelOptCluster cluster,
                                                             OdpsRelOptTable table,
                                                             RexNode rexNode) {

      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      int partStartIdx = table.getTable().numColumns() - table.getTable().numPartitionColumns();
      for (int i = 0; i < table.getProjects().size(); i++) {
        if (table.getProjects().get(i) >= partStartIdx) {
          builder.set(i);
        }
      }
      ImmutableBitSet index = builder.build();

      return OdpsRelOptUtils.aggressiveExtractInterestedPred(
          cluster,
          rexNode,
          new DeterministicRexNodeChecker(index, OdpsRelContext.getInstance(cluster)
                  .getConfig().isHiveCompatibleMode())
      );
    }

    /**
     * Accepts only boolean-typed expressions; a partition qualifies unless the reduced result is a
     * NULL literal or always false. Null or non-boolean input throws.
     */
    private boolean isQualifiedConst(RexNode expr) {
      if (expr == null) {
        throw new UnsupportedOperationException("Unexpected literal: null");
      }

      if (expr.getType().getSqlTypeName() != SqlTypeName.BOOLEAN) {
        throw new UnsupportedOperationException("Unexpected literal type: " + expr.getType());
      }

      return !RexLiteral.isNullLiteral(expr) && !expr.isAlwaysFalse();
    }

    /**
     * Collects the distinct input refs in the call, sorts them by row index, and pairs each
     * projected table column name with the ref's type; every ref is expected to be a partition
     * column.
     */
    private List<Pair<String, RelDataType>> getSortedSpec(OdpsRelOptTable relOptTable, RexCall call) {
      List<RexInputRef> inputs = Lists.newArrayList(OdpsRelOptUtils.findUniqueInputRef(call));
      inputs.sort((o1, o2) -> o1.getIndex() == o2.getIndex() ? 0 : (o1.getIndex() < o2.getIndex() ? -1 : 1));
      OdpsTable odpsTable = relOptTable.getTable();
      List<String> fields = odpsTable.getFieldNames();
      int startIndexOfSpec = odpsTable.numColumns() - odpsTable.numPartitionColumns();
      List<Pair<String, RelDataType>> sortedSpec = Lists.newArrayList();
      for (RexInputRef input: inputs) {
        int columnIndex = relOptTable.getProjects().get(input.getIndex());
        assert columnIndex >= startIndexOfSpec;
        sortedSpec.add(Pair.of(fields.get(columnIndex), input.getType()));
      }
      return sortedSpec;
    }

    /**
     * Returns a success flag and the partitions that pass. It tries the Janino executable (when
     * enabled, the list is above the limit and the executor is OdpsExecutorImpl), then batch
     * reduction (when the batch size is positive), then one-by-one reduction. Janino errors and
     * UnsupportedOperationException in batching fall through to the next method. A null or empty
     * list is returned unchanged as a success.
     */
    private Pair<Boolean, List<com.aliyun.odps.compiler.meta.Partition>> getQualifiedPartitions(
        RexCall call,
        OdpsRelOptTable relOptTable,
        List<com.aliyun.odps.compiler.meta.Partition> partitionList,
        RexBuilder rexBuilder,
        RelOptCluster cluster) {
      if (partitionList == null || partitionList.size() <= 0) {
        return Pair.of(true, partitionList);
      }
      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(cluster);
      // The profiling scope records latency and count for the whole call, whichever method
      // finishes it.
      try (PlanProfiling ignore = PlanProfiling.latencyAndCount(PlanMetrics.PLAN_PARTITION_PRUNING_LATENCY,
              PlanMetrics.PLAN_PARTITION_PRUNING_COUNT, LOG, odpsRelContext.getMonitor())) {
        long startTimeMillis = System.currentTimeMillis();

        RexExecutor executor = cluster.getPlanner().getExecutor();

        boolean enableJaninoExecutor = odpsRelContext.getConfig()
            .enableJaninoExecutor();
        int janinoLimit = odpsRelContext.getConfig().getJaninoLimit();
        // index and lastIndex count progress for logging and appear in the failure messages.
        int index = 0, lastIndex = 0;

        if (enableJaninoExecutor && partitionList.size() > janinoLimit &&
            executor instanceof OdpsExecutorImpl) {
          List<com.aliyun.odps.compiler.meta.Partition> qualifiedPartitions = Lists.newArrayList();
          // A null executable means the call cannot be compiled, so the Janino path is skipped.
          RexExecutable je = ((OdpsExecutorImpl) executor).getJaninoExecutable(rexBuilder,
              Lists.newArrayList(call), null);
          if (je != null) {
            try {
              LOG.info(String.format("Janino partition pruning: table %s, partition count %d",
                  relOptTable.getName(), partitionList.size()));

              List<Pair<String, RelDataType>> sortedSpec = getSortedSpec(relOptTable, call);

              long lastTime = System.currentTimeMillis();
              for (com.aliyun.odps.compiler.meta.Partition p : partitionList) {
                index++;
                // Progress is logged at most every 100 partitions, and only if over 2000 ms have
                // passed since the last log. Example: at index 300, 2500 ms after a log at index
                // 100, it logs 200 partitions in 2500 ms.
                if (index % 100 == 0) {
                  long now = System.currentTimeMillis();
                  if (now - lastTime > 2000) {
                    LOG.info(String.format(
                        "Janino partition prune is running, table %s, filter %d in %d ms",
                        relOptTable.getName(), (index - lastIndex), (now - lastTime)));
                    lastTime = now;
                    lastIndex = index;
                  }
                }
                je.setDataContext(JaninoExecutor.ObjectDataContext.of(p.getPartitionSpec(),
                    sortedSpec));
                Object[] r = je.execute();
                // Only Boolean.TRUE qualifies; false or null results drop the partition.
                if (Boolean.TRUE.equals(r[0])) {
                  qualifiedPartitions.add(p);
                }
              }

              long latency = System.currentTimeMillis() - startTimeMillis;
              LOG.info(String.format("Janino partition prune OK, table %s, input %d, output %d, use %d ms",
                  relOptTable.getName(), partitionList.size(), qualifiedPartitions.size(), latency));
              // Pruning time is added to the thread counter and excluded from the optimizer timer.
              ThreadCounter.add(ThreadCounter.PATITION_PRUNE, latency);

              OdpsTimer timer = odpsRelContext.getTimer();
              if (timer != null) {
                timer.incrementExcludedMillis(latency);
              }

              return Pair.of(true, qualifiedPartitions);
            } catch (Exception ex) {
              LOG.warn(String.format("Janino partition fail, table %s, filter %d, err : %s",
                  relOptTable.getName(), index, ex.getMessage()));
            }
          }
        }

        // OdpsRexCall nodes are wrapped as ExecuteRexCall before the batch and one-by-one paths;
        // the Janino path used the unwrapped call.
        RexCallReplacer callReplacer = new RexCallReplacer();
        call = (RexCall) call.accept(callReplacer);

        int pprBatchSize = odpsRelContext.getConfig().getPartitionPruningBatchSize();
        if (pprBatchSize > 0) {
          // The batch size is clamped to the list size. Example: 1000 with 40 partitions becomes
          // 40.
          if (pprBatchSize > partitionList.size()) {
            pprBatchSize = partitionList.size();
          }

          RexSimplify simplifier =
                  new RexSimplify(rexBuilder, RelOptPredicateList.EMPTY, executor);
          final RexNode simplified = simplifier.simplify(call);

          // A predicate that simplifies away from a call decides every partition at once: TRUE
          // keeps all, FALSE or NULL keeps none, and any other non-call counts as a failure.
          if (!(simplified instanceof RexCall)) {
            if (simplified instanceof RexLiteral) {
              final Object value = ((RexLiteral) simplified).getValue();
              if (Boolean.TRUE == value) {
                return Pair.of(true, partitionList);
              } else if (null == value || Boolean.FALSE == value) {
                return Pair.of(true, Collections.emptyList());
              }
            }

            return Pair.of(false, null);
          }

          call = (RexCall) simplified;
          try {
            List<com.aliyun.odps.compiler.meta.Partition> qualifiedPartitions =
                batchGetQualifiedPartitions(executor, call, pprBatchSize, partitionList,
                        relOptTable, odpsRelContext);

            long latency = System.currentTimeMillis() - startTimeMillis;
            ThreadCounter.add(ThreadCounter.PATITION_PRUNE, latency);

            OdpsTimer timer = odpsRelContext.getTimer();
            if (timer != null) {
              timer.incrementExcludedMillis(latency);
            }

            return Pair.of(true, qualifiedPartitions);

          } catch (UnsupportedOperationException uoe) {
            LOG.warn(String.format("Batch PPR fail, table %s, filter %d, err : %s", relOptTable.getName(), index, uoe.getMessage()));
          }
        }

        // Counters restart for the one-by-one loop.
        index = 0;
        lastIndex = 0;

        List<com.aliyun.odps.compiler.meta.Partition> qualifiedPartitions =
            Lists.newArrayList();
        LOG.info(String.format("Partition prune start, table %s, partition count %d",
            relOptTable.getName(), partitionList.size()));

        // The cast requires the cluster's builder to be an OdpsRexBuilder.
        rexBuilder = new OdpsSimplifiedRexBuilder((OdpsRexBuilder) rexBuilder);
        final PartitionGroupGenerator generator =
            new PartitionGroupGenerator(loadPartitionRef(call, relOptTable), partitionList);

        long lastTime = System.currentTimeMillis();
        while (generator.hasNext()) {
          index++;
          if (index % 100 == 0) {
            long now = System.currentTimeMillis();
            if (now - lastTime > 2000) {
              LOG.info(String.format("partition prune is running, table %s, filter %d in %d ms",
                  relOptTable.getName(), (index - lastIndex), (now - lastTime)));
              lastTime = now;
              lastIndex = index;
              // Cancellation is checked only when a progress line is logged.
              odpsRelContext.getQueryContext().checkCanelledAndThrow();
            }
          }

          final PartitionGroup group = generator.next();
          List<RexNode> result = Lists.newArrayList();
          ((OdpsExecutorImpl) executor).reduce(
              rexBuilder, ImmutableList.of(call), group.predicate, result);

          // A non-literal result means the predicate still depends on something unbound, so all
          // pruning fails and the caller keeps the plan.
          if (!RexUtil.isLiteral(result.get(0), false)) {
            LOG.warn("Reduce failed. rexNode: " + call + ", result: " + result.get(0));
            return Pair.of(false, null);
          }

          if (isQualifiedConst(result.get(0))) {
            if (LOG.isTraceEnabled()) {
              LOG.trace("Get qualified partitions: " + group.partitions);
            }
            qualifiedPartitions.addAll(group.partitions);
          }
        }

        long latency = System.currentTimeMillis() - startTimeMillis;
        LOG.info(String.format("Partition prune OK, table %s, input %d, output %d, use %d ms",
            relOptTable.getName(), partitionList.size(), qualifiedPartitions.size(), latency));
        ThreadCounter.add(ThreadCounter.PATITION_PRUNE, latency);

        OdpsTimer timer = OdpsRelContext.getInstance(cluster)
            .getTimer();
        if (timer != null) {
          timer.incrementExcludedMillis(latency);
        }

        return Pair.of(true, qualifiedPartitions);
      }
    }

    /**
     * Evaluates the call over batches of bound partition values. partitionId runs across batches
     * to map each result back to its partition, so batches must follow the list order. Example:
     * 100 partitions with batch size 40 give batches of 40, 40 and 20, and result i of the third
     * batch is partition 80+i.
     */
    private List<com.aliyun.odps.compiler.meta.Partition> batchGetQualifiedPartitions(
        RexExecutor executor, RexCall call, int batchSize,
        List<com.aliyun.odps.compiler.meta.Partition> partitions,
        OdpsRelOptTable relOptTable,
        OdpsRelContext odpsRelContext) {

      List<com.aliyun.odps.compiler.meta.Partition> qualifiedPartitions = new ArrayList<>();

      PartitionBatchGenerator generator = new PartitionBatchGenerator(
              loadPartitionRef(call, relOptTable),
              partitions, batchSize);

      BatchCallReducer batchCallReducer = new BatchCallReducer((OdpsExecutorImpl) executor,
              call, batchSize, true);

      int partitionId = 0;
      for (BatchExpressionEvaluator.BatchResult batchResult : batchCallReducer.evaluate(generator)) {

        odpsRelContext.getQueryContext().checkCanelledAndThrow();

        for (int i = 0, currentBatchSize = batchResult.batchSize; i < currentBatchSize;
             i++, partitionId++) {
          if (Boolean.TRUE == batchResult.results[i]) {
            qualifiedPartitions.add(partitions.get(partitionId));
          }
        }
      }

      return qualifiedPartitions;
    }

    /**
     * Maps each referenced partition column's table name to its input ref; Guava's build() throws
     * if two refs resolve to the same name.
     */
    private ImmutableMap<String, RexInputRef> loadPartitionRef(RexCall call,
                                                               OdpsRelOptTable odpsTable) {
      final ImmutableMap.Builder<String, RexInputRef> builder = ImmutableMap.builder();
      for (RexInputRef partInput : OdpsRelOptUtils.findUniqueInputRef(call)) {
        builder.put(
            odpsTable
                .getTable()
                .getFieldName(odpsTable.getProjects().get(partInput.getIndex())),
            partInput);
      }

      return builder.build();
    }
  }

  /**
   * Works bottom-up: super.visitCall rewrites operands first, then each OdpsRexCall is wrapped as
   * an ExecuteRexCall and other calls are left as they are.
   */
  private static class RexCallReplacer extends RexShuttle {

    RexCallReplacer() {
    }

    @Override
    public RexNode visitCall(RexCall call) {
      call = (RexCall) super.visitCall(call);
      if (call instanceof OdpsRexCall) {
        return new OdpsExecutorImpl.ExecuteRexCall((OdpsRexCall)call);
      }

      return call;
    }
  }

  private static class PartitionKeyCastResolver extends RexShuttle {

    /**
     * Every integer from -2^53 to 2^53 is exactly representable as a double, so these bounds mark
     * where a double literal holds its integer value without loss.
     */
    private static double MAX_INTEGER_WITHOUT_LOSS_PRECISION = Math.pow(2,53);
    private static double MIN_NTEGER_WITHOUT_LOSS_PRECISION = -1.0 * Math.pow(2,53);

    /**
     * Maps input ref indexes to column types; only string-typed entries allow the rewrite.
     */
    private Map<Integer, RelDataType> index2TypeMap;

    private final RexBuilder rexBuilder;

    public PartitionKeyCastResolver(Map<Integer, RelDataType> index2TypeMap,
        RexBuilder rexBuilder) {
      this.index2TypeMap = index2TypeMap;
      this.rexBuilder = rexBuilder;
    }

    @Override
    public RexNode visitCall(RexCall call) {

      // Operands are rewritten first, so nested equalities are handled before this one.
      call = (RexCall) super.visitCall(call);

      if (call.getKind() == SqlKind.EQUALS) {
        assert call.getOperands().size() == 2;

        RexNode operand0 = call.getOperands().get(0);
        RexNode operand1 = call.getOperands().get(1);

        RexInputRef ptColumn = null;
        String queryString = null;

        if (isStringPartitionKeyToDouble(operand0)) {
          ptColumn = (RexInputRef) ((RexCall)operand0).getOperands().get(0);
          queryString = getOriginTextIfConvertIntegerSafely(operand1);
        } else if (isStringPartitionKeyToDouble(operand1)) {
          ptColumn = (RexInputRef) ((RexCall)operand1).getOperands().get(0);
          queryString = getOriginTextIfConvertIntegerSafely(operand0);
        }

        // A null or empty text leaves the call unchanged.
        if (queryString != null && !queryString.isEmpty()) {
          return rexBuilder.makeCall(
              OdpsSqlStdOperatorTable.EQ,
              ptColumn,
              rexBuilder.makeLiteral(
                  queryString,
                  ptColumn.getType(),
                  false));
        }
      }

      return call;
    }

    private String getOriginTextIfConvertIntegerSafely(RexNode rexNode) {
      if (RexUtil.isLiteral(rexNode, false)
          && rexNode.getType().getSqlTypeName() == SqlTypeName.DOUBLE) {
        final double doubleConstant = (double)OdpsRelOptUtils.getJavaLiteral(rexNode);

        // NaN and infinities give NaN for % 1, so they fail this integer check.
        final boolean isMathematicalInteger = (doubleConstant % 1 == 0);

        if (isMathematicalInteger
            && Double.compare(doubleConstant, MAX_INTEGER_WITHOUT_LOSS_PRECISION) <= 0
            && Double.compare(doubleConstant, MIN_NTEGER_WITHOUT_LOSS_PRECISION) >= 0) {
          assert rexNode instanceof OdpsRexLiteral;
          String originText = ((OdpsRexLiteral) rexNode).getOriginText();
          BigDecimal bd = null;
          try {
            bd = new BigDecimal(originText);
          } catch (NumberFormatException e) {
            return null;
          }
          // compareTo ignores scale, so text such as "1.0" counts as integral and is returned as
          // written.
          if (new BigDecimal(bd.longValue()).compareTo(bd) == 0) {
            return originText;
          }
        }
      }

      return null;
    }

    private boolean isStringPartitionKeyToDouble(RexNode rexNode) {
      if (rexNode instanceof OdpsRexCall) {
        OdpsRexCall call = (OdpsRexCall) rexNode;
        SqlOperator operator = call.getOperator();
        if (operator == OdpsSqlStdOperatorTable.TODOUBLE) {
          RexNode operand0 = call.getOperands().get(0);
          if (operand0 instanceof RexInputRef) {
            RexInputRef inputRef = (RexInputRef) operand0;
            RelDataType type = index2TypeMap.get(inputRef.getIndex());
            return type != null && TypeUtil.isStringType(type);
          }
        }
      }

      return false;
    }
  }

  /**
   * Accepts expression trees made of comparison and LIKE calls over literals, input refs and
   * nested such calls; every other call kind is rejected.
   */
  public static class UsableBuiltinFunction extends RexVisitorImpl<Boolean> {

    public UsableBuiltinFunction() {
      super(true);
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitCall(RexCall call) {
      if (call.getOperator().getKind().belongsTo(SqlKind.COMPARISON)
          || call.getOperator().getKind() == SqlKind.LIKE) {
        for (RexNode op : call.getOperands()) {
          if (!op.accept(this)) {
            return false;
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }
  }
}
