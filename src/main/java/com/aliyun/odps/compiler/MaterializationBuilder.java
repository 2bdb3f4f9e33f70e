/*
 * Collects materialized views that can stand in for parts of the current query and turns each into
 * a Calcite RelOptMaterialization. The constructor copies compile settings from the running
 * command and fixes the projects to search. build asks each project for views over the input
 * tables and keeps those whose recorded table and partition versions still match the inputs. For
 * each kept view it compiles the expanded SQL for the view's plan and a select * over the view for
 * its scan node. A view or project that fails is logged at INFO and skipped without stopping the
 * build.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.DummyLogger;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.compiler.meta.ScratchDir;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.compiler.util.Utils;
import com.aliyun.odps.lot.cbo.converter.pot.MaterializedViewUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptMaterialization;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.optimizer.OptimizeTarget;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.calcite.plan.RelOptMaterialization;
import org.apache.calcite.rel.RelNode;

public class MaterializationBuilder {
  private Odps odps;
  private QueryContext queryContext;
  private Logger logger;
  private List<Table> inputTables;
  private String defaultProject;
  private ScratchDir scratchDir;
  private Set<String> sourceProjects;
  private Properties props;

  /**
   * Nested compilations are given this logger instead of the caller's.
   */
  private DummyLogger dummyLogger = new DummyLogger();

  public MaterializationBuilder(CompilerContext context, List<Table> inputTables, Logger logger) {
    CompileCommand cmd = context.getCompileCommand();
    this.queryContext = cmd.getQueryContext();
    this.logger = logger;
    this.odps = cmd.getOdps();
    this.inputTables = inputTables;
    this.defaultProject = cmd.getDefaultProject();
    this.scratchDir = cmd.getScratchDir();
    this.sourceProjects = getAllSourceProject(cmd);
    this.props = cmd.getProperties();
  }

  private Set<String> getAllSourceProject(CompileCommand cmd) {
    // Search order starts with the default project, then adds the comma-separated white-list
    // entries, trimmed with blanks dropped and in no fixed order; e.g. default "a" and property "
    // b, ,a" give {a, b}, the repeat collapsing in the set.
    String extraProjectStr =
        cmd.getProperties().getProperty("odps.sql.materialized.view.source.project.white.list","");
    Set<String> allSourceProject = Sets.newLinkedHashSet();
    allSourceProject.add(cmd.getDefaultProject());
    if (!extraProjectStr.isEmpty()) {
      Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
      allSourceProject.addAll(Sets.newHashSet(splitter.split(extraProjectStr)));
    }
    return allSourceProject;
  }

  private CompileCommand makeCompileCommand(String scriptName, String sql, OptimizeTarget target) {
    // Nested compiles reuse the outer odps, project, scratch dir and properties but turn
    // materialized-view use off, so they do not gather materializations of their own, and they ask
    // for the REL_PLAN format that Utils.getRelPlan reads afterwards.
    CompileCommand cmd =
        new CompileCommand(queryContext)
            .setInput(scriptName, sql)
            .setOptimizeTarget(target)
            .setUseMaterializedView(false)
            .setOutput(new SimpleCompilerOutput())
            .setOdps(odps)
            .setDefaultProject(defaultProject)
            .setScratchDir(scratchDir)
            .setProperties(props)
            .addFormat(DataJobCodeGen.SUPPORTED_FORMAT.REL_PLAN.getName());
    return cmd;
  }

  public List<RelOptMaterialization> build() {
    List<RelOptMaterialization> relOptMaterializations = Lists.newArrayList();
    // Null or empty inputs give an empty list without asking any project.
    if (inputTables == null || inputTables.isEmpty()) {
      return relOptMaterializations;
    }


    List<Table> materializedTables = getValidMaterializedViews(inputTables);

    for (Table t : materializedTables) {
      try {
        String mvRelSql = t.getViewExpandedText();
        // The expanded view text gets a trailing ";" and is compiled only as far as
        // PRE_PROCESS_REL_PLAN; a result above zero counts as failure.
        CompileCommand cmd = makeCompileCommand("mvRel", mvRelSql + ";", OptimizeTarget.PRE_PROCESS_REL_PLAN);
        OdpsQlCompiler compiler = new OdpsQlCompiler();
        int result = compiler.compile(cmd, dummyLogger);
        if (result > 0) {
          throw new RuntimeException(String.format("generating materialized view rel error for %s: %s",
              t.getQualifiedName(), mvRelSql));
        }
        RelNode root = (RelNode) Utils.getRelPlan(cmd);

        // 跳过所用表或分区与当前计划不一致的物化视图
        if (!OdpsRelOptUtils.hasDifferentTableOrPartition(t.getUsedTables(),
            OdpsRelOptUtils.getUsedTables(root))) {
          RelNode viewScan = createMaterializedViewScan(t);

          // Pairs the view's scan node with the plan of its defining query, named by the scan
          // table's qualified name.
          relOptMaterializations.add(new OdpsRelOptMaterialization(viewScan, root, null,
              viewScan.getTable().getQualifiedName()));
        }
      } catch (Exception e) {
        // Any exception for one view, including the compile failures above, is logged with its
        // message only, and the loop moves on to the next view.
        info("get.materialized.view", String.format("Fail to parse materialized view: %s, exception: %s",
            t.getName(), e.getMessage()));
      }
    }
    return relOptMaterializations;
  }

  private RelNode createMaterializedViewScan(Table materializedViewTable) throws IOException {
    String sql = String.format("select * from %s.%s;", materializedViewTable.getProject(),
        materializedViewTable.getName());
    CompileCommand cmd = makeCompileCommand("mvScan", sql, OptimizeTarget.INITIAL_REL_PLAN);
    OdpsQlCompiler compiler = new OdpsQlCompiler();
    int result = compiler.compile(cmd, dummyLogger);
    if (result > 0) {
      throw new RuntimeException(String.format("Creating materialized view scan error for %s",
          materializedViewTable.getQualifiedName()));
    }
    RelNode root = (RelNode) Utils.getRelPlan(cmd);
    // Following input 0 down to a node with no inputs strips the operators above the scan; e.g. a
    // Project over a TableScan yields the TableScan.
    while (!root.getInputs().isEmpty()) {
      root = root.getInput(0);
    }
    return root;
  }

  private List<Table> getValidMaterializedViews(List<Table> inputTables) {
    Projects projects = odps.getProjects();
    // Remove partitioned table from list to use map instead
    Set<Pair<ObjectId, String>> nonPartitionedTables = Sets.newHashSet();
    // Non-partitioned inputs are matched by (object id, txId) pair, so a table whose txId changed
    // no longer matches; partitioned inputs are kept by id for a per-partition check.
    Map<ObjectId, Table> partitionedTableMap = Maps.newHashMap();
    inputTables.forEach(t -> {
      if (!t.isPartitioned()) {
        nonPartitionedTables.add(new Pair<>(t.getObjectId(), t.getTxId()));
      }
      else{
        partitionedTableMap.put(t.getObjectId(), t);
      }
    });

    Set<Table> allMaterializedTables = Sets.newLinkedHashSet();

    for (String projectName : sourceProjects) {
      try {
        // Each project is asked for its views over the input tables; a project that throws is
        // logged and skipped, and the linked set drops views equal to ones already added while
        // keeping first-seen order.
        List<Table> partMaterializedTables =
            Lists.newArrayList(projects.get(projectName).getMaterializedViews(inputTables));

        info("get.materialized.view", String.format("get %s materialized views in %s",
            partMaterializedTables.size(), projectName));
        allMaterializedTables.addAll(partMaterializedTables);
      } catch (Exception e) {
        info("get.materialized.view", String.format("Fail to get materialized views from %s, exception: %s",
            projectName, e.getMessage()));
      }
    }
    info("get.materialized.view", String.format("get %s materialized views totally", allMaterializedTables.size()));

    List<Table> validMaterializedTables = Lists.newArrayList();
    allMaterializedTables.forEach(t -> {
      // A view stays only if it is a materialized view with rewrite enabled, its stored parameters
      // agree with the current properties as MaterializedViewUtils judges (with the
      // skip-config-check property, default false), and every table it used is unchanged.
      if (t.isMaterializedView()
          && t.isRewriteEnabled()
          && MaterializedViewUtils.hasSameImpactResultProperties(t.getParameters(),
            props,
            Boolean.parseBoolean(props.getProperty("odps.sql.materialized.view.skip.config.check", "false")))
          && isValidMaterializedView(t, nonPartitionedTables, partitionedTableMap)) {
        info("get.materialized.view", String.format("%s is a valid materialized view", t.getQualifiedName()));
        validMaterializedTables.add(t);
      }
    });
    info("get.materialized.view", String.format("remain %s valid materialized views after filter",
        validMaterializedTables.size()));
    return validMaterializedTables;
  }

  private boolean hasSamePartitionVersion(TableSnapshotVersion snapshot, Table currentTable){
    // Every recorded partition must still exist in the current table with the same partition id
    // and txId; a missing partition or a MetaException gives false, and an empty list gives true.
    for (PartitionSnapshotVersion partitionSnapshotVersion : snapshot.getUsedPartitions()) {
      try{
        Partition current = currentTable.getPartition(PartitionUtils.getPartitionSpec(partitionSnapshotVersion.getPartitionName()));
        if (current == null
            || !current.getId().equals(partitionSnapshotVersion.getPartitionId())
            || !current.getTxId().equals(partitionSnapshotVersion.getTxId())) {
          return false;
        }
      }
      catch (MetaException e){
        return false;
      }
    }
    return true;
  }

  private boolean isValidMaterializedView(Table materializedTable,
                                          Set<Pair<ObjectId, String>> nonPartitionedTables,
                                          Map<ObjectId, Table> partitionedTables) {
    List<TableSnapshotVersion> tablesUsed = materializedTable.getUsedTables();

    // A non-null txId marks a non-partitioned snapshot that must match an input's (id, txId) pair,
    // e.g. recorded "t5" against current "t6" fails; a null txId needs at least one recorded
    // partition plus an input of the same id passing hasSamePartitionVersion. A view that used no
    // tables passes.
    for (TableSnapshotVersion tableSnapshotVersion : tablesUsed) {
      String tableTxId = tableSnapshotVersion.getTxId();

      if (tableTxId != null) {
        if (!nonPartitionedTables.contains(new Pair<>(tableSnapshotVersion.getId(), tableSnapshotVersion.getTxId()))) {
          return false;
        }
      }
      else {
        if (tableSnapshotVersion.getUsedPartitions() == null ||
                tableSnapshotVersion.getUsedPartitions().isEmpty()) {
          return false;
        }
        Table currentTable = partitionedTables.get(tableSnapshotVersion.getId());
        if (currentTable == null || !hasSamePartitionVersion(tableSnapshotVersion, currentTable)) {
          return false;
        }
      }
    }
    return true;
  }


  private void info(String key, Object... params) {
    // Logged at INFO with source "Compiler"; key names the event and params are passed through to
    // the log item.
    logger.log(new CompilerLogItem(LogLevel.INFO, null, "Compiler", key, params));
  }
}
