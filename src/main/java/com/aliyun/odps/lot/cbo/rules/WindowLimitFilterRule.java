/*
 * Pushes a limit below a window that computes ROW_NUMBER, RANK or DENSE_RANK when the filter above
 * compares that rank column with an integer literal no larger than a configured threshold. onMatch
 * maps window output indexes to candidate rank calls, then checks each conjunct of the filter
 * through extractRankLimitFilterGroup, which adds one limit group per usable comparison. If
 * metadata shows that any group already fits within its limit on a single worker, nothing is
 * rewritten. Otherwise each group yields a plan in which an OdpsLogicalWindowLimitFilter sits
 * between the window and its input, with the original filter kept on top.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.calcite.OdpsWindowGroup;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.logical.LogicalWindow;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;

public class WindowLimitFilterRule extends RelOptRule {
  public static final WindowLimitFilterRule INSTANCE = new WindowLimitFilterRule();
  private static final Set<String> SUPPORTED_FUNCTIONS = new HashSet<>(
      Arrays.asList("ROW_NUMBER", "RANK", "DENSE_RANK"));

  private WindowLimitFilterRule() {
    super(operand(Filter.class, operand(LogicalWindow.class, any())), "WindowLimitFilterRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Filter rel = call.rel(0);
    Window win = call.rel(1);

    // only a single window group with at most one aggregate call is handled
    if (win.groups.size() != 1 || win.groups.get(0).aggCalls.size() > 1) {
      return;
    }

    // collect candidate rank calls from the window
    int index = win.getInput().getRowType().getFieldCount();
    Map<Integer, Pair<Window.Group, Integer>> candidate = new HashMap<>();
    for (Window.Group group : win.groups) {
      // Bounded frames are never candidates, but their calls still take up output indexes, so
      // later indexes stay aligned.
      if (OdpsWindowGroup.lowerOf(group) != null || OdpsWindowGroup.upperOf(group) != null) {
        // bounded frames are skipped, only the output index advances
        index += group.aggCalls.size();
        continue;
      }

      for (int i = 0; i < group.aggCalls.size(); i++) {
        SqlOperator op = group.aggCalls.get(i).getOperator();
        // Accepts operators that are not OdpsSqlAggFunction or are builtin ones, and compares
        // names case-insensitively.
        if ((!(op instanceof OdpsSqlAggFunction) || ((OdpsSqlAggFunction) op).isBuiltin())
            && SUPPORTED_FUNCTIONS.contains(op.getName().toUpperCase())) {
          // Key is the output column index; value is the group and the call's position within it.
          candidate.put(index, Pair.of(group, i));
        }
        index++;
      }
    }

    if (candidate.isEmpty()) {
      return;
    }

    OdpsRelContext ctx = OdpsRelContext.getInstance(call.rel(0).getCluster());
    long maxLimit = ctx.getConfig().windowLimitThreshold();
    List<OdpsLogicalWindowLimitFilter.Group> groups = new ArrayList<>();
    List<RexNode> conjunctions = RelOptUtil.conjunctions(rel.getCondition());
    for (RexNode factor : conjunctions) {
      if (!(factor instanceof RexCall) || ((RexCall) factor).getOperands().size() != 2) {
        continue;
      }

      List<RexNode> operands = ((RexCall) factor).getOperands();
      if (factor.isA(SqlKind.LESS_THAN) || factor.isA(SqlKind.LESS_THAN_OR_EQUAL)) {
        // For `rank < N` or `rank <= N`, the rank is the left operand. The literal is used as
        // given for both, so `rank < 5` gives limit 5, and the filter kept on top removes the
        // extra rows.
        extractRankLimitFilterGroup(candidate, operands.get(0), operands.get(1), maxLimit, groups);
      } else if (factor.isA(SqlKind.GREATER_THAN) || factor.isA(SqlKind.GREATER_THAN_OR_EQUAL)) {
        // For `N > rank` the operands are swapped, so the rank is passed as ref.
        extractRankLimitFilterGroup(candidate, operands.get(1), operands.get(0), maxLimit, groups);
      } else if (factor.isA(SqlKind.EQUALS) || factor.isA(SqlKind.IS_NOT_DISTINCT_FROM)) {
        if (!extractRankLimitFilterGroup(candidate, operands.get(0), operands.get(1), maxLimit, groups)) {
          // Equality is tried with the rank on the right only when the left-hand attempt fails.
          extractRankLimitFilterGroup(candidate, operands.get(1), operands.get(0), maxLimit, groups);
        }
      }
    }

    if (groups.isEmpty()) {
      return;
    }

    // no limit filter is needed when a single worker never sees more rows than the limit
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) rel.getCluster().getMetadataQuery();
    for (OdpsLogicalWindowLimitFilter.Group group : groups) {
      Double maxRowCount = mq.getMaxRowCountForSingleWorker(win.getInput(), group.keys);
      if (maxRowCount != null && maxRowCount <= group.limit) {
        // One group that is already small enough per worker cancels the rewrite for all groups.
        return;
      }
    }

    // Each group registers its own alternative plan, so two usable conjuncts give two equivalent
    // plans.
    for (OdpsLogicalWindowLimitFilter.Group group : groups) {
      // build limit filter
      OdpsLogicalWindowLimitFilter filter = OdpsLogicalWindowLimitFilter.create(win.getInput(), group);
      // The window is copied with the limit filter as its only input, and the original condition
      // is kept above it.
      RelNode window = win.copy(win.getTraitSet(), ImmutableList.of(filter));
      call.transformTo(rel.copy(rel.getTraitSet(), window, rel.getCondition()));
    }
  }

  private boolean extractRankLimitFilterGroup(Map<Integer, Pair<Window.Group, Integer>> candidate,
                                              RexNode ref,
                                              RexNode limit,
                                              long maxLimit,
                                              List<OdpsLogicalWindowLimitFilter.Group> groups) {
    // ref must point to a candidate rank column, and limit must be a BIGINT or INTEGER literal.
    if (!(ref instanceof RexInputRef)) {
      return false;
    }

    Pair<Window.Group, Integer> pair = candidate.get(((RexInputRef) ref).getIndex());
    if (pair == null) {
      return false;
    }

    Window.Group group = pair.getKey();
    if (!(limit instanceof RexLiteral)) {
      return false;
    }

    RexLiteral limitValue = (RexLiteral) limit;
    if (limitValue.getType().getSqlTypeName() != SqlTypeName.BIGINT
        && limitValue.getType().getSqlTypeName() != SqlTypeName.INTEGER) {
      return false;
    }
    Long value = limitValue.getValueAs(Long.class);
    // Limits above the configured threshold are not pushed down.
    if (value > maxLimit) {
      return false;
    }

    // The group takes the window's partition keys, its order collations, the limit, and the rank
    // operator.
    groups.add(new OdpsLogicalWindowLimitFilter.Group(
        group.keys,
        group.orderKeys.getFieldCollations(),
        value,
        group.aggCalls.get(pair.getValue()).getOperator()));
    return true;
  }
}
