/*
 * Turns a compiled script into a data job and attaches a plan to each task. A generator is picked
 * by format name, and initialize must run before generate, because it reads the default project,
 * compile properties and flags from the context and creates the pot generator. generate builds the
 * job through DataTaskGen, and generatePlan then walks the task tree. Suggestion-only and
 * lineage-only modes stop early, tasks with sinks go through a Calcite relational plan into the
 * pot generator, and tasks without sinks become a single DDL or operational plan. A shared
 * one-element opId array carries the operator sequence number across tasks.
 */
package com.aliyun.odps.compiler;

import alsario.odps.ddltask.Ddltask;
import alsario.odps.pot.Pot;

import com.aliyun.odps.compiler.compiler.CodeGenerator;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.lineage.SqlColumn;
import com.aliyun.odps.compiler.suggestion.SuggestionPlan;
import com.aliyun.odps.optimizer.LogicalPlan;
import com.aliyun.odps.optimizer.PhysicalPlan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.FrameworkConfig;

public class DataJobCodeGen extends TreeScanner<Void, Void> implements CodeGenerator {

  /**
   * Format names that getGenerators turns into generators: RUN_MODE and REL_PLAN get their own
   * classes, and the rest use this class.
   */
  public static enum SUPPORTED_FORMAT {
    MIDLOT("midlot"),
    POT("pot"),
    RUN_MODE("run_mode"),
    REL_PLAN("rel_plan");
    private String name;

