/*
 * Estimates the fraction of an input's rows that a filter predicate keeps, for cost-based
 * planning. The main entry splits the predicate into conjuncts. Per-column literal bounds become
 * range guesses backed by column boundaries and distinct row counts from the metadata query, and
 * each remaining conjunct is handled by its kind, with fixed factors or with equality and IN
 * guesses. Each guess is tagged confident or not, and SelectivityPair multiplies the two groups
 * separately so that only the unconfident product is floored before combining. OR conjuncts
 * recurse into the same entry point for each branch, and a separate overload gives dynamic filters
 * a fixed value.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.ComparisonUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * Estimation of predicate selectivity.
 */
public class OdpsPredicateSelectivityEstimator {

  /**
   * Producer side of a dynamic filter keeps all rows; the consumer side uses the
   * configured dynamic filter selectivity.
   */
  public static Double estimateSelectivity(OdpsPhysicalDynamicFilter df) {
    // The consumer value comes from the OptimizerConfig attached to the node's cluster; every type
    // other than PRODUCER takes it.
    OptimizerConfig config = OdpsRelContext.getInstance(df.getCluster()).getConfig();
    return df.getType() == OdpsPhysicalDynamicFilter.EndPointType.PRODUCER ? 1.0 :
        config.getDynamicFilterSelectivity();
  }

  public static Double estimateSelectivity(
      final RexNode predicate,
      final RelNode input,
      final RelMetadataQuery mq) {

    // Both products start at 1.0, so a missing or always-true predicate yields max(0.15, 1.0) ×
    // 1.0 = 1.0, and each further conjunct can only multiply in.
    SelectivityPair sel = new SelectivityPair();

    if ((predicate == null) || predicate.isAlwaysTrue()) {
      return sel.selectivity;
    }

    // Conjuncts that bound a column by literals are folded into one range per column reference;
    // conjuncts that cannot be folded stay in the right-hand list and are judged by kind below.
    Pair<Map<RexInputRef, OdpsRexUtil.RexLiteralRange>, List<RexNode>> extractResult =
        OdpsRexUtil.extractColumnRanges(RelOptUtil.conjunctions(predicate));

    if (!extractResult.left.isEmpty()) {
      for (Map.Entry<RexInputRef, OdpsRexUtil.RexLiteralRange> entry : extractResult.left.entrySet()) {
        RexInputRef inputRef = entry.getKey();
        OdpsRexUtil.RexLiteralRange range = entry.getValue();
        // A range guess is confident only when a numeric column boundary was found; otherwise its
        // 0.75-per-bound default goes into the unconfident product.
        ConfidentSelectivity result = guessRangeSelectivity(inputRef, range, input, mq);
        sel.update(result);
      }
    }

    // IN, EQUALS and NOT_EQUALS all belong to Calcite's COMPARISON kind set, so they must be
    // tested before it to get their own estimates instead of the flat 0.75.
    for (RexNode pred : extractResult.right) {
      if (pred.getKind() == SqlKind.IS_NOT_NULL) {
        // Fixed factors go straight into the unconfident product, so they are subject to the 0.15
        // floor at the end.
        sel.selectivity *= 0.9;
      } else if (pred.getKind() == SqlKind.IS_NULL) {
        sel.selectivity *= 0.9;
      } else if (pred.getKind() == SqlKind.NOT_EQUALS) {
        sel.selectivity *= 0.85;
      } else if (pred.getKind() == SqlKind.IN) {
        ConfidentSelectivity result = guessInSelectivity((RexCall) pred, input, mq);
        sel.update(result);
      } else if (pred.isA(SqlKind.EQUALS)) {
        ConfidentSelectivity result = guessEqualSelectivity((RexCall) pred, input, mq);
        sel.update(result);
      } else if (OdpsRexUtil.isLike(pred)) {
        sel.selectivity *= 0.75;
      } else if (pred.isA(SqlKind.COMPARISON)) {
        sel.selectivity *= 0.75;
      } else if (pred.isA(SqlKind.OR)) {
        RexCall or = (RexCall) pred;
        // Branches are combined as independent events, a + b - ab, folded left. With branch
        // estimates 0.5 and 0.4, the running value goes 0.5, then 0.5 + 0.4 - 0.2 = 0.7. Each
        // branch value is already an overall estimate from the recursive call, floor included.
        double tmpSel = 0;
        double s1 = 0;
        for (RexNode subOr : or.getOperands()) {
          double s2 = estimateSelectivity(subOr, input, mq);
          tmpSel = s1 + s2 - s1 * s2;
          s1 = tmpSel;
        }
        sel.selectivity *= Math.min(1.0, tmpSel);
      } else {
        sel.selectivity *= 0.9;
      }
    }
    return sel.getOverallSelectivity();
  }

