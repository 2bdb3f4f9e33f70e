/*
 * Extends the data-job code generator so that, for each DML task, it asks the optimizer for a run
 * mode and stores that run mode on the task. initialize must run before generateDmlTaskPlanRel,
 * because initialize builds the nested generator from the compiler context. The nested generator
 * builds an optimizer around a metrics monitor, registers every listener, and returns the
 * optimizer's run-mode choice. A null answer becomes NORMAL.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.LogicalPlan;
import com.aliyun.odps.optimizer.Optimizer;
import com.aliyun.odps.optimizer.OptimizerListener;
import com.aliyun.odps.optimizer.RunMode;

import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.FrameworkConfig;

public class RunModeCodeGen extends DataJobCodeGen {
  /**
   * Stays null until initialize runs.
   */
  private RunModeGenerator runModeGenerator;

  public RunModeCodeGen(String format) {
    super(format);
  }

  @Override
  public void initialize(final CompilerContext context) {
    super.initialize(context);
    this.runModeGenerator = RunModeGenerator.create(context);
  }

  @Override
  void generateDmlTaskPlanRel(OdpsDataTask task, int[] opId, Properties props,
                              String flightingInfo) {
    // verify and context are inherited fields; the task's rel-node builder is passed through
    // unchanged.
    RunMode runMode = getRunMode(getRelNodeBuilder(task, opId, props, flightingInfo), verify);
    TreeExt.setRunMode(task, runMode);
  }

  private RunMode getRunMode(BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
                                boolean verify) {
    Object result = runModeGenerator.generate(relNodeBuilder, verify, context);
    // A null result falls back to NORMAL. Any other result is expected to be a RunMode; only an
    // assertion checks this, so with assertions disabled a different type fails at the cast.
    if (null == result) {
      return RunMode.NORMAL;
    } else {
      assert result instanceof RunMode;
      return (RunMode)result;
    }
  }

  private static class RunModeGenerator extends PotGenerator {
    public static RunModeGenerator create(CompilerContext context) {
      RunModeGenerator potGenerator = new RunModeGenerator();
      potGenerator.initialize(context);
      return potGenerator;
    }

    @Override
    protected Object generateInternal(
        BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
        List<OptimizerListener> listeners, List<MetricsMonitor> metrics) {
        Optimizer opt = getOptimizer(getMonitor(metrics));
        // Listeners are registered before getRunMode so that they observe that optimization run.
        listeners.forEach(l -> opt.registerListener(l));
        return opt.getRunMode(relNodeBuilder);
    }
  }
}
