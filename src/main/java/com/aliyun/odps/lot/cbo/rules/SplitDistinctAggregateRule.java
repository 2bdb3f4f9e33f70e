/*
 * Rewrites an aggregate with one grouping set that mixes DISTINCT and non-DISTINCT calls into two
 * copies over the same input, one holding only the non-DISTINCT calls and one only the DISTINCT
 * calls. The two copies are joined with a LogicalMapJoin on equality of their group keys, and a
 * projection puts the columns back in the original aggregate's order. GROUPBY accepts aggregates
 * with or without keys, while NON_GROUPBY accepts only aggregates without keys. When the
 * aggressive split-distinct config is on, the original aggregate's importance is set to zero and
 * isSubstitute reports true.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.Pair;

// convert all legal distinct-aggregate to a non-distinct aggregate +
// a distinct aggregate, then join them on the group by key
public class SplitDistinctAggregateRule extends OdpsRelOptRule {
  // agg with group by
  public static final SplitDistinctAggregateRule GROUPBY = new SplitDistinctAggregateRule(true);
  // agg without group by
  public static final SplitDistinctAggregateRule NON_GROUPBY = new SplitDistinctAggregateRule(false);

  // the sign to denote whether agg with group by will be transformed or not
  private boolean groupByEnable;

  // only aggregates with a single grouping set are matched
  public SplitDistinctAggregateRule(boolean groupByEnable) {
    super(operand(OdpsLogicalAggregate.class, Convention.NONE,
            (OdpsLogicalAggregate agg) -> agg.getGroupSets().size() == 1, any()), "SplitDistinctAggregateRule");
    this.groupByEnable = groupByEnable;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsLogicalAggregate origAgg = call.rel(0);

    RexBuilder rexBuilder = origAgg.getCluster().getRexBuilder();
    RelBuilder relBuilder = call.builder();

    // only if origAgg has distinct call and non-distinct call
    // will be transformed
    List<AggregateCall> distCalls = Lists.newArrayList();
    List<AggregateCall> nonDistCalls = Lists.newArrayList();
    // One entry per original call, in order: (0 or 1 for non-distinct or distinct, position within
    // that list); e.g. [sum(a), count(distinct b), max(c)] gives (0,0), (1,0), (0,1).
    List<Pair<Integer, Integer>> aggRefRecord = Lists.newArrayList();
    int distAggCount = 0;
    int nonDistAggCount = 0;
    for (AggregateCall c : origAgg.getAggCallList()) {
      if (c.isDistinct()) {
        distCalls.add(c);
        aggRefRecord.add(new Pair<>(1, distAggCount++));
      } else {
        nonDistCalls.add(c);
        aggRefRecord.add(new Pair<>(0, nonDistAggCount++));
      }
    }

    // Splitting only pays off when both kinds are present; an all-distinct or all-plain aggregate
    // is left unchanged.
    if (distCalls.isEmpty() || nonDistCalls.isEmpty()) {
      return;
    }

    // With groupByEnable false, any aggregate that has a group key stops here, so that instance
    // rewrites only key-less aggregates.
    int groupByKeyCount = origAgg.getGroupSet().cardinality();
    // only accept specific config
    if (groupByKeyCount != 0 && !groupByEnable) {
      return;
    }

    // Both copies keep the original input and group set, so each output row starts with the same
    // key columns in the same order.
    OdpsLogicalAggregate nonDistAgg = origAgg.copy(
        origAgg.getTraitSet(), origAgg.getInput(), OdpsLogicalAggregate.hasGroupingSets(origAgg),
        origAgg.getGroupSet(), origAgg.getGroupSets(), nonDistCalls);
    OdpsLogicalAggregate distAgg = origAgg.copy(
        origAgg.getTraitSet(), origAgg.getInput(), OdpsLogicalAggregate.hasGroupingSets(origAgg),
        origAgg.getGroupSet(), origAgg.getGroupSets(), distCalls);
    List<RexNode> conditions = Lists.newArrayList();

    // The join row is all nonDistAgg fields followed by all distAgg fields, so right key i sits at
    // i + nonDistAggFieldCount; with 2 keys and 1 plain call that is 3, and key 0 is compared with
    // field 3.
    int nonDistAggFieldCount = nonDistAgg.getRowType().getFieldCount();
    for (int i = 0; i < groupByKeyCount; ++i) {
      RelDataType type = origAgg.getRowType().getFieldList().get(i).getType();
      RexNode condition = rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQNS,
          rexBuilder.makeInputRef(type, i),
          rexBuilder.makeInputRef(type, i + nonDistAggFieldCount));
      conditions.add(condition);
    }

    RexNode finalCondition = null;
    if (!conditions.isEmpty()) {
      finalCondition = OdpsRelOptUtils.makePredicate(rexBuilder, conditions);
    } else {
      // Without keys each side yields one row, so a TRUE condition joins them into exactly one
      // row.
      finalCondition = rexBuilder.makeLiteral(true);
    }

    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) call.getMetadataQuery();
    // Compares estimated byte volume (rows times average row size) of the two sides to choose the
    // join's last argument.
    boolean isLeftSmall = mq.getRowCount(nonDistAgg) * mq.getAverageRowSize(nonDistAgg) <
        mq.getRowCount(distAgg) * mq.getAverageRowSize(distAgg);
    LogicalMapJoin join = LogicalMapJoin.create(nonDistAgg, distAgg,
        finalCondition,
        JoinRelType.INNER,
        isLeftSmall ? 1 : 0);

    List<Integer> newRef = Lists.newArrayList();
    //  nonDistCall + distCall + groupByFields
    int noAggCallFieldCount = origAgg.getRowType().getFieldCount() - origAgg.getAggCallList().size();
    //  nonDistAgg groupByFields
    for (int i = 0; i < noAggCallFieldCount; ++i) {
      newRef.add(i);
    }

    // aggregate calls in their original order
    for (Pair<Integer, Integer> refRecord : aggRefRecord) {
      if (refRecord.left == 0) {
        // Example: 2 keys and the plain call at position 1 gives field 2 + 1 = 3.
        newRef.add(noAggCallFieldCount + refRecord.right);  // skip nonDistAgg groupByFields
      } else {
        // Example: 2 keys, nonDistAggFieldCount 3 and distinct position 0 gives 3 + 2 + 0 = 5,
        // skipping the duplicated right-side keys.
        newRef.add(nonDistAggFieldCount + noAggCallFieldCount + refRecord.right); // skip nonDistAgg fields and distAgg groupByFields
      }
    }

    // The projection drops the right side's key columns and restores the original call order, so
    // the result has the original row type.
    relBuilder.push(join).project(relBuilder.fields(newRef));

    RelNode relNode = relBuilder.build();
    call.transformTo(relNode);

    if (OdpsRelContext.getInstance(origAgg.getCluster()).getConfig().aggressiveEnableSplitDistinctAgg()) {
      // Zero importance keeps the planner from exploring the original aggregate further.
      call.getPlanner().setImportance(origAgg, 0.0);
    }
  }

  public boolean isSubstitute(RelOptRuleCall call) {
    OdpsLogicalAggregate origAgg = call.rel(0);
    return OdpsRelContext.getInstance(origAgg.getCluster()).getConfig().aggressiveEnableSplitDistinctAgg();
  }
}