  private static ConfidentSelectivity guessInSelectivity(
      RexCall in, final RelNode input, final RelMetadataQuery mq) {
    assert in.getKind() == SqlKind.IN;
    assert in.getOperands().size() > 1;
    // Used when there is no input or query, or when the first operand is neither a column nor a
    // cast of one.
    double defaultValue = 0.75;

    if (input == null || mq == null) {
      return ConfidentSelectivity.of(defaultValue, false);
    }

    ImmutableBitSet b = ImmutableBitSet.of();
    if ((in.getOperands().get(0) instanceof RexInputRef) ||
        isCastInputRef(in.getOperands().get(0))) {
      b = OdpsRelOptUtils.bits(in.getOperands().get(0));
    }

    if (!b.isEmpty()) {
      // The estimate is listed values over distinct values: x IN (1, 2, 3) with 10 distinct values
      // gives 3 / 10 = 0.3, while with 2 distinct values it is capped at 1.0.
      Double ndv = mq.getDistinctRowCount(input, b, null);
      if (ndv != null) {
        int tupleNum = in.getOperands().size() - 1;
        return ConfidentSelectivity.of(Math.min(1.0, tupleNum / ndv), true);
      }
    }

    return ConfidentSelectivity.of(defaultValue, false);
  }

  private static ConfidentSelectivity guessRangeSelectivity(final RexInputRef inputRef,
      final OdpsRexUtil.RexLiteralRange range, final RelNode input, final RelMetadataQuery mq) {
    // getColumnBoundary exists only on OdpsRelMetadataQuery, so a plain query is replaced by a
    // fresh OdpsRelMetadataQuery instance, which is used for both the boundary and the distinct
    // count below.
    RelMetadataQuery materializedMq = mq;
    if (!(mq instanceof OdpsRelMetadataQuery)) {
      materializedMq = OdpsRelMetadataQuery.instance();
    }

    // The default is 0.75 per bound present: a one-sided range gives 0.75 and a two-sided one
    // gives 0.5625.
    double defaultValue = 1.0;
    if (range.getLower() != null) {
      defaultValue *= 0.75;
    }
    if (range.getUpper() != null) {
      defaultValue *= 0.75;
    }

    if (input == null || materializedMq == null) {
      return ConfidentSelectivity.of(defaultValue, false);
    }

    // Only numeric columns go further, because the interpolation at the end converts the bounds to
    // Number.
    if (inputRef.getType().getFamily() != SqlTypeFamily.NUMERIC) {
      return ConfidentSelectivity.of(defaultValue, false);
    }
    Boundary boundary = ((OdpsRelMetadataQuery) materializedMq).getColumnBoundary(input,
        inputRef.getIndex());
    if (boundary == null || boundary == Boundary.INFINITY_BOUNDARY) {
      return ConfidentSelectivity.of(defaultValue, false);
    }

    Comparable min = boundary.getLower();
    Comparable max = boundary.getUpper();
    assert min != null && max != null;

    // Start from the column's full boundary. A literal bound replaces a side only when it lies
    // inside the boundary, so a bound beyond it leaves that side at min or max with inclusion
    // still true.
    boolean includeLower = true;
    boolean includeUpper = true;
    Comparable actualLower = min;
    Comparable actualUpper = max;

    if (range.getLower() != null) {
      Object lower = OdpsRelOptUtils.getJavaLiteral(range.getLower());
      assert lower instanceof Comparable;
      if (ComparisonUtil.compareSafe((Comparable) lower, min) >= 0) {
        actualLower = (Comparable) lower;
        includeLower = range.includeLower();
      }
    }

    if (range.getUpper() != null) {
      Object upper = OdpsRelOptUtils.getJavaLiteral(range.getUpper());
      assert upper instanceof Comparable;
      if (ComparisonUtil.compareSafe((Comparable) upper, max) <= 0) {
        actualUpper = (Comparable) upper;
        includeUpper = range.includeUpper();
      }
    }

    // Equal effective bounds mean a single point. When both sides are inclusive, the result is
    // 1/ndv, or 1.0 when the column holds one value (min equals max). Any exclusive side gives 0,
    // and crossed bounds give 0 as well.
    int compareResult = ComparisonUtil.compareSafe(actualLower, actualUpper);
    if (compareResult == 0) {
      if (includeLower && includeUpper) {
        if (ComparisonUtil.compareSafe(min, max) != 0) {
          Double ndv = materializedMq.getDistinctRowCount(input, ImmutableBitSet.of(inputRef.getIndex()), null);
          if (ndv != null) {
            return ConfidentSelectivity.of(1.0 / ndv, true);
          }

          return ConfidentSelectivity.of(defaultValue, false);
        }

        return ConfidentSelectivity.of(1.0, true);
      }
      return ConfidentSelectivity.of(0, true);
    } else if (compareResult > 0) {
      return ConfidentSelectivity.of(0, true);
    }

    // The check is a reference comparison against the sentinel extremes of ClusteredByDesc; a
    // boundary using either sentinel keeps the unconfident default instead of interpolating.
    if (min == ClusteredByDesc.GLOBAL_MIN || max == ClusteredByDesc.GLOBAL_MAX) {
      return ConfidentSelectivity.of(defaultValue, false);
    }

    // Linear interpolation over the boundary: with boundary [0, 100] and x >= 20 AND x < 60, the
    // result is (60 - 20) / (100 - 0) = 0.4. Inclusion flags do not change this figure.
    double minDouble = ((Number) min).doubleValue();
    double maxDouble = ((Number) max).doubleValue();
    double actualLowerDouble = ((Number) actualLower).doubleValue();
    double actualUpperDouble = ((Number) actualUpper).doubleValue();
    return ConfidentSelectivity.of((actualUpperDouble - actualLowerDouble) /
        (maxDouble - minDouble), true);
  }

