/*
 * Creates the optimizer and expression-evaluator implementations. The classes are looked up by
 * name once, when this class is initialised. Each factory call instantiates a new object through
 * its no-argument constructor and hands it its PlannerContext through set before returning it. The
 * settings in that context choose between the naive and the default optimizer.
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

import java.util.Properties;

public class OptimizerFactory {

  private static final Class<? extends Optimizer> DEFAULT_CLZ;
  private static final Class<? extends Optimizer> NAIVE_CLZ;
  private static final Class<? extends ExpressionEvaluator> DEFAULT_EXP_EVAL_CLZ;

  static {
    // If any of the three classes is missing from the classpath, the wrapped exception makes this
    // class fail to initialise, and every later use of it fails as well.
    try {
      DEFAULT_CLZ = (Class<? extends Optimizer>) Class.forName("com.aliyun.odps.lot.cbo.CboOptimizer");
      NAIVE_CLZ = (Class<? extends Optimizer>) Class.forName("com.aliyun.odps.lot.cbo.NaiveOptimizer");
      DEFAULT_EXP_EVAL_CLZ = (Class<? extends ExpressionEvaluator>) Class.forName("com.aliyun.odps.lot.cbo.CalciteExpressionEvaluator");
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public static Optimizer getOptimizer(TypeConversion tc, Logger logger, MetricsMonitor monitor,
                                       FunctionResolver resolver, Odps odps, Properties settings,
                                       ScratchDir scratchDir, QueryContext queryContext,
                                       DataVersionExceptoinManager dataVersionExceptoinManager) {
    // altPreOpts is never set on this path, so the resulting context returns null for it.
    PlannerContext ctx = PlannerContext.builder().typeConversion(tc).logger(logger)
        .monitor(monitor).resolver(resolver).odps(odps).settings(settings).scratchDir(scratchDir).queryContext(queryContext)
        .dataVersionExceptionManager(dataVersionExceptoinManager)
        .build();
    return getOptimizer(ctx);
  }

  /**
   * The context must carry non-null settings, because getOptimizerClass reads a property from
   * them.
   */
  public static Optimizer getOptimizer(PlannerContext ctx) {
    try {
      Class<? extends Optimizer> clz = getOptimizerClass(ctx.getSettings());
      // Requires an accessible no-argument constructor; instantiation failures surface as
      // unchecked exceptions.
      Optimizer opt = clz.newInstance();
      // Configuration happens before the instance is returned, so callers always receive an
      // optimizer that already holds ctx.
      opt.set(ctx);
      return opt;
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  private static Class<? extends Optimizer> getOptimizerClass(Properties settings) {
    // An absent property falls back to "default". Only a case-insensitive "naive" selects the
    // naive optimizer: "NAIVE" picks it, while "cbo" or any other value picks the default.
    String clz = settings.getProperty(OptimizerConfig.OPTIMIZER_IMPL_CLZ, "default");
    if (clz.equalsIgnoreCase("naive")) return NAIVE_CLZ;
    return DEFAULT_CLZ;
  }

  public static ExpressionEvaluator getExpressionEvaluator(PlannerContext ctx) {
    try {
      // There is no settings switch here; the evaluator class is always the default one.
      ExpressionEvaluator opt = DEFAULT_EXP_EVAL_CLZ.newInstance();
      opt.set(ctx);
      return opt;
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }
}
