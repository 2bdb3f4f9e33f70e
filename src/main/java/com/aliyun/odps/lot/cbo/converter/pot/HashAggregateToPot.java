/*
 * Converts a hash aggregate node into a HashAggregate operator proto. It adds one reference per
 * group-set bit and one aggregation item per aggregate call, then registers the operator under the
 * node's origin id. The operator is marked as producing partial results unless the node is the
 * last stage.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.HashAggregateProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.util.ImmutableBitSet;

public class HashAggregateToPot implements PotConverter.ConvertFunction<OdpsPhysicalHashAggregate> {
  @Override
  public void apply(OdpsPhysicalHashAggregate node, int ordinal,
                    RelNode parent, PotConverter.ConvertContext ctx) {

    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

    // Exactly one input is expected; its target id becomes the parent id.
    assert node.getInputs().size() == 1;
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));

    HashAggregateProtos.HashAggregate.Builder agg = HashAggregateProtos.HashAggregate
        .newBuilder()
        .setId(opId)
        .setParentId(parentId)
        .setSchema(Schemas.schema(parent, node, ctx))
        .setPartialResult(!node.isLastStage());

    // Group columns follow the ascending bit order of the group set.
    for (Integer i : node.getGroupSet()) {
      agg.addGroupByColumns(ProtoExpressions.reference(i, node, ctx));
    }

    for (AggregateCall call : node.getAggCallList()) {
      // Each call is cast to OdpsAggregateCall, so a plain AggregateCall here would throw.
      agg.addAggregationItems(ProtoExpressions.convertAggregateFunction(
          (OdpsAggregateCall)call, node, ctx));
    }

    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setHashAggregate(agg), opId, node);
  }

  /**
   * ORs 1 << i for each set bit, e.g. bits {0, 2} give 1 | 4 = 5. Sets whose size exceeds 64 are
   * rejected with a RuntimeException.
   */
  private int bitSet2Int(ImmutableBitSet bitSet) {
    int ret = 0;
    if (bitSet.size() > 64) {
      throw new RuntimeException("ImmutableBitSet size: " + bitSet.size()
          + " is too big in GroupingSets feature");
    }
    for (Integer i : bitSet.asList()) {
      ret |= 1 << i;
    }
    return ret;
  }
}