  private static boolean isCastInputRef(RexNode node) {
    if (!(node instanceof RexCall)) {
      return false;
    }
    RexCall call = (RexCall) node;
    // True only for a cast call whose single operand is a column reference; any other call, or a
    // non-call node, returns false.
    boolean isCast = OdpsSqlStdOperatorTable.isCastRexCall(call);
    if (isCast) {
      assert call.getOperands().size() == 1;
      return call.getOperands().get(0) instanceof RexInputRef;
    }
    return false;
  }

  /**
   * Guesses the selectivity of an equality between a column (or a cast of one) and a
   * literal from the distinct row count of that column.
   */
  private static ConfidentSelectivity guessEqualSelectivity(
      RexCall eq, final RelNode input, final RelMetadataQuery mq) {

    assert eq.getKind() == SqlKind.EQUALS;

    // Checked before the input and query test, so a cluster split predicate counts as keeping
    // every row even when no statistics are available.
    if (isClusterSplitCall(eq)) {
      // cluster split rexcall sel is 1, confidence is true
      return ConfidentSelectivity.of(1.0, true);
    }

    double defaultValue = 0.5;

    if (input == null || mq == null) {
      return ConfidentSelectivity.of(defaultValue, false);
    }

    // The column may be on either side, provided the other side is a literal. A column compared
    // with another column leaves b empty and takes the 0.5 default.
    ImmutableBitSet b = ImmutableBitSet.of();
    if (((eq.getOperands().get(0) instanceof RexInputRef) ||
        isCastInputRef(eq.getOperands().get(0))) &&
        (eq.getOperands().get(1) instanceof RexLiteral)) {
      b = OdpsRelOptUtils.bits(eq.getOperands().get(0));
    } else if ((eq.getOperands().get(1) instanceof RexInputRef ||
        isCastInputRef(eq.getOperands().get(1))) &&
        (eq.getOperands().get(0) instanceof RexLiteral)) {
      b = OdpsRelOptUtils.bits(eq.getOperands().get(1));
    }

    if (!b.isEmpty()) {
      Double ndv = mq.getDistinctRowCount(input, b, null);
      if (ndv != null) {
        // For example, x = 5 on a column with 20 distinct values gives 1 / 20 = 0.05, marked
        // confident.
        return ConfidentSelectivity.of(1.0 / ndv, true);
      }
    }

    return ConfidentSelectivity.of(defaultValue, false);
  }

  private static boolean isClusterSplitCall(RexCall call) {
    assert call.getKind() == SqlKind.EQUALS;
    List<RexNode> operands = call.getOperands();
    // 1. the length of input operand is 2
    // 2. every operand of call is a rexcall
    // 3. the second operand is a partitionid call
    if (operands.size() != 2 || !operands.stream().allMatch(o -> o instanceof RexCall)) {
      return false;
    }

    // Both operands are known to be calls here. The right one must be PARTITIONID, and the left
    // one is inspected only through its first operand.
    RexCall operand0 = (RexCall) operands.get(0);
    RexCall operand1 = (RexCall) operands.get(1);
    if (operand1.op != OdpsSqlStdOperatorTable.PARTITIONID) {
      return false;
    }

    // the first operand wraps a clustering hash call
    RexNode clusterHashCall = operand0.getOperands().get(0);
    return clusterHashCall instanceof RexCall &&
        ((RexCall) clusterHashCall).op == OdpsSqlStdOperatorTable.CLUSTERING_HASH;
  }

  /**
   * A selectivity tagged with whether it came from statistics; SelectivityPair uses the tag to
   * pick which product it joins.
   */
  public static class ConfidentSelectivity {
    public double selectivity;
    public boolean isConfident;

    private ConfidentSelectivity(double selectivity, boolean isConfident) {
      this.selectivity = selectivity;
      this.isConfident = isConfident;
    }

    public static ConfidentSelectivity of(double selectivity, boolean isConfident) {
      return new ConfidentSelectivity(selectivity, isConfident);
    }
  }

  /**
   * Keeps guesses and statistics-backed figures as separate products, so that the floor in
   * getOverallSelectivity touches only the guesses.
   */
  static class SelectivityPair {
    double selectivity = 1.0;
    double confidentSelectivity = 1.0;

    void update(ConfidentSelectivity result) {
      if (result.isConfident) {
        confidentSelectivity *= result.selectivity;
      } else {
        selectivity *= result.selectivity;
      }
    }

    double getOverallSelectivity() {
      // With unconfident 0.1 and confident 0.2, the result is max(0.15, 0.1) × 0.2 = 0.03. A stack
      // of fixed guesses cannot fall below 0.15 on its own, while confident figures pass through
      // unfloored.
      return Math.max(0.15, selectivity) * confidentSelectivity;
    }
  }
}
