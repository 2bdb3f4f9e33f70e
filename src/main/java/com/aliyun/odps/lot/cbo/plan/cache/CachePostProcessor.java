/*
 * Rebuilds a cached execution plan template so it fits the current query, starting from a builder
 * copied from the template. getFinalExecutionPlan is the entry point: it first runs updatePot and
 * then updateEnvironment, and each writes into the shared planBuilder. For a parameterized plan,
 * updatePot fills each table scan's partition predicate with the current constants. It then runs
 * partition pruning through a Hep rule program and swaps the scan's partition list for the pruned
 * one. updateEnvironment then rebuilds the plan's settings, letting the current optimizer config
 * override the template's.
 */
package com.aliyun.odps.lot.cbo.plan.cache;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.TableScanToPot;
import com.aliyun.odps.lot.cbo.plan.cache.utils.CacheUtil;
import com.aliyun.odps.lot.cbo.plan.cache.utils.RelNodeConverter;
import com.aliyun.odps.lot.cbo.planner.HepTransformer;
import com.aliyun.odps.lot.cbo.planner.PlannerFactory;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rules.OptimizePhase;
import com.aliyun.odps.lot.cbo.rules.RuleCollection;
import com.aliyun.odps.meta2.util.MetaConfUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.FrameworkConfig;

/**
 * Cache read processor
 */
public class CachePostProcessor {
  /**
   * Read-only source of tasks and environment; every change goes into planBuilder instead, which
   * starts as a copy of this plan.
   */
  private Pot.ExecutionPlan templatePlan;
  private Pot.ExecutionPlan.Builder planBuilder;
  private OdpsRelContext odpsRelContext;
  private boolean isParameterized;
  private PlannerFactory factory;
  private HepProgram program;
  private RelNodeConverter relNodeConverter;

  public CachePostProcessor(Pot.ExecutionPlan templatePlan,
      OdpsRelContext context,
      FrameworkConfig config,
      RelOptCluster cluster,
      boolean isParameterized) {
    this.templatePlan = templatePlan;
    this.odpsRelContext = context;
    this.planBuilder = templatePlan.toBuilder();
    this.factory = new PlannerFactory(config, context);
    this.isParameterized = isParameterized;
    // The program holds the masked rule set of the CACHE_POST_PROCESS phase with no extra rules,
    // limited by the configured match limit; tryOptimizeAndBuild reuses it for every scan.
    program = OptimizePhase.getProgram(OptimizePhase.CACHE_POST_PROCESS,
        RuleCollection.RuleConfig.maskRuleSet(OptimizePhase.CACHE_POST_PROCESS),
        Lists.newArrayList(),
        context.getConfig().getMatchLimit());
    // Checked only when assertions are enabled; otherwise a null program surfaces later inside
    // HepTransformer.
    assert (program != null);
    relNodeConverter = new RelNodeConverter(config, cluster, context);
  }

  /**
   * Non-internal properties of the current config win; template entries survive only if the config
   * did not set that key. Example: config {a=1, internal x=9}, template {a=0, x=5, c=3} gives a=1,
   * then x=5 and c=3 from the template, since x was skipped and never added to settings.
   */
  private void updateEnvironment() {
    OptimizerConfig config = odpsRelContext.getConfig();
    // Cleared first because the builder was copied from the template and already holds its
    // entries, which would otherwise be duplicated.
    planBuilder.clearEnvironment();
    Set<String> settings = Sets.newHashSet();
    for (Map.Entry<String, String> entry : config.entrySet()) {
      String propertyName = entry.getKey();
      String propertyValue = entry.getValue();
      if (!MetaConfUtil.isInternalProperty(propertyName)) {
        planBuilder.addEnvironment(
            Pot.ExecutionPlan.Environment.newBuilder().setKey(propertyName).setValue(propertyValue)
                .build());
        settings.add(propertyName);
      }
    }
    templatePlan.getEnvironmentList().forEach(environment -> {
      if (!settings.contains(environment.getKey())) {
        planBuilder.addEnvironment(environment);
      }
    });
  }

