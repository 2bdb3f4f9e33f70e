/*
 * Rewrites an OdpsMultiJoin into a chain of one-item joins in which an outer-join item with a
 * filter on its preserved side is split. Rows passing that filter go through the join, the rest
 * are projected straight to the output shape, and the two parts are combined with UNION ALL.
 * matches gates on item count and on such filters being present. onMatch walks the items in order,
 * keeping a list of alternative left subtrees and extending each one through handler, which yields
 * a split variant when it can and always an unsplit one. The force setting, read in both onMatch
 * and isSubstitute, decides which of the resulting plans are registered.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSpool;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsHintMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.logical.LogicalUnion;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;

// 对 OdpsMultiJoin 中 Left Join 的左表过滤条件（以及 Right Join 的右表过滤条件）做数据拆分：
// 满足过滤条件的数据参与 Join，不满足的数据直接补空列，两部分结果再 Union All。

public class JoinFilterDataSplitRule extends OdpsRelOptRule {

    public static final JoinFilterDataSplitRule INSTANCE = new JoinFilterDataSplitRule();

    public JoinFilterDataSplitRule() {
        // Matches any OdpsMultiJoin in Convention.NONE except an OdpsHintMultiJoin, whatever its
        // inputs are.
        super(operandJ(OdpsMultiJoin.class, Convention.NONE, mj -> !(mj instanceof OdpsHintMultiJoin), any()));
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
        OdpsMultiJoin mj = call.rel(0);
        OptimizerConfig config = OdpsRelContext.getInstance(mj.getCluster()).getConfig();
        // Each qualifying item doubles the candidate plans built in onMatch, up to 2^n for n
        // items, so joins with more items than the configured threshold are skipped.
        if (mj.getJoinItems().size() > config.getJoinFilterDataSplitRuleThreshold()) {
            return false;
        }
        boolean hasLeftFiler = false;
        boolean hasRightFilter = false;
        // Only a LEFT item with a left-side filter or a RIGHT item with a right-side filter can be
        // split; any other item still gets an unsplit join in onMatch.
        for (OdpsJoinItem item : mj.getJoinItems()) {
            if (item.getJoinType() == JoinRelType.LEFT && item.getLeftFilter() != null
                    && !item.getLeftFilter().isEmpty()) {
                hasLeftFiler = true;
            }
            if (item.getJoinType() == JoinRelType.RIGHT && item.getRightFilter() != null
                    && !item.getRightFilter().isEmpty()) {
                hasRightFilter = true;
            }
        }
        return hasLeftFiler || hasRightFilter;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        OdpsMultiJoin mj = call.rel(0);
        RelBuilder builder = call.builder();
        RelTraitSet traitSet = mj.getTraitSet();
        // Output fields of the original join that the rebuilt prefix produces; it starts with the
        // first input's fields, grows for each non-semi item, and is the target shape for the
        // unjoined branch in createNotJoinData.
        List<RelDataTypeField> originJoinRowTypes = Lists.newArrayList(mj.getRowType().getFieldList()
                .subList(0, mj.getInput(0).getRowType().getFieldCount()));
        // Alternative plans for the prefix joined so far; each entry is a different rewrite of the
        // same prefix.
        List<RelNode> recordList = Lists.newArrayList(mj.getInput(0)); // leftOutput
        int nextItemIndex = 0;
        // Total field count of the semi-join right inputs seen so far; those columns are absent
        // from the rebuilt prefix, so later references must move down by this amount.
        int semiJoinOffset = 0;
        // map:  origin idx -> leftInput + offset
        // map:  None semi, range equals to map[0 - leftInput.output)
        int fieldCount = mj.getInput(0).getRowType().getFieldCount();
        // Maps a column index in the original join's combined row to its index in the rebuilt
        // prefix plus the current right input; the first input's columns keep their index.
        Map<Integer, Integer> semiMap = Maps.newHashMap();
        for (int i = 0; i < fieldCount; i++) {
            semiMap.put(i, i);
        }
        while (nextItemIndex < mj.getJoinItems().size()) {
            List<RelNode> newRecordList = Lists.newArrayList();
            OdpsJoinItem joinItem = mj.getJoinItems().get(nextItemIndex);
            RelNode rightInput = mj.getInput(nextItemIndex + 1);
            // Example: a 3-field first input, item 0 a semi join with a 2-field right input, item
            // 1 with a 4-field right input. For item 1, fieldCount is 5 and semiJoinOffset is 2,
            // so 5..8 map to 3..6. The offset grows only after this mapping, so an item's own
            // columns are never shifted by its own semi join.
            for (int i = 0; i < rightInput.getRowType().getFieldCount(); i++) {
                semiMap.put(fieldCount + i, fieldCount + i - semiJoinOffset);
            }
            // With no earlier semi join the mapping is the identity and the item is used as is;
            // otherwise its condition and each split part are rewritten through semiMap into a new
            // item.
            if (semiJoinOffset != 0) {
                OdpsRelOptUtils.InputRefMapping mappingShuttle = new OdpsRelOptUtils.InputRefMapping(semiMap);
                OdpsRelOptUtils.JoinConditionSplitRes tempSplitRes = OdpsRelOptUtils.JoinConditionSplitRes.of(
                        joinItem.getEqualExprs(),
                        joinItem.getLeftFilter(),
                        joinItem.getRightFilter(),
                        joinItem.getNonEqualExprs());
                OdpsRelOptUtils.JoinConditionSplitRes newSplitRes = tempSplitRes.accept(mappingShuttle);
                RexNode newCondition = joinItem.getCondition().accept(mappingShuttle);
                joinItem = new OdpsJoinItem(joinItem.getParent(),
                        joinItem.getJoinType(),
                        newCondition,
                        newSplitRes.getEqualExprs(),
                        newSplitRes.getLeftFilter(),
                        newSplitRes.getRightFilter(),
                        newSplitRes.getNonEqualExprs(),
                        newSplitRes.getRightJoinKeys(),
                        joinItem.getUserDefineJoinInfo());
            }
            fieldCount += rightInput.getRowType().getFieldCount();
            // A semi join adds no output columns, so its right fields are not appended to the
            // target shape and instead raise the offset for later items.
            if (joinItem.getSemiJoinType() == null) {
                originJoinRowTypes.addAll(mj.getRowType().getFieldList()
                        .subList(originJoinRowTypes.size(),
                                originJoinRowTypes.size() + rightInput.getRowType().getFieldCount()));
            } else {
                semiJoinOffset += rightInput.getRowType().getFieldCount();
            }
            // 每一轮对已有的每个左输入分别与右输入组合
            for (RelNode leftInput : recordList) {
                newRecordList.addAll(handler(joinItem, leftInput, rightInput,
                        originJoinRowTypes,
                        traitSet,
                        builder));
            }
            // handler returns the split variant before the unsplit one, so within the new list
            // each left alternative's results stay grouped and ordered.
            recordList = newRecordList;
            nextItemIndex++;
        }

        OptimizerConfig config = OdpsRelContext.getInstance(mj.getCluster()).getConfig();
        // The first entry splits every item it can and the last entry splits none, so it matches
        // the original join. Without force, every entry but that last is offered as an
        // alternative. With force, only the fully split plan is registered and the original's
        // importance drops to zero.
        if (!config.getJoinFilterDataSplitRuleForce()) {
            for (int i = 0; i < recordList.size() - 1; i++) {
                call.transformTo(recordList.get(i));
            }
        } else {
            call.transformTo(recordList.get(0));
            call.getPlanner().setImportance(mj, 0.0);
        }
    }

    private List<RelNode> handler(OdpsJoinItem item, RelNode leftInput, RelNode rightInput,
                                  List<RelDataTypeField> originJoinRowTypes,
                                  RelTraitSet traitSet,
                                  RelBuilder builder) {
        RelOptCluster cluster = leftInput.getCluster();
        RexBuilder rexBuilder = cluster.getRexBuilder();
        List<RelNode> result = Lists.newArrayList();
        // Remaining join condition for the split join: the non-equal parts plus each equality
        // rebuilt by equalExprs2RexNode, all still in the combined left-plus-right index space.
        List<RexNode> restFilters = Lists.newArrayList(item.getNonEqualExprs());
        item.getEqualExprs().forEach(e -> restFilters.add(equalExprs2RexNode(e, rexBuilder)));
        // 支持 Left/Right Join 的潜在优化点
        if (item.getJoinType() == JoinRelType.LEFT
                && item.getLeftFilter() != null && !item.getLeftFilter().isEmpty()) {
            // 右边的filter放入剩余的joinCondition中
            restFilters.addAll(item.getRightFilter());
            // Passing the left input as the input to split makes createRewriteJoin build the LEFT
            // variant.
            result.add(createRewriteJoin(item,
                    leftInput,
                    rightInput,
                    item.getLeftFilter(),
                    restFilters,
                    originJoinRowTypes,
                    builder,
                    traitSet));
        } else if (item.getJoinType() == JoinRelType.RIGHT
                && item.getRightFilter() != null && !item.getRightFilter().isEmpty()) {
            // In a RIGHT join the left side is the null-supplying one, so its filter becomes an
            // ordinary part of the remaining condition.
            restFilters.addAll(item.getLeftFilter());
            // 这里我们需要平移,因为我们会将RightInput当成Left传入,所以抽取的时候得做一次shift
            List<RexNode> shiftRightFilter = Lists.newArrayList(RexUtil.shift(item.getRightFilter(),
                    -leftInput.getRowType().getFieldCount()));
            // Example: with a 3-field left input, a right filter on $4 becomes $1, local to the
            // right input that createRewriteJoin filters directly.
            result.add(createRewriteJoin(item,
                    rightInput,
                    leftInput,
                    shiftRightFilter,
                    restFilters,
                    originJoinRowTypes,
                    builder,
                    traitSet));
        }
        // The unsplit variant is added in every case, after the split one when both exist.
        result.add(createNotRewriteJoin(cluster, traitSet, leftInput, rightInput, item));
        return result;
    }

    private RelNode createRewriteJoin(OdpsJoinItem originItem,
                                      RelNode rewriteInput,
                                      RelNode otherInput,
                                      List<RexNode> filters,
                                      List<RexNode> restFilters,
                                      List<RelDataTypeField> originJoinRowTypes,
                                      RelBuilder builder,
                                      RelTraitSet traitSet) {
        RelOptCluster cluster = rewriteInput.getCluster();
        RexBuilder rexBuilder = cluster.getRexBuilder();
        JoinRelType joinType = originItem.getJoinType();
        // The split input feeds both the filtered join branch and the complement branch, so it is
        // wrapped in a LogicalSpool.
        rewriteInput = LogicalSpool.create(rewriteInput, false, 2);
        RexNode joinFilter = OdpsRexUtil.composeConjunction(rexBuilder, filters, false);
        // 取反,但是需要加null,主要用于区分 (null)和(false) 两类型空值的数据流转
        RexNode notFilter = rexBuilder.makeCall(OdpsSqlStdOperatorTable.NOT, joinFilter);
        RexNode isNullFilter = rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNULL, joinFilter);
        // A row reaches the complement when f is false or unknown. For a null column, f is unknown
        // and NOT f is also unknown, which would drop the row, so the null test is needed. Since
        // the join branch keeps only rows where f is true, each row lands in exactly one branch.
        RexNode notJoinFilter = rexBuilder.makeCall(OdpsSqlStdOperatorTable.OR, notFilter, isNullFilter);
        RexNode restFilterNode = OdpsRexUtil.composeConjunction(rexBuilder, restFilters, false);
        // Only rows that pass the split filter go through the join.
        RelNode joinData = OdpsLogicalFilter.create(rewriteInput, joinFilter);
        RelNode notJoinData;
        OdpsRelOptUtils.JoinConditionSplitRes restFilterSpiltRes;
        RelDataType newRowType;
        List<RelNode> newInputs;
        if (joinType == JoinRelType.LEFT) {
            // LEFT case: the split input is on the left, so its complement rows are kept with the
            // right-side columns pruned from the target shape.
            notJoinData = createNotJoinData(builder, rexBuilder, rewriteInput, otherInput,
                    originJoinRowTypes, notJoinFilter, joinType);
            // The remaining condition is re-analyzed against the two new inputs. The left filter
            // was moved into the branch filters, so none should remain, as the assert expects.
            JoinInfo info = OdpsJoinInfo.of(rewriteInput, otherInput, restFilterNode);
            restFilterSpiltRes = OdpsRelOptUtils.analyzeJoinCondition(
                    rewriteInput,
                    otherInput,
                    restFilterNode,
                    info,
                    joinType, true, true, true);
            assert restFilterSpiltRes.getLeftFilter() == null || restFilterSpiltRes.getLeftFilter().isEmpty();
            newRowType = OdpsRelOptUtils.deriveJoinRowType(
                    rewriteInput.getRowType(),
                    otherInput.getRowType(),
                    joinType,
                    cluster.getTypeFactory(), ImmutableList.of());
            newInputs = Lists.newArrayList(joinData, otherInput);
        } else {
            // Inputs are put back in their original order, with the filtered split input on the
            // right.
            assert joinType == JoinRelType.RIGHT;
            // 左右输入交换回原来的顺序
            notJoinData = createNotJoinData(builder, rexBuilder, otherInput, rewriteInput,
                    originJoinRowTypes, notJoinFilter, joinType);
            JoinInfo info = OdpsJoinInfo.of(otherInput, rewriteInput, restFilterNode);
            restFilterSpiltRes = OdpsRelOptUtils.analyzeJoinCondition(
                    otherInput,
                    rewriteInput,
                    restFilterNode,
                    info,
                    joinType, true, true, true);
            assert restFilterSpiltRes.getRightFilter() == null || restFilterSpiltRes.getRightFilter().isEmpty();
            newRowType = OdpsRelOptUtils.deriveJoinRowType(
                    otherInput.getRowType(),
                    rewriteInput.getRowType(),
                    joinType,
                    cluster.getTypeFactory(), ImmutableList.of());
            newInputs = Lists.newArrayList(otherInput, joinData);
        }
        // The analysis gives the right filter relative to the right input, while OdpsJoinItem
        // holds it in the combined space. It is therefore shifted up by the new left input's field
        // count; for example, right-side $0 after a 3-field left becomes $3.
        List<RexNode> shiftRestFilterSpiltResRightFilter = Lists.newArrayList(
                RexUtil.shift(restFilterSpiltRes.getRightFilter(), newInputs.get(0).getRowType().getFieldCount()));
        OdpsJoinItem rewriteJoinItem = new OdpsJoinItem(
                1,
                joinType,
                restFilterNode,
                restFilterSpiltRes.getEqualExprs(),
                restFilterSpiltRes.getLeftFilter(),
                shiftRestFilterSpiltResRightFilter,
                restFilterSpiltRes.getNonEqualExprs(),
                restFilterSpiltRes.getRightJoinKeys());
        // A one-item OdpsMultiJoin over the two inputs, using the join keys found by the
        // re-analysis.
        RelNode rewriteJoin = new OdpsMultiJoin(
                cluster, traitSet,
                restFilterSpiltRes.getLeftJoinKeys(),
                Lists.newArrayList(rewriteJoinItem),
                newInputs,
                newRowType, false, false, null);

        // UNION ALL keeps duplicates, so the joined branch and the complement branch together give
        // all the rows of the original outer join.
        return LogicalUnion.create(Lists.newArrayList(rewriteJoin, notJoinData), true);
    }

    /**
     * Rebuilds the item unchanged as a one-item join over the given left alternative and its right
     * input, re-analyzing the original condition against those two inputs and shifting the right
     * filter as createRewriteJoin does.
     */
    private OdpsMultiJoin createNotRewriteJoin(RelOptCluster cluster,
                                               RelTraitSet traitSet,
                                               RelNode originLeftInput, RelNode originRightInput,
                                               OdpsJoinItem originItem) {
        RelDataType rowType = OdpsRelOptUtils.deriveJoinRowType(
                originLeftInput.getRowType(),
                originRightInput.getRowType(),
                originItem.getJoinType(),
                cluster.getTypeFactory(), ImmutableList.of());
        JoinInfo info = OdpsJoinInfo.of(originLeftInput, originRightInput, originItem.getCondition());
        OdpsRelOptUtils.JoinConditionSplitRes conditionSplitRes = OdpsRelOptUtils.analyzeJoinCondition(
                originLeftInput, originRightInput,
                originItem.getCondition(),
                info,
                originItem.getJoinType(),
                true, true, true);
        List<RexNode> shiftRightFilter = Lists.newArrayList(
                RexUtil.shift(conditionSplitRes.getRightFilter(), originLeftInput.getRowType().getFieldCount()));
        OdpsJoinItem newJoinItem = new OdpsJoinItem(
                1,
                originItem.getJoinType(),
                originItem.getCondition(),
                conditionSplitRes.getEqualExprs(),
                conditionSplitRes.getLeftFilter(),
                shiftRightFilter,
                conditionSplitRes.getNonEqualExprs(),
                conditionSplitRes.getRightJoinKeys());
        return new OdpsMultiJoin(cluster, traitSet,
                conditionSplitRes.getLeftJoinKeys(),
                Lists.newArrayList(newJoinItem),
                Lists.newArrayList(originLeftInput, originRightInput),
                rowType, false, false, null);
    }

    private RexNode equalExprs2RexNode(OdpsJoinItem.EqualExprs exprs,
                                       RexBuilder rexBuilder) {
        // Null-comparing equalities become EQNS and the others EQ, so the rebuilt condition keeps
        // each equality's null semantics.
        if (exprs.isComparingNulls()) {
            return rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQNS, exprs.getLeftReference(),
                    exprs.getRightReference());
        }
        return rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQ, exprs.getLeftReference(), exprs.getRightReference());
    }

    private RelNode createNotJoinData(RelBuilder builder,
                                      RexBuilder rexBuilder,
                                      RelNode leftInput,
                                      RelNode rightInput,
                                      List<RelDataTypeField> joinRowTypes,
                                      RexNode notJoinFilter,
                                      JoinRelType joinType) {
        // LEFT: the split left input is filtered to complement rows and projected to the target
        // shape through pruneRight, which only needs the left input.
        if (joinType == JoinRelType.LEFT) {
            // 裁剪RightInput 相关列
            List<RexNode> projects = OdpsPruneEmptyRules.pruneRight(rexBuilder, leftInput, joinRowTypes);
            return builder.push(leftInput)
                    .filter(notJoinFilter)
                    .project(projects
                    ).build();
        } else {
            // RIGHT: here rightInput is the split input; pruneLeft gets both inputs to build the
            // projection onto the target shape.
            assert joinType == JoinRelType.RIGHT;
            // 裁剪LeftInput 相关列
            List<RexNode> projects = OdpsPruneEmptyRules.pruneLeft(rexBuilder, leftInput, rightInput, joinRowTypes);
            return builder.push(rightInput)
                    .filter(notJoinFilter)
                    .project(projects)
                    .build();
        }
    }

    /**
     * Reports the force setting, the same flag that makes onMatch register only the fully split
     * plan and zero the original's importance.
     */
    public boolean isSubstitute(RelOptRuleCall call) {
        OdpsMultiJoin mj = call.rel(0);
        OptimizerConfig config = OdpsRelContext.getInstance(mj.getCluster()).getConfig();
        return config.getJoinFilterDataSplitRuleForce();
    }
}
