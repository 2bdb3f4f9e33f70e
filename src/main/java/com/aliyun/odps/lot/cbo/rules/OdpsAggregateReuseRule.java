/*
 * Removes repeated aggregate calls from an OdpsLogicalAggregate. matches fires when some call
 * equals an earlier one. onMatch rebuilds the aggregate over the same input and grouping with only
 * the first occurrence of each call. createProject then puts a projection on top that restores the
 * old row type: group and indicator columns pass through by position, and every old call,
 * duplicates included, becomes a reference into the new aggregate. For example, [MAX(a), SUM(b),
 * MAX(a)] becomes [MAX(a), SUM(b)] under a projection whose last column reuses the first call.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.rel.rules.SubstitutionRule;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeUtil;
import org.apache.calcite.tools.RelBuilder;

public class OdpsAggregateReuseRule extends OdpsRelOptRule implements SubstitutionRule {

  /**
   * Aggregates with fewer than two calls cannot hold a duplicate, so the operand rejects them
   * before matches runs.
   */
  private final static Predicate<OdpsLogicalAggregate> PREDICATE =
      new Predicate<OdpsLogicalAggregate>() {
        @Override
        public boolean apply(OdpsLogicalAggregate input) {
          return input.getAggCallList().size() > 1;
        }
      };

  public static final OdpsAggregateReuseRule INSTANCE = new OdpsAggregateReuseRule();

  public OdpsAggregateReuseRule() {
    super(operand(OdpsLogicalAggregate.class, (RelTrait) null, PREDICATE, any()),
        "OdpsAggregateReuseRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    Aggregate input = (Aggregate) call.rel(0);

    Set<AggregateCall> aggCallSet = Sets.newHashSet();
    List<AggregateCall> aggCalls = input.getAggCallList();

    // Equality is AggregateCall equals/hashCode; the first repeat is enough to fire.
    for (AggregateCall aggCall : aggCalls) {
      if (!aggCallSet.contains(aggCall)) {
        aggCallSet.add(aggCall);
      } else {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Aggregate oldAggRel = (Aggregate) call.rel(0);
    assert(call.builder() instanceof OdpsRelBuilder);
    OdpsRelBuilder relBuilder = (OdpsRelBuilder) call.builder();

    RelNode input = oldAggRel.getInput();
    relBuilder.push(input);

    List<AggregateCall> oldCalls = oldAggRel.getAggCallList();

    // The grouping-sets flag, group set and grouping sets are copied so the new key columns line
    // up with the old ones.
    Aggregate newAggRel = (Aggregate) relBuilder.
        aggregate(
            OdpsLogicalAggregate.hasGroupingSets(oldAggRel),
            relBuilder.groupKey(oldAggRel.getGroupSet(),
                oldAggRel.getGroupSets()),
            removeDuplicateCalls(oldCalls))
        .build();

    call.transformTo(createProject(call, oldAggRel, newAggRel));
  }

  public RelNode createProject(RelOptRuleCall ruleCall, Aggregate oldAggRel, Aggregate newAggRel) {
    RexBuilder rexBuilder = oldAggRel.getCluster().getRexBuilder();
    List<AggregateCall> oldCalls = oldAggRel.getAggCallList();
    final int groupCount = oldAggRel.getGroupCount();
    final int indicatorCount = oldAggRel.getIndicatorCount();

    List<AggregateCall> newCalls = Lists.newArrayList();
    Map<AggregateCall, RexNode> aggCallMapping = Maps.newHashMap();

    List<RexNode> projList = Lists.newArrayList();

    // Group keys and indicator fields come first in both row types, so they are copied as input
    // refs at the same positions.
    for (int i = 0; i < groupCount + indicatorCount; ++i) {
      projList.add(
          rexBuilder.makeInputRef(
              getFieldType(oldAggRel, i), i));
    }

    RelNode project;

    RelBuilder relBuilder = ruleCall.builder();
    relBuilder.push(newAggRel);

    // newCalls starts empty and fills in order of first appearance, matching removeDuplicateCalls;
    // when a repeated call is found in aggCallMapping, the earlier reference is reused and no new
    // column is added.
    for (AggregateCall oldCall : oldCalls) {
      projList.add(createReference(oldAggRel, oldCall, newCalls, aggCallMapping));
    }

    // Reusing the old field names keeps the output row type the same as the old aggregate's.
    project = relBuilder.
        project(projList,
            oldAggRel.getRowType().getFieldNames())
        .build();

    return project;
  }

  /**
   * Keeps the first occurrence of each equal call in original order; empty input gives an empty
   * list.
   */
  public List<AggregateCall> removeDuplicateCalls(List<AggregateCall> aggCallList) {
    List<AggregateCall> newCalls = Lists.newArrayList();
    Set<AggregateCall> aggCallSet = Sets.newHashSet();
    for (AggregateCall call: aggCallList) {
      if (!aggCallSet.contains(call)) {
        aggCallSet.add(call);
        newCalls.add(call);
      }
    }
    return newCalls;
  }

  private RelDataType getFieldType(RelNode relNode, int i) {
    final RelDataTypeField inputField =
        relNode.getRowType().getFieldList().get(i);
    return inputField.getType();
  }

  private RexNode createReference(Aggregate oldAggRel, AggregateCall oldCall, List<AggregateCall> newCalls, Map<AggregateCall, RexNode> aggCallMapping) {
    RexBuilder rexBuilder = oldAggRel.getCluster().getRexBuilder();

    final int nGroups = oldAggRel.getGroupCount();
    // Argument types are read from the old input's row type at the call's argument positions.
    List<RelDataType> oldArgTypes = SqlTypeUtil.projectTypes(
        oldAggRel.getInput().getRowType(), oldCall.getArgList());

    return rexBuilder.addAggCall(oldCall,
        nGroups,
        OdpsLogicalAggregate.hasGroupingSets(oldAggRel),
        newCalls,
        aggCallMapping,
        oldArgTypes);
  }
}
