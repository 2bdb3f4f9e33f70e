/*
 * Row-count estimates for the optimizer's operators, overriding or extending Calcite's
 * RelMdRowCount handlers. Each handler asks RelMetadataQuery for its inputs' counts and scales
 * them by a selectivity from OdpsPredicateSelectivityEstimator, a distinct count, a limit or a
 * split count. Binary joins go through getJoinRowCount, which multiplies the input counts by one
 * over the larger join-key NDV and by the selectivity of the remaining filters. Semi and anti
 * joins are capped at the left side. Multi-way joins are rebuilt as a left-deep chain of binary
 * joins and queried again, so they reuse the join handlers.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.UserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.metadata.RelMdRowCount;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.NumberUtil;
import org.apache.calcite.util.Util;

public abstract class OdpsRelMdRowCountBase extends RelMdRowCount {

  @Override
  public Double getRowCount(Filter rel, RelMetadataQuery mq) {
    // The selectivity is estimated against the input; NumberUtil.multiply yields null when the
    // input row count is null.
    double selectivity = OdpsPredicateSelectivityEstimator.estimateSelectivity(
        rel.getCondition(), rel.getInput(), mq);
    return NumberUtil.multiply(selectivity, mq.getRowCount(rel.getInput()));
  }

  /**
   * Estimates the row count of OdpsPhysicalGroupedTopNFilter from the NDV of the
   * grouped keys, the group limit and the guessed parallelism.
   */
  public Double getRowCount(OdpsPhysicalGroupedTopNFilter rel, RelMetadataQuery mq) {
    OdpsLogicalWindowLimitFilter.Group group = rel.getGroup();
    Double ndv = mq.getDistinctRowCount(rel.getInput(), group.keys, null);
    double inputRowCount = mq.getRowCount(rel.getInput());

    if (ndv != null) {
      int parallelism = OdpsRelOptUtils.guessParallelism(rel);
      // Example: ndv 100, limit 10, parallelism 20 gives 100 * 10 * (ln 20 + 1) ≈ 4000, capped at
      // the input count; parallelism 1 gives exactly ndv * limit.
      return Math.min(ndv * group.limit * (Math.log(parallelism) + 1), inputRowCount);
    } else {
      return inputRowCount * 0.9; // no stats based estimate on the ndv value of grouped keys
    }
  }

  public Double getRowCount(OdpsPhysicalDynamicFilter filter, RelMetadataQuery mq) {
    return mq.getRowCount(filter.getInput(0))
           * OdpsPredicateSelectivityEstimator.estimateSelectivity(filter);
  }

  public Double getRowCount(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    long limit = rel.getLimit();
    // A limit of zero or less means no limit, so the input count passes through.
    if (limit > 0) {
      return Math.min(limit, mq.getRowCount(rel.getInput()));
    } else {
      return mq.getRowCount(rel.getInput());
    }
  }

  public Double getRowCount(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    long limit = rel.getLimit();
    if (limit > 0) {
      // The limit applies per split, so the cap is limit times the split count; an unknown split
      // count defaults to 512, e.g. limit 10 caps at 5120.
      Integer splits = mq.splitCount(rel);
      if (splits == null || splits <= 0) {
        splits = 512;
      }

      return Math.min(limit * splits, mq.getRowCount(rel.getInput()));
    } else {
      return mq.getRowCount(rel.getInput());
    }
  }

  @Deprecated
  public Double getRowCount(OdpsMultiJoin rel, RelMetadataQuery mq) {
    // The condition selectivity is estimated with no input or metadata query, so it cannot use
    // column statistics.
    double product = mq.getRowCount(rel.getInput(0));
    for (OdpsJoinItem joinItem : rel.getJoinItems()) {
      product *= mq.getRowCount(rel.getItemParent(joinItem))
                 * OdpsPredicateSelectivityEstimator.estimateSelectivity(joinItem.getCondition(), null, null);
    }
    return product;
  }

  @Override
  public Double getRowCount(Join rel, RelMetadataQuery mq) {
    // Semi and anti joins use the capped estimate; every other join type shares one formula.
    if (OdpsRelOptUtils.isSemiOrAntiJoin(rel)) {
      return getSemiJoinRowCount(rel.getLeft(), rel.getRight(), rel.getCondition(),
                                 rel.getJoinType(), mq, rel.getCluster().getRexBuilder());
    }
    return getJoinRowCount(rel.getLeft(), rel.getRight(), rel.getCondition(),
                           rel.getJoinType(), mq, rel.getCluster().getRexBuilder());
  }

  private Double getSemiJoinRowCount(RelNode left, RelNode right, RexNode conditon,
                                     JoinRelType joinType, RelMetadataQuery mq, RexBuilder rexBuilder) {
    // If the plain join estimate exceeds the left count, the result becomes condition selectivity
    // times the left count, e.g. left 1000, base 5000, selectivity 0.3 gives 300.
    Double baseRowCount = getJoinRowCount(left, right, conditon, joinType, mq, rexBuilder);
    Double factorRowCount = mq.getRowCount(left);
    if (baseRowCount > factorRowCount) {
      return NumberUtil.multiply(
          OdpsPredicateSelectivityEstimator.estimateSelectivity(conditon, null, null),
          factorRowCount);
    } else {
      return baseRowCount;
    }
  }

  private double getJoinRowCount(RelNode left, RelNode right, RexNode conditon,
                                 JoinRelType joinType, RelMetadataQuery mq, RexBuilder rexBuilder) {
    List<RexNode> filters = Lists.newArrayList();
    // The condition is split into left and right equi-join keys, filters on one side only, and
    // non-equi expressions.
    OdpsRelOptUtils.JoinConditionSplitRes resolveResult = OdpsRelOptUtils.analyzeJoinCondition(
        left, right, conditon, null, joinType, true, true, true);
    Double leftNdv = getInputNDV(mq, resolveResult.getLeftJoinKeys(), 0, left);
    // Right keys refer to the join's row type, so the left field count is passed to map them back
    // to the right input's own columns.
    Double rightNdv = getInputNDV(mq, resolveResult.getRightJoinKeys(), left.getRowType().getFieldCount(), right);
    // Example: left NDV 100, right NDV 50 gives 1/100, the larger NDV setting the selectivity.
    double joinKeySelectivity = 1.0 / Math.max(leftNdv, rightNdv);

    filters.addAll(resolveResult.getLeftFilter());
    //shift the right filters past the left fields so they refer to the join's row type
    RexUtil.shift(resolveResult.getRightFilter(), left.getRowType().getFieldCount())
        .forEach(predicate -> filters.add(predicate));
    //the non-equi parts of the join condition
    filters.addAll(resolveResult.getNonEqualExprs());
    double filterSelectivity = getFiltersSelectivity(filters, rexBuilder);
    // Example: left 1000, right 200, key selectivity 1/100, filter selectivity 0.5 gives 1000 *
    // 200 / 100 * 0.5 = 1000; the join type affects this only through the condition split.
    return mq.getRowCount(left) * mq.getRowCount(right) * joinKeySelectivity
        * filterSelectivity;
  }

  private double getFiltersSelectivity(List<RexNode> filters, RexBuilder rexBuilder) {
    double filterSelectivity = 1.0;
    // No leftover filters leave selectivity at 1.0; otherwise all are ANDed into one predicate and
    // estimated without input statistics.
    if (!filters.isEmpty()) {
      RexNode filter = OdpsRexUtil.composeConjunction(rexBuilder, filters, false);
      filterSelectivity = OdpsPredicateSelectivityEstimator.estimateSelectivity(
          filter, null, null);
    }
    return filterSelectivity;
  }

  public Double getRowCount(MultiJoin rel, RelMetadataQuery mq) {
    RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
    if (rel.isFullOuterJoin()) {
      // A full outer multi-join is estimated as one binary FULL join of its first two inputs under
      // the join filter.
      return getJoinRowCount(rel.getInput(0), rel.getInput(1), rel.getJoinFilter(),
                             JoinRelType.FULL, mq, rexBuilder);
    }
    List<RexNode> originConditions = rel.getOriginConditions();
    List<JoinRelType> originJoinTypes = rel.getOriginJoinTypes();

    // n inputs need n - 1 conditions and join types, one per step of the chain.
    assert originConditions.size() == rel.getInputs().size() - 1;
    assert originJoinTypes.size() == rel.getInputs().size() - 1;

    RelNode currentLeft = rel.getInput(0);
    // Input i + 1 is joined onto the accumulated left with condition i; semi and anti steps become
    // LogicalOdpsSemiJoin with keys from OdpsJoinInfo, so they reach the semi-join handler.
    for (int i = 0; i < rel.getInputs().size() - 1; i++) {
      JoinRelType joinType = originJoinTypes.get(i);
      if (joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI) {
        JoinInfo joinInfo = OdpsJoinInfo.of(currentLeft, rel.getInput(i + 1), originConditions.get(i));
        currentLeft = LogicalOdpsSemiJoin.create(currentLeft, rel.getInput(i + 1), originConditions.get(i),
                                                 joinInfo.leftKeys, joinInfo.rightKeys,
                                                 joinType == JoinRelType.SEMI ? OdpsSemiJoinType.LEFT : OdpsSemiJoinType.ANTILEFT,
                                                 null);
      } else {
        currentLeft = OdpsLogicalJoin
            .create(currentLeft, rel.getInput(i + 1), originConditions.get(i), joinType, null);
      }
    }
    Join topJoin = (Join) currentLeft;
    // Querying the rebuilt top node recurses through the Join and LogicalOdpsSemiJoin handlers for
    // every step.
    return mq.getRowCount(topJoin);
  }

  protected Double getInputNDV(RelMetadataQuery mq, List<RexNode> joinKeys,
      int leftFieldCount, RelNode input) {
    // Keys are mapped to the input's own field positions; only plain column references set bits,
    // so expression keys add nothing to the NDV lookup.
    List<RexNode> joinInputRefs = OdpsRelOptUtils.getRealInputRefList(joinKeys, leftFieldCount);
    ImmutableBitSet.Builder joinKeysBuilder = ImmutableBitSet.builder();
    for (RexNode rex : joinInputRefs) {
      if (rex instanceof RexInputRef) {
        joinKeysBuilder.set(((RexInputRef) rex).getIndex());
      }
    }
    Double distinctRowCount = mq.getDistinctRowCount(input, joinKeysBuilder.build(), null);
    if (distinctRowCount == null) {
      // An unknown NDV defaults to 2, giving a key selectivity of at most 0.5.
      distinctRowCount = 2d;
    }
    return distinctRowCount;
  }

  public Double getRowCount(TableFunctionScan rel, RelMetadataQuery mq) {
    // A table function's output is guessed as five times its first input's count.
    return mq.getRowCount(rel.getInput(0)) * 5;
  }

  @Override
  public Double getRowCount(RelSubset subset, RelMetadataQuery mq) {
    // The best plan is preferred; before one exists, the subset's original node is used.
    return mq.getRowCount(Util.first(subset.getBest(), subset.getOriginal()));
  }
  
  public Double getRowCount(LogicalOdpsSemiJoin rel, RelMetadataQuery mq) {
    return getSemiJoinRowCount(rel.getLeft(), rel.getRight(), rel.getCondition(), rel.getJoinType(), mq,
        rel.getCluster().getRexBuilder());
  }

  public Double getRowCount(UserDefinedJoin rel, RelMetadataQuery mq) {
    double leftProduct = mq.getRowCount(rel.getLeft());
    double rightProduct = mq.getRowCount(rel.getRight());
    // A user-defined join is estimated as the full cross product of both sides.
    return getUserDefineJoinRowCount(leftProduct, rightProduct);
  }

  public Double getRowCount(UserDefinedMultiJoin rel, RelMetadataQuery mq) {
    // Fewer than two inputs is rejected rather than estimated.
    if (rel.getInputs().size() < 2) {
      throw new RuntimeException("UserDefinedJoin supported multi inputs,the inputs is " + rel.getInputs().size());
    }
    List<Double> l = new ArrayList<>();
    for (int i = 0; i < rel.getInputs().size(); i++) {
      l.add(mq.getRowCount(rel.getInput(i)));
    }
    return getUserDefineJoinRowCount(l);
  }

  @Override
  public Double getRowCount(Sort rel, RelMetadataQuery mq) {
    Double rowCount = mq.getRowCount(rel.getInput());
    if (rowCount == null) {
      return null;
    }
    // A dynamic offset is unknown at planning time, so no rows are subtracted.
    if (rel.offset instanceof RexDynamicParam) {
      return rowCount;
    }
    int offset = rel.offset == null ? 0 : RexLiteral.intValue(rel.offset);
    // The offset is subtracted with a floor of zero, e.g. 50 rows with offset 80 gives 0.
    rowCount = Math.max(rowCount - offset, 0D);
    if (rel.fetch != null) {
      if (rel.fetch instanceof RexDynamicParam) {
        return rowCount;
      }
      int limit = RexLiteral.intValue(rel.fetch);
      if (limit < rowCount) {
        // A SINGLETON distribution means the fetch applies once globally; otherwise it applies per
        // split, with 512 assumed when the split count is unknown, e.g. fetch 100, 8 splits, 10000
        // rows gives 800.
        boolean global = rel.getTraitSet().getTrait(
            RelDistributionTraitDef.INSTANCE).getType() == RelDistribution.Type.SINGLETON;
        if (global) {
          return (double) limit;
        } else {
          Integer split = mq.splitCount(rel);
          if (split == null || split <= 0) {
            split = 512;
          }
          return Math.min((double) limit * split, rowCount);
        }
      }
    }
    return rowCount;
  }

  public Double getRowCount(OdpsExpand rel, RelMetadataQuery mq) {
    Double rowCount = mq.getRowCount(rel.getInput());
    if (rowCount == null) {
      return null;
    }
    // Each input row yields one row per entry of getProjects, e.g. 3 entries over 1000 rows gives
    // 3000.
    return rowCount * rel.getProjects().size();
  }

  public static Double getUserDefineJoinRowCount(Double leftRowCount, Double rightRowCount) {
    return leftRowCount * rightRowCount;
  }
  
  public static Double getUserDefineJoinRowCount(List<Double> rowCounts) {
    // An empty list gives 1.0.
    Double r = 1.0;
    for (Double d : rowCounts) {
      r *= d;
    }
    return r;
  }

  public Double getRowCount(AbstractQueryableTableScan rel, RelMetadataQuery mq) {
    // The count is that of the scan's root node.
    return mq.getRowCount(rel.getRoot());
  }
}
