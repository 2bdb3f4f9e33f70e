/*
 * Estimates how many distinct value combinations a set of output columns (groupKey) takes for each
 * kind of relational node, optionally under a predicate, for cost-based planning. Calcite's
 * reflective provider built in SOURCE dispatches to the overload matching the node's class. Most
 * overloads map the key, and the predicate parts that can be pushed, onto an input and recurse
 * through the RelMetadataQuery, then scale by a selectivity for what stays behind. Table scans and
 * Values nodes end the recursion, and multi-column results from separate columns or inputs are
 * merged by the configured joint mode. A null result means unknown and propagates to every caller.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.freeride.CorrelativeColumnStatRef;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.plan.OdpsCorrelativeColMetaData;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalUserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdDistinctRowCount;
import org.apache.calcite.rel.metadata.RelMdUtil;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Util;

public class OdpsRelMdDistinctRowCount extends RelMdDistinctRowCount {

  /**
   * Binds these overloads to Calcite's DISTINCT_ROW_COUNT metadata; they only take effect once
   * SOURCE is chained into the metadata provider in use.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.DISTINCT_ROW_COUNT.method, new OdpsRelMdDistinctRowCount());

  public OdpsRelMdDistinctRowCount() {
  }

  public Double getDistinctRowCount(
      Spool rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    // The key and predicate are forwarded unchanged to the single input.
    return mq.getDistinctRowCount(rel.getInput(), groupKey, predicate);
  }

  /**
   * Fallback for node classes with no more specific overload. An empty key forms one group, so the
   * answer is 1 before Calcite's default handler runs.
   */
  public Double getDistinctRowCount(RelNode rel, RelMetadataQuery mq, ImmutableBitSet groupKey, RexNode predicate) {
    if (groupKey.isEmpty()) {
      return 1D;
    }
    return super.getDistinctRowCount(rel, mq, groupKey, predicate);
  }

  /**
   * Each project list of the expand is treated separately, and a set of base columns is kept only
   * when no larger kept set contains it. For example, base sets {0,1}, {0} and {2} leave
   * candidates {0,1} and {2}. The NDVs of the candidates are summed rather than merged by joint
   * mode.
   */
  public Double getDistinctRowCount(
      OdpsExpand rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      List<List<RexNode>> projectsLists = rel.getProjects();
      Map<ImmutableBitSet, List<RexNode>> groupKey2Projects = Maps.newHashMap();
      for (List<RexNode> projects : projectsLists) {
        ImmutableBitSet.Builder baseCols = ImmutableBitSet.builder();
        ImmutableBitSet.Builder projCols = ImmutableBitSet.builder();
        OdpsRelOptUtils.splitCols(projects, groupKey, baseCols, projCols);
        // A key column computed by an expression rather than taken from an input column makes the
        // whole estimate unknown.
        if (projCols.cardinality() != 0) {
          return null;
        }
        // Project lists mapping to the same base column set overwrite each other, so only the last
        // such list is estimated.
        groupKey2Projects.put(baseCols.build(), projects);
      }

      // sort by group column count, largest first
      Comparator<ImmutableBitSet> comparator = new Comparator<ImmutableBitSet>() {
        @Override
        public int compare(ImmutableBitSet s1, ImmutableBitSet s2) {
          return Integer.compare(s2.cardinality(), s1.cardinality());
        }
      };
      // Sorting largest first ensures a set can only be contained in a candidate that was already
      // kept.
      List<ImmutableBitSet> groupKeys = Lists.newArrayList(groupKey2Projects.keySet());
      Collections.sort(groupKeys, comparator);

      List<ImmutableBitSet> candidates = Lists.newArrayList();
      for(ImmutableBitSet bitSet : groupKeys) {
        boolean found = false;
        for (ImmutableBitSet candidate : candidates) {
          if (candidate.contains(bitSet)) {
            found = true;
            break;
          }
        }
        if (!found) {
          candidates.add(bitSet);
        }
      }

      Double totalNdv = 0D;
      for (ImmutableBitSet candidate : candidates) {
        List<RexNode> projects = groupKey2Projects.get(candidate);

        Double ndv = getDistinctRowCountForProjects(
            projects, mq, candidate, predicate, rel.getCluster().getRexBuilder(), rel.getInput());
        if (ndv == null) {
          return null;
        }
        totalNdv += ndv;
      }
      return totalNdv;
    }
    // With no effective predicate and an empty key there is exactly one group.
    return 1D;
  }

  /**
   * Maps each key position to an input column index when the projection at that position is a
   * plain input reference; any other expression is dropped. Every key bit must be below
   * projects.size().
   */
  private ImmutableBitSet getBaseColumns(List<RexNode> projects, ImmutableBitSet groupKey) {
    ImmutableBitSet.Builder baseCols = ImmutableBitSet.builder();
    for (int bit : groupKey) {
      RexNode e = projects.get(bit);
      if (e instanceof RexInputRef) {
        baseCols.set(((RexInputRef) e).getIndex());
      }
    }
    return baseCols.build();
  }

  /**
   * Tries three sources in order: primary-key uniqueness, correlated multi-column statistics, then
   * per-column statistics merged by joint mode.
   */
  public Double getDistinctRowCount(TableScan rel, RelMetadataQuery mq, ImmutableBitSet groupKey, RexNode predicate) {
    if (groupKey.isEmpty()) {
      return 1D;
    }
    Double rowCount = null;
    // When the table declares primary keys and the key is unique, NDV equals the row count scaled
    // by selectivity; 1000 rows with selectivity 0.1 give 100.
    if (((OdpsRelOptTable) rel.getTable()).getTable().getPrimaryKeys() != null
        && mq.areColumnsUnique(rel, groupKey) == Boolean.TRUE) {
      rowCount = mq.getRowCount(rel);
    }
    if (rowCount != null) {
      if (predicate != null) {
        rowCount = rowCount * mq.getSelectivity(rel, predicate);
      }
      return rowCount;
    }
    // Column names follow ascending bit order, which the stats lookups below receive in the same
    // order.
    List<String> colNameLst = Lists.newArrayList();
    for (int i : groupKey) {
      assert (i < rel.getRowType().getFieldCount());
      String colName = rel.getRowType().getFieldList().get(i).getName();
      colNameLst.add(colName);
    }

    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();
    OdpsRelOptTable tbl = (OdpsRelOptTable) rel.getTable();
    // For keys of more than one column, the request is first recorded on the shared correlative
    // stat ref, and the joint NDV is used only if it is positive.
    if (groupKey.cardinality() > 1 && config.enableCorrelativeColumnStat()) {
      CorrelativeColumnStatRef ccsRef = OdpsRelContext.getInstance(rel.getCluster()).getCorrelativeColumnStatRef();
      ccsRef.addCorrelativeColumnStatRef(tbl.getName(), colNameLst, CorrelativeColumnStatRef.ColumnStatItem.NDV);
      OdpsCorrelativeColMetaData correlativeColMetaData =
          ((OdpsRelOptTable) rel.getTable()).getCorrelativeColStat(colNameLst, true);
      if (correlativeColMetaData != null) {
        Double ndv = correlativeColMetaData.getCountDistinct();
        if (ndv > 0D) {
          if (predicate != null) {
            ndv = ndv * mq.getSelectivity(rel, predicate);
          }
          return ndv;
        }
      }
    }

    // Records an NDV request for every non-partition key column on the shared column stat ref,
    // before the stats are fetched.
    ColumnStatRef csRef = OdpsRelContext.getInstance(rel.getCluster()).getColumnStatRef();

    for (int i : groupKey) {
      assert (i < rel.getRowType().getFieldCount());
      String colName = rel.getRowType().getFieldList().get(i).getName();
      if (!tbl.getTable().getPartitionColumnNames().contains(colName)) {
        csRef.addColumnStatRef(tbl.getName(), colName, ColumnStatRef.ColumnStatItem.NDV);
      }
    }

    List<OdpsColMetadata> colStats = ((OdpsRelOptTable) rel.getTable()).getColStats(colNameLst, true, null);
    // Exactly one stat per key column is required; a partial result gives unknown.
    if (colStats == null || colStats.size() != colNameLst.size()) {
      return null;
    }
    rowCount = mq.getRowCount(rel);

    List<Double> allDistinct = Lists.newArrayList();
    for (OdpsColMetadata cStat : colStats) {
      // A negative distinct count means the statistic is unknown.
      if (cStat.getCountDistinct() < 0) {
        return null;
      }
      allDistinct.add(cStat.getCountDistinct());
    }
    String jointMode = OdpsRelContext.getInstance(rel.getCluster()).getConfig().getDistinctJointMode();
    Double res = getJointDistinctValue(allDistinct, rowCount, jointMode);
    // The predicate estimator is applied here even when predicate is null.
    return res == null ? null :
          res * OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, rel, mq);
  }

  /**
   * Returns null for a null or empty list, a null total, or any null or negative entry. A mode
   * equal to "multiple", ignoring case, multiplies; any other mode takes the maximum.
   */
  private Double getJointDistinctValue(List<Double> distinctCounts,
      Double totalCount, String jointMode) {
    if (distinctCounts == null || distinctCounts.isEmpty() || totalCount == null) {
      return null;
    }

    if (distinctCounts.stream().anyMatch(v -> v == null || v < 0D)) {
      return null;
    }

    if (jointMode.equalsIgnoreCase("multiple")) {
      return getJointDistinctValueMultiply(distinctCounts, totalCount);
    } else  {
      return getJointDistinctValueMax(distinctCounts, totalCount);
    }
  }

  /**
   * The product is the size of the value domain, and numDistinctVals estimates how many distinct
   * values totalCount rows draw from it. For NDVs 100 and 50 over 1000 rows the domain is 5000,
   * and the estimate stays below 1000.
   */
  private Double getJointDistinctValueMultiply(List<Double> distinctCounts, double totalCount) {
    double result = distinctCounts.stream().reduce(1D, (a, b) -> a * b);
    return RelMdUtil.numDistinctVals(result, totalCount);
  }

  /**
   * Starts the reduction at 1, so the result is at least 1 unless totalCount is smaller. It is
   * capped at totalCount, so [100, 50] over 80 rows gives 80.
   */
  private Double getJointDistinctValueMax(List<Double> distinctCounts, double totalCount) {
    double result = distinctCounts.stream().reduce(1D, (a, b) -> Math.max(a, b));
    return result > totalCount ? totalCount : result;
  }

  public Double getDistinctRowCount(
      Join rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    // User-defined joins have no estimate.
    if (rel instanceof LogicalUserDefinedJoin) {
      return null;
    }
    // The mode here is matched exactly against "max", case-sensitively, unlike the
    // case-insensitive "multiple" check in getJointDistinctValue.
    boolean useMaxNdv = OdpsRelContext.getInstance(rel.getCluster()).getConfig().getDistinctJointMode().equals("max");
    return OdpsRelMdUtils.getJoinDistinctRowCount(mq, rel, rel.getJoinType(), groupKey, predicate, useMaxNdv);
  }

  public Double getDistinctRowCount(Aggregate rel, RelMetadataQuery mq, ImmutableBitSet groupKey, RexNode predicate) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || groupKey.isEmpty() == false) {
      final List<RexNode> notPushable = new ArrayList<>();
      final List<RexNode> pushable = new ArrayList<>();
      // Predicate parts that reference only group columns are pushable to the input; the rest are
      // kept aside and applied as a selectivity factor.
      RelOptUtil.splitFilters(rel.getGroupSet(), predicate, pushable, notPushable);
      final RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
      final RexNode childPreds = RexUtil.composeConjunction(rexBuilder, pushable, true);

      // The cast below throws for any Aggregate that is not an OdpsLogicalAggregate, whether
      // assertions are enabled or not.
      assert (rel instanceof OdpsLogicalAggregate);
      boolean hasIntersect = groupKeyIntersectAggregateColumn(groupKey, rel.getGroupCount(),
                                                             ((OdpsLogicalAggregate) rel).hasGroupingSets());

      // A false result means the key touches an aggregate output column. The input NDV over the
      // group set then only decides between null and a value; the value returned is derived from
      // the aggregate's row count.
      if (!hasIntersect) {
        Double distinctRowCount = mq.getDistinctRowCount(rel.getInput(), rel.getGroupSet(), null);
        if (distinctRowCount == null) {
          return null;
        } else {
          // The key references aggregate outputs, so estimate from the aggregate's own row count
          return mq.getRowCount(rel) * OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, null, null);
        }
      }
      ImmutableBitSet.Builder childKey = ImmutableBitSet.builder();
      // Key positions are translated to input columns: group positions map to their grouped column
      // and aggregate positions to their call's arguments.
      OdpsRelMdUtils.setAggChildKeys(groupKey, rel, childKey);
      Double distinctRowCount = mq.getDistinctRowCount(rel.getInput(), childKey.build(), childPreds);
      if (distinctRowCount == null) {
        return null;
      } else if (notPushable.isEmpty()) {
        return distinctRowCount;
      } else {
        RexNode preds = RexUtil.composeConjunction(rexBuilder, notPushable, true);
        // The result is scaled by the selectivity of the parts that could not be pushed.
        return distinctRowCount * OdpsPredicateSelectivityEstimator.estimateSelectivity(preds, null, null);
      }
    }
    return 1D;
  }

  /**
   * Works like the Aggregate overload, except that grouping sets never shift the aggregate columns
   * and the local setAggChildKeys performs the key mapping.
   */
  public Double getDistinctRowCount(AbstractAggregate rel, RelMetadataQuery mq, ImmutableBitSet groupKey, RexNode predicate) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      final List<RexNode> notPushable = new ArrayList<>();
      final List<RexNode> pushable = new ArrayList<>();
      RelOptUtil.splitFilters(rel.getGroupSet(), predicate, pushable, notPushable);
      final RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
      final RexNode childPreds = RexUtil.composeConjunction(rexBuilder, pushable, true);

      boolean hasIntersect =
          groupKeyIntersectAggregateColumn(
              groupKey,
              rel.getGroupCount(),
              false);

      // The key touches an aggregate output, so the input NDV only gates null against the
      // aggregate's own row count.
      if (!hasIntersect) {
        Double distinctRowCount =
            mq.getDistinctRowCount(
                rel.getInput(),
                rel.getGroupSet(),
                null);
        if (distinctRowCount == null) {
          return null;
        } else {
          // The key references aggregate outputs, so estimate from the aggregate's own row count
          return mq.getRowCount(rel) * OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, null, null);
        }
      }

      // Set the Child keys based on the aggregate input projections only
      ImmutableBitSet.Builder childKey = ImmutableBitSet.builder();
      setAggChildKeys(groupKey, rel, childKey);

      // groupKey is present in the child, so lets try to push in the predicates
      final Double distinctRowCount =
          mq.getDistinctRowCount(rel.getInput(), childKey.build(), childPreds);

      if (distinctRowCount == null) {
        return null;
      } else if (notPushable.isEmpty()) {
        return distinctRowCount;
      } else {
        RexNode preds = RexUtil.composeConjunction(rexBuilder, notPushable, true);
        return distinctRowCount * OdpsPredicateSelectivityEstimator.estimateSelectivity(preds, null, null);
      }
    }
    return 1D;
  }


  /**
   * Returns true only when every key column is a group column, and true for an empty key. With
   * grouping sets, one extra column follows the group columns. For example, groupCount 2 with
   * grouping sets starts aggregates at 3, so {0,2} gives true and {3} gives false.
   */
  private boolean groupKeyIntersectAggregateColumn(
      ImmutableBitSet groupKey,
      int groupCount,
      boolean hasGroupingSets
  ) {
    int aggregateColumnStartIndex = hasGroupingSets ? groupCount + 1 : groupCount;
    for (int key : groupKey) {
      if (key >= aggregateColumnStartIndex) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a map from aggregate output index to its call, where a call with a partial-struct type
   * occupies one output slot per struct field. For example, with groupCount 2, a two-field partial
   * sum and a count map indexes 2 and 3 to the sum and 4 to the count. Every key bit must fall
   * inside the output width, or the lookup yields null.
   */
  public static void setAggChildKeys(
      ImmutableBitSet groupKey,
      AbstractAggregate aggRel,
      ImmutableBitSet.Builder childKey
  ) {
    List<OdpsAggregateCall> aggCalls = aggRel.getAggCallList();
    Map<Integer, AggregateCall> idx2Call = Maps.newHashMap();
    int i = aggRel.getGroupCount();
    for (AggregateCall call : aggCalls) {
      if(OdpsRexUtil.isAggregatePartialStruct(call.getType())) {
        for (RelDataTypeField ignored : call.getType().getFieldList()) {
          idx2Call.put(i, call);
          i++;
        }
      } else {
        idx2Call.put(i, call);
        i++;
      }
    }

    for (int bit : groupKey) {
      if (bit < aggRel.getGroupCount()) {
        // Group by column
        childKey.set(aggRel.getGroupSet().nth(bit));
      } else {
        AggregateCall agg = idx2Call.get(bit);
        // An aggregate column contributes all of its call's argument columns to the child key.
        for (Integer arg : agg.getArgList()) {
          childKey.set(arg);
        }
      }
    }
  }

  /**
   * Remaps the key through the join's internal projects, then slices it per input by field
   * offsets. With input widths 3 and 4, key {1,4} becomes {1} on the first input and {1} on the
   * second.
   */
  public Double getDistinctRowCount(MultiJoin rel, RelMetadataQuery mq,
      ImmutableBitSet groupKey, RexNode predicate) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      groupKey = rel.getInternalProjects(groupKey);
      List<RelNode> inputs = rel.getInputs();
      int offset = 0;
      List<Double> allDistinct = Lists.newArrayList();
      for (RelNode i : inputs) {
        int numFields = i.getRowType().getFieldCount();
        ImmutableBitSet mask = ImmutableBitSet.range(offset, offset + numFields).intersect(groupKey).shift(-offset);
        // Inputs holding no key column are skipped. If none holds one, the list stays empty and
        // the joint value is null.
        if (mask.cardinality() > 0) {
          // Each input is estimated without a predicate; the predicate is applied once to the
          // merged value.
          Double distinct = mq.getDistinctRowCount(i, mask, null);
          if (distinct == null) {
            return null;
          }
          allDistinct.add(distinct);
        }
        offset += numFields;
      }
      String jointMode = OdpsRelContext.getInstance(rel.getCluster()).getConfig().getDistinctJointMode();
      Double rowCount = mq.getRowCount(rel);
      // The per-input NDVs are merged by joint mode against the join's own row count.
      Double res = getJointDistinctValue(allDistinct, rowCount, jointMode);
      return res == null ? null :
          res * OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, null, null);
    }
    return 1D;
  }

  /**
   * Same slicing and merging as MultiJoin, but without the internal-project remap. When a dynamic
   * filter was inserted, every result, including the empty-key 1, is multiplied by 1 over the
   * configured selectivity; a setting of 4 gives a factor of 0.25.
   */
  public Double getDistinctRowCount(OdpsMultiJoin rel, RelMetadataQuery mq,
      ImmutableBitSet groupKey, RexNode predicate) {
    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();
    double selectivity = rel.hasInsertedDf() ? 1.0 / config.getDynamicFilterSelectivity() : 1.0;
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      List<RelNode> inputs = rel.getInputs();
      int offset = 0;
      List<Double> allDistinct = Lists.newArrayList();
      for (RelNode i : inputs) {
        int numFields = i.getRowType().getFieldCount();
        ImmutableBitSet mask = ImmutableBitSet.range(offset, offset + numFields).intersect(groupKey).shift(-offset);
        if (mask.cardinality() > 0) {
          Double distinct = mq.getDistinctRowCount(i, mask, null);
          if (distinct == null) {
            return null;
          }
          allDistinct.add(distinct);
        }
        offset += numFields;
      }
      String jointMode = OdpsRelContext.getInstance(rel.getCluster()).getConfig().getDistinctJointMode();
      Double rowCount = mq.getRowCount(rel);
      Double res = getJointDistinctValue(allDistinct, rowCount, jointMode);
      return res == null ? null :
          res * OdpsPredicateSelectivityEstimator.estimateSelectivity(predicate, null, null) * selectivity;
    }
    return 1D * selectivity;
  }

  public Double getDistinctRowCount(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq,
      ImmutableBitSet groupKey, RexNode predicate) {
    // Forwards key and predicate to the input unchanged.
    return mq.getDistinctRowCount(rel.getInput(), groupKey, predicate);
  }

  public Double getDistinctRowCount(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq,
      ImmutableBitSet groupKey, RexNode predicate) {
    // Forwards key and predicate to the input unchanged.
    return mq.getDistinctRowCount(rel.getInput(), groupKey, predicate);
  }

  public Double getDistinctRowCount(
      Values rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    // The tuple count is returned regardless of key and predicate, so duplicate tuples are counted
    // as distinct.
    return (double) rel.getTuples().size();
  }

  /**
   * groupKey must already use input column positions. Pushable predicate parts are rewritten
   * through the projections so they reference input columns, and the remaining parts become a
   * selectivity factor.
   */
  public static Double getDistinctRowCountForProjects(
      List<RexNode> projExprs,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate,
      RexBuilder rexBuilder,
      RelNode input
  ) {
    // then get the distinctRowCount of the child
    final List<RexNode> notPushable = new ArrayList<>();
    final List<RexNode> pushable = new ArrayList<>();
    RelOptUtil.splitFilters(
        ImmutableBitSet.range(projExprs.size()),
        predicate,
        pushable,
        notPushable);
    // Passing true makes the conjunction null when nothing is pushable, which leaves the input
    // estimate unfiltered.
    RexNode childPred =
        RexUtil.composeConjunction(rexBuilder, pushable, true);
    RexNode modifiedPred;
    if (childPred == null) {
      modifiedPred = null;
    } else {
      modifiedPred = OdpsRelOptUtils.pushPastProject(childPred, projExprs);
    }
    Double distinctRowCount = mq.getDistinctRowCount(input, groupKey, modifiedPred);
    if (distinctRowCount == null) {
      return null;
    } else if (notPushable.isEmpty()) {
      return distinctRowCount;
    } else {
      RexNode preds = RexUtil.composeConjunction(rexBuilder, notPushable, true);
      return distinctRowCount * OdpsPredicateSelectivityEstimator.estimateSelectivity(preds, null, null);
    }
  }

  public Double getDistinctRowCount(
      Project rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      // Cd(Project(T, {exp1, ..., expN}), {c}, p)
      //   given c in {c1, ..., cM} maps to refCols = {a1, ..., aK}
      //   ==> Cd(T, {a1, ..., aK}, p and pushable)
      //   if refCols ==> {} or all expi is const return 1
      //   else if exist expi is not calls on ai or input ref then return null

      //   Cd(Project(T, {exp+}), {1,2}, p)
      //     ==> Cd(T, {}, p and pushable) ==> 1
      //   Cd(Project(T, {exp+}), {3}, p)
      //     ==> Cd(T, {}, p and pushable) ==> 1

      ImmutableBitSet.Builder baseCols = ImmutableBitSet.builder();
      ImmutableBitSet.Builder projCols = ImmutableBitSet.builder();
      List<RexNode> projExprs = rel.getProjects();
      // The injective-mode checker returns the input columns an accepted expression depends on,
      // and null for an expression it does not accept.
      OdpsRelMdUtils.BuiltInFunctionChecker checker = new OdpsRelMdUtils.BuiltInFunctionChecker(
          OdpsRelMdUtils.BuiltInFunctionChecker.MapTypeTraitMode.INJECTIVE);
      for (int key : groupKey) {
        RexNode e = projExprs.get(key);
        ImmutableBitSet acceptCols = e.accept(checker);
        if (acceptCols == null) {
          // Key positions whose expression is not accepted are collected; any such position makes
          // the result unknown.
          projCols.set(key);
        } else {
          baseCols.addAll(acceptCols);
        }
      }

      if (projCols.cardinality() != 0) {
        return null;
      }

      // then get the distinctRowCount of the child
      return getDistinctRowCountForProjects(
          rel.getProjects(),
          mq,
          baseCols.build(),
          predicate,
          rel.getCluster().getRexBuilder(),
          rel.getInput());
    }
    return 1D;
  }

  public Double getDistinctRowCount(
      RelSubset rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    // Uses the cheapest plan found so far, or the subset's original node before one exists.
    return mq.getDistinctRowCount(Util.first(rel.getBest(), rel.getOriginal()), groupKey, predicate);
  }

  public Double getDistinctRowCount(LogicalOdpsSemiJoin rel, RelMetadataQuery mq,
                                    ImmutableBitSet groupKey, RexNode predicate) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      // The semi join's selectivity is expressed as a predicate and ANDed with the incoming one.
      // The estimate then runs on the left input only, because the output holds only left-side
      // columns.
      RexNode newPred = RelMdUtil.makeSemiJoinSelectivityRexNode(mq, rel);
      if (predicate != null) {
        RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
        newPred = rexBuilder.makeCall(SqlStdOperatorTable.AND, newPred, predicate);
      }
      return mq.getDistinctRowCount(rel.getLeft(), groupKey, newPred);
    }
    return 1D;
  }

  public Double getDistinctRowCount(
      Filter rel,
      RelMetadataQuery mq,
      ImmutableBitSet groupKey,
      RexNode predicate
  ) {
    if ((predicate != null && !predicate.isAlwaysTrue()) || !groupKey.isEmpty()) {
      // An OdpsFilter with a preset selectivity scales the input NDV by it; in this branch, the
      // incoming predicate is not applied.
      if (rel instanceof OdpsFilter && ((OdpsFilter) rel).getSelectivity() != null) {
        Double inputNdv = mq.getDistinctRowCount(rel.getInput(), groupKey, null);
        return inputNdv == null ? null : inputNdv * ((OdpsFilter) rel).getSelectivity();
      }
      // Combine the incoming predicate with the filter's own condition
      final RexNode unionPreds =
          RelMdUtil.unionPreds(
              rel.getCluster().getRexBuilder(),
              predicate,
              rel.getCondition());
      return mq.getDistinctRowCount(rel.getInput(), groupKey, unionPreds);
    }
    return 1D;
  }

  public Double getDistinctRowCount(
          OdpsPhysicalDynamicFilter rel,
          RelMetadataQuery mq,
          ImmutableBitSet groupKey,
          RexNode predicate) {
    Double ndv = mq.getDistinctRowCount(rel.getInput(0), groupKey, predicate);
    // Input 0 is estimated with the same key and predicate, and the result is scaled by the
    // dynamic filter's own estimated selectivity.
    return ndv == null ? null : ndv * OdpsPredicateSelectivityEstimator.estimateSelectivity(rel);
  }
}
