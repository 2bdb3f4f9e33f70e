/*
 * A Volcano planner using the ODPS cost factory, with the top-down mode read from the context's
 * configuration. checkCancel first honours query cancellation. On timeout it throws with the
 * cheapest plan found so far, and it periodically logs progress and rule metrics. findBestExp
 * writes any rule-match visualization even when search fails, then optionally validates the
 * planner state. getCost sums input costs, stops early at infinity, and scales Spool costs by a
 * configured threshold spread over the spool's consumers.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsCostModel;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.plan.Context;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelTraitDef;
import org.apache.calcite.plan.RelTraitSet;
import com.aliyun.odps.lot.cbo.calcite.PlannerMetricsListener;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import com.aliyun.odps.lot.cbo.calcite.VolcanoPlannerUtil;
import com.aliyun.odps.lot.cbo.calcite.VolcanoRuleMatchVisualizer;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import com.aliyun.odps.lot.cbo.calcite.VolcanoRuleMatchVisualizerListener;
import org.apache.calcite.util.Litmus;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsVolcanoPlanner extends VolcanoPlanner {
  private static final Log LOG = LogFactory.getLog(OdpsVolcanoPlanner.class);

  public OdpsVolcanoPlanner(Context context, boolean topDown) {
    super(OdpsCostModel.INSTANCE.getCostFactory(), context);

    OdpsRelContext ctx = context.unwrap(OdpsRelContext.class);
    setTopDownOpt(ctx.getConfig().enableTopDownOpt());
  }

  ThreadLocal<Long> lastTime = new ThreadLocal<Long>();

  public void checkCancel() {
    OdpsRelContext context = OdpsRelContext.getInstance(getRoot().getCluster());
    // Cancellation is checked on every call, before the timer is consulted.
    context.getQueryContext().checkCanelledAndThrow();

    if (lastTime.get() == null) {
      lastTime.set(System.currentTimeMillis());
    }

    Long[] now = new Long[]{0L};
    if (context.getTimer().timedout(now)) {
      // Hand the best plan found so far to the caller through the exception.
      RelNode cheapest = null;
      // A cheapest plan is built only when the root already has a best rel; otherwise the
      // exception carries null.
      if (root.getBest() != null) {
        cheapest = VolcanoPlannerUtil.buildCheapestPlan(this, root);
      }
      throw new TimeoutException(cheapest);
    }

    long delta = now[0] - lastTime.get();
    // Progress and rule metrics are logged at most about every 10 seconds, or whenever the clock
    // goes backward.
    if (delta < 0 || delta > 10000) {
      PlannerMetricsListener listener = context.getListener();
      LOG.info(String.format("delta %d, report %s", delta,
                             listener.report()));
      lastTime.set(now[0]);
      listener.logRuleMetrics("OdpsVolcanoPlanner");
    }
  }


  @Override
  public RelTraitSet emptyTraitSet() {
    RelTraitSet traitSet = super.emptyTraitSet();
    for (RelTraitDef<?> traitDef : super.getRelTraitDefs()) {
      // Collation gets the ODPS empty collation instead of the definition's default; every other
      // definition uses its default.
      if (traitDef instanceof RelCollationTraitDef) {
        traitSet = traitSet.plus(OdpsRelCollations.EMPTY);
      } else {
        traitSet = traitSet.plus(traitDef.getDefault());
      }
    }
    return traitSet;
  }

  public RelNode findBestExp() {
    OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(root.getCluster());
    RelNode best = null;
    try {
      // The finally block writes the visualization even when the search throws.
      best = super.findBestExp();
    } finally {
      VolcanoRuleMatchVisualizerListener visualizerListener =
          odpsRelContext.getVisualizerListener();
      if (visualizerListener != null) {
        VolcanoRuleMatchVisualizer visualizer = visualizerListener.getVisualizer();
        visualizer.addFinalPlan();
        visualizer.writeToFile("./volcano-viz", null);
      }
    }
    OptimizerConfig optimizerConfig = odpsRelContext.getConfig();
    try {
      // Validation is on unless configured off. A failing check turns it off in the configuration
      // for later calls, and the best plan is still returned.
      if (optimizerConfig.getBool("odps.optimizer.plan.validate", true)) {
        isValid(Litmus.THROW);
      }
    } catch (AssertionError e) {
      optimizerConfig.set("odps.optimizer.plan.validate", false);
    }

    return best;
  }

  /**
   * The threshold is read from the configuration on the first Spool costed and then reused.
   */
  private Double spoolAdaptiveThreshold = null;

  @Override
  public RelOptCost getCost(RelNode rel, RelMetadataQuery mq) {
    assert rel != null : "pre-condition: rel != null";
    if (rel instanceof RelSubset) {
      return super.getCost(rel, mq);
    }
    final RelOptCost infCost = costFactory.makeInfiniteCost();
    final RelOptCost zeroCost = costFactory.makeZeroCost();
    if (rel.getTraitSet().getTrait(ConventionTraitDef.INSTANCE)
        == Convention.NONE) {
      return infCost;
    }

    RelOptCost inputCost = zeroCost;

    // Input costs are summed one at a time, and the method returns as soon as the running total is
    // infinite.
    for (RelNode input : rel.getInputs()) {
      inputCost = inputCost.plus(getCost(input, mq));
      if (infCost.equals(inputCost)) {
        return infCost;
      }
    }

    RelOptCost cost = mq.getNonCumulativeCost(rel);

    // If the plan is trival, just make cpu cost as tiny, for robust
    if (!zeroCost.isLt(cost)) {
      cost = costFactory.makeTinyCost();
    }

    RelOptCost fullCost = cost.plus(inputCost);

    // Adaptive plan check
    if (rel instanceof Spool) {
      if (spoolAdaptiveThreshold == null) {
        spoolAdaptiveThreshold = OdpsRelContext.getInstance(rel.getCluster()).
            getConfig().getSpoolAdaptiveThreshold();
      }
      // The full cost is scaled by threshold divided by consumers. For example, a threshold of 0.8
      // with 2 consumers multiplies the cost by 0.4.
      return fullCost.multiplyBy(spoolAdaptiveThreshold / ((Spool) rel).getConsumers());
    }

    return fullCost;
  }

  /**
   * This flag is used to identify weather there is a FactoryLOP without Signature. If so, it's
   * likely that the optimizer has done some transformation like ReduceExpressionRule, the
   * statistics of those old RelNode may not accurate anymore. So we cannot calculate selectivity
   * until those transformed FactoryLOP obtained statistics.
   */
  private boolean hasOperatorStatsPlan = true;

  /**
   * Called by the PlannerMetricsListener for each rel a rule produces.
   */
  public void deliverSignature(RelNode originRel, RelNode newRel) {
    OdpsRelContext odpsRelContext = null;
    // Once a delivery returns false, later calls do nothing.
    if (hasOperatorStatsPlan) {
      odpsRelContext = OdpsRelContext.getInstance(originRel.getCluster());
      hasOperatorStatsPlan = odpsRelContext.deliverSignatureInternal(originRel, newRel);
    }
  }
}
