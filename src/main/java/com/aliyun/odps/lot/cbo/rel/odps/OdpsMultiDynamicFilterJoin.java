/*
 * Models a multi-way join that also carries a dynamic filter. The filter id, producer input and
 * consumer inputs are wrapped in a DynamicFilterJoin.DynamicFilterContext and passed to
 * OdpsHintMultiJoin as the node context. They are read back by casting getContext(), so copy
 * rebuilds a node with the same filter settings around new keys, items and inputs, and
 * explainTerms appends them to the parent's plan output.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.core.DynamicFilterJoin;

import java.util.Arrays;
import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class OdpsMultiDynamicFilterJoin extends OdpsHintMultiJoin {

  public OdpsMultiDynamicFilterJoin(RelOptCluster cluster, RelTraitSet traitSet,
                              List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems, List<RelNode> inputs,
                              RelDataType rowType, long dfId, Integer producer, Integer[] consumers) {
    // The boolean argument is fixed to false here; the filter settings travel only inside the
    // context object.
    super(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs,
            rowType, false, new DynamicFilterJoin.DynamicFilterContext(dfId, producer, consumers));
  }

  public DynamicFilterJoin.DynamicFilterContext getDynamicFilterContext() {
    // The cast relies on the context still being the DynamicFilterContext built by the
    // constructor.
    return (DynamicFilterJoin.DynamicFilterContext) this.getContext();
  }

  @Override
  public OdpsMultiJoin copy(List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems, List<RelNode> inputs,
                   RelDataType rowType) {
    // Filter id, producer and consumers are taken from the current context, so the copy keeps the
    // same dynamic filter.
    DynamicFilterJoin.DynamicFilterContext ctx = (DynamicFilterJoin.DynamicFilterContext) this.getContext();
    return new OdpsMultiDynamicFilterJoin(getCluster(), getTraitSet(), leftMostParentJoinKeys, joinItems, inputs,
            rowType, ctx.getDfId(), ctx.getProducer(), ctx.getConsumers());
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    DynamicFilterJoin.DynamicFilterContext dynamicFilterContext = getDynamicFilterContext();
    pw = super.explainTerms(pw);
    pw.item("dfId", dynamicFilterContext.getDfId())
            .item("producer", dynamicFilterContext.getProducer())
            .item("consumers", Arrays.toString(dynamicFilterContext.getConsumers()));
    return pw;
  }

  public static OdpsHintMultiJoin create(
          List<RexNode> leftMostParentHashKeys,
          List<OdpsJoinItem> joinItems,
          List<RelNode> newInputs,
          RelDataType rowType,
          long dfId,
          Integer producer,
          Integer[] consumers) {
    // Cluster and traits come from the first input, so newInputs must not be empty; unlike
    // OdpsMultiMapJoin.create, that input's trait set is reused instead of Convention.NONE.
    return new OdpsMultiDynamicFilterJoin(newInputs.get(0).getCluster(),
            newInputs.get(0).getTraitSet(),
            leftMostParentHashKeys,
            joinItems,
            newInputs,
            rowType,
            dfId,
            producer,
            consumers
    );
  }
}