  /**
   * Rebuilds the operator list in its original order: an operator is replaced by its pruned form
   * only if it has a data source whose table scan carries a partition predicate, and every other
   * operator is copied unchanged.
   */
  private Pot.Task optimize(Pot.Task task, List<RexNode> parameters) {
    Pot.Task.Builder newTask = task.toBuilder().clearOperatorTree();
    for (int i = 0; i < task.getOperatorTreeCount(); i++) {
      Pot.PhysicalOperator operator = task.getOperatorTreeList().get(i);
      if (operator.hasDataSource()
          && operator.getDataSource().getTableScan().hasPartitionPredicate()) {
        Expression.ScalarExpression expression =
            operator.getDataSource().getTableScan().getPartitionPredicate();
        Expression.ScalarExpression condition =
            CacheUtil.restoreScalarExpression(expression, parameters);
        // The result is added with addAll, so the replacement list keeps its place in the tree
        // where the original operator was.
        List<Pot.PhysicalOperator> operators = tryOptimizeAndBuild(operator, condition);
        newTask.addAllOperatorTree(operators);
      } else {
        newTask.addOperatorTree(operator);
      }
    }
    return newTask.build();
  }

  /**
   * Collects the constants in registration order, so position i holds the value for dynamic
   * parameter i, matching the index ForcedParameterization assigns.
   */
  private void updatePot() {
    List<RexNode> parameters = Lists.newArrayList();
    for (int i = 0; i < odpsRelContext.getConstantListSize(); i++) {
      parameters.add(odpsRelContext.getConstant(i));
    }
    // Taken from planBuilder, whose pot still matches the template, so setTasks(i) overwrites a
    // task that exists at the same index; when the plan is not parameterized no task changes.
    Pot.TaskTree.Builder builder = planBuilder.getPot().toBuilder();
    for (int i = 0; i < templatePlan.getPot().getTasksCount(); i++) {
      Pot.Task task = templatePlan.getPot().getTasks(i);
      if (isParameterized) {
        task = optimize(task, parameters);
        builder.setTasks(i, task);
      }
    }
    planBuilder.setPot(builder.build());
  }

  /**
   * Wraps the data source in a filter on the restored predicate and runs the Hep program on it.
   * The result must collapse into one OdpsPhysicalTableScan; any other shape throws
   * UnsupportedOperationException and aborts the whole plan rebuild. Only the partition list is
   * taken from the pruned scan; every other scan field comes from the original operator. The
   * returned list always holds exactly one operator.
   */
  private List<Pot.PhysicalOperator> tryOptimizeAndBuild(
      Pot.PhysicalOperator operator,
      Expression.ScalarExpression expression) {
    DataSourceProtos.DataSource dataSource = operator.getDataSource();
    RelNode root = relNodeConverter.convert2Filter(expression,
        relNodeConverter.convertDataSource(dataSource));
    HepTransformer postTransformer = new HepTransformer(Lists.newArrayList(program), factory);
    RelNode optimalPlan = postTransformer.transform(root);
    if (!(optimalPlan instanceof OdpsPhysicalTableScan)) {
      throw new UnsupportedOperationException("It should be TableScan");
    }
    Tablescan.TableScan tableScan = convertToPhysical((OdpsPhysicalTableScan) optimalPlan);
    DataSourceProtos.DataSource.Builder newDataSource = dataSource.toBuilder();
    Tablescan.TableScan.Builder newTableScan = dataSource.getTableScan().toBuilder();
    // The predicate is dropped because its effect is now carried by the pruned partition list
    // copied in on the next line.
    newTableScan.clearPartitionPredicate().clearPartitions();
    tableScan.getPartitionsList().forEach(partitionSpec -> newTableScan.addPartitions(partitionSpec));
    newDataSource.setTableScan(newTableScan);
    return ImmutableList.of(operator.toBuilder().setDataSource(newDataSource.build()).build());
  }

  /**
   * Runs the regular TableScanToPot conversion on a fresh ConvertContext and reads the table scan
   * of the first operator it emits.
   */
  private Tablescan.TableScan convertToPhysical(OdpsPhysicalTableScan tableScan) {
    TableScanToPot tableScanToPot = new TableScanToPot();
    PotConverter.ConvertContext convertContext = new PotConverter.ConvertContext(
        tableScan.getCluster().getMetadataQuery(),
        odpsRelContext,
        null);
    tableScanToPot.apply(tableScan, 0, null, convertContext);
    return convertContext.getAllOperators().get(0).getDataSource().getTableScan();
  }

  /**
   * Each call re-derives the tasks from the template and rebuilds the environment before building.
   */
  public Pot.ExecutionPlan getFinalExecutionPlan() {
    updatePot();
    updateEnvironment();
    return planBuilder.build();
  }
}
