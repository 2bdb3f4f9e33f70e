/*
 * Runs the optimizer that turns a relational plan into the plan kind named by optimizeTarget,
 * using settings, logging and metadata taken from a CompilerContext; initialize must run before
 * generate, and create does both. generate times the run, gathers optimizer listeners and metrics
 * monitors, and delegates to generateInternal, which builds the optimizer through
 * OptimizerFactory. The DataVersionExceptoinManager made in initialize is handed to the optimizer
 * and also consulted by generate for every caught exception and in its finally block.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.exception.DataVersionExceptoinManager;
import com.aliyun.odps.compiler.exception.PlanMismatchException;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.PerformanceCounter;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.lot.cbo.monitor.MulticastMetricsMonitor;
import com.aliyun.odps.optimizer.LogicalPlan;
import com.aliyun.odps.optimizer.OptimizeTarget;
import com.aliyun.odps.optimizer.Optimizer;
import com.aliyun.odps.optimizer.OptimizerFactory;
import com.aliyun.odps.optimizer.OptimizerListener;
import com.aliyun.odps.sql.rerun.SqlRerunException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.FrameworkConfig;

public class PotGenerator implements CompilerComponent {

  Logger logger;
  Properties settings;
  com.aliyun.odps.compiler.type.TypeConversion typeConversion;
  com.aliyun.odps.compiler.function.FunctionResolver functionResolver;
  com.aliyun.odps.compiler.meta.Odps odps;
  com.aliyun.odps.compiler.meta.ScratchDir scratchDir;
  com.aliyun.odps.compiler.meta.QueryContext queryContext;
  com.aliyun.odps.compiler.exception.DataVersionExceptoinManager
      dataVersionExceptoinManager;
  OptimizeTarget optimizeTarget = OptimizeTarget.PHYSICAL_POT_PLAN;

  public static PotGenerator create(CompilerContext context) {
    PotGenerator potGenerator = new PotGenerator();
    potGenerator.initialize(context);
    return potGenerator;
  }

  public void initialize(CompilerContext context) {
    this.logger = context.getLogger();
    this.settings = context.getCompileCommand().getProperties();
    this.typeConversion = context.getTypeConversion();
    this.functionResolver = context.getFunctionResolver();
    this.odps = context.getOdps();
    this.scratchDir = context.getCompileCommand().getScratchDir();
    this.queryContext = context.getCompileCommand().getQueryContext();
    this.dataVersionExceptoinManager = new DataVersionExceptoinManager();
    this.optimizeTarget = context.getCompileCommand().getOptimizeTarget();
  }

  /**
   * Returns the optimizer's result, or null when a failure was logged or accepted by the
   * data-version manager instead of thrown; verify only decides how much of a failure is logged,
   * the full stack trace when true and the exception's toString when false.
   */
  Object generate(BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>>
                      relNodeBuilder, boolean verify, CompilerContext context) {
    Object generateResult = null;
    PerformanceCounter watch = new PerformanceCounter(logger);
    watch.start();
    try {
      logger.log(new CompilerLogItem(LogLevel.DIAG, "SubStatusLogger", "Optimizer.Start"));
      context.getCompileCommand().getPlanningListener().onOptimizing();
      // Copying into a new list lets the bridging listener be appended without changing the
      // context's own list.
      List<OptimizerListener> optimizerListeners = new ArrayList<OptimizerListener>(context
                                                      .getOptimizerListeners());
      PlanningListener planningListener = context.getCompileCommand().getPlanningListener();
      if (planningListener != null) {
        optimizerListeners.add(new com.aliyun.odps.compiler.PlanningOptimizerBridgingListener(planningListener));
      }
      generateResult = generateInternal(relNodeBuilder, optimizerListeners,
          context.getMetricsMonitors());
    } catch (com.aliyun.odps.compiler.exception.DataVersionException | OutOfMemoryError |
        PlanMismatchException | SqlRerunException ex) {
      if (!dataVersionExceptoinManager.tryFindDataVersionCauseAndMerge(ex)) {
        throw ex;
      }
    } catch (Exception | Error ex) {
      if (!dataVersionExceptoinManager.tryFindDataVersionCauseAndMerge(ex)) {
        String detail;
        if (verify) {
          StringWriter buf = new StringWriter();
          try (PrintWriter sw = new PrintWriter(buf)) {
            ex.printStackTrace(sw);
          }
          detail = buf.toString();
        } else {
          detail = ex.toString();
        }
        detail = escapeDetail(detail);
        logger.log(new CompilerLogItem(
            LogLevel.FATAL, Token.EOF.pos(), "PotGen", "pot.gen.failed",
            detail));
      }
    } finally {
      // Runs on success and failure alike; if doThrow throws, that exception replaces any one
      // already propagating.
      watch.logLatency("optimizer");
      dataVersionExceptoinManager.doThrow();
    }
    return generateResult;
  }

  public static String escapeDetail(String detail) {
    if (detail == null) {
      return null;
    }

    // The builder is created only at the first char needing an escape, copying the untouched
    // prefix, so input with nothing to escape is returned as the same instance.
    StringBuilder buf = null;
    for (int i = 0; i < detail.length(); i++) {
      char c = detail.charAt(i);
      if (c > 0x7f || Character.isISOControl(c) && (c != '\r' && c != '\n' && c != '\t')) {
        if (buf == null) {
          buf = new StringBuilder(detail.length() + 10);
          buf.append(detail, 0, i);
        }
        buf.append("\\u");
        String hex = Integer.toHexString(c);
        // A Java char never exceeds 0xffff, so the hex never has more than four digits; a
        // character outside the BMP is escaped as its two surrogate units.
        for (int j = 0; j < 4 - hex.length(); j++) {
          buf.append('0');
        }
        buf.append(hex);
      } else {
        if (buf != null) {
          buf.append(c);
        }
      }
    }
    return buf == null ? detail : buf.toString();
  }

  public OptimizeTarget getOptimizeTarget() {
    return optimizeTarget;
  }

  protected Object generateInternal(BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>>
                                   relNodeBuilder, List<OptimizerListener> listeners,
                                   List<MetricsMonitor> metrics) {
    Optimizer opt = getOptimizer(getMonitor(metrics));
    listeners.forEach(l -> opt.registerListener(l));
    return opt.optimize(relNodeBuilder);
  }

  /**
   * A null or empty list gives a null monitor; otherwise every monitor is added to one multicast
   * monitor in list order.
   */
  protected MulticastMetricsMonitor getMonitor(List<MetricsMonitor> metrics) {
    MulticastMetricsMonitor monitor = null;
    if (metrics != null && !metrics.isEmpty()) {
      monitor = new MulticastMetricsMonitor();
      for (MetricsMonitor m : metrics) {
        monitor.addMonitor(m);
      }
    }
    return monitor;
  }

  protected Optimizer getOptimizer(MulticastMetricsMonitor monitor) {
    return OptimizerFactory.getOptimizer(typeConversion, logger, monitor, functionResolver, odps,
                                         settings, scratchDir, queryContext, dataVersionExceptoinManager);
  }

}