    SUPPORTED_FORMAT(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  String defaultProject;
  Properties compileProperties;
  CompilerContext context;

  final String format;
  boolean isScriptMode;
  boolean disableColumnPruning;
  boolean verify;
  PotGenerator potGenerator;

  protected DataJobCodeGen(String format) {
    this.format = format;
  }

  /**
   * Builds a fresh list on every call and returns the first generator whose format matches without
   * regard to case, or null when none does.
   */
  static DataJobCodeGen get(String format) {
    for (CodeGenerator gen : getGenerators()) {
      if (gen.getFormat().equalsIgnoreCase(format)) {
        return (DataJobCodeGen) gen;
      }
    }
    return null;
  }

  /**
   * Each call creates new instances, so state set by initialize on one instance is never shared
   * with a later lookup.
   */
  static Collection<CodeGenerator> getGenerators() {
    List<CodeGenerator> generators = new ArrayList<>();
    for (SUPPORTED_FORMAT format : SUPPORTED_FORMAT.values()) {
      if (format == SUPPORTED_FORMAT.RUN_MODE) {
        generators.add(new RunModeCodeGen(format.getName()));
      } else if (format == SUPPORTED_FORMAT.REL_PLAN) {
        generators.add(new RelPlanCodeGen(format.getName()));
      } else {
        generators.add(new DataJobCodeGen(format.getName()));
      }
    }

    return generators;
  }

  @Override
  public void initialize(CompilerContext context) {
    this.defaultProject = context.getCompileCommand().getDefaultProject();
    this.compileProperties = context.getCompileCommand().getProperties();
    this.context = context;
    this.isScriptMode = context.getCompileCommand().isScriptMode();
    // Column pruning is on by default, and Boolean.parseBoolean disables it only for the string
    // "true" in any case.
    this.disableColumnPruning =
        Boolean.parseBoolean(
            compileProperties.getProperty("odps.compiler.column.pruning.disabled", "false"));
    // A missing property parses as false, so verification is off unless it is set.
    this.verify = Boolean.parseBoolean(compileProperties.getProperty("odps.compiler.verify"));
    this.potGenerator = PotGenerator.create(context);
  }

  @Override
  public String getFormat() {
    return format;
  }

  @Override
  public DataJobCodeOutput generate(Script script) {
    // The pruning flag is inverted here. A null job from DataTaskGen yields null output and no
    // plans.
    DataTaskGen dataTaskGen = new DataTaskGen(context, !disableColumnPruning);
    OdpsDataJob odpsDataJob = dataTaskGen.generate(script);
    if (odpsDataJob == null) {
      return null;
    }

    // A one-element array lets the recursive calls and the builder lambda advance one shared
    // operator counter.
    int[] opId = new int[1];
    generatePlan(odpsDataJob, opId);
    return new DataJobCodeOutput(odpsDataJob);
  }

  void generatePlan(OdpsDataJob dataJob, int[] opId) {
    generatePlan(dataJob.root, opId, compileProperties,
                 dataJob.getDetail().flightingInfo);
  }

  void generatePlan(OdpsDataTask dataTask, int[] opId, Properties properties,
                    String flightingInfo) {
    // Suggestion-only mode takes precedence over lineage-only mode, which applies only to tasks
    // with sinks. Both return before the dependency loop below, so in these modes dependencies get
    // no plan.
    if (Boolean.parseBoolean(properties.getProperty("odps.sql.suggestion.only", "false"))) {
      TreeExt.setPhysicalPlan(dataTask, generateSuggestion(dataTask));
      return;
    } else if (dataTask.sinks != null && !dataTask.sinks.isEmpty()) {
      if (Boolean.parseBoolean(properties.getProperty("odps.compiler.lineage.only", "false"))) {
        TreeExt.setPhysicalPlan(dataTask, generateLinage(dataTask));
        return;
      } else {
        // checkRefill is true when no node under the sinks or ddls has a refiller, or when running
        // in studio. When it is false, generateDmlTaskPlan defers physical planning.
        boolean checkRefill = (!needRefill(dataTask)) || context.getCompileCommand().isRunningInStudio();
        generateDmlTaskPlan(dataTask, opId, properties, flightingInfo, checkRefill);
      }
    } else {
      // A task without sinks must hold exactly one DDL op. DdlTaskOp becomes a DdlExecutionPlan,
      // OperationalOp takes the first generated result, and any other op kind leaves the task
      // without a plan.
      assert dataTask.ddls.size() == 1;
      DataOp ddlTask = dataTask.ddls.get(0);
      DdlLotBuilder ddlLotBuilder = new DdlLotBuilder(defaultProject);
      ddlLotBuilder.setCompilerProperties(compileProperties);
      if (ddlTask instanceof DdlTaskOp) {
        DdlTaskOp ddlTaskOp = (DdlTaskOp) ddlTask;
        List<Ddltask.DDLTaskPB> ddlTaskPBs = ddlLotBuilder.generateLots(ddlTaskOp);
        assert ddlTaskPBs.size() == 1;
        TreeExt.setPhysicalPlan(dataTask, new DdlExecutionPlan(ddlTaskPBs.get(0)));
      } else if (ddlTask instanceof OperationalOp) {
        OperationalResultBuilder builder = new OperationalResultBuilder(context);
        OperationalOp operationalOp = (OperationalOp) ddlTask;
        List<ExecutionPlan> odpsPlans = builder.generateResults(operationalOp);
        assert odpsPlans.size() == 1;
        TreeExt.setPhysicalPlan(dataTask, odpsPlans.get(0));
      }
    }

    // Dependencies are planned after the task itself, depth first, and all of them share the same
    // opId counter.
    if(dataTask.dependencies != null && !dataTask.dependencies.isEmpty()) {
      for (OdpsDataTask dep : dataTask.dependencies) {
        generatePlan(dep, opId, properties, flightingInfo);
      }
    }
  }

  /**
   * Runs the ColumnLineage visitor over the task, then for each sink column records its source
   * columns and any real function expressions. For example, a sink column whose origin key points
   * at index 2 of a scan of project p, table t becomes a SELECT item from the sink's column key to
   * p, t and the name stored at index 2.
   */
  static LineagePlan generateLinage(OdpsDataTask dataTask) {
    ColumnLineage columnLineage = new ColumnLineage();
    dataTask.accept(columnLineage, null);

    LineagePlan lineagePlan = new LineagePlan();
    lineagePlan.outputTables = new ArrayList<>();
    // Maps each scan op to its columns keyed by index, built once per scan. Collectors.toMap
    // throws if two columns share an index.
    Map<TableScanOp, Map<Integer, ColumnInfo>> tableScanIndexCache = new HashMap<>();
    for (TableSinkOp tSink : getTableSinkOps(new ArrayList<>(dataTask.sinks))) {
      LineagePlan.Table table = new LineagePlan.Table();
      lineagePlan.outputTables.add(table);
      table.projectName = tSink.project;
      table.tableName = tSink.tableName;
      table.columns = new ArrayList<>();
      for (ColumnInfo c : tSink.columns()) {
        SqlColumn col = new SqlColumn(c.uniqueName, c.type.toString().toLowerCase());
        table.columns.add(col);

        Set<ColumnKey> columnKeys = columnLineage.col2Origins.get(c);
        if (columnKeys != null) {
          for (ColumnKey originKey : columnKeys) {
            DataOp from = originKey.from;
            if (from instanceof TableScanOp) {
              TableScanOp tableScanOp = (TableScanOp) from;

              if (!tableScanIndexCache.containsKey(tableScanOp)) {
                tableScanIndexCache.put(
                    tableScanOp,
                    tableScanOp
                        .columns()
                        .stream()
                        .collect(Collectors.toMap(cInfo -> cInfo.index, cInfo -> cInfo)));
              }

              Map<Integer, ColumnInfo> indexMap = tableScanIndexCache.get(tableScanOp);

              // The origin index must appear among the scan's columns, since the lookup result is
              // dereferenced directly.
              String columnName = indexMap.get(originKey.index).uniqueName;

              String srcColumnKey;
              // A scan over inline values has no table, so its key uses a null project and the
              // name "values".
              if (tableScanOp.values == null) {
                srcColumnKey =
                    ColumnLineage.formColumnKey(tableScanOp.project, tableScanOp.tableName, columnName);
              } else {
                srcColumnKey =
                    ColumnLineage.formColumnKey(null, "values", columnName);
              }

              lineagePlan.sqlColumnLineage.add(new LineagePlan.LineageItem(
                  ColumnLineage.formColumnKey(table.projectName, table.tableName, col.getName()),
                  srcColumnKey,
                  LineagePlan.Type.SELECT));

            } else {
              // Lineage origins must be table scans, and any other operator aborts lineage
              // generation.
              throw new RuntimeException("Invalid Op " + from.toString());
            }
          }
        }

        Set<com.aliyun.odps.compiler.lineage.SqlFunction> sqlFunctions = columnLineage.col2Exprs.get(c);
        if (sqlFunctions != null) {
          // Null entries and plain column references are dropped, and insertion order is kept. If
          // nothing is left, the column gets no operation entry.
          Set<com.aliyun.odps.compiler.lineage.SqlFunction> newFuncs = new LinkedHashSet<>();
          for (com.aliyun.odps.compiler.lineage.SqlFunction f : sqlFunctions) {
            if (f != null && !f.isColumnRef()) {
              newFuncs.add(f);
            }
          }

          if (newFuncs.isEmpty()) {
            continue;
          }

          lineagePlan.sqlColumnOperation.put(
              ColumnLineage.formColumnKey(table.projectName, table.tableName, col.getName()),
              newFuncs);
        }
      }
    }

    return lineagePlan;
  }

  static SuggestionPlan generateSuggestion(OdpsDataTask dataTask) {
    return new SuggestionPlan(dataTask);
  }

  /**
   * Flattens the sink list by recursing into IfOp operands. Anything other than a TableSinkOp or
   * IfOp fails the assertion and is otherwise skipped.
   */
  private static List<TableSinkOp> getTableSinkOps(List<DataOp> root) {
    List<TableSinkOp> ret = new ArrayList<>();
    for (DataOp r : root) {
      if (r instanceof TableSinkOp) {
        ret.add((TableSinkOp) r);
      } else if (r instanceof IfOp) {
        ret.addAll(getTableSinkOps(r.operands()));
      } else {
        assert false : r.toString();
      }
    }
    return ret;
  }

  void generateDmlTaskPlan(OdpsDataTask dataTask, int[] opId, Properties properties_,
                           String flightingInfo, boolean checkRefill) {
    // The properties are copied so that adding plan.seqid does not change the caller's shared
    // Properties. The seq id is also set as the scratch directory's plan id.
    Properties properties = new Properties();
    properties.putAll(properties_);
    properties.put("plan.seqid", dataTask.getSeqId());
    context.getCompileCommand().getScratchDir().setPlanId(dataTask.getSeqId());

    if (!checkRefill) {
      // delay physical plan generation until all it dependencies have been refilled.
      TreeExt.setLogicalPlan(dataTask, dataTask);
      // The stored generator captures the copied properties, which already hold plan.seqid, and
      // the shared opId, then reruns with checkRefill true once it is invoked.
      TreeExt
          .setPhysicalPlanGenerator(dataTask, new Consumer<OdpsDataTask>() {
            @Override
            public void accept(OdpsDataTask odpsDataTask) {
              generateDmlTaskPlan(odpsDataTask, opId, properties, flightingInfo, true);
            }
          });
      return;
    }

    generateDmlTaskPlanRel(dataTask, opId, properties, flightingInfo);
  }

  void generateDmlTaskPlanRel(OdpsDataTask dataTask, int[] opId, Properties properties,
                               String flightingInfo) {
    PhysicalPlan<Pot.ExecutionPlan> physicalPlan =
        toPhysicalPlan(getRelNodeBuilder(dataTask, opId, properties, flightingInfo), verify);
    // A plan is attached only when the pot generator returns a non-null result that contains a
    // plan.
    if (physicalPlan != null && physicalPlan.getPlan() != null) {
      TreeExt.setPhysicalPlan(dataTask, new PotExecutionPlan(
          physicalPlan.getPlan(), physicalPlan.getDetail()));
    }
  }

  protected BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>>
  getRelNodeBuilder(
      OdpsDataTask dataTask, int[] opId, Properties properties, String flightingInfo) {
    // This holder makes sure the logical plan is recorded only on the first call, even if the pot
    // generator calls the builder more than once.
    RelNodeExecutionPlan[] logicalPlan = new RelNodeExecutionPlan[1];
    // The start id is fixed when the builder is created, so every call numbers from the same
    // value. For example, opId[0]=5 makes numbering start at 6, and after the build opId[0] holds
    // the builder's last sequence id.
    final int initOpId = opId[0] + 1;
    return (config, cluster) -> {
      RelNodeBuilder relNodeBuilder = new RelNodeBuilder(defaultProject, initOpId,
          context, properties, flightingInfo, config, cluster);
      RelNode node = relNodeBuilder.build(dataTask);
      opId[0] = relNodeBuilder.opSeqId;
      if (logicalPlan[0] == null) {
        logicalPlan[0] = new RelNodeExecutionPlan(node);
        TreeExt.setLogicalPlan(dataTask, logicalPlan[0]);
      }
      return () -> node;
    };
  }

  /**
   * Returns false when there are no dependencies. Otherwise it scans sinks and ddls and stops
   * descending as soon as any node has a refiller.
   */
  private static boolean needRefill(OdpsDataTask dataTask) {
    if (dataTask.dependencies == null || dataTask.dependencies.isEmpty()) {
      return false;
    }

    final boolean[] needRefill = new boolean[1];
    TreeScanner<Void, Void> searchRefiller = new TreeScanner<Void, Void>() {
      @Override
      public Void scan(SyntaxTreeNode root, Void p) {
        if (root != null && !needRefill[0]) {
          if (TreeExt.refiller(root) != null) {
            needRefill[0] = true;
          } else {
            super.scan(root, p);
          }
        }
        return null;
      }
    };

    dataTask.sinks.accept(searchRefiller, null);
    dataTask.ddls.accept(searchRefiller, null);

    return needRefill[0];
  }

  PhysicalPlan<Pot.ExecutionPlan> toPhysicalPlan(
      BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<RelNode>> relNodeBuilder,
      boolean verify) {
    // A null result means no plan. Anything else is asserted to be a PhysicalPlan and cast without
    // a check.
    Object generateResult = potGenerator.generate(relNodeBuilder, verify, context);
    if (generateResult == null)
      return null;

    assert generateResult instanceof PhysicalPlan;

    return (PhysicalPlan<Pot.ExecutionPlan>) generateResult;
  }
}
