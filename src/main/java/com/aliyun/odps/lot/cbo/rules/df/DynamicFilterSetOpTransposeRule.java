/*
 * Replaces a dynamic-filter consumer over an ODPS union, under a HepPlanner, with one consumer per
 * union branch. Each new consumer copies the original's keys, filter source, producer id and
 * hinted flag. The union is then rebuilt over the filtered branches.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Union;

public class DynamicFilterSetOpTransposeRule extends OdpsRelOptRule {
  public static final DynamicFilterSetOpTransposeRule INSTANCE =
      new DynamicFilterSetOpTransposeRule();

  public DynamicFilterSetOpTransposeRule() {
    super(
        operand(
            DynamicFilterConsumer.class,
            operand(OdpsPhysicalUnion.class,
                     any())),
        "DynamicFilterSetOpTransposeRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    return call.getPlanner() instanceof HepPlanner;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    DynamicFilterConsumer consumer = call.rel(0);
    Union union = call.rel(1);

    List<RelNode> newInputs = Lists.newArrayList();
    union.getInputs().forEach(node -> {
      // Keys are reused unchanged because each union branch has the same column positions as the
      // union's output.
      newInputs.add(DynamicFilterConsumer.create(consumer.getKeys(), node, consumer.getFilterSrc(),
                                                 consumer.getProducerId(), consumer.isHinted()));
    });
    // Passing union.all keeps the rebuilt union's distinct or keep-all behaviour the same as the
    // original's.
    RelNode newUnion = union.copy(union.getTraitSet(), newInputs, union.all);
    call.transformTo(newUnion);
  }
}
