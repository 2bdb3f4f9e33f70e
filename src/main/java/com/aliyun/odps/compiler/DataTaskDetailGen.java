/*
 * Gathers what a compiled data task reads, writes and calls into the DataTaskDetail held in
 * detail. collectMetas walks the task with its own inner scanner. It records table schemas and
 * non-built-in UDF signatures as JSON text, and fills newTables and newFunctions with the names of
 * objects the script creates. collectDetails turns the task's tree of view scopes into nested
 * view, table, function and resource info, marking entries found in those name sets. It then scans
 * the task with this class's overrides to set the UDT and describe-only flags. initialize must
 * supply the context before collectDetails, and collectMetas should run first or nothing is marked
 * as created in the script.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.log.TokenPosition;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlFunction;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.utils.VpcUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTaskDetailGen extends TreeScanner<Void, Void> implements CompilerComponent {

  /**
   * Set only by initialize. toViewInfo and appendVpcConfigs dereference it, so a null context
   * fails inside collectDetails.
   */
  private CompilerContext context;
  private String currentProject;
  /**
   * Keys of the form project.name, filled during collectMetas and looked up in lowercase by
   * toViewInfo and the toTableInfo overloads to set isCreatedInCurrentScript.
   */
  private Set<String> newTables;
  /**
   * Keys of the form project:name, always under currentProject and lowercased. The colon keeps
   * them apart from table keys.
   */
  private Set<String> newFunctions;

  /**
   * The result object, package-visible so callers read it after the collect methods have filled
   * it.
   */
  DataTaskDetail detail;
  /**
   * Operators already entered by the scan override. It is never cleared, so a second traversal
   * with the same instance skips every operator seen before.
   */
  private Set<DataOp> visited;

  DataTaskDetailGen(String currentProject) {
    this.detail = new DataTaskDetail();
    this.visited = new HashSet<>();
    this.newTables = new HashSet<>();
    this.newFunctions = new HashSet<>();
    this.currentProject = currentProject;
  }

  /**
   * The anonymous scanner extends TreeScanner directly, so it does not use this class's scan
   * override or visited set. The three local collections are written only to detail once the scan
   * ends.
   */
  void collectMetas(OdpsDataTask task) {
    JSONArray functionSigs = new JSONArray();
    JSONArray tables = new JSONArray();
    // Keyed by a category label with insertion order kept. Here only the "Alter" key is ever
    // filled.
    Map<String, List<TableInfo>> otherTables = new LinkedHashMap<>();
    new TreeScanner<Void, Void>() {
      @Override
      public Void visit(TableScanOp t, Void v) {
        // An inline VALUES scan has no table behind it. Returning without calling super also skips
        // its children.
        if (t.values != null) {
          return null;
        }
        // Scans whose type info did not resolve leave no schema entry.
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
        if (tableTypeInfo == null) {
          return null;
        }
        handleTable(t.parseTreeInfo().pos(), t.project, t.tableName, tableTypeInfo);
        return null;
      }

      @Override
      public Void visit(TableSinkOp t, Void v) {
        // Children are visited first, so schemas found under a sink are appended to the array
        // before the sink's own entry.
        super.visit(t, v);

        // Cache-category sinks are left out of the schema list.
        if (t.tableTypeInfo != null && t.tableTypeInfo.getCategory() == OdpsTableCategory.CACHE) {
          return null;
        }
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
        if (tableTypeInfo != null) {
          handleTable(t.parseTreeInfo().pos(), t.project, t.tableName, TreeExt.tableTypeInfo(t));
        }
        return null;
      }

      @Override
      public Void visit(CreateTableStatement t, Void aVoid) {
        super.visit(t, aVoid);
        QualifiedName name = t.getName().getName();
        // Only a table that does not exist yet counts as created by this script.
        if (TreeExt.exists(name)) {
          return null;
        }
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + name.getName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(CreateTableAsOp o, Void aVoid) {
        // A CTAS with IF NOT EXISTS is not counted, as the target may already exist.
        if (!o.ifNotExists) {
          newTables.add(o.project.toLowerCase() + "." + o.tableName.toLowerCase());
        }
        return null;
      }

      @Override
      public Void visit(AlgoOp o, Void aVoid) {
        TableTypeInfo tableTypeInfo = o.getOutputTableTypeInfo();
        if (tableTypeInfo != null) {
          newTables.add(
              tableTypeInfo.getTable().getProject() + "." + tableTypeInfo.getTable().getName());
        }
        return null;
      }

      @Override
      public Void visit(CreateViewStatement t, Void v) {
        QualifiedName name = t.getName().getName();
        // A view counts as new when it is absent or when CREATE OR REPLACE rewrites it.
        if (TreeExt.exists(name) && !t.isReplace()) {
          return null;
        }
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + name.getName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(CreateTableLikeStatement t, Void v) {
        QualifiedName name = t.getTable().getName();
        if (TreeExt.exists(name)) {
          return null;
        }
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + name.getName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(AlterTableAddColumns t, Void v) {
        QualifiedName name = t.getTable().getName();
        // Altering a table that does not exist yet, for example one created earlier in the same
        // script, also marks it as a script-created table.
        if (TreeExt.exists(name)) {
          return null;
        }
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + name.getName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(AlterTableChangeColumn t, Void v) {
        QualifiedName name = t.getTable().getName();
        if (TreeExt.exists(name)) {
          return null;
        }
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + name.getName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(AlterTableRename t, Void v) {
        super.visit(t, null);
        QualifiedName name = t.getTable().getName();
        // The renamed table's new name is recorded in the source table's project, whether or not
        // that name exists already.
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + t.getToName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(AlterViewRename t, Void v) {
        super.visit(t, null);
        QualifiedName name = t.getView();
        newTables.add(name.getProjectName().name().toLowerCase()
            + "."
            + t.getToName().name().toLowerCase());
        return null;
      }

      @Override
      public Void visit(CreateUserDefinedFunctionStatement t, Void aVoid) {
        // Functions are keyed under currentProject, not under any project named in the statement.
        newFunctions.add(currentProject.toLowerCase()
             + ":"
             + t.getFunctionName().name().toLowerCase());
        return super.visit(t, null);
      }

      @Override
      public Void visit(CreateSqlFunctionStatement t, Void aVoid) {
        newFunctions.add(currentProject.toLowerCase()
            + ":"
            + t.getName().getName().name().toLowerCase());
        return super.visit(t, null);
      }

      @Override
      public Void visit(ShowCreateTableStatement t, Void v) {
        QualifiedName name = t.getTableName().getName();
        // SHOW CREATE TABLE records the shown table's schema as if it were read.
        handleTable(t.parseTreeInfo().pos(), name.getProjectName().name(), name.getName().name(),
                TreeExt.tableTypeInfo(t.getTableName()));
        return null;
      }

      @Override
      public Void visit(ShowStatement t, Void v) {
        if (t.getType() == ShowStatement.Type.STATISTIC
            || t.getType() == ShowStatement.Type.STATISTIC_LIST) {
          // The "Alter" list is created for every statistic show, even when there is no partition
          // to add. So the key can map to an empty list.
          otherTables.putIfAbsent("Alter", new ArrayList<>());
          if (t.getTablePartition() != null) {
            otherTables.get("Alter").add(
                toTableInfo(TreeExt.tableTypeInfo(t.getTablePartition().getTable())));
          }
        }
        return null;
      }

      // Builds one JSON entry {pos: "line:col", project, name, columns: [{name, type}],
      // partitions}. A JSONException drops that table's entry silently.
      void handleTable(TokenPosition pos, String project, String name, TableTypeInfo tableTypeInfo) {
        JSONObject tableInfo = new JSONObject();
        try {
          String posStr = pos.getLine() + ":" + pos.getCol();
          tableInfo.put("pos", posStr);
          tableInfo.put("project", project);
          tableInfo.put("name", name);

          JSONArray columnTypesArr = new JSONArray();
          for (ColumnType c: tableTypeInfo.columnsType) {
            JSONObject col = new JSONObject();
            col.put("name", c.columnName);
            col.put("type", c.type.toString());
            columnTypesArr.put(col);
          }
          tableInfo.put("columns", columnTypesArr);

          JSONArray partitionTypesArr = new JSONArray();
          // The "partitions" key appears only when the table has at least one partition column. A
          // table partitioned by ds alone gets partitions [{name: "ds", type: ...}].
          if (tableTypeInfo.partitionsType != null && tableTypeInfo.partitionsType.getColumnCount() > 0) {
            for (ColumnType c: tableTypeInfo.getPartitionsType()) {
              JSONObject col = new JSONObject();
              col.put("name", c.columnName);
              col.put("type", c.type.toString());
              partitionTypesArr.put(col);
            }
            tableInfo.put("partitions", partitionTypesArr);
          }

          tables.put(tableInfo);
        } catch (JSONException e) {
          // Do nothing
        }
      }

      @Override
      public Void visit(FunctionCall t, Void v) {
        ResolvedFunctionSignature sig = TreeExt.sig(t);
        // Only user-defined targets backed by UdfFunction produce a signature. Other calls are
        // still descended into below.
        if (!sig.getTarget().isBuiltIn() && sig.getTarget() instanceof UdfFunction) {
          Type returnType = sig.getReturnType();
          List<? extends Type> paramTypes = sig.getExpectedArgumentTypes();
          TokenPosition pos = t.parseTreeInfo().pos();
          String posStr = pos.getLine() + ":" + pos.getCol();
          JSONObject sigInfo = new JSONObject();
          Function udf = ((UdfFunction) sig.getTarget()).getMetaFunction();
          try {
            sigInfo.put("pos", posStr);
            sigInfo.put("project", udf.getProject());
            sigInfo.put("classpath", udf.getClassPath());
            sigInfo.put("name", udf.getName());
            sigInfo.put("returnType", returnType.toString());

            JSONArray paramTypesArr = new JSONArray();
            for (Type paramType: paramTypes) {
                paramTypesArr.put(paramType.toString());
            }
            sigInfo.put("paramTypes", paramTypesArr);

            JSONArray argTypesArr = new JSONArray();
            for (Expression param: t.getArguments()) {
              // A cast whose position equals its operand's position, compared by reference, is
              // unwrapped. argTypes then shows the argument's own type, while paramTypes keeps the
              // expected types.
              if (param instanceof CastFunction) {
                CastFunction castFun = (CastFunction) param;
                if (castFun.pos() == castFun.getExpression().pos()) {
                  param = castFun.getExpression();
                }
              }
              argTypesArr.put(TreeExt.type(param).toString());
            }
            sigInfo.put("argTypes", argTypesArr);

            functionSigs.put(sigInfo);
          } catch (JSONException e) {
            // do nothing
          }
          // Both branches visit the arguments, so UDF calls nested inside arguments are recorded
          // too.
          return super.visit(t, v);
        }
        return super.visit(t, v);
      }

    }.scan(task, null);
    // Serialized as JSON array text, so an empty task yields "[]" for both strings.
    detail.functionSigs = functionSigs.toString();
    detail.tableSchemas = tables.toString();
    detail.otherTables = otherTables;
  }

  void collectDetails(OdpsDataTask dataTask, Properties properties) {
    DataTaskViewScope rootViewScope = dataTask.viewScope;
    // Only the root view scope also pulls in session resources from the properties.
    ViewInfo root = toViewInfo(rootViewScope, true);
    detail.views = root.subEntitiesInfo.viewReferenced;
    detail.inputTables = root.subEntitiesInfo.inputTables;
    detail.outputTables = root.subEntitiesInfo.outputTables;
    detail.functions = root.subEntitiesInfo.functions;
    detail.resources = root.subEntitiesInfo.resources;
    detail.descTables = root.subEntitiesInfo.descTables;
    detail.listProjects = root.subEntitiesInfo.listProjects;
    // Runs this class's visit overrides, which set hasUdt and descOnly. The scan override stops
    // shared operators from being visited twice.
    dataTask.accept(this, null);
    detail.flightingInfo = FlightingContext.generate(dataTask, properties);
    // The OR keeps a true already set by a SHOW CREATE TABLE visit. The count-level property alone
    // also forces describe-only.
    this.detail.descOnly = this.detail.descOnly || properties.containsKey("internal.odps.sql.count.level");
  }

  void collectLineage(OdpsDataTask dataTask) {
    detail.lineagePlan = DataJobCodeGen.generateLinage(dataTask);
  }

  /**
   * Recursive. Nested views recurse through toSubEntitiesInfo with root false, and the resources
   * set built here is passed down to be extended.
   */
  private ViewInfo toViewInfo(DataTaskViewScope viewScope, boolean root) {
    ViewInfo viewInfo = new ViewInfo();
    Set<Resource> resources = new HashSet<>();

    if (root) {
      // The session-resources setting is read first, and the plain property name is used only when
      // it is absent.
      String prop = this.context.getProperties().getProperty(TypeChecker.O_SESSION_RESOURCES_SETTINGS);
      if (prop == null) {
        prop = this.context.getProperties().getProperty("odps.sql.session.resources");
      }
      if (prop != null && !prop.isEmpty()) {
        // The property text is parsed as resource references in the default project. References
        // the resolver cannot find are skipped rather than failing.
        List<ResourceReferenceFromStringLiteral> res = MetaInfoGen.getResourceReferenceFromStringLiterals(this.context.getDefaultProject(),
                Collections.singletonList(new StringLiteral(prop)),
          BadResourceFormatException.builder());
        for (ResourceReferenceFromStringLiteral re: res) {
          Resource resolve = this.context.getResourceResolver().resolve(re.getProject(), re.getName());
          if (resolve == null) {
            continue;
          }
          resources.add(resolve);
        }
      }
    }

    TableTypeInfo tableTypeInfo = viewScope.tableTypeInfo;
    // Only a resolved virtual view gives the info a project, name, owner and columns. Otherwise
    // those fields keep their defaults.
    if (tableTypeInfo != null && tableTypeInfo.table != null && tableTypeInfo.isVirtualView()) {
      List<Resource> ref = tableTypeInfo.viewReferencedResources;
      if (ref != null) {
        resources.addAll(ref);
      }
      Table table = tableTypeInfo.table;
      viewInfo.project = table.getProject();
      viewInfo.name = table.getName();
      viewInfo.owner = table.getOwner();
      // The columns are the scope operator's unique column names, or an empty array when the scope
      // has no operator.
      viewInfo.columns = viewScope.op != null ? columns2Array(viewScope.op.columns()) : new String[0];
      if (newTables.contains(viewInfo.getProject().toLowerCase()
              + "." + viewInfo.getName().toLowerCase())) {
        viewInfo.isCreatedInCurrentScript = true;
      }
    }
    viewInfo.subEntitiesInfo = toSubEntitiesInfo(viewScope, resources);
    return viewInfo;
  }

  private SubEntitiesInfo toSubEntitiesInfo(
      DataTaskViewScope viewScope, Set<Resource> resources) {
    SubEntitiesInfo subs = new SubEntitiesInfo();
    Set<FunctionInfo> functions = new HashSet<>();
    // Each nested view scope becomes a nested ViewInfo in list order.
    subs.viewReferenced = new ViewInfo[viewScope.views.size()];
    for (int i = 0; i < subs.viewReferenced.length; i++) {
      subs.viewReferenced[i] = toViewInfo(viewScope.views.get(i), false);
    }
    // Appends VPC settings of this scope's tables to the query context as a side effect of
    // building the info.
    appendVpcConfigs(viewScope);
    subs.inputTables = toTableInfos(viewScope.scans, this::toTableInfo);
    subs.outputTables = toTableInfos(viewScope.sinks, this::toTableInfo);
    subs.descTables = viewScope.descTables.toArray(new TableInfo[0]);
    subs.listProjects = viewScope.listProjects.toArray(new String[0]);
    // Calls without a resolved signature give a null target, and these and non-UDF targets fail
    // the instanceof check and are skipped.
    for (FunctionCall functionCall : viewScope.functionCalls) {
      ResolvedFunctionSignature sig = TreeExt.sig(functionCall);
      com.aliyun.odps.compiler.function.Function target = sig == null
          ? null : sig.getTarget();
      if (!(target instanceof UdfFunction)) {
        continue;
      }
      Function metaFunction = ((UdfFunction) target).getMetaFunction();
      Set<Resource> functionRes = new HashSet<>();
      for (Resource resource : metaFunction.getResources()) {
        // Temporary resources are never reported.
        if (!resource.isTemp()) {
          functionRes.add(resource);
        }
      }
      if ((metaFunction instanceof DdlFunction) && metaFunction.isTemp()) {
        // skip temp functions. session resource is already added
      } else {
        FunctionInfo info = new FunctionInfo(metaFunction);
        // FunctionInfo equality collapses repeated calls of one function. The created-in-script
        // flag is checked only for the instance kept in the set.
        if (functions.add(info)) {
          String fullName =
              info.getProject().toLowerCase() + ':' + info.getName().toLowerCase();
          if (newFunctions.contains(fullName)) {
            info.isCreatedInCurrentScript = true;
          }
        }
        // A call tagged with its own view scope gets nested entities built from that scope. A copy
        // of functionRes is passed so nested additions do not change this scope's set.
        DataTaskViewScope v = (DataTaskViewScope) functionCall.getTag("viewScope");
        if (v != null) {
          info.subEntitiesInfo = toSubEntitiesInfo(v, new HashSet<>(functionRes));
        }
        else {
          // For external functions / built-in functions,
          // there's no viewScopes, all dependencies are already found in viewScope.
          info.subEntitiesInfo = new SubEntitiesInfo();
          info.subEntitiesInfo.resources = functionRes.toArray(new Resource[0]);
        }
      }
      // Every non-temp resource of each UDF called here also belongs to the enclosing scope.
      resources.addAll(functionRes);
    }
    subs.functions = functions.toArray(new FunctionInfo[0]);
    subs.resources = resources.toArray(new Resource[0]);
    return subs;
  }

  /**
   * Sinks are handled first, then scans. Only ops whose type info, table and storage descriptor
   * are all present contribute.
   */
  private void appendVpcConfigs(DataTaskViewScope viewScope) {
    for (TableSinkOp sink : viewScope.sinks) {
      if (sink.getTableTypeInfo() != null
          && sink.getTableTypeInfo().getTable() != null
          && sink.getTableTypeInfo().getTable().getStorageDescriptor() != null) {
        VpcUtil.appendVpcConfigFromTable(sink.getTableName(),
            sink.getTableTypeInfo().getTable().getStorageDescriptor(),
            context.getCompileCommand().getQueryContext());
      }
    }

    for (TableScanOp scan : viewScope.scans) {
      if (scan.getTableTypeInfo() != null
          && scan.getTableTypeInfo().getTable() != null
          && scan.getTableTypeInfo().getTable().getStorageDescriptor() != null) {
        VpcUtil.appendVpcConfigFromTable(scan.getTableName(),
            scan.getTableTypeInfo().getTable().getStorageDescriptor(),
            context.getCompileCommand().getQueryContext());
      }
    }
  }

  /**
   * Maps each op and drops nulls. For example, scans [VALUES scan, t1] give a one-element array
   * holding t1's info.
   */
  private <T extends DataOp> TableInfo[] toTableInfos(
      List<T> opList,
      java.util.function.Function<T, TableInfo> f) {
    List<TableInfo> results = new ArrayList<>(opList.size());
    for (T op : opList) {
      TableInfo tableInfo = f.apply(op);
      if (tableInfo != null) {
        results.add(tableInfo);
      }
    }
    return results.toArray(new TableInfo[0]);
  }

  /**
   * Used for statistic shows. Column names come straight from the table type, not from an
   * operator.
   */
  private TableInfo toTableInfo(TableTypeInfo tableTypeInfo) {
    assert tableTypeInfo != null;
    TableInfo tableInfo = new TableInfo(tableTypeInfo.table,
        columnTypes2Array(tableTypeInfo.getColumnsType()),
        columnTypes2Array(tableTypeInfo.getPartitionsType()));
    return tableInfo;
  }

  private TableInfo toTableInfo(TableScanOp t) {
    // Unnamed scans and inline VALUES produce no entry.
    if (t.tableName == null || t.values != null) {
      return null;
    }
    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);

    List<ColumnInfo> nonPartitionColumns = new ArrayList<>();
    List<ColumnInfo> partitionColumns = new ArrayList<>();
    getColumnInfos(t, tableTypeInfo, nonPartitionColumns, partitionColumns);

    TableInfo tableInfo;

    if (tableTypeInfo != null && tableTypeInfo.table != null) {
      // Temporary tables are never reported as inputs.
      if (tableTypeInfo.table.isTemp()) {
        return null;
      }
      tableInfo = new TableInfo(tableTypeInfo.table,
          columns2Array(nonPartitionColumns),
          columns2Array(partitionColumns));
      // Table properties are attached only when the table resolved. Unresolved scans fall back to
      // a name-only entry.
      tableInfo.properties = tableTypeInfo.table.getParameters();
    }
    else {
      // With no type info at all, the category defaults to OFFLINE.
      OdpsTableCategory category = tableTypeInfo != null ? tableTypeInfo.getCategory()
          : OdpsTableCategory.OFFLINE;
      tableInfo =
              new TableInfo(t.project, t.tableName, category,
          columns2Array(nonPartitionColumns),
          columns2Array(partitionColumns));
    }
    if (this.newTables.contains(t.project.toLowerCase()
            + "." +t.getTableName().toLowerCase())) {
      tableInfo.isCreatedInCurrentScript = true;
    }
    return tableInfo;
  }

  /**
   * Splits the op's output columns by the partition names of the table type. Partitions {ds} and
   * columns [a, ds] give non-partition [a] and partition [ds]. Both lists stay empty when
   * tableTypeInfo is null.
   */
  private void getColumnInfos(DataOp t,
                              TableTypeInfo tableTypeInfo,
                              List<ColumnInfo> nonPartitionColumns,
                              List<ColumnInfo> partitionColumns) {
    if (tableTypeInfo == null) {
      return;
    }

    HashSet<String> partitionCols = new HashSet<>();

    for (ColumnType columnType : tableTypeInfo.getPartitionsType()) {
      partitionCols.add(columnType.columnName);
    }

    for (ColumnInfo columnInfo : t.columns()) {
      if (!partitionCols.contains(columnInfo.name)) {
        nonPartitionColumns.add(columnInfo);
      } else {
        partitionColumns.add(columnInfo);
      }
    }
  }

  private TableInfo toTableInfo(TableSinkOp t) {
    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
    // Cache-category sinks are excluded, matching the schema collection in collectMetas.
    if (tableTypeInfo != null && tableTypeInfo.getCategory() == OdpsTableCategory.CACHE) {
      return null;
    }

    List<ColumnInfo> nonPartitionColumns = new ArrayList<>();
    List<ColumnInfo> partitionColumns = new ArrayList<>();
    getColumnInfos(t, tableTypeInfo, nonPartitionColumns, partitionColumns);

    TableInfo tableInfo;
    if (tableTypeInfo != null && tableTypeInfo.table != null) {
      // Temporary tables are never reported as outputs.
      if (tableTypeInfo.table.isTemp()) {
        return null;
      }
      tableInfo = new TableInfo(tableTypeInfo.table,
          columns2Array(nonPartitionColumns),
          columns2Array(partitionColumns));
    }
    else {
      OdpsTableCategory category = tableTypeInfo != null ? tableTypeInfo.getCategory()
          : OdpsTableCategory.OFFLINE;
      tableInfo = new TableInfo(t.project, t.tableName, category,
          columns2Array(nonPartitionColumns),
          columns2Array(partitionColumns));
    }
    // Copied from the sink so consumers can tell CTAS targets apart.
    tableInfo.isCreateTableAs = t.isCreateTableAs;
    if (this.newTables.contains(t.project.toLowerCase()
            + "." +t.getTableName().toLowerCase())) {
      tableInfo.isCreatedInCurrentScript = true;
    }
    return tableInfo;
  }

  @Override
  public Void visit(NewExpression t, Void v) {
    this.detail.hasUdt = true;
    return super.visit(t, v);
  }

  @Override
  public Void visit(FieldExpression t, Void v) {
    // Accessing a field on an operand whose type has UDT languages counts as UDT use.
    if (TypeChecker.getUdtLanguages(TreeExt.type(t.getOperand())) != null) {
      this.detail.hasUdt = true;
    }
    return super.visit(t, v);
  }

  @Override
  public Void visit(UdtMethodCall t, Void v) {
    this.detail.hasUdt = true;
    return super.visit(t, v);
  }

  @Override
  public Void visit(ShowCreateTableStatement o, Void aVoid) {
    // SHOW CREATE TABLE marks the whole task as describe-only.
    this.detail.descOnly = true;
    return super.visit(o, aVoid);
  }

  /**
   * Uses each column's uniqueName, so the result has one entry per column in list order.
   */
  private static String[] columns2Array(List<ColumnInfo> columns) {
    assert columns != null;
    String[] a = new String[columns.size()];
    for (int i = 0; i < a.length; i++) {
      a[i] = columns.get(i).uniqueName;
    }
    return a;
  }

  /**
   * Uses the declared column names of the type, one per column.
   */
  public static String[] columnTypes2Array(List<ColumnType> columns) {
    assert columns != null;
    String[] a = new String[columns.size()];
    for (int i = 0; i < a.length; i++) {
      a[i] = columns.get(i).columnName;
    }
    return a;
  }


  /**
   * Null nodes are ignored. Non-operator nodes are always entered, while each DataOp is entered at
   * most once.
   */
  @Override
  protected Void scan(SyntaxTreeNode t, Void p) {
    if (t == null) {
      return null;
    }
    if (t instanceof DataOp) {
      DataOp dataOp = (DataOp) t;
      // Set.add returns false when the op is already present, so a subtree reached again is
      // skipped.
      if (!visited.add(dataOp)) {
        // Already accessed
        return null;
      }
    }
    super.scan(t, p);
    return null;
  }

  /**
   * Must be called before collectDetails.
   */
  @Override
  public void initialize(CompilerContext context) {
    this.context = context;
  }
}
