/*
 * Estimates row counts for the cost-based optimizer and is registered for Calcite's row-count
 * metadata, where Calcite calls the getRowCount overload that best matches each node class. A
 * multi-join's estimate is the product of its input row counts divided by the product of all
 * join-key NDVs except the smallest, then scaled by the selectivity of the collected filters.
 * Aggregates use the distinct count of their group key, and partial stages are scaled up by
 * batching per parallel instance. Filters use their own selectivity when valid, otherwise a
 * predicate estimate.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.complete;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsPredicateSelectivityEstimator;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdDistinctRowCount;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdRowCountBase;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.NumberUtil;

public class OdpsCompleteRelMdRowCount extends OdpsRelMdRowCountBase {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.ROW_COUNT.method, new OdpsCompleteRelMdRowCount());

  @Override
  public Double getRowCount(OdpsMultiJoin rel, RelMetadataQuery mq) {
    RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
    List<RexNode> filters = Lists.newArrayList();
    double productNDV = 1.0;
    double productRowCount = 1.0;
    // The smallest key NDV seen so far is kept out of productNDV. Example: inputs of 1000 and 500
    // rows with NDVs 100 and 50 give productNDV 100 and an estimate of 500000 / 100 = 5000.
    double smallestNDV = -1.0;
    // Offset of the current input's fields in the joined row, passed to getInputNDV; it grows by
    // every input's field count, semi-join inputs included.
    int leftFieldCount = 0;

    for (int i = 0; i < rel.getJoinItems().size(); ++i) {
      // The first input has no join item of its own, so its key NDV comes from the leftmost parent
      // join keys and seeds smallestNDV.
      if (i == 0) {
        double rowCount = mq.getRowCount(rel.getInput(0));
        productRowCount *= rowCount;
        double ndv =
            getInputNDV(
                mq, rel.getLeftMostParentJoinKeys(), leftFieldCount, rel.getInput(0));
        smallestNDV = ndv;
        leftFieldCount += rel.getInput(0).getRowType().getFieldCount();
      }

      OdpsJoinItem joinItem = rel.getJoinItems().get(i);
      // A semi-join input adds neither rows nor NDV to the products; only its condition is
      // collected, but its fields still shift the offset.
      if (joinItem.getSemiJoinType() != null) {
        filters.add(joinItem.getCondition());
        leftFieldCount += rel.getInput(joinItem.getParent()).getRowType().getFieldCount();
      } else {
        RelNode input = rel.getInput(joinItem.getParent());
        double rowCount = mq.getRowCount(input);
        double ndv =
            getInputNDV(mq, joinItem.getJoinKeys(), leftFieldCount, input);
        productRowCount *= rowCount;
        if (ndv < smallestNDV) {
          productNDV *= smallestNDV;
          smallestNDV = ndv;
        } else {
          productNDV *= ndv;
        }
        filters.addAll(joinItem.getLeftFilter());
        filters.addAll(joinItem.getRightFilter());
        filters.addAll(joinItem.getNonEqualExprs());
        leftFieldCount += input.getRowType().getFieldCount();
      }
    }

    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();
    // Any collected filter replaces this value, so the dynamic-filter factor only takes effect
    // when no filters were collected.
    double selectivity = rel.hasInsertedDf() ? 1.0 / config.getDynamicFilterSelectivity() : 1.0;
    if (filters.size() > 0) {
      if (filters.size() == 1) {
        selectivity =
            OdpsPredicateSelectivityEstimator.estimateSelectivity(filters.get(0), null, null);
      } else {
        // Several filters are joined into one AND call so the estimator sees them as a single
        // conjunction; no input or metadata query is passed to it.
        RexNode rexCall = rexBuilder.makeCall(SqlStdOperatorTable.AND, filters);
        selectivity = OdpsPredicateSelectivityEstimator.estimateSelectivity(rexCall, null, null);
      }
    }

    // Dividing infinity by infinity would give NaN, so infinity is returned instead.
    if (productRowCount == Double.POSITIVE_INFINITY
        && productNDV == Double.POSITIVE_INFINITY) {
      return Double.POSITIVE_INFINITY;
    }

    return productRowCount / productNDV * selectivity;
  }

  public Double getRowCount(AbstractAggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    Double dNdv;
    if (groupKey.isEmpty()) {
      dNdv = 1d;
    } else {
      dNdv = mq.getDistinctRowCount(rel.getInput(), groupKey, null);
    }

    // With no distinct count available, the input row count is scaled by the aggregate's own
    // selectivity.
    if (dNdv == null) {
      Double dRowCount = mq.getRowCount(rel.getInput());
      return dRowCount * rel.getSelectivity();
    }

    // A final-stage aggregate emits one row per distinct group.
    if (rel.isLastStage()) {
      return dNdv;
    }

    // partial aggregation: each instance combines batches of at most `distance` input rows
    Double dRowCount = mq.getRowCount(rel.getInput());
    // Example: 1,000,000 input rows at parallelism 10 give distance 100000; an NDV of 5000 gives
    // 5000 * 1,000,000 / 100000 = 50,000 rows.
    int parallelism = OdpsRelOptUtils.guessParallelism(rel);
    List<Double> groupingSetsNdvList = getNDVForGroupingSets(rel, mq);
    if (groupingSetsNdvList != null && !groupingSetsNdvList.isEmpty()) {
      // Input rows are split evenly across grouping sets, and each set's batched estimate is
      // summed.
      Double groupInputRc = (dRowCount / groupingSetsNdvList.size());
      double distance = Math.min(100000, groupInputRc / parallelism);
      double sumRc = 0;
      for (Double ndv : groupingSetsNdvList) {
        Double rcBatch = Math.min(distance, ndv);
        sumRc += rcBatch * groupInputRc / distance;
      }
      return sumRc;
    } else {
      double distance = Math.min(100000, dRowCount / parallelism);
      Double rcBatch = Math.min(distance, dNdv);
      return rcBatch * dRowCount / distance;
    }
  }

  /**
   * Returns one NDV per projection list of an Expand input. It returns null if any list groups on
   * computed expressions or has no NDV, and an empty list if there is no Expand.
   */
  private List<Double> getNDVForGroupingSets(AbstractAggregate rel, RelMetadataQuery mq) {
    List<Double> groupintSetsNDVList = Lists.newArrayList();
    OdpsExpand expand = findExpand(rel.getInput());
    if (expand != null) {
      ImmutableBitSet groupKey = rel.getGroupSet();
      for (List<RexNode> projects : expand.getProjects()) {
        ImmutableBitSet.Builder baseCols = ImmutableBitSet.builder();
        ImmutableBitSet.Builder projCols = ImmutableBitSet.builder();
        OdpsRelOptUtils.splitCols(projects, groupKey, baseCols, projCols);
        if (projCols.cardinality() != 0) {
          return null;
        }
        Double ndv =
            OdpsRelMdDistinctRowCount.getDistinctRowCountForProjects(
                projects, mq, baseCols.build(), null,
                rel.getCluster().getRexBuilder(), rel.getInput());
        if (ndv == null) {
          return null;
        }
        groupintSetsNDVList.add(ndv);
      }
    }

    return groupintSetsNDVList;
  }

  /**
   * Only the node itself, or the members of a Volcano subset, are checked; deeper inputs are not
   * searched.
   */
  private OdpsExpand findExpand(RelNode relNode) {
    if (relNode instanceof OdpsExpand) {
      return (OdpsExpand) relNode;
    }

    if (relNode instanceof RelSubset) {
      for (RelNode rel : ((RelSubset) relNode).getRels()) {
        if (rel instanceof OdpsExpand) {
          return (OdpsExpand) rel;
        }
      }
    }
    return null;
  }

  @Override
  public Double getRowCount(Aggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    // With no group key, the aggregate yields exactly one row.
    if (groupKey.cardinality() == 0) {
      return 1D;
    } else {
      Double distinctRowCount = mq.getDistinctRowCount(rel.getInput(), groupKey, null);
      // The negated comparison also catches NaN and infinite counts, which fall back to a quarter
      // of the input rows.
      if (distinctRowCount == null || !(distinctRowCount < Double.MAX_VALUE)) {
        return mq.getRowCount(rel.getInput()) / 4;
      } else {
        // Capped so the estimate never exceeds the input rows.
        return Math.min(distinctRowCount, mq.getRowCount(rel.getInput()));
      }
    }
  }

  // 优先使用OdpsFilter自带的selectivity，否则基于谓词估算。
  @Override
  public Double getRowCount(Filter rel, RelMetadataQuery mq) {
    // -1 marks that no valid node-supplied selectivity was found.
    double selectivity = -1;
    if (rel instanceof OdpsFilter) {
      OdpsFilter f = (OdpsFilter) rel;
      // Only a value within [0, 1] is accepted.
      if (f.getSelectivity() != null && f.getSelectivity() >= 0 && f.getSelectivity() <= 1) {
        selectivity = f.getSelectivity();
      }
    }
    if (selectivity < 0) {
      selectivity = OdpsPredicateSelectivityEstimator
          .estimateSelectivity(rel.getCondition(), rel.getInput(), mq);
    }
    return NumberUtil.multiply(selectivity, mq.getRowCount(rel.getInput()));
  }
}
