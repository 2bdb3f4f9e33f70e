/*
 * A heuristic planner with its own registry of trait definitions, a cumulative cost function,
 * timeout checks with periodic progress logging, and a cache that stops a rule firing twice on the
 * same matched rels. It also copies operator signatures from each rule's first matched rel, or
 * from a copied rel, onto the result. fireRule reads and fills the cache. notifyTransformation and
 * onCopy share hasOperatorStatsPlan: once a delivery returns false, no further signatures are
 * delivered by this planner.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Context;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostImpl;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitDef;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsHepPlanner extends HepPlanner {
  private static final Log LOG = LogFactory.getLog(OdpsHepPlanner.class);

  /**
   * The key is the list of rels a rule call matched, and the values are the rules already fired on
   * it. A HashMultimap keeps each rule once per key.
   */
  Multimap<List<RelNode>, RelOptRule> ruleApplyCache = HashMultimap.create();

  private final List<RelTraitDef> traitDefs =
      new ArrayList<RelTraitDef>();

  public OdpsHepPlanner(HepProgram program, Context context) {
    // The copy hook recomputes the digest of every rel the planner copies.
    super(program, context, false,
          (RelNode rel, RelNode newRel) -> {
            newRel.recomputeDigest();
            return null;
          },
          RelOptCostImpl.FACTORY);
  }

  public boolean addRelTraitDef(RelTraitDef relTraitDef) {
    // The contains check runs first, so a duplicate returns false and is not added twice.
    return !traitDefs.contains(relTraitDef) && traitDefs.add(relTraitDef);
  }

  public RelTraitSet emptyTraitSet() {
    RelTraitSet traitSet = super.emptyTraitSet();
    // Each registered definition's default is appended to the base empty set. The multiple()
    // branch does nothing.
    for (RelTraitDef traitDef : traitDefs) {
      if (traitDef.multiple()) {
        // TODO: restucture RelTraitSet to allow a list of entries
        //  for any given trait.
      }
      traitSet = traitSet.plus(traitDef.getDefault());
    }
    return traitSet;
  }

  public List<RelTraitDef> getRelTraitDefs() {
    return traitDefs;
  }

  @Override
  public RelOptCost getCost(RelNode rel, RelMetadataQuery mq) {
    assert rel != null : "pre-condition: rel != null";
    if (rel instanceof RelSubset) {
      return super.getCost(rel, mq);
    }
    // A rel still in the NONE convention is priced as infinite, so it can never be the cheaper
    // choice.
    if (rel.getTraitSet().getTrait(ConventionTraitDef.INSTANCE)
        == Convention.NONE) {
      return costFactory.makeInfiniteCost();
    }
    RelOptCost cost = mq.getNonCumulativeCost(rel);

    // If the plan is trival, just make cpu cost as tiny, for robust
    if (!costFactory.makeZeroCost().isLt(cost)
        && cost.getCpu() == 0.0d
        && cost.getIo() == 0.0d
        && cost.getRows() == 0.0d) {
      cost = costFactory.makeTinyCost();
    }

    // Costs are cumulative, built by recursing into every input, so a subtree shared by two
    // parents is counted once on each path.
    for (RelNode input : rel.getInputs()) {
      cost = cost.plus(getCost(input, mq));
    }
    return cost;
  }

  ThreadLocal<Long> lastTime = new ThreadLocal<Long>();

  public void checkCancel() {
    // The first call on a thread starts that thread's reporting clock.
    if (lastTime.get() == null) {
      lastTime.set(System.currentTimeMillis());
    }
    Long[] now = new Long[]{0L};
    OdpsRelContext context = OdpsRelContext.getInstance(getRoot().getCluster());
    // The now array is handed to the timer and then read as the current time. A timeout stops
    // planning with an exception.
    if (context.getTimer().timedout(now)) {
      throw new TimeoutException(String.format("The time has exceeded %d millis",
                                               context.getTimer().getTimeoutMillis()));
    }

    long delta = now[0] - lastTime.get();
    // Progress is logged at most about every 5 seconds. For example, lastTime 1000 and now 7000
    // give a delta of 6000, which logs and resets the clock. A negative delta also resets it.
    if (delta < 0 || delta > 5000) {
      LOG.info(String.format("delta %d, report %s", delta,
                              context.getListener().report()));
      lastTime.set(now[0]);
    }
  }

  /**
   * Whether the rule has been apply at the original position during optimization period.
   */
  private boolean excludeRuleApply(RelOptRuleCall ruleCall) {
    // Rules are compared by identity, against the rules cached for exactly this list of rels.
    for (RelOptRule rule : ruleApplyCache.get(ruleCall.getRelList())) {
      if (rule != null && rule == ruleCall.getRule()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Cache rule applied at the original position during optimization period.
   */
  private void cacheRuleApply(RelOptRuleCall ruleCall) {
    ruleApplyCache.put(ruleCall.getRelList(), ruleCall.getRule());
  }

  @Override
  protected void fireRule(RelOptRuleCall ruleCall) {
    // A rule that already fired on the same rels is skipped. It is cached only after firing, so a
    // rule whose firing throws is not recorded.
    if (excludeRuleApply(ruleCall)) {
      return;
    }
    super.fireRule(ruleCall);
    cacheRuleApply(ruleCall);
  }

  /**
   * This flag is used to identify weather there is a FactoryLOP without Signature. If so, it's
   * likely that the optimizer has done some transformation like ReduceExpressionRule, the
   * statistics of those old RelNode may not accurate anymore. So we cannot calculate selectivity
   * until those transformed FactoryLOP obtained statistics.
   */
  private boolean hasOperatorStatsPlan = true;

  @Override
  protected void notifyTransformation(
      RelOptRuleCall ruleCall,
      RelNode newRel,
      boolean before) {
    super.notifyTransformation(ruleCall, newRel, before);
    // Only the notification sent after a transformation carries the new rel, so signatures are
    // delivered only then.
    if (before) {
      return;
    }
    if (hasOperatorStatsPlan) {
      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(newRel.getCluster());
      // A false result turns off delivery for the rest of this planner's life.
      hasOperatorStatsPlan = odpsRelContext.deliverSignatureInternal (ruleCall.rel(0), newRel);
    }
  }

  @Override
  public void onCopy(RelNode originRel, RelNode newRel) {
    super.onCopy(originRel, newRel);
    if (hasOperatorStatsPlan) {
      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(newRel.getCluster());
      hasOperatorStatsPlan = odpsRelContext.deliverSignatureInternal(originRel, newRel);
    }
  }
}
