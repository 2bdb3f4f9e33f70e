/*
 * Runs the cost-based optimization pipeline. Pre-processing applies a fixed sequence of Hep rule
 * programs, the main phase adds a rule set to the cluster's planner and transforms, and
 * post-processing runs dynamic-filter, cache-merge and encoding programs before output builds the
 * physical plan. ruleSettings is shared state: getInitialPlan creates it, later phases read and
 * extend it, and failures exclude rules from it. Each phase runs inside applyWithRetry. After the
 * first retry-able error it sets fallback, so getRuleSets later keeps only the naive mask, and
 * throws PlanAgainException; a second such error is rethrown. The plan-cache worker skips every
 * phase when a cached execution plan is found.
 */
package com.aliyun.odps.lot.cbo;

import alsario.odps.pot.Pot;

import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.exception.PlanMismatchException;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.DynamicFilterPlan;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOPlanParser;
import com.aliyun.odps.lot.cbo.monitor.MonitorFactory;
import com.aliyun.odps.lot.cbo.plan.cache.CachePostProcessor;
import com.aliyun.odps.lot.cbo.plan.cache.CachedData;
import com.aliyun.odps.lot.cbo.plan.cache.QueryCache;
import com.aliyun.odps.lot.cbo.planner.HepTransformer;
import com.aliyun.odps.lot.cbo.planner.MainTransformer;
import com.aliyun.odps.lot.cbo.planner.ModifySettingException;
import com.aliyun.odps.lot.cbo.planner.TurnOffRuleException;
import com.aliyun.odps.lot.cbo.planner.UnionValuesMergeTransformer;
import com.aliyun.odps.lot.cbo.profiling.PlanMetrics;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataProviderFactory;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OptimizePhase;
import com.aliyun.odps.lot.cbo.rules.RuleCollection;
import com.aliyun.odps.lot.cbo.rules.RuleSettings;
import com.aliyun.odps.lot.cbo.rules.encoding.DictionaryEncodeInjectTransformer;
import com.aliyun.odps.lot.cbo.spool.SpoolInserter;
import com.aliyun.odps.lot.cbo.utils.DotPrinter;
import com.aliyun.odps.lot.cbo.utils.OdpsTimer;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.optimizer.PlannerContext;
import com.aliyun.odps.sql.rerun.SqlRerunException;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.JaninoRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CboOptimizer extends AbstractOptimizer {
    private static final Log LOG = LogFactory.getLog(CboOptimizer.class);

    /**
     * Base rule set for the main phase; the no-argument constructor fills it from the OPTIMIZE
     * phase.
     */
    private Set<RelOptRule> rules;
    /**
     * Null until a worker's getInitialPlan runs, and getPostHepPrograms and getMainProcessRuleSet
     * dereference it, so that call must come first.
     */
    private RuleSettings ruleSettings;

    public CboOptimizer() {
        this.rules = RuleCollection.builder(OptimizePhase.OPTIMIZE).build();
    }

    public CboOptimizer(FrameworkConfig config, Set<RelOptRule> rules) {
        super(config);
        this.rules = rules;
    }

    /**
     * Drops null programs, so a phase for which getProgram yields null is skipped instead of
     * adding a null entry.
     */
    private static class HepProgramsBuilder {

        ImmutableList.Builder<HepProgram> programs;

        public HepProgramsBuilder() {
            programs = ImmutableList.builder();
        }

        public HepProgramsBuilder add(HepProgram program) {
            if (program != null) {
                programs.add(program);
            }
            return this;
        }

        public List<HepProgram> build() {
            return programs.build();
        }
    }

    /**
     * Program order is DF, then the cache post-process, then ENCODE. The includes below only add
     * rule names to ruleSettings before the matching program is fetched.
     */
    private List<HepProgram> getPostHepPrograms(OdpsRelContext context) {
        HepProgramsBuilder programs = new HepProgramsBuilder();

        OptimizerConfig config = context.getConfig();
        if (config.enableNewGenJobConf()) {
            // DF inject and pushdown rules are whitelisted when any dynamic-filter option is on,
            // unless an HBO plan is available and HBO disables dynamic filters. For example,
            // enableDPP on with HBO available and disabling skips them.
            if ((config.enableDynamicFilter() || config.forceDynamicFilter() ||
                    config.enableDPP() || config.enableLocalDf())
                    && (!config.isHBOPlanAvailable() || !config.isHBODisableDynamicFilter())) {
                ruleSettings.include(RuleCollection.RuleConfig.DFA).include(RuleCollection.RuleConfig.DFPD);
                LOG.info("Add df inject(auto) and df push down rules to whitelist");
            }
            if (config.enableDynamicFilterViaHbo()) {
                String hboPlanStr = odpsRelContext.getConfig().getHBOPlan();
                if (hboPlanStr != null && !hboPlanStr.isEmpty()) {
                    try {
                        DynamicFilterPlan dynamicFilterPlan = HBOPlanParser.parseDynamicFilter(hboPlanStr);
                        if (dynamicFilterPlan != null) {
                            odpsRelContext.registerDynamicFilterPlan(dynamicFilterPlan);
                            ruleSettings.include(RuleCollection.RuleConfig.DFS).include(RuleCollection.RuleConfig.DFPD);
                            LOG.info("Add df inject(hbo) and df push down rules to whitelist");
                        }
                    } catch (Exception e) {
                        LOG.warn("Parsing df plan failed!");
                    }
                }
            }
        }
        programs.add(ruleSettings.getProgram(OptimizePhase.DF, config.getMatchLimitOfDF()));

        // The subtree-merge setting defaults to false, so the cache post-process program needs
        // both flags turned on explicitly.
        if (config.enableShuffleReorder()
                && config.getBool("odps.optimizer.cbo.subtree.merge", false)) {
            ruleSettings.include(RuleCollection.RuleConfig.RSC);
            programs.add(ruleSettings.getProgram(OptimizePhase.CACHE_POST_PROCESS, config.getMatchLimit()));
        }

        if (config.enableDictionaryEncoding()) {
            ruleSettings.include(RuleCollection.RuleConfig.ENCODE);
            programs.add(ruleSettings.getProgram(OptimizePhase.ENCODE, config.getMatchLimit()));
        }

        return programs.build();
    }

    /**
     * Builds a fresh RuleSettings from the config on each call. Names excluded from the worker's
     * ruleSettings therefore do not reach these programs, while config changes do.
     */
    public static List<HepProgram> getHepPrograms(OdpsRelContext context) {
        RuleSettings settings = new RuleSettings(context.getConfig());
        HepProgramsBuilder programs = new HepProgramsBuilder();

        // The outer-join predicate pushdown phase runs first, and only when outer joins cannot
        // carry filters and "ppd" is not blacklisted.
        if(!context.getConfig().outerJoinSupportFilter() && !settings.inBlackList("ppd")) {
            programs.add(settings.getProgram(OptimizePhase.OUTER_JOIN_NOT_SUPPORT_FILTER_PPD,
                    context.getConfig().getMatchLimit()));
        }

        HepProgram p1 = settings.getProgram(OptimizePhase.P1, context.getConfig().getMatchLimit());
        HepProgram cp = settings.getProgram(OptimizePhase.CP, context.getConfig().getMatchLimit());
        // P1 and CP are added twice each: the sequence is P1, TRANSITIVE, SPD, P1, CP, PE,
        // TOMULTIJOIN_PRE, TOMULTIJOIN, CP, P2, LM. TRANSITIVE and SPD use their own match limits.
        programs.add(p1)
                .add(settings.getProgram(OptimizePhase.TRANSITIVE, context.getConfig().getMatchLimitOfTransitive()))
                .add(settings.getProgram(OptimizePhase.SPD, context.getConfig().getMatchLimitOfSPD()))
                .add(p1)
                .add(cp)
                .add(settings.getProgram(OptimizePhase.PE, context.getConfig().getMatchLimit()))
                .add(settings.getProgram(OptimizePhase.TOMULTIJOIN_PRE, context.getConfig().getMatchLimit()))
                .add(settings.getProgram(OptimizePhase.TOMULTIJOIN, context.getConfig().getMatchLimit()))
                .add(cp)
                .add(settings.getProgram(OptimizePhase.P2, context.getConfig().getMatchLimit()))
                .add(settings.getProgram(OptimizePhase.LM, context.getConfig().getMatchLimit()));

        return programs.build();
    }

    /**
     * Masks this.rules with ruleSettings, records the join-reorder decision on the context and
     * rejects conflicting aggregation flags before building the set.
     */
    private Set<RelOptRule> getMainProcessRuleSet(OdpsRelContext ctx) {
        OptimizerConfig env = ctx.getConfig();
        RuleCollection.RuleCollectionBuilder builder = RuleCollection.builder(this.rules)
                .mask(ruleSettings);

        // Precedence: the config sets the flag, an unsafe cast turns it off, and aggressive
        // ordering mode turns it back on. For example, reorder enabled plus an unsafe cast gives
        // false, and mode "aggressive" then gives true.
        if (env.enableJoinReorder()) {
            ctx.setEnableJoinReorder(true);
        } else {
            ctx.setEnableJoinReorder(false);
        }
        if (ctx.hasUnsafeCast()) {
            ctx.setEnableJoinReorder(false);
        }
        if (env.getJoinOrderingMode().equals("aggressive")) {
            ctx.setEnableJoinReorder(true);
        }
        boolean skewInData = env.getBool("odps.sql.groupby.skewindata", false);
        boolean mapAggregate = env.getBool("odps.sql.map.aggr", true);
        // Defaults are skewindata false and map.aggr true, so this throws only when skewindata is
        // set and map aggregation is turned off.
        if (skewInData && (mapAggregate == false)) {
            throw new RuntimeException("The two flags \"odps.sql.groupby.skewindata and\" and \"odps.sql.map.aggr\" are conflict");
        }

        if (ruleSettings.inBlackList("cj")) {
            builder.without(RuleCollection.RuleConfig.CJ);
        }
        // CJ and HJ are exclusive: whenever CJ survives in the builder, HJ is removed.
        if (builder.hasAdded(RuleCollection.RuleConfig.CJ)) {
            builder.without(RuleCollection.RuleConfig.HJ);
        }

        return builder.build();
    }

    @Override
    public void set(PlannerContext c) {
        super.set(c);
        // Sets the logger attribute on the shared commons-logging factory, so it applies beyond
        // this optimizer instance.
        LogFactory.getFactory().setAttribute("logger", c.getLogger());
    }

    @Override
    protected RelMetadataProvider getMetadataProvider() {
        return OdpsRelMetadataProviderFactory.complete();
    }

    @Override
    protected OptimizerProcess<RelNode, CboPhysicalPlan> getOptimizerProcess() {
        // The plan-cache setting alone chooses between the caching worker and the plain one.
        if (odpsRelContext.getConfig().enablePlanCache()) {
            return new CboOptimizerWorkerWithPlanCache();
        }
        return new CboOptimizerWorker();
    }

    public class CboOptimizerWorker extends SimpleOptimizerProcess {
        // Set after the first retry-able failure; the next attempt only keeps the naive rule set
        private boolean fallback = false;

        public CboOptimizerWorker() {
            super();
        }

        /**
         * Called only for its side effect on the metadata query; the result is discarded. The
         * cluster must hold an OdpsRelMetadataQuery, or the cast throws ClassCastException.
         */
        private void collectTableReferenceColumns(RelNode root) {
            OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) root.getCluster().getMetadataQuery();
            omq.tableReferenceColumns(root, ImmutableBitSet.of());
        }

        @Override
        public RelNode getInitialPlan(Supplier<RelNode> relNodeBuilder) {
            RelNode plan = super.getInitialPlan(relNodeBuilder);
            // Recreated for every initial plan, so rule exclusions from an earlier plan do not
            // carry over; a VirtualRoot root also excludes "lm".
            ruleSettings = new RuleSettings(odpsRelContext.getConfig());
            if (plan instanceof VirtualRoot) {
                ruleSettings.exclude("lm");
            }
            return plan;
        }

        @Override
        public RelNode preProcess(RelNode origPlan) {
            // The hint rewrite, column collection, isolation check and spool insertion run once,
            // outside applyWithRetry. Only the Hep programs and the union-values merge are
            // wrapped.
            origPlan = rewriteWithHint(origPlan, odpsRelContext);

            collectTableReferenceColumns(origPlan);

            if (LOG.isDebugEnabled()) {
                LOG.debug("DAG original: " + DotPrinter.getDot(origPlan));
                LOG.debug("Plan original: " + OdpsRelOptUtils.printRelTree(origPlan));
            }

            OdpsRelContext context = OdpsRelContext.getInstance(origPlan.getCluster());
            OdpsRelOptUtils.checkIsolationForSession2(context);
            if (context.getConfig().enableSpool()) {
                SpoolInserter si = new SpoolInserter();
                origPlan = si.go(origPlan);
            }
            return applyWithRetry(relNode -> {
                List<HepProgram> programs = getHepPrograms(odpsRelContext);
                HepTransformer preTransformer = new HepTransformer(programs, plannerFactory);
                relNode = preTransformer.transform(relNode);
                return new UnionValuesMergeTransformer().transform(relNode);
            }, origPlan);
        }

        @Override
        public RelNode mainProcess(RelNode plan) {
            // Rules are added to the cluster's planner on every call, after getRuleSets has
            // applied the fallback mask.
            return applyWithRetry(relNode -> {
                RelOptPlanner planner = cluster.getPlanner();
                getRuleSets().forEach(planner::addRule);
                MainTransformer transformer = new MainTransformer(planner);
                return transformer.transform(relNode);
            }, plan);
        }

        private Set<RelOptRule> getRuleSets() {
            Set<RelOptRule> ruleSet = getMainProcessRuleSet(odpsRelContext);
            if (fallback) {
                // Mutates the freshly built set, keeping only rules that are also in
                // NaiveOptimizer.MASK.
                ruleSet.retainAll(NaiveOptimizer.MASK);
            }
            return ruleSet;
        }

        @Override
        public RelNode postProcess(RelNode plan) {
            // Dictionary-encode injection runs before getPostHepPrograms, which adds the ENCODE
            // program under the same flag. super.postProcess runs outside the retry wrapper.
            plan = applyWithRetry(relNode -> {
                if (OdpsRelContext.getInstance(relNode.getCluster())
                        .getConfig().enableDictionaryEncoding()) {
                    new DictionaryEncodeInjectTransformer().transform(relNode);
                }

                List<HepProgram> postPrograms = getPostHepPrograms(odpsRelContext);
                HepTransformer postTransformer = new HepTransformer(postPrograms, plannerFactory);
                return postTransformer.transform(relNode);
            }, plan);
            return super.postProcess(plan);
        }

        @Override
        public RelNode finalizePlan(RelNode plan) {
            return applyWithRetry(node -> super.finalizePlan(node), plan);
        }

        @Override
        public CboPhysicalPlan output(RelNode plan) {
            return applyWithRetry(node -> super.output(node), plan);
        }

        /**
         * Classifies failures of one phase. TurnOffRule excludes its rules and rethrows, and
         * ModifySetting writes its settings into the config and rethrows. The listed compiler
         * exceptions pass through unchanged. AssertionError and RetryableException take the
         * fallback path, and any other Exception is logged, counted and settings-dumped before
         * being rethrown.
         */
        protected <T, R> R applyWithRetry(Function<T, R> logic, T arg) {
            try {
                return logic.apply(arg);
            } catch (TurnOffRuleException ex) {
                ruleSettings.exclude(ex.getRuleNames());
                throw ex;
            } catch (ModifySettingException ex) {
                ex.getSettings().forEach((key, value) -> odpsRelContext.getConfig().set(key, value));
                throw ex;
            } catch (DataVersionException | PlanMismatchException | IllegalArgumentException | SqlRerunException ex) {
                throw ex;
            } catch (AssertionError | RetryableException e) {
                Throwable cause = ExceptionUtils.getRootCause(e);
                // A FailFastException root cause is thrown on its own, bypassing any retry.
                if (cause instanceof FailFastException) {
                    throw (FailFastException) cause;
                }
                LOG.error("Retry-able exception thrown", e);
                MonitorFactory.getMetricsMonitor().increment(PlanMetrics.PLAN_FAILURE.name(), 1);
                if (fallback) {
                    LOG.error("Encounter max retry count", e);
                    throw e;
                } else {
                    // Set before the fallback check, so the flag stays true even when the error is
                    // rethrown just below.
                    fallback = true;

                    boolean localTest = false;
                    String fallBackStr = odpsRelContext.getConfig().get("odps.optimizer.enable.fallback");

                    if (odpsRelContext != null) {
                        odpsRelContext.getListener().resetRuleAttemptCounter();
                        localTest = odpsRelContext.getConfig().isOffline();
                    }

                    // Offline runs retry only if odps.optimizer.enable.fallback is "true", and
                    // online runs retry unless it is "false". For example, with it unset, online
                    // retries and offline rethrows.
                    if ((localTest && !Objects.equals(fallBackStr, "true")) ||
                            (!localTest && Objects.equals(fallBackStr, "false"))) {
                        throw e;
                    }
                    // Lifts limits before signalling another attempt; the PlanAgainException keeps
                    // the original error as its cause.
                    adjustSettings(cluster);
                    throw new PlanAgainException(e.getMessage(), e);
                }
            } catch (Exception e) {
                LOG.error("Unretry-able exception thrown", e);
                MonitorFactory.getMetricsMonitor().increment(PlanMetrics.PLAN_FAILURE.name(), 1);
                CboDumper.dumpSettings(odpsRelContext);
                // If the data-version manager merges the cause, the fail-fast and jobconf checks
                // are skipped, and the original exception is rethrown.
                if (!odpsRelContext.getDataVersionExceptionManager().tryFindDataVersionCauseAndMerge(e)) {
                    Throwable cause = ExceptionUtils.getRootCause(e);
                    if (cause instanceof FailFastException) {
                        throw (FailFastException) cause;
                    }

                    // Passes the root cause, or e itself when there is none.
                    InputSplitHelper.checkJobconf2AndThrowException(odpsRelContext.getConfig(),
                            cause == null ? e : cause, null, null);
                }
                throw e;
            }
        }

        private void adjustSettings(RelOptCluster cluster) {
            // Setting the timeout and excluded time to Integer.MAX_VALUE effectively removes the
            // time limit for the retried attempt.
            OdpsRelContext.getInstance(cluster).getConfig().set("odps.optimizer.cbo.timeout.millis", Integer.MAX_VALUE);
            OdpsTimer timer = OdpsRelContext.getInstance(cluster).getTimer();
            if (timer != null) {
                timer.incrementExcludedMillis(Integer.MAX_VALUE);
            }
            JaninoRelMetadataProvider metadataProvider = JaninoRelMetadataProvider.of(getMetadataProvider());
            // Installs a freshly compiled metadata provider for the current thread only.
            RelMetadataQuery.THREAD_PROVIDERS.set(metadataProvider);
        }
    }



    /**
     * On a cache hit, preProcess post-processes the stored plan, each later phase returns its
     * input unchanged, and output converts the cached plan. On a miss the normal pipeline runs,
     * and with forceCachePlan the cache's root replaces the input and the new plan is stored.
     */
    public class CboOptimizerWorkerWithPlanCache extends CboOptimizerWorker {
        /**
         * Non-null marks a cache hit; the later phases test it to skip work.
         */
        private Pot.ExecutionPlan cachedPlan = null;
        private QueryCache cache = null;

        public CboOptimizerWorkerWithPlanCache() {
            super();
        }

        @Override
        public RelNode preProcess(RelNode origPlan) {
            OptimizerConfig env = odpsRelContext.getConfig();
            cache = new QueryCache(origPlan);
            if (env.clearPlan()) {
                // Clearing before the lookup turns this run into a cache miss.
                cache.clearCache();
            }
            CachedData cachePlan = cache.getCache();

            // only when the cache is valid, we use the cache
            if (cachePlan != null) {
                Pot.ExecutionPlan executionPlan = cachePlan.getPlan();
                CachePostProcessor postProcess =
                        new CachePostProcessor(executionPlan, odpsRelContext, config,
                                cluster, cache.getCache().isParameterized());
                cachedPlan = postProcess.getFinalExecutionPlan();
                return origPlan;
            }
            if (env.forceCachePlan()) {
                // Forcing cache planning optimizes the cache's root instead of the original plan.
                origPlan = cache.getRoot();
            }
            return super.preProcess(origPlan);
        }

        @Override
        public RelNode mainProcess(RelNode plan) {
            if (cachedPlan != null) {
                return plan;
            }
            return super.mainProcess(plan);
        }

        @Override
        public RelNode postProcess(RelNode plan) {
            if (cachedPlan != null) {
                return plan;
            }
            return super.postProcess(plan);
        }

        @Override
        public RelNode finalizePlan(RelNode plan) {
            if (cachedPlan != null) {
                return plan;
            }
            return super.finalizePlan(plan);
        }

        @Override
        public CboPhysicalPlan output(RelNode plan) {
            if (cachedPlan != null) {
                // Even a cached plan goes through applyWithRetry when it is split into the
                // physical plan.
                return applyWithRetry(this::getCboPlan, cachedPlan);
            }

            Pot.ExecutionPlan pot = applyWithRetry(this::getPot, plan);
            CachePostProcessor postProcess =
                    new CachePostProcessor(pot, odpsRelContext, config,
                            cluster, odpsRelContext.getConstantListSize() > 0);

            if (odpsRelContext.getConfig().forceCachePlan()) {
                // Stores the plan before post-processing, with the current time; a later hit runs
                // CachePostProcessor on it again.
                cache.updateCache(new CachedData(pot, System.currentTimeMillis()));
            }

            pot = postProcess.getFinalExecutionPlan();
            return applyWithRetry(this::getCboPlan, pot);
        }

        private CboPhysicalPlan getCboPlan(Pot.ExecutionPlan pot) {
            return InputSplitHelper.splitInput(pot, odpsRelContext, ctx);
        }

        private Pot.ExecutionPlan getPot(RelNode plan) {
            PotConverter.ConvertContext convertContext = PotConverter.getConvertContext(plan);
            return convertContext.buildPot();
        }
    }
}
