/*
 * Drives a relational plan through a fixed chain of stages, from building the initial plan through
 * pre-processing, cost-based transformation, validation and conversion, to an execution plan with
 * split input. set must be called first: it creates the shared context, planner factory and
 * cluster that every later step reads. Every public entry point goes through optimize(builder,
 * target), which installs thread-wide state (meta manager, metrics monitor, Janino metadata
 * provider), runs the stage loop and tears that state down in a finally block. The target picks
 * the stage at which the loop returns early, and a PlanAgainException sends the loop back to a
 * stage.
 */
package com.aliyun.odps.lot.cbo;

import alsario.odps.pot.Pot;

import com.aliyun.odps.PerformanceDuration;
import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.hint.HintParser;
import com.aliyun.odps.lot.cbo.hint.HintRewriter;
import com.aliyun.odps.lot.cbo.monitor.MonitorFactory;
import com.aliyun.odps.lot.cbo.monitor.MulticastMetricsMonitor;
import com.aliyun.odps.lot.cbo.plan.RelOptMaterializationValidator;
import com.aliyun.odps.lot.cbo.plan.resultcache.ResultCacheProcessor;
import com.aliyun.odps.lot.cbo.planner.MainTransformer;
import com.aliyun.odps.lot.cbo.planner.PlannerFactory;
import com.aliyun.odps.lot.cbo.planner.ShortQueryDetector;
import com.aliyun.odps.lot.cbo.profiling.PlanMetrics;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.lot.cbo.validator.CboPhysicalPlanValidator;
import com.aliyun.odps.lot.cbo.validator.RelValidator;
import com.aliyun.odps.lot.cbo.validator.RelValidatorFactory;
import com.aliyun.odps.lot.cbo.validator.TableSinkRelValidator;
import com.aliyun.odps.optimizer.LogicalPlan;
import com.aliyun.odps.optimizer.OptimizeTarget;
import com.aliyun.odps.optimizer.Optimizer;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.optimizer.OptimizerListener;
import com.aliyun.odps.optimizer.PhysicalPlan;
import com.aliyun.odps.optimizer.PlannerContext;
import com.aliyun.odps.optimizer.RunMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.JaninoRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.commons.compiler.CompilerFactoryFactory;

