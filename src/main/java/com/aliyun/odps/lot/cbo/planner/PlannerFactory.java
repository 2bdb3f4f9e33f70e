/*
 * Builds Calcite planners, either a Hep planner from a given program or a Volcano planner
 * (top-down unless told otherwise), all sharing one context that wraps the OdpsRelContext, chained
 * after the framework config's context when one exists. Each new planner then gets convention,
 * collation and distribution trait definitions, an executor built from the OdpsRelContext, and one
 * multicast listener. That listener forwards events to the context's listener and, when the
 * volcano visualizer option is on and the planner is a VolcanoPlanner, to a rule-match visualizer
 * that is also registered with the context.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.expr.OdpsExecutorImpl;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.plan.Context;
import org.apache.calcite.plan.Contexts;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.plan.MulticastRelOptListener;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.tools.FrameworkConfig;
import com.aliyun.odps.lot.cbo.calcite.VolcanoRuleMatchVisualizerListener;

/**
 * Factory to create {@link org.apache.calcite.plan.RelOptPlanner} instances, with suitable settings.
 */
public class PlannerFactory {
  /**
   * Shared by every planner this factory creates; postProcess unwraps the OdpsRelContext from it.
   */
  private final Context context;

  /**
   * Creates a PlannerFactory.
   */
  public PlannerFactory(FrameworkConfig config, OdpsRelContext odpsRelContext) {
    Context context = Contexts.of(odpsRelContext);
    // Contexts.chain consults its contexts in order, so the config's context is asked first and
    // the OdpsRelContext stays reachable through unwrap after it.
    if (config.getContext() != null) {
      context = Contexts.chain(config.getContext(), context);
    }
    this.context = context;
  }

  /**
   * Without a framework config the context holds only the OdpsRelContext.
   */
  public PlannerFactory(OdpsRelContext odpsRelContext) {
    Context context = Contexts.of(odpsRelContext);

    this.context = context;
  }
  /**
   * Creates a planner.
   */
  public RelOptPlanner createHepPlanner(HepProgram program) {
    final OdpsHepPlanner planner = new OdpsHepPlanner(program, context);
    return postProcess(planner);
  }

  /***
   * Creates the OdpsVolcanoPlanner as the default
   */
  public RelOptPlanner createVolcanoPlanner() {
     // Passes true, so the default Volcano planner runs top-down.
     return createVolcanoPlanner(true);
  }

  /**
   * Creates the OdpsVolcanoPlanner new
   */
  public RelOptPlanner createVolcanoPlanner(boolean topDown) {
    final OdpsVolcanoPlanner planner = new OdpsVolcanoPlanner(context, topDown);
    return postProcess(planner);
  }

  /**
   * Post-processes a planner before creation.
   */
  private RelOptPlanner postProcess(RelOptPlanner planner) {
    planner.addRelTraitDef(ConventionTraitDef.INSTANCE);
    planner.addRelTraitDef(RelCollationTraitDef.INSTANCE);
    planner.addRelTraitDef(RelDistributionTraitDef.INSTANCE);

    // Both constructors put the OdpsRelContext into the context, so this unwrap has one to find.
    OdpsRelContext odpsRelContext = context.unwrap(OdpsRelContext.class);
    final MulticastRelOptListener listener = new MulticastRelOptListener();
    listener.addListener(odpsRelContext.getListener());

    planner.setExecutor(OdpsExecutorImpl.instance(odpsRelContext));

    OptimizerConfig config = odpsRelContext.getConfig();
    // The option defaults to false, and the instanceof check keeps Hep planners from ever getting
    // the visualizer, whose constructor needs a VolcanoPlanner.
    if (config != null && config.getBool("odps.enable.volcano.visualizer", false) && planner instanceof VolcanoPlanner) {
      VolcanoRuleMatchVisualizerListener l = new VolcanoRuleMatchVisualizerListener((VolcanoPlanner) planner);
      odpsRelContext.registerVisualizerListener(l);
      listener.addListener(l);
    }

    // One addListener call is enough because the multicast listener already holds every
    // sub-listener.
    planner.addListener(listener);

    return planner;
  }


}

// End PlannerFactory.java
