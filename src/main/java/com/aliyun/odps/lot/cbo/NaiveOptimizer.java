/*
 * Configures a two-stage optimization: a HepProgram rewrite with a fixed rule set, then a main
 * pass whose planner gets an extra rule set before the inherited mainProcess runs. Metadata comes
 * from the naive provider of OdpsRelMetadataProviderFactory. Both rule sets pass through a
 * RuleSettings built from the context config. preProcess creates that RuleSettings, so mainProcess
 * depends on preProcess having run first on the same process object.
 */
package com.aliyun.odps.lot.cbo;

import com.aliyun.odps.lot.cbo.planner.HepTransformer;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataProviderFactory;
import com.aliyun.odps.lot.cbo.rules.RuleCollection;
import com.aliyun.odps.lot.cbo.rules.RuleSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.hep.HepMatchOrder;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataProvider;

public class NaiveOptimizer extends AbstractOptimizer {
  /**
   * Caps how many rule matches the Hep program applies, which bounds the work done in preProcess
   * when rules keep firing.
   */
  private static final int MATCH_LIMIT = 1200;
  private static final HepMatchOrder MATCH_ORDER = HepMatchOrder.ARBITRARY;
  private final static Set<RelOptRule> HEP_RULES = RuleCollection.builder()
          .with(RuleCollection.RuleConfig.CP)
          .with(RuleCollection.RuleConfig.PPD)
          .with(RuleCollection.RuleConfig.PPR)
          .with(RuleCollection.RuleConfig.MJR)
          .with(RuleCollection.RuleConfig.RE)
          .with(RuleCollection.RuleConfig.GR)
          .with(RuleCollection.RuleConfig.HHJ)
          .build();

  /**
   * Rules added to the cluster planner in mainProcess rather than run in the Hep pass.
   */
  private final static Set<RelOptRule> BUILD_RULES = RuleCollection.builder()
          .with(RuleCollection.RuleConfig.NPBUILD)
          .build();

  /**
   * Union of both rule sets, so one set covers every rule this optimizer can register.
   */
  static final ImmutableSet<RelOptRule> MASK = ImmutableSet.<RelOptRule>builder()
          .addAll(HEP_RULES)
          .addAll(BUILD_RULES)
          .build();

  @Override
  protected RelMetadataProvider getMetadataProvider() {
    return OdpsRelMetadataProviderFactory.naive();
  }

  @Override
  protected OptimizerProcess<RelNode, CboPhysicalPlan> getOptimizerProcess() {
    return new SimpleOptimizerProcess() {
      // Set in preProcess and read in mainProcess; it stays null until preProcess runs.
      private RuleSettings ruleSettings;
      @Override
      public RelNode preProcess(RelNode originRelNode) {
        ruleSettings = new RuleSettings(odpsRelContext.getConfig());
        HepProgram program = HepProgram.builder()
                .addMatchLimit(MATCH_LIMIT)
                .addMatchOrder(MATCH_ORDER)
                .addRuleCollection(ruleSettings.mask(HEP_RULES))
                .build();

        HepTransformer hepTransformer = new HepTransformer(
                ImmutableList.of(program),
                plannerFactory);
        return hepTransformer.transform(originRelNode);
      }
      @Override
      public RelNode mainProcess(RelNode cboLogicalPlan) {
        Set<RelOptRule> ruleSet = ruleSettings.mask(BUILD_RULES);
        RelOptPlanner planner = cluster.getPlanner();
        ruleSet.forEach(planner::addRule);
        return super.mainProcess(cboLogicalPlan);
      }
    };
  }
}