public abstract class AbstractOptimizer
    implements Optimizer<RelNode, Pot.ExecutionPlan> {

  private static final Log LOG = LogFactory.getLog(CboOptimizer.class);

  /**
   * config is fixed at construction; ctx, cluster, odpsRelContext and plannerFactory stay null
   * until set runs.
   */
  protected FrameworkConfig config;
  protected PlannerContext ctx;
  protected RelOptCluster cluster;
  protected OdpsRelContext odpsRelContext;
  protected PlannerFactory plannerFactory;
  protected List<OptimizerListener> listeners = new ArrayList<>();

  /**
   * Uses a default framework config with a fresh root schema.
   */
  public AbstractOptimizer() {
    this(Frameworks.newConfigBuilder().defaultSchema(
        Frameworks.createRootSchema(true)).build());
  }

  public AbstractOptimizer(FrameworkConfig config) {
    this.config = config;
  }

  @Override
  public void set(PlannerContext ctx) {
    this.ctx = ctx;
    odpsRelContext = OdpsRelOptUtils.getOdpsRelContext(ctx);
    plannerFactory = new PlannerFactory(config, odpsRelContext);
    RexBuilder rexBuilder = new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE, odpsRelContext);
    cluster = RelOptCluster.create(
        plannerFactory.createVolcanoPlanner(odpsRelContext.getConfig().enableTopDownOpt()),
        rexBuilder);
    cluster.setMetadataQuerySupplier(() -> OdpsRelMetadataQuery.instance(odpsRelContext));
  }

  /**
   * Wrapped by Janino in optimize and installed for the current thread before each run.
   */
  protected abstract RelMetadataProvider getMetadataProvider();

  /**
   * Supplies the stage implementations; subclasses may override it to replace stages. The default
   * is a new inner instance bound to this optimizer's fields.
   */
  protected OptimizerProcess<RelNode, CboPhysicalPlan> getOptimizerProcess() {
    return new SimpleOptimizerProcess();
  }

  /**
   * Stages run in declaration order, and their ordinals index the per-stage plan slots in
   * optimizeInternal.
   */
  public enum Stage {
    INITIAL,
    PRE_PROCESS,
    MAIN_PROCESS,
    POST_PROCESS,
    FINALIZE,
    OUTPUT
  }

  /**
   * Thrown by a stage to make optimizeInternal clear the planner and loop again. With a stage, the
   * loop jumps there and reuses the plan stored for it; built from a cause, stage stays null and
   * the loop continues from whatever next stage was set when it was thrown, which may already be
   * the following stage.
   */
  public static class PlanAgainException extends RetryableException {

    private Stage stage;

    public PlanAgainException(String msg, Stage stage) {
      super(msg);
      this.stage = stage;
    }

    public PlanAgainException(String msg, Throwable ex) {
      super(msg, ex);
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(super.toString());
      if (stage != null) {
        sb.append("Next stage: ").append(stage.toString()).append(".");
      }

      return sb.toString();
    }
  }

  @Override
  public RelNode getRelPlan(
      BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
      OptimizeTarget target) {
    // Each rel-plan target makes optimizeInternal return early with that stage's plan in the
    // result, which is read back here; other targets are refused.
    if (!OptimizeTarget.REL_PLAN_FAMILY.contains(target)) {
      throw new RuntimeException("Expect rel plan target, but get " + target.name());
    }

    OptimizeResult result = optimize(relNodeBuilder, target);
    return result.getInitialLogicalPlan();
  }

  @Override
  public RunMode getRunMode(
      BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder) {
    // RUN_MODE stops after pre-processing with the short-query verdict; a null initial plan yields
    // NORMAL.
    OptimizeResult result = optimize(relNodeBuilder, OptimizeTarget.RUN_MODE);
    assert result.getRunMode() != null;
    return result.getRunMode();
  }

  @Override
  public PhysicalPlan<Pot.ExecutionPlan> optimize(
      BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder) {
    OptimizeResult result = optimize(relNodeBuilder, OptimizeTarget.PHYSICAL_POT_PLAN);
    assert result.getPhysicalPlan() != null;
    return result.getPhysicalPlan();
  }

  public OptimizeResult optimize(
      BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
      OptimizeTarget target) {
    // The metrics monitor must be registered before the timing block below, whose callback reports
    // latency to it; the finally block removes both settings.
    MetaManagerWrapper.setMetaManager(ctx.getOdps(), ctx.getSettings());
    registerMonitor();
    // If the default compiler factory lookup throws NullPointerException, the thread's context
    // class loader is set to the loader that loaded Janino so lookups through the context loader
    // can see its classes; any other failure aborts.
    try {
      CompilerFactoryFactory.getDefaultCompilerFactory();
    } catch (NullPointerException e) {
      ClassLoader cl = CompilerFactoryFactory.class.getClassLoader();
      if (cl == null) {
        throw new RuntimeException("Default class loader not found for janino");
      }
      Thread.currentThread().setContextClassLoader(cl);
    } catch (Exception e) {
      throw new RuntimeException("Janino library initialize failed.", e);
    }

    // Each run installs a fresh Janino-compiled provider for this thread, so metadata queries made
    // during planning use getMetadataProvider's handlers.
    JaninoRelMetadataProvider metadataProvider = JaninoRelMetadataProvider.of(getMetadataProvider());
    RelMetadataQuery.THREAD_PROVIDERS.set(metadataProvider);
    OptimizeResult result;
    try (PerformanceDuration ignore = new PerformanceDuration(
        "Optimizer.optimizer",
        LOG, (start, stop) -> {
          LOG.info("Optimizer latency: "
                       + (stop - start)
                       + " microseconds");
          MonitorFactory.getMetricsMonitor().increment(
              PlanMetrics.PLAN_OPTIMIZATION_LATENCY.name(),
              stop - start
          );
        })) {
      result = optimizeInternal(relNodeBuilder, target);
    } catch (AssertionError e) {
      Throwable cause = e.getCause();
      if (cause instanceof Error) {
        throw (Error) cause;
      } else if (cause instanceof RelOptPlanner.CannotPlanException) {
        throw (RuntimeException) cause;
      } else if (cause instanceof DataVersionException) {
        throw (DataVersionException) cause;
      } else {
        throw new RuntimeException(e);
      }
    } finally {
      // Runs whether or not planning succeeded, so the meta manager and metrics monitor set above
      // are removed and the rel context is closed.
      CboDumper.dumpMetaData(odpsRelContext);
      MetaManagerWrapper.unsetMetaManager();
      if (odpsRelContext != null) {
        odpsRelContext.close();
      }

      MonitorFactory.unsetMetricsMonitor();
      CboDumper.dumpColumnStatRef(odpsRelContext);
    }
    return result;
  }

  /**
   * True only when SQA detection is delayed to this point and both short-query acceleration and
   * session2 are on.
   */
  private boolean detectShortQueryInSQA(OptimizerConfig config) {
    return config.delaySqaDetect()
        && config.enableShortQueryAcceleration()
        && config.enableSession2();
  }

  /**
   * Runs the stages as a state machine: each stage reads its input from prevStagePlan at its own
   * ordinal and writes its output into the slot of the stage it hands over to, so a retry that
   * jumps back finds that stage's last input still in place. A full run without retries takes six
   * passes, INITIAL through OUTPUT.
   */
  protected OptimizeResult optimizeInternal(
      BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
      OptimizeTarget optimizeTarget) {

    OptimizerProcess<RelNode, CboPhysicalPlan> worker = getOptimizerProcess();
    listeners.forEach(OptimizerListener::onBegin);

    // The stage can be switched back from downstream stage.
    int numOfStagesFinished = 0;
    Stage nextStage = Stage.INITIAL;
    final RelNode[] prevStagePlan = new RelNode[Stage.values().length];
    for (; ; ) {
      try {
        RelNode plan = prevStagePlan[nextStage.ordinal()];
        OdpsRelContext context;
        RelNode finalPreProcessedPlan;
        OptimizerConfig config;
        switch (nextStage) {
          case INITIAL: {
            RelNode initialPlan = worker.getInitialPlan(
                () -> relNodeBuilder.apply(this.config, cluster).getPlan());
            dumpPlan("odps.optimizer.rel.plan.origin", initialPlan, false);
            LOG.info("RelNode Builder finished");
            listeners.forEach(l -> l.onInitialPlanGenerate(initialPlan));
            nextStage = Stage.PRE_PROCESS;
            prevStagePlan[nextStage.ordinal()] = initialPlan;
            // A null initial plan returns an empty plan in NORMAL mode, whatever the target.
            if (initialPlan == null) {
              return new OptimizeResult(new CboPhysicalPlan(null, null), RunMode.NORMAL, null);
            }

            if (optimizeTarget == OptimizeTarget.INITIAL_REL_PLAN) {
              return new OptimizeResult(
                  new CboPhysicalPlan(null, null),
                  null,
                  initialPlan);
            }
            break;
          }
          case PRE_PROCESS: {
            RelNode preProcessedPlan = worker.preProcess(plan);
            dumpPlan("odps.optimizer.rel.plan.pre.process", preProcessedPlan, false);
            LOG.info("Pre Transformer finished");
            listeners.forEach(l -> l.onPreProcess(preProcessedPlan));
            nextStage = Stage.MAIN_PROCESS;
            prevStagePlan[nextStage.ordinal()] = preProcessedPlan;

            // With delayed SQA detection, a plan that is not short, or a run in local mode, aborts
            // with a rerun exception and the warning that SQA falls back to offline mode.
            if (detectShortQueryInSQA(odpsRelContext.getConfig())) {
              boolean isShortQuery = ShortQueryDetector.detect(preProcessedPlan);
              if (!isShortQuery) {
                String warning = "SQA will fallback to offline mode.";
                LOG.warn(warning);
                throw OdpsRelOptUtils.getSqlRerunExceptionForSession(
                    warning,
                    odpsRelContext.getConfig().enableShortQueryAcceleration()
                );
              }

              if (odpsRelContext.isLocalMode()) {
                String warning = "SQA will fallback to offline mode since local mode.";
                LOG.warn(warning);
                throw OdpsRelOptUtils.getSqlRerunExceptionForSession(
                    warning,
                    odpsRelContext.getConfig().enableShortQueryAcceleration()
                );
              }
            }

            // The run-mode target stops here with the detector's verdict.
            if (optimizeTarget == OptimizeTarget.RUN_MODE) {
              boolean isShortQuery = ShortQueryDetector.detect(preProcessedPlan);
              nextStage = Stage.MAIN_PROCESS;
              prevStagePlan[nextStage.ordinal()] = preProcessedPlan;
              LOG.info("Short Query Detect finished");
              return new OptimizeResult(
                  new CboPhysicalPlan(null, null),
                  isShortQuery ? RunMode.SHORT_QUERY : RunMode.NORMAL,
                  null);
            }
            if (optimizeTarget == OptimizeTarget.PRE_PROCESS_REL_PLAN) {
              return new OptimizeResult(
                  new CboPhysicalPlan(null, null),
                  null,
                  preProcessedPlan);
            }

            // The context is looked up through the incoming plan's cluster; for a
            // materialized-view CTAS the pre-processed plan is checked, with nondeterministic
            // functions allowed only when the config says so.
            context = OdpsRelContext.getInstance(plan.getCluster());
            if (context.hasCtas() && context.getCtas().isMaterializedView()) {
              config = context.getConfig();
              new RelOptMaterializationValidator(
                  config.isMvSupportNondeterministicFunction()).go(preProcessedPlan);
            }

            // Compared by identity: a different object from the processor skips MAIN_PROCESS,
            // POST_PROCESS and FINALIZE and goes straight to OUTPUT; the same object continues
            // normally.
            finalPreProcessedPlan = ResultCacheProcessor.process(preProcessedPlan);
            if (finalPreProcessedPlan == preProcessedPlan) {
              nextStage = Stage.MAIN_PROCESS;
              prevStagePlan[nextStage.ordinal()] = finalPreProcessedPlan;
            } else {
              nextStage = Stage.OUTPUT;
              prevStagePlan[nextStage.ordinal()] = finalPreProcessedPlan;
            }
            break;
          }
          case MAIN_PROCESS: {
            RelNode optimizedPlan = worker.mainProcess(plan);
            dumpPlan("odps.optimizer.rel.plan.main.process", optimizedPlan, false);
            LOG.info("Main Transformer finished");
            listeners.forEach(l -> l.onMainProcess(optimizedPlan));
            nextStage = Stage.POST_PROCESS;
            prevStagePlan[nextStage.ordinal()] = optimizedPlan;

            if (optimizeTarget == OptimizeTarget.MAIN_PROCESS_REL_PLAN) {
              return new OptimizeResult(
                  new CboPhysicalPlan(null, null),
                  null,
                  optimizedPlan);
            }
            break;
          }
          case POST_PROCESS: {
            RelNode postProcessedPlan = worker.postProcess(plan);
            dumpPlan("odps.optimizer.rel.plan.post.process", postProcessedPlan, false);
            LOG.info("Post Transformer finished");
            listeners.forEach(l -> l.onPostProcess(postProcessedPlan));
            nextStage = Stage.FINALIZE;
            prevStagePlan[nextStage.ordinal()] = postProcessedPlan;

            if (optimizeTarget == OptimizeTarget.POST_PROCESS_REL_PLAN) {
              return new OptimizeResult(
                  new CboPhysicalPlan(null, null),
                  null,
                  postProcessedPlan);
            }
            break;
          }
          case FINALIZE: {
            RelNode finalPlan = worker.finalizePlan(plan);
            // Only the final plan is dumped to file; the others are stored in the config and only
            // in playback mode.
            dumpPlan("odps.optimizer.rel.plan.final", finalPlan, true);
            LOG.info("Plan rewrite finished");
            listeners.forEach(l -> l.onPotConvert(finalPlan));
            nextStage = Stage.OUTPUT;
            prevStagePlan[nextStage.ordinal()] = finalPlan;
            break;
          }
          case OUTPUT: {
            // The only stage that returns a physical plan; its run mode is left null.
            CboPhysicalPlan cboPlan = worker.output(plan);
            LOG.info("Pot Converter and Split finished");
            return new OptimizeResult(cboPlan, null, null);
          }
          default:
            break;
        }
      } catch (PlanAgainException plan) {
        LOG.warn("Plan again since: " + plan.toString());
        // numOfStagesFinished counts every pass, successful or retried; once it reaches three
        // times the six stages, 18, another PlanAgainException is rethrown.
        if (numOfStagesFinished >= Stage.values().length * 3) {
          throw plan;
        }
        if (plan.stage != null) {
          nextStage = plan.stage;
        }
        // Removes the planner's internal state left by the failed pass before retrying.
        cluster.getPlanner().clear();
      }

      numOfStagesFinished++;
    }
  }

  private void dumpPlan(String planType, RelNode plan, boolean toFile) {
    // Writing to file goes through CboDumper; otherwise, in playback mode only, the escaped
    // printed tree is stored in the config under planType.
    OptimizerConfig env = odpsRelContext.getConfig();
    if (toFile) {
      CboDumper.dumpPlan(env, plan);
    } else if (env.isPlayback()) {
      env.set(planType,
              OdpsRelOptUtils.escapeDetail(
                  OdpsRelOptUtils.printRelTree(plan)));
    }
  }

  /**
   * The context's monitor is reused if it is already multicast, otherwise wrapped in a new
   * multicast monitor; either way the timer's meta performance monitor is added before
   * MonitorFactory publishes it.
   */
  private void registerMonitor() {
    MulticastMetricsMonitor monitor;
    if (ctx.getMonitor() != null
        && ctx.getMonitor() instanceof MulticastMetricsMonitor) {
      monitor = (MulticastMetricsMonitor) ctx.getMonitor();
    } else {
      monitor = new MulticastMetricsMonitor();
      if (ctx.getMonitor() != null) {
        monitor.addMonitor(ctx.getMonitor());
      }
    }
    monitor.addMonitor(odpsRelContext.getTimer().getMetaPerfMonitor());
    MonitorFactory.setMetricsMonitor(monitor);
  }

  @Override
  public void registerListener(OptimizerListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  /**
   * As an inner class it reads the enclosing optimizer's context, cluster, ctx and listeners, so
   * it works only after set.
   */
  public class SimpleOptimizerProcess implements OptimizerProcess<RelNode, CboPhysicalPlan> {

    @Override
    public RelNode getInitialPlan(Supplier<RelNode> supplier) {
      return supplier.get();
    }

    @Override
    public RelNode preProcess(RelNode plan) {
      return rewriteWithHint(plan, odpsRelContext);
    }

    @Override
    public RelNode mainProcess(RelNode plan) {
      // Uses the Volcano planner created in set, the same one cleared on retries.
      RelOptPlanner planner = cluster.getPlanner();
      MainTransformer transformer =
          new MainTransformer(planner);
      return transformer.transform(plan);
    }

    @Override
    public RelNode postProcess(RelNode plan) {
      // Both validators only check the plan; it is returned unchanged.
      RelValidator validator = RelValidatorFactory.get();
      validator.validate(plan);

      new TableSinkRelValidator().validate(plan);
      return plan;
    }

    @Override
    public RelNode finalizePlan(RelNode plan) {
      return PotConverter.transform(plan);
    }

    @Override
    public CboPhysicalPlan output(RelNode plan) {
      // Listeners see the execution plan before splitting. Local mode returns it without input
      // splitting or physical validation; otherwise the split result is validated before return.
      PotConverter.ConvertContext convertContext = PotConverter.getConvertContext(plan);
      Pot.ExecutionPlan pot = convertContext.buildPot();

      listeners.forEach(l -> l.onPotBuild(pot));

      if (OdpsRelContext.getInstance(plan.getCluster()).isLocalMode()) {
        return new CboPhysicalPlan(pot, null);
      }

      CboPhysicalPlan cboPlan =
          InputSplitHelper.splitInput(pot, odpsRelContext, ctx);

      new CboPhysicalPlanValidator(odpsRelContext).validate(cboPlan);
      return cboPlan;
    }

    protected RelNode rewriteWithHint(RelNode root, OdpsRelContext context) {
      // Returns root itself when the context has no hints or the parser attaches none to any node,
      // so plans without hints skip the rewriter.
      if (context.getHints() == null || context.getHints().size() == 0) {
        return root;
      }
      HintParser hintParser = new HintParser(context);
      hintParser.go(root);
      if (hintParser.getNode2Hints().size() == 0) {
        return root;
      }
      HintRewriter hintRewriter = new HintRewriter(hintParser.getNode2Hints());
      return hintRewriter.go(root);
    }
  }
}
