/*
 * Pushes a dynamic (runtime) filter below a streamline read/write pair, and only when run by a
 * HepPlanner. The rule matches a filter over an Slr over an Slw. For a consumer, a copy of the
 * filter is placed on the Slw's input and the Slw and Slr are rebuilt above it. For a producer,
 * the copy replaces the whole match, so the pair is dropped. Producer pushdown is skipped when the
 * producer is local, when config disables it, or when row-count metadata shows a large and
 * selective shuffle.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;

/**
 * DynamicFilter(Runtime Filter)下推到SlwSlr之前
 */
public class DynamicFilterSlwSlrTransposeRule extends OdpsRelOptRule {
  /**
   * The operand nesting fixes the indices read in onMatch: call.rel(0) is the filter, rel(1) the
   * Slr and rel(2) the Slw.
   */
  public static final OdpsRelOptRule INSTANCE = new DynamicFilterSlwSlrTransposeRule(operand(
      OdpsPhysicalDynamicFilter.class,
      operand(OdpsPhysicalStreamlineRead.class,
          operand(OdpsPhysicalStreamlineWrite.class, any())
      )
  ), "DynamicFilterSlwSlrTransposeRule");

  public DynamicFilterSlwSlrTransposeRule(
      RelOptRuleOperand operand, String desc) {
    super(operand, desc);
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    // Any call from a planner other than HepPlanner is rejected, so onMatch never runs under it.
    return call.getPlanner() instanceof HepPlanner;
  }

  /**
   * DynamicFilter
   *   |
   * Slr
   *   |
   * Slw
   *   |
   * scan/other node
   *    =>
   * Slr
   *   |
   * Slw
   *   |
   * DynamicFilter
   *   |
   * scan/other node
   *
   * A producer is placed directly on the input and the Slr/Slw pair is dropped.
   */
  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalDynamicFilter filter = (OdpsPhysicalDynamicFilter)call.rel(0);
    OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) call.rel(1);
    OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) call.rel(2);
    assert sw.getInputs().size() == 1;

    OptimizerConfig config = OdpsRelContext.getInstance(filter.getCluster()).getConfig();

    // Only producers are gated here; consumers are always pushed down.
    if (filter.getType() == OdpsPhysicalDynamicFilter.EndPointType.PRODUCER) {
      if (((DynamicFilterProducer)filter).isLocal()) {
        return;
      }

      if (!config.enableDynamicFilterProducerPPD()) {
        return;
      }

      // skip when the shuffle input is large enough and the read side is selective enough
      OdpsRelMetadataQuery mq = OdpsRelMetadataQuery.instance();
      Double outputRowCount = mq.getRowCount(sr);
      Double inputRowCount = mq.getRowCount(sw.getInput());
      // If either row count is unknown (null), the shuffle check is skipped and the producer is
      // still pushed down.
      if (outputRowCount != null && inputRowCount != null) {
        // Example with thresholds of 1,000,000 rows and 0.1: an input of 2,000,000 rows and an Slr
        // output of 100,000 gives a ratio of 0.05 ≤ 0.1, so the rule returns and the shuffle stays
        // above the filter.
        if (inputRowCount >= config.getDFPPassShuffleRowCountThreshold() &&
            outputRowCount / inputRowCount <= config.getDFPPassShuffleSelectivityThreshold()) {
          return;
        }
      }
    }

    // Only the input changes; the filter source and keys are carried over unchanged.
    RelNode newNode = filter.copy(sw.getInput(), filter.getFilterSrc(), filter.getKeys());
    if (filter.getType() == OdpsPhysicalDynamicFilter.EndPointType.CONSUMER) {
      // The rebuilt Slw and Slr reuse their original trait sets, so distribution and collation
      // above the filter are kept.
      newNode = sw.copy(sw.getTraitSet(), Lists.newArrayList(newNode));
      newNode = sr.copy(sr.getTraitSet(), Lists.newArrayList(newNode));
    }

    call.transformTo(newNode);
  }
}
