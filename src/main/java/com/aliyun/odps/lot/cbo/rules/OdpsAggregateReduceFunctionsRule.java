package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;

/**
 * Rewrites the calls of an aggregate into other calls plus expressions over them, projected above
 * a new aggregate that computes the new calls. Each call goes through reduceAgg, which adds the
 * calls it needs to the new list and returns the expression of its result; by default a call is
 * kept as it is. The rewrite is made only when qualifiedToTransform accepts the new calls.
 */
public class OdpsAggregateReduceFunctionsRule extends OdpsRelOptRule {

  public static final OdpsAggregateReduceFunctionsRule INSTANCE =
      new OdpsAggregateReduceFunctionsRule(OdpsLogicalAggregate.class);

  protected OdpsAggregateReduceFunctionsRule(Class<? extends Aggregate> aggregateClass) {
    super(operand(aggregateClass, any()), null);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Aggregate oldAggRel = call.rel(0);
    // Aggregates with more than one grouping set are left as they are.
    if (oldAggRel.getGroupSets().size() > 1) {
      return;
    }
    final List<AggregateCall> oldCalls = oldAggRel.getAggCallList();
    final List<AggregateCall> newCalls = new ArrayList<>();
    final Map<AggregateCall, RexNode> aggCallMapping = new HashMap<>();
    final List<RexNode> projList = new ArrayList<>();
    final RexBuilder rexBuilder = oldAggRel.getCluster().getRexBuilder();
    final int groupCount = oldAggRel.getGroupCount();
    // The group keys pass through at positions 0 to groupCount-1, which the new aggregate keeps.
    for (int i = 0; i < groupCount; i++) {
      projList.add(rexBuilder.makeInputRef(oldAggRel, i));
    }
    for (AggregateCall oldCall : oldCalls) {
      projList.add(reduceAgg(oldAggRel, oldCall, newCalls, aggCallMapping));
    }
    // This runs only after reduceAgg has handled every old call, so newCalls is complete.
    if (!qualifiedToTransform(newCalls, oldCalls)) {
      return;
    }
    final RelBuilder relBuilder = call.builder();
    // Only the calls change, so call i of newCalls lands at output position groupCount + i.
    RelNode newAgg = oldAggRel.copy(oldAggRel.getTraitSet(), oldAggRel.getInput(),
        oldAggRel.getGroupSet(), oldAggRel.getGroupSets(), newCalls);
    relBuilder.push(newAgg);
    // force=true keeps the projection even when it maps fields straight through, so the old field
    // names are restored.
    relBuilder.project(projList, oldAggRel.getRowType().getFieldNames(), true);
    call.transformTo(relBuilder.build());
  }

  /**
   * Whether the new calls differ from the old ones; an unchanged list would only register an
   * equivalent node.
   */
  protected boolean qualifiedToTransform(List<AggregateCall> newCalls,
                                         List<AggregateCall> oldCalls) {
    // List equality compares element by element, so reordered calls count as a change.
    return !newCalls.equals(oldCalls);
  }

  /**
   * Adds the calls that replace oldCall to newCalls and returns the expression of its result over
   * the new aggregate's output. The default keeps the call.
   */
  protected RexNode reduceAgg(Aggregate oldAggRel, AggregateCall oldCall,
                              List<AggregateCall> newCalls,
                              Map<AggregateCall, RexNode> aggCallMapping) {
    return addCall(oldAggRel, oldCall, newCalls, aggCallMapping);
  }

  /**
   * Adds a call to the new calls (once) and returns a reference to its result.
   */
  protected RexNode addCall(Aggregate oldAggRel, AggregateCall newCall,
                            List<AggregateCall> newCalls,
                            Map<AggregateCall, RexNode> aggCallMapping) {
    // Equal calls share one entry, so a call that several reductions need is computed only once.
    RexNode ref = aggCallMapping.get(newCall);
    if (ref == null) {
      // For example, with 2 group keys and 1 call already added, the new call is at output
      // position 3.
      final int index = oldAggRel.getGroupCount() + newCalls.size();
      newCalls.add(newCall);
      ref = oldAggRel.getCluster().getRexBuilder().makeInputRef(newCall.getType(), index);
      aggCallMapping.put(newCall, ref);
    }
    return ref;
  }
}
