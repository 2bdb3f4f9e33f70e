/*
 * Carries the shared services and inputs that an optimizer or expression evaluator receives
 * through set: type conversion, logging, metrics, function resolution, alternative pre-optimized
 * plans, metadata access, settings, scratch directory, query context and data-version exception
 * handling. Instances are built only through the nested builder, which collects each value through
 * a chained setter and passes them all to the full constructor in build. Any value the builder
 * never received is null in the context.
 */
package com.aliyun.odps.optimizer;

import com.aliyun.odps.compiler.exception.DataVersionExceptoinManager;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.compiler.meta.ScratchDir;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;

import java.util.List;
import java.util.Properties;

import org.apache.calcite.rel.RelNode;

public class PlannerContext {
    /**
     * These five are final and set once, at construction.
     */
    private final TypeConversion tc;
    private final Logger logger;
    private final MetricsMonitor monitor;
    private final FunctionResolver resolver;
    private final List<RelNode> altPreOpts;
    /**
     * These five are not final, but the class offers only getters for them.
     */
    private Odps odps;
    private Properties settings;
    private ScratchDir scratchDir;
    private QueryContext queryContext;
    private DataVersionExceptoinManager dataVersionExceptoinManager;

    /**
     * Sets only the four core services and leaves every other field null.
     */
    private PlannerContext(TypeConversion tc, Logger logger, MetricsMonitor monitor,
                           FunctionResolver resolver) {
        this(tc, logger, monitor, resolver, null,
                null, null, null, null,
                null);
    }

    /**
     * All references are stored as given; for example, the altPreOpts list is the caller's own
     * list, not a copy.
     */
    private PlannerContext(TypeConversion tc, Logger logger, MetricsMonitor monitor,
                           FunctionResolver resolver, List<RelNode> altPreOpts,
                           Odps odps, Properties settings, ScratchDir scratchDir, QueryContext queryContext,
                           DataVersionExceptoinManager dataVersionExceptoinManager) {
        this.tc = tc;
        this.logger = logger;
        this.monitor = monitor;
        this.resolver = resolver;
        this.altPreOpts = altPreOpts;
        this.odps = odps;
        this.settings = settings;
        this.scratchDir = scratchDir;
        this.queryContext = queryContext;
        this.dataVersionExceptoinManager = dataVersionExceptoinManager;
    }

    public TypeConversion getTypeConversion() {
        return tc;
    }

    public Logger getLogger() {
        return logger;
    }

    public MetricsMonitor getMonitor() { return monitor; }

    /**
     * Each call returns a new, empty builder, so separate builds share nothing except the objects
     * passed in.
     */
    public static PlannerContextBuilder builder() {
        return new PlannerContextBuilder();
    }

    public FunctionResolver getResolver() {
        return resolver;
    }

    /**
     * Null unless the builder received a list; the factory's convenience path never sets it.
     */
    public List<RelNode> getAltPreOpts() { return altPreOpts; }

    public Odps getOdps() {
        return odps;
    }

    public Properties getSettings() {
        return settings;
    }

    public ScratchDir getScratchDir() {
        return scratchDir;
    }

    public QueryContext getQueryContext() {
        return queryContext;
    }

    public DataVersionExceptoinManager getDataVersionExceptoinManager() { return dataVersionExceptoinManager; }

    /**
     * Every setter stores its argument and returns this, so calls can be chained in any order
     * before build.
     */
    public static class PlannerContextBuilder {
        private TypeConversion buildingTc;
        private Logger buildingLogger;
        private MetricsMonitor buildingMonitor;
        private FunctionResolver buildingResolver;
        /**
         * Initially null; each setter overwrites the value, so the last call wins.
         */
        private List<RelNode> buildingAltPreOpts;
        private Odps odps;
        private Properties settings;
        private ScratchDir scratchDir;
        private QueryContext queryContext;
        private DataVersionExceptoinManager dataVersionExceptoinManager;

        public PlannerContextBuilder typeConversion(TypeConversion tc) {
            buildingTc = tc;
            return this;
        }

        public PlannerContextBuilder logger(Logger log) {
            buildingLogger = log;
            return this;
        }

        public PlannerContextBuilder monitor(MetricsMonitor monitor) {
            buildingMonitor = monitor;
            return this;
        }

        public PlannerContextBuilder resolver(FunctionResolver resolver) {
            buildingResolver = resolver;
            return this;
        }

        /**
         * Stores the reference itself, so later changes to the list show up through the built
         * context.
         */
        public PlannerContextBuilder altPreOpts(List<RelNode> altPreOpts) {
            buildingAltPreOpts = altPreOpts;
            return this;
        }

        public PlannerContextBuilder odps(Odps odps) {
            this.odps = odps;
            return this;
        }

        public PlannerContextBuilder dataVersionExceptionManager(DataVersionExceptoinManager dataVersionExceptoinManager) {
            this.dataVersionExceptoinManager = dataVersionExceptoinManager;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new context from the values held at
         * that moment.
         */
        public PlannerContext build() {
            return new PlannerContext(
                    buildingTc,
                    buildingLogger,
                    buildingMonitor,
                    buildingResolver,
                    buildingAltPreOpts,
                    odps,
                    settings,
                    scratchDir,
                    queryContext,
                    dataVersionExceptoinManager);
        }

        public PlannerContextBuilder settings(Properties settings) {
            this.settings = settings;
            return this;
        }

        public PlannerContextBuilder scratchDir(ScratchDir scratchDir) {
            this.scratchDir = scratchDir;
            return this;
        }

        public PlannerContextBuilder queryContext(QueryContext queryContext) {
            // Rejects null only when assertions are enabled; otherwise a null query context is
            // stored like any other value.
            assert queryContext != null;
            this.queryContext = queryContext;
            return this;
        }
    }
}
