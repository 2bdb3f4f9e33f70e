/*
 * Evaluates one built expression over batches of inputs, using the executor of a cluster that set
 * creates from the planner context. The framework config is built at construction, but set must
 * run before batchEvaluate, since the cluster stays null until then.
 */
package com.aliyun.odps.lot.cbo;

import com.aliyun.odps.lot.cbo.expr.BatchCallReducer;
import com.aliyun.odps.lot.cbo.expr.OdpsExecutorImpl;
import com.aliyun.odps.lot.cbo.planner.PlannerFactory;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.optimizer.BatchExpressionEvaluator;
import com.aliyun.odps.optimizer.ExpressionEvaluator;
import com.aliyun.odps.optimizer.PlannerContext;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.hep.HepProgramBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;

public class CalciteExpressionEvaluator implements ExpressionEvaluator<RexNode> {
  protected PlannerContext ctx;

  @Override
  public void set(PlannerContext c) {
    this.ctx = c;
    OdpsRelContext relCtx = OdpsRelOptUtils.getOdpsRelContext(ctx);
    PlannerFactory factory = new PlannerFactory(this.config, relCtx);
    this.cluster = RelOptCluster.create(
        factory.createHepPlanner(new HepProgramBuilder().build()),
        new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE, relCtx));
    this.cluster.setMetadataQuerySupplier(OdpsRelMetadataQuery::instance);
  }

  private FrameworkConfig config;

  private RelOptCluster cluster;

  {
    config = Frameworks.newConfigBuilder()
        .defaultSchema(Frameworks.createRootSchema(true))
        .build();
  }

  @Override
  public Iterable<BatchExpressionEvaluator.BatchResult> batchEvaluate(
      BiFunction<FrameworkConfig, RelOptCluster, RexNode> rexBuilder,
      Function<RexNode, Iterable<BatchExpressionEvaluator.BatchInput>> inputBuilder,
      int batchSize
  ) {
    // The built expression must be a call and the planner's executor an OdpsExecutorImpl, or the
    // casts below throw ClassCastException. Inputs are derived from that same expression, and
    // batchSize and the flag true go to the reducer as given.
    RexNode exp = rexBuilder.apply(config, cluster);

    BatchCallReducer reducer = new BatchCallReducer(
        (OdpsExecutorImpl) this.cluster.getPlanner().getExecutor(),
        (RexCall) exp, batchSize, true);

    return reducer.evaluate(inputBuilder.apply(exp));
  }
}
