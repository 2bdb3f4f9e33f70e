/*
 * A data-job code generator that produces a Calcite relational plan for each DML task, instead of
 * a serialized plan. initialize sets up the parent and then creates a RelPlanGenerator, which is
 * kept for every later task. For each task, the generator runs the optimizer over the task's
 * RelNode builder, and the resulting RelNode is attached to the task under the optimize target's
 * name.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.LogicalPlan;
import com.aliyun.odps.optimizer.Optimizer;
import com.aliyun.odps.optimizer.OptimizerListener;

import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.FrameworkConfig;

public class RelPlanCodeGen extends DataJobCodeGen{
  private RelPlanGenerator relPlanGenerator;

  public RelPlanCodeGen(String name) {
    super(name);
  }

  @Override
  public void initialize(CompilerContext context){
    super.initialize(context);
    // Created after super.initialize and from the same context; it must exist before any call to
    // generateDmlTaskPlanRel.
    relPlanGenerator = RelPlanGenerator.create(context);
  }

  @Override
  void generateDmlTaskPlanRel(OdpsDataTask task, int[] opId,
                       Properties kvConfig, String modelName) {
    final Object result = relPlanGenerator.generate(getRelNodeBuilder(task, opId, kvConfig, modelName), verify, context);
    // The RelNode type is checked only when assertions are enabled; otherwise the cast on the next
    // line fails if the type is wrong.
    assert result instanceof RelNode;
    // The plan is keyed by the name of the optimize target enum constant, so tasks compiled for
    // different targets keep separate plans.
    TreeExt.setRelPlan(task, this.context.getCompileCommand().getOptimizeTarget().name(), new RelNodeExecutionPlan((RelNode) result));
  }

  private static class RelPlanGenerator extends PotGenerator {
    public static RelPlanGenerator create(CompilerContext context) {
      // initialize runs before the generator is returned, so callers always receive an initialized
      // generator.
      final RelPlanGenerator potGenerator = new RelPlanGenerator();
      potGenerator.initialize(context);
      return potGenerator;
    }

    @Override
    protected Object generateInternal(
        BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
        List<OptimizerListener> listeners,
        List<MetricsMonitor> metrics) {
      // Builds an optimizer wired to the monitor derived from the given metrics, then registers
      // every listener before asking it for the relational plan.
      Optimizer opt = getOptimizer(getMonitor(metrics));
      listeners.forEach(l -> opt.registerListener(l));
      return opt.getRelPlan(relNodeBuilder, this.getOptimizeTarget());
    }
  }

}
