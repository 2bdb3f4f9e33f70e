/*
 * Converts a sorted aggregate node into a StreamedAggregate operator whose parent is its single
 * input's target id. Group-by references and aggregate items are added in node order. After the
 * operator is registered, TreeAggregateBuilder is asked for an additional tree aggregate plan.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Streamedaggregate;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;

public class SortedAggregateToPot implements PotConverter.ConvertFunction<OdpsPhysicalSortedAggregate> {

  @Override
  public void apply(OdpsPhysicalSortedAggregate node, int childIndex, RelNode parent, PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

    assert node.getInputs().size() == 1;
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));

    Pot.PhysicalOperator.Builder pb;

    Streamedaggregate.StreamedAggregate.Builder agg =
        Streamedaggregate.StreamedAggregate.newBuilder().setId(opId).setParentId(parentId).setSchema(Schemas.schema(parent, node, ctx));

    // Group-by columns become references, added in group-set order.
    for (Integer i : node.getGroupSet()) {
      ExpressionProtos.Reference ref = ProtoExpressions.reference(i, node, ctx);
      agg.addGroupByColumns(ref);
    }
    for (AggregateCall call : node.getAggCallList()) {
      // Every aggregate call is cast to OdpsAggregateCall, so the node's call list must hold only
      // that subtype.
      agg.addAggregationItems(
          ProtoExpressions.convertAggregateFunction((OdpsAggregateCall) call, node, ctx));
    }
    // Both flags are written only when true; otherwise they keep their proto defaults.
    if (node.hashAggregateCandidate()) {
      agg.setHashAggregateCandidate(true);
    }

    if (node.isOptional()) {
      agg.setIsOptional(true);
    }
    pb = Pot.PhysicalOperator.newBuilder().setStreamedAggregate(agg);
    // The streamed aggregate is registered before the tree aggregate attempt runs.
    ctx.addPhysicalOperator(pb, opId, node);

    // Try to build a tree aggregate plan as well
    new TreeAggregateBuilder(node, ctx).tryBuildTreeAggregatePlan();
  }
}
