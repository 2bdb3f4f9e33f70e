/*
 * Moves predicates from a join condition, and from a filter directly above the join, into filters
 * on the join's inputs. perform splits the predicates into left-only filters, right-only filters,
 * equality pairs and other terms. Side filters go under the join, and the equalities plus the
 * condition's other terms form the new join condition. The above filter's other terms are applied
 * again on top of the new join. OdpsFilterIntoJoinRule passes perform a Filter over a Join, and
 * OdpsJoinConditionPushRule passes a Join alone with a null filter; the four shared instances pair
 * each rule with outerjoinSupportsFilters true or false.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.hint.SelectivityDeduceUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalUserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.utils.Feature;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;

public abstract class OdpsFilterJoinRuleV2 extends OdpsRelOptRule {
    public static final OdpsFilterJoinRuleV2 FILTER_JOIN_RULE = new OdpsFilterIntoJoinRule(true);
    public static final OdpsFilterJoinRuleV2 JOIN_RULE = new OdpsJoinConditionPushRule(true);
    public static final OdpsFilterJoinRuleV2 FILTER_JOIN_RULE_NOT_SUPPORT_FILTER = new OdpsFilterIntoJoinRule(false);
    public static final OdpsFilterJoinRuleV2 JOIN_RULE_NOT_SUPPORT_FILTER = new OdpsJoinConditionPushRule(false);

    /**
     * Feeds the side flags computed for the join condition in perform; a worked case is given
     * where they are built.
     */
    private final boolean outerjoinSupportsFilters;


    public OdpsFilterJoinRuleV2(RelOptRuleOperand operand, String desc, boolean outerjoinSupportsFilters) {
        super(operand, desc);
        this.outerjoinSupportsFilters = outerjoinSupportsFilters;
    }

    /**
     * Rebuilds the join from optional filters on each input, a new condition and the possibly
     * simplified join type, casts it back to the old row type, and adds an optional filter on top.
     * It returns without any transform when nothing can move into either input.
     */
    protected void perform(RelOptRuleCall call, Filter filter, Join join) {
        RexNode condition = join.getCondition();
        RelNode left = join.getLeft();
        RelNode right = join.getRight();
        JoinRelType joinType = join.getJoinType();

        // With a filter above an outer join, its conjuncts may let simplifyJoin change the join
        // type; the later flags and the rebuilt join use this new type, while both analyze calls
        // still receive the original join type.
        if (filter != null && joinType.isOuterJoin()) {
            List<RexNode> aboveFilters = RelOptUtil.conjunctions(filter.getCondition());
            joinType = OdpsRelOptUtils.simplifyJoin(join, ImmutableList.copyOf(aboveFilters), joinType);
        }

        // Left fields followed by right fields, matching the join's combined input indexes; fixUp
        // uses them to retype references in the merged condition.
        final ImmutableList<RelDataType> inputFieldTypes = ImmutableList.<RelDataType>builder()
                .addAll(RelOptUtil.getFieldTypeList(join.getLeft().getRowType()))
                .addAll(RelOptUtil.getFieldTypeList(join.getRight().getRowType())).build();

        RexBuilder rexBuilder = join.getCluster().getRexBuilder();
        RelBuilder relBuilder = call.builder();
        boolean isAntiLeftSemiJoin = joinType == JoinRelType.ANTI;
        boolean pushFiter = filter != null;
        // For inner and semi joins the above filter is ANDed into the join condition and analyzed
        // with it, so pushFiter is cleared and no filter is rebuilt on top; e.g. ON a.k = b.k
        // under WHERE a.x > 1 becomes one condition whose a.x > 1 term can go to the left input.
        if ((joinType == JoinRelType.INNER || joinType == JoinRelType.SEMI) && pushFiter) {
            List<RexNode> joinFilters = new ArrayList<>();
            joinFilters.add(join.getCondition());
            joinFilters.add(filter.getCondition());
            condition = OdpsRexUtil.composeConjunction(rexBuilder, RexUtil.fixUp(rexBuilder, joinFilters, inputFieldTypes), false);
            pushFiter = false;
        }

        JoinInfo info = OdpsJoinInfo.of(left, right, condition);

        // The flags use the simplified type: for a LEFT join with outerjoinSupportsFilters true,
        // the first is false (nulls on the right) and the second true; with the field false both
        // are true; for ANTI the first is always false.
        OdpsRelOptUtils.JoinConditionSplitRes splitOnCondition = OdpsRelOptUtils.analyzeJoinCondition(
                left, right, condition, info, join.getJoinType(),
                (!outerjoinSupportsFilters || !joinType.generatesNullsOnRight()) && !isAntiLeftSemiJoin,
                (!outerjoinSupportsFilters || !joinType.generatesNullsOnLeft()),
                true
        );
        // A bare join whose condition yields nothing for either input is left unchanged.
        if (filter == null && splitOnCondition.getLeftFilter().isEmpty() && splitOnCondition.getRightFilter().isEmpty()) {
            return;
        }

        OdpsRelOptUtils.JoinConditionSplitRes splitOnFilter = null;
        // Reached only when a filter exists and the join type is not INNER or SEMI; these flags
        // take the opposite null sides, e.g. for a LEFT join the first is true and the second
        // false.
        if (pushFiter) {
            splitOnFilter = OdpsRelOptUtils.analyzeJoinCondition(
                    left, right, filter.getCondition(), info, join.getJoinType(),
                    !joinType.generatesNullsOnLeft(), !joinType.generatesNullsOnRight(), false);
        }

        // 如果join上方的filter不能推导到任一侧
        if (pushFiter && splitOnFilter.getLeftFilter().isEmpty() && splitOnFilter.getRightFilter().isEmpty()) {
            // If the above filter yields nothing for either input, the rule stops here, even when
            // the join condition alone had terms to push.
            return;
        }

        List<RexNode> leftFilter = splitOnCondition.getLeftFilter();
        List<RexNode> rightFilter = splitOnCondition.getRightFilter();

        // Equality pairs become expressions again, each keeping whether it treats nulls as equal.
        List<RexNode> equalExprs = Lists.newArrayList();
        splitOnCondition.getEqualExprs().forEach(s -> equalExprs.add(
                s.composeEqualExpr(rexBuilder, s.isComparingNulls())));

        // 非确定性函数类型前置检查警告
        if (!Feature.ODPS_47043.isResolved()) {
            // Only the condition-derived side filters are scanned, because the above filter's
            // parts are appended later; each nondeterministic call found produces one logged
            // warning.
            List<String> warningFunctionNames = Lists.newArrayList();
            for (RexNode leftRexNode : leftFilter) {
                extractWarningFunctions(warningFunctionNames, leftRexNode);
            }

            for (RexNode rightRexNode : rightFilter) {
                extractWarningFunctions(warningFunctionNames, rightRexNode);
            }
            if (!warningFunctionNames.isEmpty()) {
                for (String warningFunction : warningFunctionNames) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("your function");
                    sb.append("(");
                    sb.append(warningFunction);
                    sb.append(")");
                    sb.append(" will not be pushed through the join " +
                            "in the next release because it is marked as nondeterministic, " +
                            "you should move the predicate with this function to the " +
                            "corresponding input of join.");

                    OdpsRelContext.getInstance(join.getCluster()).getLogger().warn("PPD", sb.toString());
                }
            }
        }

        if (pushFiter) {
            // Above-filter side predicates go after the condition's own, and the above filter's
            // equalities join the new join condition.
            leftFilter.addAll(splitOnFilter.getLeftFilter());
            rightFilter.addAll(splitOnFilter.getRightFilter());
            splitOnFilter.getEqualExprs().forEach(s -> equalExprs.add(
                    s.composeEqualExpr(rexBuilder, s.isComparingNulls())));
        }

        // One hinted selectivity, read from the above filter, is applied to both new input
        // filters.
        Double selectivity = SelectivityDeduceUtils.getSelectivityOnAggressiveHint(filter);

        RelNode leftRel = left;
        if (!leftFilter.isEmpty()) {
            // The predicates are retyped against the left input's fields, ANDed and flattened
            // before the filter is built.
            leftFilter = RexUtil.fixUp(rexBuilder, leftFilter, RelOptUtil.getFieldTypeList(left.getRowType()));
            RexNode rexCall = OdpsRelOptUtils.makePredicate(rexBuilder, leftFilter);
            rexCall = OdpsRelOptUtils.deepFlatten(rexCall);
            leftRel = call.builder().push(left).filter(rexCall).build();
            leftRel = SelectivityDeduceUtils.applySelectivity(leftRel, selectivity);
        }

        RelNode rightRel = right;
        if (!rightFilter.isEmpty()) {
            // Same steps as the left side, against the right input's fields.
            rightFilter = RexUtil.fixUp(rexBuilder, rightFilter, RelOptUtil.getFieldTypeList(right.getRowType()));
            RexNode rexCall = OdpsRelOptUtils.makePredicate(rexBuilder, rightFilter);
            rexCall = OdpsRelOptUtils.deepFlatten(rexCall);
            rightRel = call.builder().push(right).filter(rexCall).build();
            rightRel = SelectivityDeduceUtils.applySelectivity(rightRel, selectivity);
        }

        // The equalities come first as one conjunction, then the condition's non-equal terms; the
        // above filter's non-equal terms are kept for the top filter.
        List<RexNode> joinConditions = Lists.newArrayList();
        RexNode equalExpr = OdpsRexUtil.composeConjunction(rexBuilder, equalExprs, false);
        joinConditions.add(equalExpr);
        joinConditions.addAll(splitOnCondition.getNonEqualExprs());
        RexNode newCondition = OdpsRexUtil.composeConjunction(rexBuilder, joinConditions, false);

        // Keeps the traits and semi-join state but uses the possibly simplified join type.
        Join newJoin = join.copy(join.getTraitSet(), newCondition, leftRel,
                rightRel, joinType, join.isSemiJoinDone());

        relBuilder.push(newJoin);
        // Casts the output to the original join's row type, so the replacement has the row type of
        // the node it replaces.
        relBuilder.convert(join.getRowType(), false);

        // Above-filter terms that went to neither input stay in a filter over the new join,
        // retyped to its row type.
        if (pushFiter && !splitOnFilter.getNonEqualExprs().isEmpty()) {
            relBuilder.filter(RexUtil.fixUp(rexBuilder, splitOnFilter.getNonEqualExprs(),
                    RelOptUtil.getFieldTypeList(relBuilder.peek().getRowType())));
        }

        call.transformTo(relBuilder.build());
    }

    /**
     * Walks calls depth-first and records each nondeterministic call's name, or its line info for
     * an OdpsRexCall, without descending into it; nodes that are not calls add nothing.
     */
    private void extractWarningFunctions(List<String> warningContents, RexNode rexNode) {
        if (rexNode instanceof RexCall) {
            RexCall rexCall = (RexCall) rexNode;
            OdpsSqlFunction operator = OdpsSqlFunction.copy(rexCall.getOperator());
            if (!operator.isDeterministic()) {
                String warning = operator.getName();
                if (rexCall instanceof OdpsRexCall) {
                    warning = ((OdpsRexCall) rexCall).getLineInfo();
                }
                warningContents.add(warning);
            } else {
                for (RexNode operand : rexCall.getOperands()) {
                    extractWarningFunctions(warningContents, operand);
                }
            }
        }
    }

    /**
     * Matches a Filter directly over a Join; a LogicalUserDefinedJoin matches only when
     * allowsPpdPassthrough returns true.
     */
    public static class OdpsFilterIntoJoinRule extends OdpsFilterJoinRuleV2 {
        public OdpsFilterIntoJoinRule(boolean outerjoinSupportFilter) {
            super(operand(Filter.class, Convention.NONE, input -> true, operandJ(Join.class, Convention.NONE, node -> {
                        if (node instanceof LogicalUserDefinedJoin) {
                            return ((LogicalUserDefinedJoin) node).allowsPpdPassthrough();
                        } else {
                            return true;
                        }

                    },
                    any()
            )), "OdpsFilterIntoJoinRule" +
                    (outerjoinSupportFilter ? "(JoinSupportFilter)" : "(JoinNotSupportFilter)"), outerjoinSupportFilter);
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            final Filter filter = call.rel(0);
            final Join join = call.rel(1);
            perform(call, filter, join);
        }

    }

    /**
     * Matches a Join alone so that parts of its own condition can be pushed, with no filter
     * passed.
     */
    public static class OdpsJoinConditionPushRule extends OdpsFilterJoinRuleV2 {
        public OdpsJoinConditionPushRule(boolean outerjoinSupportFilter) {
            super(
                    operandJ(Join.class, Convention.NONE, node -> {
                                if (node instanceof LogicalUserDefinedJoin) {
                                    return ((LogicalUserDefinedJoin) node).allowsPpdPassthrough();
                                } else {
                                    return true;
                                }
                            },
                            any()),
                    "OdpsJoinConditionPushRule" + (outerjoinSupportFilter ? "(JoinSupportFilter)" : "(JoinNotSupportFilter)"), outerjoinSupportFilter);
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            final Join join = call.rel(0);
            perform(call, null, join);
        }
    }
}
