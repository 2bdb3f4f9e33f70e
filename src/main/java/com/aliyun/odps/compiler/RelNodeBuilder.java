/*
 * Translates one task's tree of data operators into a Calcite relational plan, one operator at a
 * time. Most visit methods first let the superclass scan the operands. They then read each
 * operand's RelNode from its "rel_node" tag, push it on the shared OdpsRelBuilder stack, build a
 * new node and store it in the operator's own tag. makeId records a generated id for every
 * converted operator in op2Id, and scan skips any operator that already has one, so a shared
 * subtree is converted only once. Tables are registered in the default schema under a normalized
 * name, and collected hints and settings go into the shared OdpsRelContext.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.lot.cbo.calcite.WindowBoundType;
import com.aliyun.odps.lot.cbo.calcite.WindowExclusionType;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.DdlStorageDescriptor;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.op.JoinKeyConverter;
import com.aliyun.odps.lot.cbo.converter.pot.MaterializedViewUtils;
import com.aliyun.odps.lot.cbo.converter.rex.OdpsRexWindowBound;
import com.aliyun.odps.lot.cbo.log.OptimizerLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.HBaseBridgeClient;
import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalVirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfo;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsCache;
import com.aliyun.odps.lot.cbo.type.OdpsCatalogReader;
import com.aliyun.odps.lot.cbo.type.OdpsPartition;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexWindowBound;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SqlReturnTypeInference;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.RelBuilder;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the state for one conversion: the builder stack, the operator-to-id map, the alias in
 * scope and the id counter are shared by every visit method, so one instance serves one plan.
 */
public class RelNodeBuilder extends DataOpScanner<Void, Void> {
  /**
   * Table parameter keys in this set are never copied into the properties of a converted table;
   * see convertTable.
   */
  private static Set<String> tableParametersBlackList = new HashSet<>();

  static {
    tableParametersBlackList.add("LABEL_GRANTS");
    tableParametersBlackList.add("ACL");
    tableParametersBlackList.add("LABEL");
  }
  CompilerContext compilerContext;
  RelOptCluster cluster;
  OdpsRelContext context;
  OdpsRelBuilder builder;
  private final SchemaPlus schema;
  RelNodeExpressionBuilder expBuilder;
  Odps odps;
  /**
   * Maps each visited operator to its generated id. scan also treats an entry here as "already
   * converted". The expression builder gets this same map, and a TableAliasOp is given its
   * operand's id.
   */
  Map<DataOp, String> op2Id = new HashMap<DataOp, String>();
  /**
   * Select hints keyed by the Select node's id. They reach the context only at the end of build,
   * and only when at least one was collected.
   */
  Map<String, List<com.aliyun.odps.compiler.hint.Hint>> hints = new HashMap<String, List<com.aliyun.odps.compiler.hint.Hint>>();
  /**
   * Alias of the innermost TableAliasOp being visited, and the operand it wraps. makeId uses this
   * alias only when it names exactly that operand.
   */
  String currentAlias;
  DataOp currentAliasTarget;
  /**
   * Counter behind every generated id. It starts at initOpId and also advances for the synthetic
   * Values and Select nodes made in convertValues, so ids stay unique within one builder.
   */
  int opSeqId = 0;
  String defaultProject;
  Properties props;
  String flightingInfo;
  /**
   * Read once from the compiler context. It changes the function properties that are looked up and
   * the default window frame type.
   */
  boolean hiveCompatible;
  OptimizerLogger logger;

  /**
   * Field order matters here. The schema and the relational context must be set before the builder
   * is created over a catalog reader on that schema. The expression builder is made last because
   * it shares op2Id and the builder.
   */
  RelNodeBuilder(String defaultProject, int initOpId, CompilerContext ctx, Properties props,
      String flightingInfo, FrameworkConfig config, RelOptCluster cluster) {
    this.compilerContext = ctx;
    this.hiveCompatible = ctx.isHiveCompatible();
    this.defaultProject = defaultProject;
    this.opSeqId = initOpId;
    this.odps = ctx.getCompileCommand().getOdps();
    this.props = props;
    this.flightingInfo = flightingInfo;
    this.schema = config.getDefaultSchema();
    this.cluster = cluster;
    this.context = OdpsRelContext.getInstance(cluster);
    this.logger = context.getLogger();
    // The catalog reader and builder.scan both resolve tables through the same default schema that
    // the visit methods add tables to.
    builder = (OdpsRelBuilder) OdpsRelBuilder.proto(config.getContext()).create(cluster,
        OdpsCatalogReader.create(schema, cluster.getTypeFactory(), context));
    expBuilder = new RelNodeExpressionBuilder(ctx, op2Id, builder);
  }

  /**
   * Gets its result in four steps: it converts every sink into a plan root, scans the DDL
   * operators only for their side effects on the context, publishes the hints, and wraps the roots
   * in a LogicalVirtualRoot. It returns null when no sink produced a node, for example when every
   * sink was skipped by the cache path.
   */
  public RelNode build(OdpsDataTask task) {
    assert (!task.isDdl());

    OptimizerConfig optCfg = context.getConfig();
    // Each compile property is copied into the optimizer config before any operator is visited, so
    // later lookups through context.getConfig() see them.
    for (Map.Entry<Object, Object> prop : props.entrySet()) {
      optCfg.set((String) prop.getKey(), prop.getValue());
    }

    if (flightingInfo != null) {
      // Flighting info, when present, is stored under this fixed configuration key.
      optCfg.set("e9ab98e5b885e4b88de5af8ce79a84e9a39ee593a5", flightingInfo);
    }

    List<RelNode> roots = new ArrayList<RelNode>(task.sinks.size());
    for (DataOp root : task.sinks) {
      // Scanning a sink that was already converted returns at once, but its tag still holds the
      // node, so the relNode lookup below still works.
      scan(root, null);
      RelNode relNode = relNode(root);
      if (relNode != null) {
        roots.add(relNode);
      }
    }
    assert task.ddls.size() <= 1;
    // At most one DDL operator is expected. Visiting it, for example a CreateTableAsOp, only
    // records information on the context and adds no root.
    for (DataOp ddlOp : task.ddls) {
      scan(ddlOp, null);
    }

    // The context keeps whatever hints it already had when none were collected here.
    if (!hints.isEmpty()) {
      this.context.setHints(hints);
    }

    // An empty root list gives null rather than an empty virtual root.
    if (roots.isEmpty()) {
      return null;
    }

    return LogicalVirtualRoot.create(roots);
  }

  /**
   * Inline VALUES rows are turned into a Values tree; any other scan reads a table registered in
   * the schema. Tables are keyed by lower-cased "project.table" plus the properties' string form,
   * so the same table read with different properties gets its own entry. For example, project "P"
   * and table "T" become "p.t".
   */
  @Override
  public Void visit(TableScanOp o, Void v) {
    super.visit(o, v);

    String opId = makeId(o);

    // The row values take the id already made for this operator, so the generated Values node or
    // union carries the operator's id.
    if (o.values != null) {
      RelNode valuesInput = convertValues(id(o), o.values, o.columns());
      setRelNode(o, valuesInput);
      return null;
    }

    String project = o.getProject().toLowerCase();
    String name = o.getTableName().toLowerCase();

    String normalizedName = project + '.' + name;

    // The property text becomes part of the schema key, so the table entry registered below is
    // shared only by scans with identical properties.
    if (o.props != null) {
      normalizedName += o.props.toString();
    }
    OdpsTable table = (OdpsTable) schema.getTable(normalizedName);
    // A table is converted only once per schema key. The flag true means read mode, so column
    // nullability follows the metadata. The last flag comes from the config's enableJdy setting.
    if (table == null) {
      table = convertTable(o.project, o.tableName, o.getTableTypeInfo(), true, false,
          context.getConfig().enableJdy());
      schema.add(normalizedName, table);
    }
    // The user properties are stored as a JSON object in insertion order, and a repeated key keeps
    // its last value. The result is written under "userTblProps" into the properties of the table
    // entry from the schema.
    if (o.props != null) {
      Map<String, String> userTblProps = new LinkedHashMap<String, String>();
      for (KeyValueProperty prop : o.props) {
        userTblProps.put(prop.getKey().value(), prop.getValue().value());
      }
      table.getProperties().put("userTblProps", new Gson().toJson(userTblProps));
    }

    // The scan names the normalized key, so the builder resolves this exact OdpsTable through the
    // catalog reader.
    RelNode ts = builder.scan(opId, normalizedName).build();
    setRelNode(o, ts);
    return null;
  }

  /**
   * Builds exactly one row with zero columns: an outer list holding one empty row, plus an empty
   * column list. The AggOp visit uses it when there are no output columns and no group keys.
   */
  private RelNode oneRowEmptyValues(String id) {
    return convertValues(id,
        new SyntaxTreeNodeList<>(new SyntaxTreeNodeList[]{SyntaxTreeNodeList.emptyList()}),
        Collections.<ColumnInfo>emptyList());
  }

  /**
   * The row type comes from the columns' unique names and types. Each row is sorted by its
   * converted values: rows made only of RexLiteral values become literal tuples, and a row with
   * any other expression becomes a RexNode tuple. For an all-literal input, the result is one
   * Values node. Otherwise the result is a union of parts: one Values node of the literal rows
   * under an identity projection, then, for each non-literal row, a one-row empty Values node
   * projected to that row's expressions. For example, rows (1), (f(x)), (2) become a union of two
   * inputs, with the literal rows first.
   */
  private RelNode convertValues(String id, SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values,
      List<ColumnInfo> columns) {

    RelDataTypeFactory.FieldInfoBuilder rowTypeBuilder = cluster.getTypeFactory().builder();
    for (ColumnInfo c : columns) {
      String name = c.uniqueName;
      RelDataType type = relDataType(c.type);
      rowTypeBuilder.add(name, type);
    }
    RelDataType rowType = rowTypeBuilder.build();

    boolean isRexLiteral = true;
    ImmutableList.Builder<ImmutableList<RexNode>> rexNodeTuplesBuilder = ImmutableList.builder();
    ImmutableList.Builder<ImmutableList<RexLiteral>> rexLiteralTuplesBuilder = ImmutableList.builder();
    for (SyntaxTreeNodeList<Expression> row : values) {
      ImmutableList.Builder<RexNode> rowRexNodeBuilder = ImmutableList.builder();
      ImmutableList.Builder<RexLiteral> rowRexLiteralBuilder = ImmutableList.builder();
      for (ColumnInfo c : columns) {
        // Each value is picked by the column's own index into the row, not by the loop position.
        RexNode colValue = expBuilder.build(row.get(c.index), null);
        // A non-literal row still gathers its literal columns into rowRexLiteralBuilder, but that
        // partial row is thrown away at the branch below.
        if (colValue instanceof RexLiteral) {
          rowRexLiteralBuilder.add((RexLiteral)colValue);
        } else {
          isRexLiteral = false;
        }
        rowRexNodeBuilder.add(colValue);
      }
      // The flag is shared across rows, so it must be reset after every non-literal row. Otherwise
      // every later literal row would be treated as non-literal.
      if (isRexLiteral) {
        rexLiteralTuplesBuilder.add(rowRexLiteralBuilder.build());
      } else {
        isRexLiteral = true;
        rexNodeTuplesBuilder.add(rowRexNodeBuilder.build());
      }
    }
    ImmutableList<ImmutableList<RexNode>> rexNodeTuples = rexNodeTuplesBuilder.build();
    ImmutableList<ImmutableList<RexLiteral>> rexLiteralTuples = rexLiteralTuplesBuilder.build();
    // With no non-literal rows, a single Values node under the operator's id is enough, and no
    // union is needed.
    if (rexNodeTuples.isEmpty()) {
      return this.builder.values(id, rexLiteralTuples, rowType).build();
    }

    List<RelNode> projectList = Lists.newArrayList();
    List<RexNode> projects = Lists.newArrayList();
    List<String> filedNames = Lists.newArrayList();

    // Builds the identity projection: input ref i with the type of column i, named by the column's
    // unique name.
    int index = 0;
    for (ColumnInfo c : columns) {
      RelDataType type = relDataType(c.type);
      projects.add(cluster.getRexBuilder().makeInputRef(type, index++));
      filedNames.add(c.uniqueName);
    }

    if (!rexLiteralTuples.isEmpty()) {
      // Synthetic nodes get their own ids from the counter, for example "TableScanOp12" and then
      // "SelectOp13", because the pre-increment runs before each name is built.
      RelNode realValues = this.builder.values("TableScanOp" + ++opSeqId, rexLiteralTuples, rowType).build();
      this.builder.push(realValues);
      projectList.add(this.builder.project("SelectOp" + ++opSeqId, projects, filedNames, true, true).build());
    }

    // One row with no columns and an empty row type. Each non-literal row is computed purely by
    // projection over this single row.
    ImmutableList.Builder<ImmutableList<RexLiteral>> emptyLiteralTuplesBuilder = ImmutableList.builder();
    ImmutableList.Builder<RexLiteral> emptyRowRexLiteralBuilder = ImmutableList.builder();
    emptyLiteralTuplesBuilder.add(emptyRowRexLiteralBuilder.build());

    RelDataTypeFactory.FieldInfoBuilder valuesRowTypeBuilder = cluster.getTypeFactory().builder();

    RelDataType valuesRowType = valuesRowTypeBuilder.build();
    // Each non-literal row gets its own one-row source. The projection yields exactly one row of
    // that row's expressions, named like the literal block's fields.
    for (ImmutableList<RexNode> rexNodes : rexNodeTuples) {
      RelNode parentRelNode = this.builder.values(
          "TableScanOp" + ++opSeqId, emptyLiteralTuplesBuilder.build(), valuesRowType).build();
      this.builder.push(parentRelNode);
      projectList.add(this.builder.project("SelectOp" + ++opSeqId, rexNodes, filedNames, true, true).build());
    }

    // All projections are pushed in list order, so the union's inputs are the literal block first
    // and then the non-literal rows in their original order.
    projectList.stream().forEach(proj -> {this.builder.push(proj);});

    // The union takes the operator's id, so the whole VALUES tree is known by that one id.
    return this.builder.union(id).build();
  }

  /**
   * Turns a sink into an insert node, or into an ad hoc result sink when there is no target table.
   * The target is registered in write mode, so every column type is nullable. A delete is
   * registered under a separate "_del$" key. Static partition values, dynamic partition columns,
   * statistics and z-order columns are all resolved against the operand's output before
   * builder.insert is called.
   */
  @Override
  public Void visit(TableSinkOp o, Void v) {
    super.visit(o, v);
    assert o != null;

    String opId = makeId(o);

    // The operand's id is kept because a valid cache replaces the operand with a scan under that
    // same id.
    String parentId = id(o.getOperand());
    RelNode parentRelNode = relNode(o.getOperand());

    assert parentRelNode != null;

    // Without a table name, the rows go to an ad hoc sink made only of the columns the sink lists.
    if (o.tableName == null) {
      RelNode r = getAdhocSink(parentRelNode, o.columns());
      setRelNode(o, r);
      return null;
    }

    String project = o.getProject().toLowerCase();
    String name = o.getTableName().toLowerCase();

    String normalizedName = project + '.' + name;
    // Deletes use their own schema key, so a delete and a normal write to the same table do not
    // share one OdpsTable entry.
    if (o.desc != null && o.desc.isDelete()) {
      normalizedName += "_del$";
    }

    OdpsTable table = (OdpsTable) schema.getTable(normalizedName);
    // The table is converted once per key. It is treated as cached whenever cacheValidSince is
    // set, which creates an OdpsCache.
    if (table == null) {
      table = convertTable(o.project, o.tableName, o.getTableTypeInfo(), false,
                           o.cacheValidSince != null, context.getConfig().enableJdy());
      // An empty variable name from the tree is not applied, so the cache keeps its default.
      if (table instanceof OdpsCache) {
        String variableName = TreeExt.sinkOpDstTableVariableName(o);
        if (variableName.length() > 0) {
          ((OdpsCache) table).setVariableName(variableName);
        }
      }
      schema.add(normalizedName, table);
    }

    // Cache path. A cache created at or after validSince replaces the operand with a scan of the
    // cached table. The sink then gets no node, so build leaves it out of the roots. A stale cache
    // is deleted. If the context does not mark the table as cached, the sink is also dropped;
    // otherwise a normal insert is built below.
    if (o.cacheValidSince != null) {
      try {
        long validSince = o.cacheValidSince;
        final Cache cache = odps.getCaches().get(o.getTableName());

        if (cache != null) {
          logger.info("RDD.cache", "cache " + o.getTableName() + " found");
          // The comparison is inclusive. A cache created at 1000 with validSince 1000 or 900 is
          // reused, and one created at 800 is stale.
          if (cache.getCreatedTime() >= validSince) {
            RelNode scan = this.builder.scan(parentId, table).build();
            setRelNode(o.getOperand(), scan);
            return null;
          }
          logger.info("RDD.cache",
              "cache is not valid: " + cache.getCreationTime().getTime() + " < " + validSince);
          odps.getCaches().delete(cache.getName());
        } else {
          logger.info("RDD.cache", "cache " + o.getTableName() + " NOT found");
        }

        if (!context.cached(o.getTableName())) {
          return null;
        }

      } catch (MetaException ex) {
        // Metadata errors are logged and then rethrown unchecked, which aborts the whole build.
        context.getLogger().warn("RDD.cache",
            "Exceptions while handling cache properties: " + ex.getMessage());
        throw new RuntimeException(ex);
      }
    }

    String[] fieldNames = new String[table.getFieldNames().size()];
    for (int i = 0; i < table.getFieldNames().size(); ++i) {
      fieldNames[i] = table.getFieldName(i);
    }
    // The operand must be on top of the builder stack so that builder.field calls below resolve
    // names and indexes against its output.
    this.builder.push(parentRelNode);

    List<String> dynPartRefNames = Lists.newArrayList();
    Map<String, RexLiteral> staticPartExps = new LinkedHashMap<String, RexLiteral>();
    Map<String, Object> dynamicPartExps = new LinkedHashMap<String, Object>();
    OdpsPartition partitionDesc = null;

    // Static partitions give a literal for each key and fill a PartitionSpec. Dynamic partitions
    // refer to trailing sink columns.
    if (o.partitions != null) {
      PartitionSpec partitionSpec = new PartitionSpec();
      List<ColumnInfo> columns = o.columns();
      // Dynamic partition columns are taken to be the last partitions.size() columns. With 5
      // columns and 2 partition keys, the start is 3, so key i=1 maps to column 4.
      int partitionColIndex = o.columns().size() - o.partitions.size();
      for (int i = 0; i < o.partitions.size(); ++i) {
        PartitionExpression p = o.partitions.get(i);
        String key = p.getName().name().toLowerCase();
        // A static value must fold to a RexLiteral; the same value, as text, also goes into the
        // PartitionSpec used for the metadata lookup.
        if (p.getValue() != null) {
          Object value = TreeExt.value(p.getValue());
          assert value != null;
          partitionSpec.set(key, value.toString());
          RexNode rexValue = expBuilder.build(p.getValue(), o);
          assert rexValue instanceof RexLiteral;
          staticPartExps.put(key, (RexLiteral) rexValue);
        } else {
          // Dynamic keys become field references by unique name, and their names are also kept in
          // dynPartRefNames.
          ColumnInfo dynPartColInfo = columns.get(partitionColIndex + i);
          dynamicPartExps.put(key, this.builder.field(dynPartColInfo.uniqueName));
          dynPartRefNames.add(dynPartColInfo.uniqueName);
        }
      }

      StorageDescriptor partSd = null;
      Partition partition = null;
      // The partition and storage metadata are looked up only when every key is static, because
      // only then is the spec complete.
      if (dynamicPartExps.isEmpty()) {
        partition = o.tableTypeInfo.table.getPartition(partitionSpec);
        if (partition != null) {
          partSd = partition.getStorageDescriptor();
          // on overwrite, inherit the table's storage descriptor but keep the partition's location
          if (partSd != null && o.overwrite) {
            StorageDescriptor tableSd = o.tableTypeInfo.table.getStorageDescriptor();
            DdlStorageDescriptor inheritedSd = new DdlStorageDescriptor(tableSd);
            inheritedSd.setLocation(partSd.getLocation());
            partSd = inheritedSd;
          }
        } else {
          // For a partition that does not exist yet on an external table, the location is made
          // from the table location plus "/key=value" segments in spec order. Managed tables leave
          // partSd null.
          if (o.tableTypeInfo.table.isExternal()) {
            StringBuilder buf = new StringBuilder();
            buf.append(o.tableTypeInfo.table.getStorageDescriptor().getLocation());
            // The trailing slash is dropped first, so "/data/t/" with spec a=1, b=x becomes
            // "/data/t/a=1/b=x", with each value path-escaped.
            if (buf.charAt(buf.length() - 1) == '/') {
              buf.deleteCharAt(buf.length() - 1);
            }
            for (String key : partitionSpec.keys()) {
              buf.append('/').append(key).append('=').append(
                    PartitionUtils.escapePathName(
                        partitionSpec.get(key)));
            }
            String location = buf.toString();
            partSd = new DdlStorageDescriptor(
                null, location, null, null, null, null, null, null, 0, null);
          }
        }
      }

      // A partition description is created whenever a partition clause exists. Both the partition
      // and the storage descriptor may still be null here.
      partitionDesc = OdpsPartition.create(table.getProperties(), partition, partSd);
    }

    ImmutableList<TableSink.StatisticEntry> stats = null;
    if (o.stats != null) {
      // Statistic expressions refer to the sink's columns, so their column references are first
      // rebound to the operand columns at the same positions.
      fixupStatExpColRef(o.stats, o.getOperand().columns());

      ImmutableList.Builder<TableSink.StatisticEntry> statsBuilder = ImmutableList.builder();
      for (StatisticInfo c : o.stats) {
        StatisticInfo.Category category = c.getCategory();

        List<RexNode> exps = new ArrayList<RexNode>();
        RexNode filter = null;
        // The category decides the expression list. EXPRESSION_CONDITION gives its filter as the
        // only expression, with no separate filter. TABLE_COUNT gives a constant 1. Every other
        // category gives its columns plus an optional filter.
        switch (category) {
          case EXPRESSION_CONDITION: {
            assert c.getFilter() != null;
            exps.add(expBuilder.build(c.getFilter(), o));
            break;
          }
          case TABLE_COUNT:
            exps.add(expBuilder.fromLiteral(new BigintLiteral(1L)));
            break;
          default:
            if (c.getColumns() != null) {
              for (ColumnVariableFactor col : c.getColumns()) {
                exps.add(expBuilder.build(col, o));
              }
            }
            if (c.getFilter() != null) {
              filter = expBuilder.build(c.getFilter(), o);
            }
            break;
        }

        // Each entry carries the statistic's id as text and the category's name in lower case.
        statsBuilder.add(TableSink.StatisticEntry.of(
            String.valueOf(c.getId()),
            category.toString().toLowerCase(),
            ImmutableList.copyOf(exps),
            filter
        ));
      }
      stats = statsBuilder.build();
    }

    // Every sink column is passed through by its index in the operand, in sink column order.
    List<RexNode> projects = Lists.newArrayList();
    for (ColumnInfo c : o.columns()) {
      projects.add(this.builder.field(c.index));
    }

    // Z-order keys must be plain column references. They are resolved by unique name against the
    // operand on the stack.
    List<RexNode> zorderCols = null;
    if (o.zorderCols != null) {
      zorderCols = Lists.newArrayList();
      for (Expression c : o.zorderCols) {
        assert c instanceof ColumnVariableFactor;
        ColumnInfo r = TreeExt.colRef((ColumnVariableFactor) c);
        zorderCols.add(this.builder.field(r.uniqueName));
      }
    }

    // Without a partition clause, no partition object is passed to the insert.
    RelOptPartition odpsRelOptPartition = null;
    if (partitionDesc != null) {
      odpsRelOptPartition = OdpsRelOptPartition.create(
          partitionDesc, staticPartExps, dynamicPartExps, null, null, null);
    }

    RelNode node = this.builder.insert(opId, normalizedName, odpsRelOptPartition, stats, o.overwrite,
                                       projects, zorderCols, o.desc)
                               .build();

    // A materialized view rebuild marks the context and records the tables the view uses. It is
    // skipped only when a rebuild is not forced and the view's stored parameters give the same
    // result-affecting properties as the current settings.
    if (o.isReBuildMaterializedView) {
      this.context.setIsReBuildMaterializedView(true);
      Table target = o.getTableTypeInfo().getTable();
      context.setUsedTable(target.getUsedTables());
      if (context.getConfig().forceRebuildMaterializedView()) {
        context.setSkipReBuildMaterializedView(false);
      } else {
        context.setSkipReBuildMaterializedView(MaterializedViewUtils.hasSameImpactResultProperties(
            target.getParameters(), this.props, false));
      }
    }

    setRelNode(o, node);
    return null;
  }

  /**
   * Rewrites, in place, every column reference inside the statistics to the operand column with
   * the same index. Statistic expressions are then built against the operand's columns rather than
   * the sink's.
   */
  private static void fixupStatExpColRef(final SyntaxTreeNodeList<StatisticInfo> stats,
                                         final List<ColumnInfo> operandCols) {
    new TreeScanner<Void, Void>() {
      @Override
      public Void visit(ColumnVariableFactor t, Void v) {
        ColumnInfo colInfo = TreeExt.colRef(t);
        // The index of the existing reference is the position looked up in the operand's column
        // list, so the two lists must line up.
        colInfo = operandCols.get(colInfo.index);
        TreeExt.setColRef(t, colInfo);
        return null;
      }
    }.scan(stats, null);
  }

  /**
   * Builds the OdpsTable for a read or a write. Names are lower-cased. In write mode every column
   * is nullable; in read mode nullability follows the column. A cached target gets no properties,
   * no storage descriptor and zero partition columns. A non-cached table copies its parameters,
   * except blacklisted ones, adds its tableId and counts its partition columns.
   */
  private OdpsTable convertTable(String project, String name,
      TableTypeInfo tableTypeInfo, boolean isForRead, boolean isCached, boolean addRid) {
    Map<String, String> tblProps = new LinkedHashMap<String, String>();
    assert tableTypeInfo != null;

    int numOfPartitionCols = 0;
    List<ColumnType> type = tableTypeInfo.getType();
    String[] fieldNames = new String[type.size()];
    RelDataType[] dataTypes = new RelDataType[type.size()];
    StorageDescriptor sd = null;

    for (int i = 0; i < type.size(); ++i) {
      ColumnType c = type.get(i);
      fieldNames[i] = c.getName().toLowerCase();
      // The nullable flag is !isForRead || c.isNullable(), so a write always gets a nullable type
      // and a read keeps the metadata's flag.
      dataTypes[i] = relDataType(c.getType(), !isForRead || c.isNullable());
    }

    // Metadata is read only for real tables; for caches, sd stays null.
    if (!isCached) {
      Table table = tableTypeInfo.table;
      Map<String, String> tableParams = table.getParameters();
      sd = table.getStorageDescriptor();
      if (tableParams != null) {
        for (Map.Entry<String, String> param : tableParams.entrySet()) {
          // Parameters are copied in the map's own iteration order into an ordered map, so later
          // reads see the same order.
          if (!tableParametersBlackList.contains(param.getKey())) {
            tblProps.put(param.getKey(), param.getValue());
          }
        }
      }

      if (table.getTableId() != null) {
        tblProps.put("tableId", table.getTableId());
      }
      // A table with no partition type counts zero partition columns.
      TableType partition = tableTypeInfo.partitionsType;
      numOfPartitionCols = partition == null ? 0 : partition.getColumnCount();
    }
    Cluster cluster = null;
    // Tables written with range distribution: fetch the region start keys through the bridge
    // client and turn the storage descriptor into a range-partitioned one.
    if (!isForRead && HBaseBridgeClient.needRangeDist((sd != null ? sd.getLocation() : null), tblProps)) {
      String dumpDir = context.getConfig()
        .get("odps.compiler.scratch.dir");
      // The merged map is filled in a fixed order: table properties, then storage descriptor
      // parameters, then SerDe parameters. On a shared key the later source wins.
      Map<String, String> mergeTblProperties = new HashMap<String, String>();
      tblProps.forEach((k, v) -> {String s = mergeTblProperties.put(k, v);});
      sd.getParameters().forEach((k, v) -> {String s = mergeTblProperties.put(k, v);});
      sd.getSerDeInfo().getParameters().forEach((k, v) -> {String s = mergeTblProperties.put(k, v);});
      // Only non-null compile properties are passed on, converted to strings.
      Map<String, String> settings = new HashMap<String, String>();
      props.forEach((k, v) -> {
        if (v != null) {
          settings.put(k.toString(), v.toString());
        }
      });
      HBaseBridgeClient client = new HBaseBridgeClient(dumpDir, mergeTblProperties, settings);
      // Each start key is read as text with the platform's default charset. It is then parsed as a
      // literal of the first storage column's type and wrapped as a one-element key list.
      byte[][] startKeyArr = client.fetchStartKeys();
      List<List<Object>> startKeys = null;
      // A null or empty key array leaves startKeys null, and that null is what the cluster and
      // range conversion below receive.
      if (startKeyArr != null && startKeyArr.length > 0) {
        startKeys = new ArrayList<List<Object>>(startKeyArr.length);
        Type rowKeyType = sd.getColumns().get(0).getType();
        for (int i = 0; i < startKeyArr.length; i++) {
          byte[] startKey = startKeyArr[i];
          Literal literal = Literals.fromString(new String(startKey), rowKeyType, compilerContext);
          startKeys.add(Arrays.asList(literal.value()));
        }
      }
      // The cluster and the range-based storage descriptor are both taken from the bridge client.
      // Only this branch sets cluster; otherwise it stays null.
      cluster = client.getCluster(startKeys);
      sd = client.convertToRangeSd(sd, startKeys);
    }

    final OdpsTable table;
    // A cached target becomes an OdpsCache with no backing metadata table. Otherwise an OdpsTable
    // keeps a reference to the metadata table.
    if (isCached) {
      table = new OdpsCache(project, name, fieldNames,
                            dataTypes, numOfPartitionCols, tblProps, sd);
    } else {
      Table table1 = tableTypeInfo.table;
      // This flag is true only for reads with addRid set; writes never get it.
      boolean z = isForRead && addRid;
      table = new OdpsTable(project, name, fieldNames,
                            dataTypes, numOfPartitionCols, tblProps, sd, table1, null, z, cluster);
    }
    return table;
  }

  /**
   * Converts a join. A user-defined join goes to convertUserDefinedJoin. Other joins get their
   * equality keys split out, and computed keys are pushed into projections below each input. The
   * node is then built as a semi or anti join, a map join, a dynamic filter join or a plain join,
   * in that order of checks.
   */
  @Override
  public Void visit(JoinOp o, Void t) {
    super.visit(o, t);

    // A user map-join hint on any join sets a flag in the shared config; it applies beyond this
    // single operator.
    if (TreeExt.hasUserMapjoinHint(o)) {
      OdpsRelContext.getInstance(this.cluster).getConfig().setUserMapjoinHint();
    }

    String id = makeId(o);

    // The user-defined path builds and tags its own node, so nothing below runs for it.
    if (o.joinType == JoinType.USER_DEFINED) {
      convertUserDefinedJoin(o, o.getUserDefinedJoin());
      return null;
    }

    RelNode leftRelNode = relNode(o.lhs);
    RelNode rightRelNode = relNode(o.rhs);
    assert leftRelNode != null && rightRelNode != null;

    this.builder.push(leftRelNode).push(rightRelNode);
    // A join without a condition gets a literal true condition, which joins every left row with
    // every right row.
    RexNode condition = this.builder.literal(true);
    if (o.getCondition() != null) {
      condition = expBuilder.build(o.getCondition(), o, 2);
    }

    JoinRelType type;
    // Left semi and left anti joins map to SEMI and ANTI here. They keep those types in the
    // map-join and dynamic-filter branches, even though the first two branches below use semiJoin
    // instead.
    switch (o.joinType) {
      case USER_DEFINED:  // mark as normal join
      case INNER:
        type = JoinRelType.INNER;
        break;
      case LEFT_SEMI:
        type = JoinRelType.SEMI;
        break;
      case LEFT_ANTI:
        type = JoinRelType.ANTI;
        break;
      case LEFT_OUTER:
        type = JoinRelType.LEFT;
        break;
      case RIGHT_OUTER:
        type = JoinRelType.RIGHT;
        break;
      case FULL_OUTER:
        type = JoinRelType.FULL;
        break;
      default:
        throw new UnsupportedOperationException("Join type:" + o.joinType + " not supported.");
    }

    // The condition is split so that each equality pair gives one left and one right key
    // expression; only these pairs are used as join keys below.
    OdpsRelOptUtils.JoinConditionSplitRes joinConditionSplitRes = OdpsRelOptUtils.analyzeJoinCondition(
        leftRelNode, rightRelNode, condition, OdpsJoinInfo.of(leftRelNode, rightRelNode, condition),
        type, true, true, true);

    final List<OdpsJoinItem.EqualExprs> equalExprs = joinConditionSplitRes.getEqualExprs();
    List<RexNode> leftJoinKeys = Lists.newArrayList();
    List<RexNode> rightJoinKeys = Lists.newArrayList();
    for (OdpsJoinItem.EqualExprs e : equalExprs) {
      leftJoinKeys.add(e.getLeftReference());
      rightJoinKeys.add(e.getRightReference());
    }

    RelNode newRight, newLeft;

    // The right input is handled first because it is on top of the stack. Its key references sit
    // after all left fields, so the left field count is passed as the offset; the left side uses
    // offset 0.
    newRight = JoinKeyConverter.pushDownRexCalls(this.builder, rightRelNode, rightJoinKeys,
        leftRelNode.getRowType().getFieldCount());

    // If nothing was pushed down, pop the unchanged input off the builder stack.
    if (newRight == rightRelNode) this.builder.build();

    newLeft = JoinKeyConverter.pushDownRexCalls(this.builder, leftRelNode, leftJoinKeys, 0);

    if (newLeft == leftRelNode) this.builder.build();

    // The two inputs, new or original, are pushed again left then right, the order the join
    // builders below expect.
    this.builder.push(newLeft).push(newRight);
    // The condition is rewritten only when a projection was added, so its input refs point at the
    // new input fields.
    if (newLeft != leftRelNode || newRight != rightRelNode) {
      condition = JoinKeyConverter.getNewCondition(
          joinConditionSplitRes, leftRelNode, rightRelNode, newLeft, newRight);
    }

    // Skew information is built for every join kind but is used only by the semi join and plain
    // join branches.
    OdpsJoinSkewInfos skewInfos = getSkewInfo(o);

    RelNode node;
    // A small-side hint on either side takes priority over the semi/anti and dynamic-filter forms.
    boolean mapJoinHint = o.lhsSmall || o.rhsSmall;

    if (!mapJoinHint && o.joinType == JoinType.LEFT_SEMI) {
      node = this.builder.semiJoin(id, condition, OdpsSemiJoinType.LEFT, skewInfos).build();
    } else if (!mapJoinHint && o.joinType == JoinType.LEFT_ANTI) {
      node = this.builder.semiJoin(id, condition, OdpsSemiJoinType.ANTILEFT, skewInfos).build();
    } else if (mapJoinHint) {
      // Encodes which side is small: -1 when both are, 0 when only the right side is, and 1 when
      // only the left side is. For example, rhsSmall alone gives 0.
      int prime;
      if (o.lhsSmall && o.rhsSmall) {
        prime = -1;
      } else if (!o.lhsSmall) {
        prime = 0;
      } else {
        prime = 1;
      }
      node = this.builder.mapJoin(id, type, ImmutableList.<RexNode>of(condition), prime).build();
    } else if (o.dynamicFilterInfo != null) {
      DynamicFilterInfo dfInfo = o.dynamicFilterInfo;
      Integer[] consumers = new Integer[dfInfo.consumers.size()];
      dfInfo.consumers.toArray(consumers);
      node = this.builder.dynamicFilterJoin(id, type, condition,
                                            context.getOrGenerateDfId(dfInfo.id),
                                            dfInfo.producer, consumers).build();

      // Under the new job configuration, two rules are added to the whitelist in the shared
      // context, so they apply to the whole plan.
      OptimizerConfig config = context.getConfig();
      if (config.enableNewGenJobConf()) {
        context.addRulesToWhiteList("dfh");  // for dynamic filter inject
        context.addRulesToWhiteList("dfpd"); // for dynamic filter push down
        logger.info("Dynamic Filter(hint)", "Add df inject(hint) and df push down rules to whitelist");
      }
    } else {
      node = this.builder.join(id, type, skewInfos, condition).build();
    }
    setRelNode(o, node);
    return null;
  }

  /**
   * Each side is handled on its own and gets skew info only when its skew table name tag is set;
   * otherwise that side is null.
   */
  private OdpsJoinSkewInfos getSkewInfo(JoinOp o) {
    OdpsJoinSkewInfo leftSkewInfo = null;
    if (TreeExt.getUserSkewJoinTableNameLHS(o) != null) {
      List<String> skewColumns = getSkewColumns(castIdentifiers(TreeExt.getUserSkewJoinColumnsLHS(o)));
      leftSkewInfo = new OdpsJoinSkewInfo(TreeExt.getUserSkewJoinTableNameLHS(o), skewColumns,
          getSkewValues(TreeExt.getUserSkewJoinValuesLHS(o), o.lhs),
          getJoinKey2SkewValueIndex(o.lhs, skewColumns));
    }

    OdpsJoinSkewInfo rightSkewInfo = null;
    if (TreeExt.getUserSkewJoinTableNameRHS(o) != null) {
      List<String> skewColumns = getSkewColumns(castIdentifiers(TreeExt.getUserSkewJoinColumnsRHS(o)));
      rightSkewInfo = new OdpsJoinSkewInfo(TreeExt.getUserSkewJoinTableNameRHS(o), skewColumns,
          getSkewValues(TreeExt.getUserSkewJoinValuesRHS(o), o.rhs),
          getJoinKey2SkewValueIndex(o.rhs, skewColumns));
    }

    return new OdpsJoinSkewInfos(leftSkewInfo, rightSkewInfo);
  }

  /**
   * Maps the position of each input column to the position of the skew column with the same plain
   * name. For example, skew columns [b, a] over input columns [a, b, c] give {0→1, 1→0}. A null or
   * empty skew list gives an empty map.
   */
  private Map<Integer, Integer> getJoinKey2SkewValueIndex(final DataOp input,
      List<String> skewColumns) {
    if (skewColumns == null || skewColumns.isEmpty()) {
      return Maps.newHashMap();
    }

    // If a name is repeated in the skew list, its last position wins.
    Map<String, Integer> columnName2Index = Maps.newHashMap();
    for (Ord<String> ord : Ord.zip(skewColumns)) {
      columnName2Index.put(ord.getValue(), ord.getKey());
    }
    Map<Integer, Integer> joinKey2ValueIndex = Maps.newHashMap();
    for (Ord<ColumnInfo> ord : Ord.zip(input.columns())) {
      String keyName = ord.getValue().name;
      int keyIndex = ord.getKey();

      // Matching uses ColumnInfo.name, not uniqueName, because the skew columns come from the
      // identifiers in the hint.
      if (columnName2Index.containsKey(keyName)) {
        joinKey2ValueIndex.put(keyIndex, columnName2Index.get(keyName));
      }
    }

    return joinKey2ValueIndex;
  }

  /** The skew-join column tag holds the hint's column identifiers (TreeExt types it Object). */
  @SuppressWarnings("unchecked")
  private static List<Identifier> castIdentifiers(Object columns) {
    return (List<Identifier>) columns;
  }

  /**
   * Copies each identifier's name in order, so positions match the hint's column order.
   */
  private List<String> getSkewColumns(List<Identifier> columns) {
    List<String> columnsName = Lists.newArrayList();
    columns.forEach(c -> {
      columnsName.add(c.name());
    });
    return columnsName;
  }

  /**
   * The tag holds a list of value tuples, each itself a list of expressions. These are checked
   * only by assertions, so with assertions off a wrong element type fails at the cast.
   */
  public static List<List<Expression>> getSkewValuesFromTags(Object oj) {
    assert (oj instanceof ArrayList);
    ArrayList<Object> outerArray = (ArrayList<Object>) oj;
    List<List<Expression>> results = Lists.newArrayList();
    for (Object o1 : outerArray) {
      assert (o1 instanceof ArrayList);
      ArrayList<Object> innerArray = (ArrayList<Object>) o1;
      List<Expression> result = Lists.newArrayList();
      for (Object o2 : innerArray) {
        assert (o2 instanceof Expression);
        result.add((Expression) o2);
      }
      results.add(result);
    }
    return results;
  }

  /**
   * A missing tag gives null, not an empty list. Each value expression is built against the join
   * input it belongs to.
   */
  private List<List<RexNode>> getSkewValues(Object o, ColumnResolver columnResolver) {
    if (o == null) {
      return null;
    }
    List<List<Expression>> exprsList = getSkewValuesFromTags(o);

    List<List<RexNode>> skewValues = Lists.newArrayList();
    for (List<Expression> exprs : exprsList) {
      List<RexNode> values = Lists.newArrayList();
      for (Expression e : exprs) {
        values.add(expBuilder.build(e, columnResolver));
      }
      skewValues.add(values);
    }
    return skewValues;
  }

  /**
   * Builds a user-defined join node from the function's class path and resources, string
   * properties, an optional map-join side, an output schema, sort collations and three sets of
   * per-side expressions. The per-side "all" lists collect, without duplicates, every column used
   * by the sort keys, the parameters and the condition.
   */
  private void convertUserDefinedJoin(JoinOp o, UserDefinedJoin udj) {
    assert o.joinType == JoinType.USER_DEFINED;

    String opId = id(o);
    String leftId = id(o.lhs);
    String rightId = id(o.rhs);

    RelNode leftRelNode = relNode(o.lhs);
    RelNode rightRelNode = relNode(o.rhs);
    assert leftRelNode != null && rightRelNode != null;

    this.builder.push(leftRelNode).push(rightRelNode);

    RexNode condition = null;
    if (o.getCondition() != null) {
      condition = expBuilder.build(o.getCondition(), o, 2);
    }

    // Without a metadata function, there are no resources and the class path passed on is null.
    Function metaFunction = TreeExt.metaFunction(udj);

    List<UserDefineJoinInfo.UserResource> userResources = new ArrayList<UserDefineJoinInfo.UserResource>();
    if (metaFunction != null) {
      if (metaFunction.getResources() != null) {
        for (Resource res : metaFunction.getResources()) {
          userResources.add(UserDefineJoinInfo.of(res.getProject(), res.getName()));
        }
      }
    }

    // An alias input adds its "<alias>_columns" tag when set. Properties declared on the join come
    // next and overwrite an entry with the same key.
    Map<String, String> properties = new LinkedHashMap<String, String>();
    if (o.lhs instanceof TableAliasOp) {
      String propColumns = ((TableAliasOp) o.lhs).alias + "_columns";
      if (udj.getTag(propColumns) != null) {
        properties.put(propColumns, (String) udj.getTag(propColumns));
      }
    }
    if (o.rhs instanceof TableAliasOp) {
      String propColumns = ((TableAliasOp) o.rhs).alias + "_columns";
      if (udj.getTag(propColumns) != null) {
        properties.put(propColumns, (String) udj.getTag(propColumns));
      }
    }
    if (udj.getProperties() != null) {
      for (KeyValueProperty param : udj.getProperties()) {
        properties.put(param.getKey().value(), param.getValue().value());
      }
    }
    // leftDrive stays null when there is no small-side hint. Otherwise it equals lhsSmall, so it
    // is true when the left side is small.
    boolean mapJoinHint = false;
    Boolean leftDrive = null;
    if (o.lhsSmall || o.rhsSmall) {
      mapJoinHint = true;
      leftDrive = o.lhsSmall;
    }
    RelDataTypeFactory typeFactory = this.builder.getTypeFactory();
    RelDataTypeFactory.FieldInfoBuilder type = typeFactory.builder();
    RelDataTypeFactory.FieldInfoBuilder typeAlias = typeFactory.builder();
    // The full and self-produced output types are passed only when at least one output column
    // comes from this join itself; otherwise both are null.
    boolean schemaFromSelf = false;
    for (ColumnInfo c : o.columns()) {
      if (c.from == o) {  // output schema from self
        schemaFromSelf = true;
        typeAlias.add(c.uniqueName, relDataType(c.type));
      }
      type.add(c.uniqueName, relDataType(c.type));
    }

    RelCollation leftCollation = null;
    RelCollation rightCollation = null;
    List<RexNode> leftRexNodeAll = Lists.newArrayList();
    List<RexNode> rightRexNodeAll = Lists.newArrayList();
    RelDataTypeFactory.FieldInfoBuilder typeLeftAll = typeFactory.builder();
    RelDataTypeFactory.FieldInfoBuilder typeRightAll = typeFactory.builder();
    List<String> visitList = new ArrayList<String>();

    // include sort
    if (udj.getColumnList() != null && !udj.getColumnList().isEmpty()) {
      // Sort lists are read only when the join declares a column list. Each key must be a column
      // reference.
      if (udj.getLeftSortByList() != null && !udj.getLeftSortByList().isEmpty()) {
        int[] fields = new int[udj.getLeftSortByList().size()];
        Iterator<OrderByExpression> orderIt = udj.getLeftSortByList().iterator();
        List<OdpsRelFieldCollation> fieldCollations = new ArrayList<OdpsRelFieldCollation>();

        for (int i1 = 0; i1 < fields.length; i1++) {
          OrderByExpression exp = orderIt.next();
          assert(exp.getExpression() instanceof ColumnVariableFactor);
          ColumnInfo colRef = TreeExt.colRef((ColumnVariableFactor) exp.getExpression());
          // The collation index is the position of the first input field whose name equals the
          // column's unique name. If none matches, the column's own index is used.
          int index = 0;
          int colIndex = colRef.index;
          for (RelDataTypeField field : leftRelNode.getRowType().getFieldList()) {
            if (colRef.uniqueName.equals(field.getName())) {
              colIndex = index;
              break;
            }
            index++;
          }

          fieldCollations.add(
              new OdpsRelFieldCollation(
                  colIndex, exp.isDesc() ? RelFieldCollation.Direction.DESCENDING
                                         : RelFieldCollation.Direction.ASCENDING));

          // Each sort column is also added to that side's "all" lists and marked as seen by
          // "tableName_uniqueName".
          Type colType = TreeExt.type(exp.getExpression());
          typeLeftAll.add(colRef.uniqueName, relDataType(colType));
          leftRexNodeAll.add(expBuilder.build(exp.getExpression(), o.lhs, 2));
          visitList.add(colRef.tableName + "_" + colRef.uniqueName);
        }
        leftCollation = OdpsRelCollations.of(fieldCollations);

      }
      // The right side does the same work with an iterator instead of a counted loop; the
      // collations come out in list order just the same.
      if (udj.getRightSortByList() != null && !udj.getRightSortByList().isEmpty()) {
        Iterator<OrderByExpression> orderIt = udj.getRightSortByList().iterator();
        List<OdpsRelFieldCollation> fieldCollations = new ArrayList<OdpsRelFieldCollation>();
        while (orderIt.hasNext()) {
          OrderByExpression exp = orderIt.next();
          assert(exp.getExpression() instanceof ColumnVariableFactor);
          ColumnInfo colRef = TreeExt.colRef((ColumnVariableFactor) exp.getExpression());
          int index = 0;
          int colIndex = colRef.index;
          for (RelDataTypeField field : rightRelNode.getRowType().getFieldList()) {
            if (colRef.uniqueName.equals(field.getName())) {
              colIndex = index;
              break;
            }
            index++;
          }

          Type colType = TreeExt.type(exp.getExpression());
          typeRightAll.add(colRef.uniqueName, relDataType(colType));
          rightRexNodeAll.add(expBuilder.build(exp.getExpression(), o.rhs, 2));
          visitList.add(colRef.tableName + "_" + colRef.uniqueName);

          fieldCollations.add(
              new OdpsRelFieldCollation(
                  colIndex, exp.isDesc () ? RelFieldCollation.Direction.DESCENDING
                                          : RelFieldCollation.Direction.ASCENDING));
        }
        rightCollation = OdpsRelCollations.of(fieldCollations);
      }
    }

    RelDataTypeFactory.FieldInfoBuilder leftParamType = typeFactory.builder();
    RelDataTypeFactory.FieldInfoBuilder rightParamType = typeFactory.builder();
    List<RexNode> leftParamRexNode = Lists.newArrayList();
    List<RexNode> rightParamRexNode = Lists.newArrayList();
    // include left join param
    if (udj.getLeftParams() != null) {
      // Every parameter with a resolved type is added to the side's parameter lists. It joins the
      // "all" lists only if its table-and-name key has not been seen yet.
      for (Expression e : udj.getLeftParams()) {
        ColumnVariableFactor col = ((ColumnVariableFactor) e);
        Identifier tableName = col.getTableName();
        String tableRefName = col.getTableName() != null ? col.getTableName().name() : null;
        Type colType = TreeExt.type(e);
        // Parameters whose type did not resolve are skipped on both lists.
        if (colType != null) {
          leftParamType.add(col.getName().name(), relDataType(colType));
          leftParamRexNode.add(expBuilder.build(e, o.lhs, 2));
          if (!visitList.contains(tableName + "_" + col.getName())) {
            typeLeftAll.add(col.getName().name(), relDataType(colType));
            leftRexNodeAll.add(expBuilder.build(e, o.lhs, 2));
            visitList.add(tableName + "_" + col.getName());
          }
        }
      }
    }
    // include right join param
    if (udj.getRightParams() != null) {
      for (Expression e : udj.getRightParams()) {
        ColumnVariableFactor col = ((ColumnVariableFactor) e);
        Identifier tableName = col.getTableName();
        String tableRefName = col.getTableName() != null ? col.getTableName().name() : null;
        Type colType = TreeExt.type(e);
        if (colType != null) {
          rightParamType.add(col.getName().name(), relDataType(colType));
          rightParamRexNode.add(expBuilder.build(e, o.rhs, 2));
          if (!visitList.contains(tableName + "_" + col.getName())) {
            typeRightAll.add(col.getName().name(), relDataType(colType));
            rightRexNodeAll.add(expBuilder.build(e, o.rhs, 2));
            visitList.add(tableName + "_" + col.getName());
          }
        }
      }
    }
    // include join condition
    if (o.getCondition() != null) {
      // Condition columns are added last, so sort keys and parameters keep their earlier positions
      // in the "all" lists.
      mergeUserDefinedJoin(o.getCondition(), null, leftRexNodeAll,
                           rightRexNodeAll, typeLeftAll, typeRightAll, expBuilder, o, visitList);
    }

    // The output types are built only when the schema comes from the join itself, so null means
    // the inputs decide the output.
    RelNode node = this.builder.userDefinedJoin(opId,condition,
        metaFunction == null ? null : metaFunction.getClassPath(),
        userResources, properties, mapJoinHint, leftDrive,
        schemaFromSelf ? type.build() : null, schemaFromSelf ? typeAlias.build() : null, schemaFromSelf,
        leftCollation, rightCollation,
        leftParamType.build(), rightParamType.build(), leftParamRexNode, rightParamRexNode,
        typeLeftAll.build(), typeRightAll.build(), leftRexNodeAll, rightRexNodeAll)
        .build();
    setRelNode(o, node);
  }

  /**
   * Walks a join condition. A binary operator with precedence 90 is split, and both sides are
   * walked. Any other binary expression must have a column reference on each side: its left column
   * goes to the left lists and its right column to the right lists, unless already seen. A
   * non-binary expression adds nothing.
   */
  void mergeUserDefinedJoin(Expression condition, List<ColumnType> columnTypes,
                            List<RexNode> leftRexNodeAll, List<RexNode> rightRexNodeAll,
                            RelDataTypeFactory.FieldInfoBuilder typeLeftAll,
                            RelDataTypeFactory.FieldInfoBuilder typeRightAll,
                            RelNodeExpressionBuilder expBuilder, JoinOp o, List<String> visitList) {
    if (!(condition instanceof BinaryExpression)) {
      return;
    }
    BinaryExpression bin = (BinaryExpression) condition;
    if (bin.getOperator().type.getPrecedence() == 90) {
      mergeUserDefinedJoin(bin.getLHS(), columnTypes, leftRexNodeAll,
                           rightRexNodeAll, typeLeftAll, typeRightAll, expBuilder, o, visitList);
      mergeUserDefinedJoin(bin.getRHS(), columnTypes, leftRexNodeAll,
                           rightRexNodeAll, typeLeftAll, typeRightAll, expBuilder, o, visitList);
    } else {
      // These casts need column references on both sides of the comparison; anything else throws
      // ClassCastException.
      ColumnVariableFactor lcvf = (ColumnVariableFactor) bin.getLHS();
      Type ltype = TreeExt.type(bin.getLHS());
      ColumnVariableFactor rcvf = (ColumnVariableFactor) bin.getRHS();
      Type rtype = TreeExt.type(bin.getRHS());
      // The seen key is the table identifier plus "_" plus the column name. The same column found
      // again does not add a second entry.
      if (!visitList.contains(lcvf.getTableName() + "_" + lcvf.getName().name())) {
        typeLeftAll.add(lcvf.getName().name(), relDataType(ltype));
        leftRexNodeAll.add(expBuilder.build(bin.getLHS(), o.lhs, 2));
        visitList.add(lcvf.getTableName() + "_" + lcvf.getName().name());
      }

      if (!visitList.contains(rcvf.getTableName() + "_" + rcvf.getName().name())) {
        typeRightAll.add(rcvf.getName().name(), relDataType(rtype));
        rightRexNodeAll.add(expBuilder.build(bin.getRHS(), o.rhs, 2));
        visitList.add(rcvf.getTableName() + "_" + rcvf.getName().name());
      }
    }
  }

  /**
   * Does not call the superclass visit. Nested unions are flattened, and each leaf operand is
   * scanned directly. Each input is projected down to its declared columns when it is wider, and
   * everything becomes one union under this operator's id.
   */
  @Override
  public Void visit(UnionAllOp o, Void t) {
    String id = makeId(o);

    List<RelNode> rels = new ArrayList<RelNode>();
    List<DataOp> operands = new ArrayList<DataOp>();
    // Leaves come out in left-to-right order, so ((x ∪ y) ∪ z) gives [x, y, z], with relations and
    // operators at matching positions.
    getUnionOperandsRecursive(o, rels, operands);
    // Inputs are pushed from last to first before union is called.
    for (int i = rels.size() - 1; i >= 0; --i) {
      RelNode r = projectSchema(rels.get(i), operands.get(i).columns());
      this.builder.push(r);
    }

    RelNode node = this.builder.union(id).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * Narrows a relation to exactly the listed columns when it has more fields. Each column is found
   * by walking the builder's frames for the relation: first the frame whose id matches the
   * producing operator, then the field with the column's unique name. The fields of all earlier
   * frames are counted as an offset.
   */
  private RelNode projectSchema(RelNode rel, List<ColumnInfo> columns) {
    assert(columns.size() <= rel.getRowType().getFieldCount());
    // Equal widths return the relation unchanged, so no projection is added.
    if (columns.size() == rel.getRowType().getFieldCount()) {
      return rel;
    }
    List<RexNode> projectRexNodes = new ArrayList<RexNode>();
    List<String> fieldNames = new ArrayList<String>();
    // The frames list the source ids and row types that make up the relation's fields, in field
    // order.
    List<org.apache.calcite.util.Pair<String, RelDataType>> relFrame
        = this.builder.getRel2Frame().get(rel);
    for (ColumnInfo colInfo : columns) {
      boolean found = false;
      // For example, with frames A (3 fields) then B (2 fields), a column at position 1 inside B
      // gets input ref 3 + 1 = 4.
      int leftFields = 0;
      for (org.apache.calcite.util.Pair<String, RelDataType> frame : relFrame) {
        String fromId = id(colInfo.from);
        if (fromId.equals(frame.getKey())) {
          int nthField = 0;
          for (RelDataTypeField field : frame.getValue().getFieldList()) {
            if (field.getName().equals(colInfo.uniqueName)) {
              projectRexNodes.add(this.cluster.getRexBuilder().makeInputRef(rel, nthField + leftFields));
              fieldNames.add(colInfo.uniqueName);
              found = true;
              break;
            }
            nthField++;
          }
        }
        if (found) {
          break;
        }
        leftFields += frame.getValue().getFieldCount();
      }
    }

    assert projectRexNodes.size() == columns.size();

    // The projection reuses the relation's own operator id, so it stands in for the original node.
    return this.builder.push(rel).project(
        this.builder.getOdpsRelCtx().getOpId(rel), projectRexNodes, fieldNames, true, false).build();
  }

  /**
   * Collects leaf operands in order and scans each one first, so its node is in the tag before it
   * is read.
   */
  void getUnionOperandsRecursive(UnionAllOp o, List<RelNode> rels, List<DataOp> operands) {
    if (o.lhs instanceof UnionAllOp) {
      getUnionOperandsRecursive((UnionAllOp) o.lhs, rels, operands);
    } else {
      scan(o.lhs, null);
      rels.add(relNode(o.lhs));
      operands.add(o.lhs);
    }

    if (o.rhs instanceof UnionAllOp) {
      getUnionOperandsRecursive((UnionAllOp) o.rhs, rels, operands);
    } else {
      scan(o.rhs, null);
      rels.add(relNode(o.rhs));
      operands.add(o.rhs);
    }
  }

  @Override
  public Void visit(ApplyOp o, Void t) {
    super.visit(o, t);

    // The operator's own alias becomes part of its id unless an enclosing table alias targets this
    // operator.
    String id = makeId(o, o.alias);
    RelNode parentRelNode = relNode(o.getOperand());
    this.builder.push(parentRelNode);
    ImmutableMap.Builder<String, String> properties = ImmutableMap.builder();
    properties.putAll(
        ExpressionBuilderUtil.getFunctionProperties(hiveCompatible, o.function, cluster));

    // The table function's arguments are resolved against the operand, whose node is already on
    // the stack.
    RexCall call = buildTableValuedFunction(o.function, o.outputColumns, o.getOperand());

    // The outer flag is passed through with a single function call.
    RelNode node = this.builder.apply(id, o.outer, Collections.<RexNode>singletonList(call)).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * Builds the table-valued function call. Arguments are built against the resolver, and the
   * output row type comes from the output columns. The operator is named by the project, or the
   * default project, and the upper-cased function name.
   */
  RexCall buildTableValuedFunction(
      FunctionCall f, List<ColumnInfo> outputColumns, DataOp columnResolver) {
    ImmutableMap<String, String> properties
        = ImmutableMap.<String, String>builder()
                      .putAll(ExpressionBuilderUtil.getFunctionProperties(hiveCompatible, f, cluster))
                      .build();

    RexNode[] args = new RexNode[f.getArguments().size()];
    for (int i = 0; i < f.getArguments().size(); ++i) {
      args[i] = expBuilder.build(f.getArguments().get(i), columnResolver);
    }

    RelDataTypeFactory typeFactory = this.builder.getTypeFactory();
    RelDataTypeFactory.FieldInfoBuilder type = typeFactory.builder();
    for (ColumnInfo c : outputColumns) {
      type.add(c.uniqueName, relDataType(c.type));
    }
    // The signature must already be resolved on the call; its target supplies the built-in and
    // deterministic flags.
    final com.aliyun.odps.compiler.function.Function
        target = TreeExt.sig(f).getTarget();
    // The call is treated as built-in only when the target is built-in and there is no
    // CODEGEN_CLASS property.
    SqlOperator operator = OdpsSqlFunction.create(
        project(f.getName()),
        f.getName().getName().name().toUpperCase(),
        target.isBuiltIn() && !(properties.containsKey("CODEGEN_CLASS")),
        target.isDeterministic(),
        properties,
        type.build(),
        null,
        this.builder.cluster);
    return (RexCall) this.builder.call(operator, args);
  }

  /**
   * Pairs each window function with its output column by position and builds one window group for
   * each function. All groups go into a single window node over the operand.
   */
  @Override
  public Void visit(WindowOp o, Void t) {
    super.visit(o, t);

    String id = makeId(o);
    RelNode parentRelNode = relNode(o.getOperand());
    if (parentRelNode == null) {
      throw new UnsupportedOperationException("Expecting parent for window.");
    }
    this.builder.push(parentRelNode);

    int numOfWindows = o.windows.size();
    List<OdpsRelBuilder.WindowGroup> groups = new ArrayList<OdpsRelBuilder.WindowGroup>(numOfWindows);

    for (int i = 0; i < numOfWindows; ++i) {
      WindowFunctionCall window = o.windows.get(i);
      ColumnInfo col = o.windowCols.get(i);
      OdpsRelBuilder.WindowGroup windowGroup = buildWindowGroup(window, col, o.getOperand());
      groups.add(windowGroup);
    }

    assert !groups.isEmpty();
    // The assertion above holds only when the operator has at least one window function.
    RelNode node = this.builder.window(id, groups).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * A missing clause or one with no columns gives an empty list, whatever the flag says.
   */
  private List<RexNode> buildOrderKeys(OrderByClause orderByClause,
      ColumnResolver columnResolver, boolean addGeneratedOrderByForAllConstant) {
    List<RexNode> orderKeys = new ArrayList<RexNode>();

    int orderKeyCount = orderByClause == null ? 0 : orderByClause.getColumns().size();
    if (orderKeyCount > 0) {
      for (OrderByExpression orderExp : orderByClause.getColumns()) {
        RexNode field = expBuilder.build(orderExp.getExpression(), columnResolver);

        // Only column references become order keys; constant expressions are skipped.
        // If all of them are constant, a generated key on field 0 may be added instead,
        // such as: sum(a) over(order by 2), sum(a) over(order by 2,3)
        if (field instanceof RexInputRef) {
          // A descending key is encoded as -(index + 1), so index 2 becomes -3 and index 0 becomes
          // -1, which stays apart from ascending index 0.
          int index = ((RexInputRef) field).getIndex();
          if (orderExp.isDesc()) {
            index = index * -1 - 1;
          }
          orderKeys.add(builder.orderBy(index, orderExp.isNullFirst()));
        }
      }
      // The generated key on field 0 is added only when the clause had columns but none of them
      // was a column reference.
      if (orderKeys.isEmpty() && addGeneratedOrderByForAllConstant) {
        orderKeys.add(builder.orderBy(0, false));
      }
    }

    return orderKeys;
  }

  /**
   * Builds one window group: partition keys form the group key, and order keys are built with the
   * constant-only fallback. The frame type and bounds come from the windowing clause and two
   * settings. The function itself is built as an aggregate call named by the output column.
   */
  private OdpsRelBuilder.WindowGroup buildWindowGroup(WindowFunctionCall window, ColumnInfo col,
      ColumnResolver columnResolver) {
    List<RexNode> groupKeys = new ArrayList<RexNode>();

    WindowSpec winSpec = window.getWindowSpec();
    PartitionByClause partitionBy = winSpec.getPartitionBy();
    if (partitionBy != null) {
      for (Expression part : partitionBy.getColumns()) {
        groupKeys.add(expBuilder.build(part, columnResolver));
      }
    }

    RelBuilder.GroupKey groupKey = builder.groupKey(groupKeys);

    OrderByClause orderBy = winSpec.getOrderBy();
    // Window order keys may use the generated field-0 key, so "order by 2" still gives an ordered
    // window.
    List<RexNode> orderKeys = buildOrderKeys(orderBy, columnResolver, true);

    WindowingClause windowing = winSpec.getWindowing();
    RexWindowBound begin = null;
    RexWindowBound end = null;
    // A missing property parses as false, which selects the older behavior.
    boolean newWindowImp = Boolean.parseBoolean(compilerContext.getProperties().
        getProperty("odps.sql.window.function.newimpl"));
    WindowBoundType windowGroupType = getWindowGroupType(windowing, newWindowImp);
    // With the new implementation and no explicit frame, the bounds are unbounded preceding to
    // current row. The type is ROWS only outside Hive mode, with an ORDER BY and a frame the
    // checker flags as non-standard; otherwise it is RANGE.
    if (newWindowImp && windowing == null) {
      if (!hiveCompatible && orderBy != null) {
        boolean isNonStandardRows = WindowingClauseChecker.isNonStandardDefaultWindowFrame(window);
        if (isNonStandardRows) {
          windowGroupType = WindowBoundType.ROWS;
        } else {
          windowGroupType = WindowBoundType.RANGE;
        }
      } else {
        windowGroupType =  WindowBoundType.RANGE;
      }
      begin = OdpsRexWindowBound.createUnbounded(true);
      end = OdpsRexWindowBound.CURRENT_ROW;
    }
    // An explicit frame is applied unless Hive mode and the new implementation are both off and
    // the frame is the default one. In that case begin and end stay null.
    if (windowing != null) {
      if (hiveCompatible || newWindowImp || !isDefaultWindowing(windowing)) {
        RexWindowBound first = getWindowBound(windowing.getFirst());
        RexWindowBound second = getWindowBound(windowing.getSecond());
        // Bounds are put in comparator order, so a frame written with its later bound first still
        // gives begin before end.
        if (OdpsRexWindowBound.COMPARATOR.compare(first, second) > 0) {
          RexWindowBound tmp = first;
          first = second;
          second = tmp;
        }
        begin = first;
        end = second;
      }
    }

    RelBuilder.AggCall call = buildWindowFunction(window, col.uniqueName,
                                                  columnResolver);

    // A null clause gives a null exclusion type.
    return builder.windowGroup(groupKey, call, ImmutableList.copyOf(orderKeys),
        windowGroupType, begin, end,
        getWindowExclusionType(windowing == null ? null : windowing.getExclusion()));
  }

  private static WindowBoundType getWindowGroupType(WindowingClause windowingClause,
      boolean newImpl) {
    // without an explicit frame type: RANGE for the new implementation, ROWS otherwise
    if (windowingClause != null && windowingClause.getType() != null) {
      switch (windowingClause.getType()) {
        case RANGE:
          return WindowBoundType.RANGE;
        case ROWS:
          return WindowBoundType.ROWS;
        case GROUPS:
          return WindowBoundType.GROUPS;
        default:
          // A frame type outside RANGE, ROWS and GROUPS fails the conversion.
          throw new UnsupportedOperationException("Unsupported WindowFrameType: "
              + windowingClause.getType());
      }
    }
    return newImpl ? WindowBoundType.RANGE : WindowBoundType.ROWS;
  }

  /**
   * Maps the frame exclusion by enum constant name; a name with no matching constant makes valueOf
   * throw IllegalArgumentException.
   */
  private static WindowExclusionType getWindowExclusionType(
      WindowingClause.WindowFrameExclusion exclusion) {
    if (exclusion == null) {
      return null;
    }
    return WindowExclusionType.valueOf(exclusion.toString());
  }

  /**
   * Returns true only for UNBOUNDED PRECEDING followed by either no second bound or CURRENT ROW.
   */
  private static boolean isDefaultWindowing(WindowingClause windowingRange) {
    if (windowingRange.getFirst() != null
        && windowingRange.getFirst().getBoundaryType() == WindowingBoundary.BoundaryType.UNBOUNDED
        && windowingRange.getFirst().preceding == true
        && (windowingRange.getSecond() == null
        || windowingRange.getSecond().getBoundaryType() == WindowingBoundary.BoundaryType.CURRENT_ROW)) {
      return true;
    }
    return false;
  }

  /**
   * Window variant of buildAggregateFunction, and the choice between built-in and user-defined
   * works the same way. A built-in in the AGGREGATOR category is marked with a FunctionCategory
   * property, and no order keys are passed.
   */
  private RelBuilder.AggCall buildWindowFunction(FunctionCall f, String alias,
      ColumnResolver columnResolver) {
    String name = getAggFunctionName(f);

    OdpsSqlAggFunction aggFunction = null;

    ResolvedAggregationFunctionSignature sig =
        (ResolvedAggregationFunctionSignature) TreeExt.sig(f);
    boolean builtIn = sig.getTarget().isBuiltIn();
    Map<String, String> funProps = ExpressionBuilderUtil.getFunctionProperties(
        hiveCompatible, f, cluster);
    // A built-in that declares CODEGEN_CLASS is treated as user-defined, so it needs a
    // partial-result schema.
    if (builtIn && !(funProps.containsKey("CODEGEN_CLASS"))) {
      aggFunction = createBuiltInAggFunction(name, sig,
          sig.getTarget().getCategory() == FunctionCategory.AGGREGATOR ?
              Collections.singletonMap("FunctionCategory", "AGGREGATOR") : Collections.emptyMap());
    } else {
      aggFunction = createUserDefinedAggregateFunction(project(f.getName()), name, sig, funProps);
    }

    assert aggFunction != null;

    RexNode[] args = new RexNode[f.getArguments().size()];
    for (int i = 0; i < args.length; ++i) {
      args[i] = expBuilder.build(f.getArguments().get(i), columnResolver);
    }
    // Arguments are built against the same resolver as the partition and order keys.
    return builder.aggregateCall(
        aggFunction, true, f.distinct, alias, sig.getTarget(), args);
  }

  /**
   * Gives the aggregate name as uppercase text. User-defined names pass through unchanged.
   * Built-ins first get the renames below, then a "WF_" prefix for listed window functions under
   * the old window implementation. For example, var_pop used as a window function becomes VARIANCE
   * and then WF_VARIANCE.
   */
  String getAggFunctionName(FunctionCall f) {
    String name = f.getName().getName().name().toUpperCase();
    ResolvedFunctionSignature sig = TreeExt.sig(f);
    // User-defined functions skip both the rename and the prefix.
    if (!sig.getTarget().isBuiltIn()) {
      return name;
    }

    // build-in functions with different name
    if (name.equals("VAR_POP")) {
      name = "VARIANCE";
    } else if (name.equals("COVAR_POP")) {
      name = "COVARIANCE";
    }

    // The property is read again on every call; a missing value means the old implementation.
    boolean newWindowImp = Boolean.parseBoolean(compilerContext.
        getProperties().getProperty("odps.sql.window.function.newimpl"));
    // Only window calls get the prefix. A plain aggregate COUNT stays COUNT.
    if (!newWindowImp && (f instanceof WindowFunctionCall)
        && needWFPrefixWindowFuncs.contains(name)) {

      name = "WF_" + name;
    }

    return name;
  }

  /**
   * Names here are compared after the renames above, which is why VARIANCE and COVARIANCE appear
   * instead of the _POP forms.
   */
  private static final Set<String> needWFPrefixWindowFuncs = new HashSet<>(Arrays.asList(
      "COUNT",  "AVG", "MAX", "MIN", "MEDIAN", "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "SUM",
      "CORR",  "VARIANCE", "VAR_SAMP", "COVARIANCE", "COVAR_SAMP", "PERCENTILE", "PERCENTILE_APPROX"));

  /**
   * A null or CURRENT ROW boundary gives the current row. An offset boundary builds its value
   * expression with no column resolver. An unbounded one keeps its preceding or following
   * direction.
   */
  RexWindowBound getWindowBound(WindowingBoundary boundary) {
    if (boundary == null || boundary.boundaryType == WindowingBoundary.BoundaryType.CURRENT_ROW) {
      return OdpsRexWindowBound.CURRENT_ROW;
    } else if (boundary.boundaryType != WindowingBoundary.BoundaryType.UNBOUNDED) {
      // The offset expression is built with no resolver, so it cannot refer to input columns.
      RexNode rex = expBuilder.build(boundary.getValueExp(), null);
      return OdpsRexWindowBound.createBounded(boundary.isPreceding(), rex);
    } else {
      return OdpsRexWindowBound.createUnbounded(boundary.isPreceding());
    }
  }

  /**
   * Gives a frame boundary as a signed row offset: 0 for current row or null, Long.MAX_VALUE for
   * unbounded, otherwise the literal value, made negative for preceding. For example, 3 PRECEDING
   * gives -3 and UNBOUNDED PRECEDING gives -Long.MAX_VALUE.
   */
  static long getWindowBoundary(WindowingBoundary boundary) {
    if (boundary == null || boundary.getBoundaryType() == WindowingBoundary.BoundaryType.CURRENT_ROW) {
      return 0L;
    } else {
      long offset;
      if (boundary.getBoundaryType() == WindowingBoundary.BoundaryType.UNBOUNDED) {
        offset = Long.MAX_VALUE;
      } else {
        // The literal's value must be a Long; any other value type throws ClassCastException.
        offset = (Long) TreeExt.value(boundary.valueExp);
      }
      if (boundary.isPreceding()) {
        offset = -offset;
      }
      return offset;
    }
  }

  /**
   * Converts a grouping into an aggregate node. Each aggregate call is paired with its output
   * column by position. Group keys are converted into input field ordinals, and each grouping set
   * is mapped onto those ordinals. The flag passed to the builder says whether a grouping id
   * column exists.
   */
  @Override
  public Void visit(AggOp o, Void v) {
    super.visit(o, v);

    String id = makeId(o);

    // An aggregation with no output columns and no group keys becomes a single empty row, and its
    // operand is never read.
    if (o.columns().isEmpty() && (o.groupKeys == null || o.groupKeys.isEmpty())) {
      RelNode node = oneRowEmptyValues(id);
      setRelNode(o, node);
      return null;
    }

    RelNode parentRelNode = relNode(o.getOperand());
    assert parentRelNode != null;
    this.builder.push(parentRelNode);

    int aggCount = o.aggs.size();
    assert o.aggCols.size() == aggCount;

    List<RelBuilder.AggCall> aggCalls = new ArrayList<RelBuilder.AggCall>(aggCount);
    for (int i = 0; i < aggCount; ++i) {
      aggCalls.add(buildAggregateFunction(o.aggs.get(i), o.aggCols.get(i).uniqueName, o.getOperand()));
    }

    int groupKeyCount = o.groupKeys == null ? 0 : o.groupKeys.size();
    int[] groupKeyIndexes = new int[groupKeyCount];

    // Each group key must build to a plain input reference; anything else fails the cast.
    for (int i = 0; i < groupKeyCount; ++i) {
      RexNode rexNode = expBuilder.build(o.groupKeys.get(i), o.getOperand());
      RexInputRef ref = (RexInputRef) rexNode;
      groupKeyIndexes[i] = ref.getIndex();
    }
    List<List<Integer>> groupSetsIndexes = null;
    // Without grouping sets, null is passed and only the plain group key applies.
    if (o.groupingSets != null) {
      groupSetsIndexes = new ArrayList<List<Integer>>(o.groupingSets.size());
      for (List<Expression> val : o.groupingSets) {
        groupSetsIndexes.add(
            convertGroupingSetKeysToFieldOrdinals(val, o.groupKeys, groupKeyIndexes));
      }
    }
    RelBuilder.GroupKey groupKey = this.builder.groupKey(groupKeyIndexes, groupSetsIndexes);
    RelNode node = this.builder.aggregate(
        id, o.groupingIdColumn != null, groupKey, aggCalls).build();

    setRelNode(o, node);

    return null;
  }

  /**
   * Finds each grouping-set expression in the group-by keys by equality, then maps its position to
   * the input ordinal. For example, keys [a, b] with ordinals [3, 1] and set [b] give [1].
   * Expressions not found are dropped.
   */
  private List<Integer> convertGroupingSetKeysToFieldOrdinals(List<Expression> groupingSet,
      SyntaxTreeNodeList<ColumnVariableFactor> groupByKeys, int[] mapping) {
    List<Integer> ret = new ArrayList<Integer>(mapping.length);

    for (Expression expression : groupingSet) {
      int index = groupByKeys.indexOf(expression);
      if (index != -1) {
        ret.add(mapping[index]);
      }
    }
    return ret;
  }

  /**
   * Builds the aggregate call. A built-in without CODEGEN_CLASS gets the built-in form, and all
   * others need a partial-result schema. The arguments and any ordering inside the call are built
   * against the operand.
   */
  private RelBuilder.AggCall buildAggregateFunction(FunctionCall f, String alias,
      ColumnResolver columnResolver) {
    String name = getAggFunctionName(f);

    OdpsSqlAggFunction aggFunction = null;

    ResolvedAggregationFunctionSignature sig =
        (ResolvedAggregationFunctionSignature) TreeExt.sig(f);
    boolean builtIn = sig.getTarget().isBuiltIn();
    Map<String, String> funProps = ExpressionBuilderUtil.getFunctionProperties(
        hiveCompatible, f, cluster);
    if (builtIn && !(funProps.containsKey("CODEGEN_CLASS"))) {
      aggFunction = createBuiltInAggFunction(name, sig, Collections.EMPTY_MAP);
    } else {
      aggFunction = createUserDefinedAggregateFunction(project(f.getName()), name, sig, funProps);
    }

    RexNode[] args = new RexNode[f.getArguments().size()];
    for (int i = 0; i < args.length; ++i) {
      args[i] = expBuilder.build(f.getArguments().get(i), columnResolver);
    }

    List<RexNode> orderKeys;
    // Only an AggregateFunctionCall may carry an ordering inside the call. A constant-only
    // ordering gives no keys here, because the generated fallback is off.
    if (f instanceof AggregateFunctionCall) {
      orderKeys = buildOrderKeys(
          ((AggregateFunctionCall) f).getOrderByClause(), columnResolver, false);
    } else {
      orderKeys = Collections.emptyList();
    }
    return builder.aggregateCall(
        aggFunction, true, f.distinct, alias,
        ImmutableList.copyOf(orderKeys), sig.getTarget(), args);
  }

  /**
   * The return type is the signature's fixed type. The partial type is parsed from the function
   * properties, and a function without one fails at once with a RuntimeException.
   */
  private OdpsSqlAggFunction createUserDefinedAggregateFunction(
      String project, String name, ResolvedAggregationFunctionSignature sig, Map<String, String> funProps) {
    ImmutableMap.Builder<String, String> prop = ImmutableMap.builder();
    prop.putAll(funProps);

    SqlReturnTypeInference returnTypeInference = ReturnTypes.explicit(relDataType(sig.getReturnType()));
    ImmutableMap<String, String> p = prop.build();
    // Properties are passed to the function as an immutable copy.
    String partialTypeStr = getPartialTypeStr(p);
    if (partialTypeStr == null) {
      throw new RuntimeException("Aggregate function " + name + " partial result schema undetermined.");
    }

    RelDataType partialType = convertPartialResultString(partialTypeStr, this.builder.getTypeFactory());
    SqlReturnTypeInference partialTypeInference = ReturnTypes.explicit(partialType);

    return OdpsSqlAggFunction.create(project, name, returnTypeInference, partialTypeInference, p, sig.getTarget().isDeterministic());
  }

  /**
   * The partial type comes from the signature. A struct is converted lazily inside the inference
   * lambda, using the binding's type factory and converting each field with relDataType. Any other
   * type is converted once, up front. The function gets an empty project name.
   */
  private OdpsSqlAggFunction createBuiltInAggFunction(
      String name, ResolvedAggregationFunctionSignature sig, Map<String, String> funcProps) {
    SqlReturnTypeInference returnTypeInference = ReturnTypes.explicit(relDataType(sig.getReturnType()));
    Type partialType = sig.getPartialType();
    SqlReturnTypeInference partialTypeInference;
    if (partialType instanceof StructType) {
      final StructType partialStructType = (StructType) partialType;
      partialTypeInference = opBinding -> {
        RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
        return typeFactory.createStructType(
            StructKind.NONE,
            Lists.transform(partialStructType.getFieldTypes(), this::relDataType),
            partialStructType.getFieldNames());
      };
    } else {
      partialTypeInference = ReturnTypes.explicit(relDataType(partialType));
    }

    // A null property map becomes an empty one.
    OdpsSqlAggFunction aggFunction = OdpsSqlAggFunction.create(
        "",
        name,
        returnTypeInference,
        partialTypeInference,
        true,
        funcProps == null ? ImmutableMap.of() : ImmutableMap.copyOf(funcProps),
            sig.getTarget().isDeterministic());

    return aggFunction;
  }

  /**
   * Reads the partial-result schema from UDAF_PARTIAL_RESULTS. It is replaced with "ref string"
   * when UDAF_VERSION is V2, or when a second fixed property key equals "python"; both checks
   * ignore case. A null map or a missing entry gives null.
   */
  static String getPartialTypeStr(Map<String, String> properties) {
    if (properties == null) {
      return null;
    }

    String partialTypeStr = properties.get("UDAF_PARTIAL_RESULTS");
    if (StringUtils.equalsIgnoreCase(properties.get("UDAF_VERSION") , "V2") ||
       StringUtils.equalsIgnoreCase(properties.get("676172722e66656e6740616c69626162612d696e632e636f6d"), "python")) {
      partialTypeStr = "ref string";
    }

    return partialTypeStr;
  }

  /**
   * Parses "name type" pairs separated by commas into a nullable struct. For example, "cnt
   * bigint,total double" gives (cnt BIGINT, total DOUBLE), and "ref string" gives one VARCHAR
   * field of the maximum length.
   */
  static RelDataType convertPartialResultString(
      String partial, RelDataTypeFactory typeFactory) {
    Splitter splitterComma = Splitter.on(',');
    Splitter splitterSpace = Splitter.on(' ');
    List<RelDataType> types = Lists.newArrayList();
    List<String> names = Lists.newArrayList();

    // Pieces are split on bare commas and single spaces. A space after a comma therefore shifts
    // the tokens, and a piece with fewer than two tokens makes next() throw
    // NoSuchElementException.
    for (String p : splitterComma.split(partial)) {
      Iterator<String> nt = splitterSpace.split(p).iterator();
      String name = nt.next();
      String type = nt.next();
      RelDataType relType = null;
      if (type.equalsIgnoreCase("string")) {
        relType = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
      } else if (type.equalsIgnoreCase("boolean")) {
        relType = typeFactory.createSqlType(SqlTypeName.BOOLEAN);
      } else if (type.equalsIgnoreCase("bigint")) {
        relType = typeFactory.createSqlType(SqlTypeName.BIGINT);
      } else if (type.equalsIgnoreCase("double")) {
        relType = typeFactory.createSqlType(SqlTypeName.DOUBLE);
      } else if (type.equalsIgnoreCase("datetime")) {
        relType = typeFactory.createSqlType(SqlTypeName.TIMESTAMP);
      } else if (type.equalsIgnoreCase("decimal")) {
        relType = typeFactory.createSqlType(SqlTypeName.DECIMAL);
      }
      // Every field is made nullable whatever its declared type.
      types.add(typeFactory.createTypeWithNullability(relType, true));
      names.add(name);
    }

    return typeFactory.createStructType(
        StructKind.NONE, types, names);
  }


  /**
   * Builds a projection of the operand. Each expression is converted against the operand and named
   * after this operator's column at the same position. Hints are then copied and stored under the
   * new node's id.
   */
  @Override
  public Void visit(SelectOp o, Void t) {
    super.visit(o, t);
    String opId = makeId(o);
    RelNode parentRelNode = relNode(o.getOperand());
    assert parentRelNode != null;
    this.builder.push(parentRelNode);
    List<RexNode> exps = new ArrayList<RexNode>();
    List<String> fieldNames = new ArrayList<String>();
    int index = 0;
    for (ExpressionColumnSpec exp : o.expressions()) {
      RexNode rex = expBuilder.build(exp.getExpression(), o.getOperand());
      exps.add(rex);
      ColumnInfo col = o.columns.get(index);
      String alias = col.uniqueName;
      fieldNames.add(alias);
      index++;
    }

    RelNode node = this.builder.project(opId, exps, fieldNames, true, true).build();
    setRelNode(o, node);
    if (o.hints != null) {
      this.hints.put(opId, new ArrayList<com.aliyun.odps.compiler.hint.Hint>(o.hints));
    }

    return null;
  }

  /**
   * Handles an IF whose condition must already be a boolean literal or a null literal. True keeps
   * the true branch; false or null keeps the false branch. The branch that is not used is cleared
   * on the operator before the superclass visit runs.
   */
  @Override
  public Void visit(IfOp o, Void v) {
    String opId = makeId(o);
    Expression condition = o.ast.getCondition();

    // Any other condition is rejected with an unchecked exception.
    if (!(condition instanceof BooleanLiteral) && !(condition instanceof Null)) {
      throw new RuntimeException();
    }

    DataOp operand = null;
    if (condition instanceof BooleanLiteral && ((BooleanLiteral) condition).value == true) {
      o.falseBranch = null;
      operand = o.trueBranch;
    } else {
      o.trueBranch = null;
      operand = o.falseBranch;
    }

    // When the chosen branch is null, the operator keeps its id but gets no node.
    if (operand == null) {
      return null;
    }

    super.visit(o, v);

    RelNode parentRelNode = relNode(operand);
    assert parentRelNode != null;
    List<RexNode> exps = new ArrayList<RexNode>();
    List<String> fieldNames = new ArrayList<String>();
    int index = 0;
    // Outside a sink context, the chosen branch's columns are projected under this operator's
    // unique names. Inside a sink context, the branch's node is reused as it is.
    if (!o.isForSink) {
      this.builder.push(parentRelNode);
      for (final ColumnInfo exp : operand.columns()) {
        // Each value is the operand column's existing expression, looked up through the expression
        // builder, rather than a new build.
        RexNode rex = expBuilder.getRex(exp);
        exps.add(rex);
        ColumnInfo col = o.columns().get(index);
        String alias = col.uniqueName;
        fieldNames.add(alias);
        index++;
      }
      RelNode node = this.builder.project(opId, exps, fieldNames, true, true).build();
      setRelNode(o, node);
    } else {
      setRelNode(o, parentRelNode);
    }

    return null;
  }

  /**
   * Builds the predicate against this operator and flattens nested calls before the filter node is
   * created.
   */
  @Override
  public Void visit(FilterOp o, Void v) {
    super.visit(o, v);
    String opId = makeId(o);

    RelNode parentRelNode = relNode(o.getOperand());
    assert parentRelNode != null;
    this.builder.push(parentRelNode);
    RexNode condition = expBuilder.build(o.getCondition(), o);
    condition = OdpsRelOptUtils.deepFlatten(condition);

    RelNode node = this.builder.filter(opId, condition).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * Every sort key must be a column reference, found by unique name in the operand on the stack. A
   * key with no explicit null ordering gets the default for its direction. The partial flag is
   * passed straight to sort.
   */
  @Override
  public Void visit(SortOp o, Void t) {
    super.visit(o, t);

    String id = makeId(o);

    RelNode inputRelNode = relNode(o.getOperand());
    assert inputRelNode != null;
    this.builder.push(inputRelNode);

    OdpsRelFieldCollation [] fields = new OdpsRelFieldCollation[o.orderByList.size()];

    int index = 0;
    Iterator<OrderByExpression> orderIt = o.orderByList.iterator();
    for (int i = 0; i < fields.length; i++) {
      OrderByExpression exp = orderIt.next();
      assert(exp.getExpression() instanceof ColumnVariableFactor);
      ColumnInfo colRef = TreeExt.colRef((ColumnVariableFactor) exp.getExpression());
      // The field index comes from the operand's current row type, not from the column's own
      // index.
      int fieldIndex = this.builder.field(colRef.uniqueName).getIndex();
      RelFieldCollation.Direction direction = exp.isDesc () ? RelFieldCollation.Direction.DESCENDING
                                                            : RelFieldCollation.Direction.ASCENDING;

      Boolean nullFirst = exp.isNullFirst();
      final RelFieldCollation.NullDirection nullDirection;
      if (nullFirst == null) {
        nullDirection = OdpsRelFieldCollation.odpsDefaultNullDirection(direction);
      } else if (nullFirst) {
        nullDirection = RelFieldCollation.NullDirection.FIRST;
      } else {
        nullDirection = RelFieldCollation.NullDirection.LAST;
      }

      fields[i] = new OdpsRelFieldCollation(fieldIndex, direction, nullDirection);
    }

    RelNode node = this.builder.sort(id, o.partial, fields).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * Only its operands are scanned. No node is stored for this operator, so anything that reads its
   * tag gets null.
   */
  @Override
  public Void visit(ZorderOp o, Void v) {
    super.visit(o, v);
    return null;
  }

  /**
   * Hash distribution on key columns found by unique name. A configured hasher version is passed
   * only when exactly one key is used.
   */
  @Override
  public Void visit(DistributeOp o, Void t) {
    super.visit(o, t);

    String id = makeId(o);

    RelNode parentRelNode = relNode(o.getOperand());
    if (parentRelNode == null) {
      throw new UnsupportedOperationException("Expecting parent for distribute by operator.");
    }
    this.builder.push(parentRelNode);

    List<Integer> partitions = new ArrayList<Integer>();
    for (Expression col : o.distributeByList) {
      assert col instanceof ColumnVariableFactor;
      ColumnInfo r = TreeExt.colRef((ColumnVariableFactor) col);
      partitions.add(this.builder.field(r.uniqueName).getIndex());
    }
    RelDistribution distribution = null;
    // With two or more keys, or no version property, the default hash distribution is used.
    if (this.props != null && this.props.containsKey("odps.sql.hasher.version") &&
        partitions.size() == 1) {
      distribution = OdpsRelDistributions.hash(partitions, this.props.
          getProperty("odps.sql.hasher.version"));
    } else {
      distribution = OdpsRelDistributions.hash(partitions);
    }
    RelNode node = this.builder.exchange(id, distribution).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * Wraps the operand in a limit node with the given limit and offset.
   */
  @Override
  public Void visit(LimitOp o, Void t) {
    super.visit(o, t);
    String id = makeId(o);
    RelNode parentRelNode = relNode(o.getOperand());
    assert parentRelNode != null;
    // Limit and offset are narrowed from long to int; values above Integer.MAX_VALUE keep only
    // their low 32 bits.
    RelNode node = this.builder.push(parentRelNode).limit(id, (int) o.limit, (int) o.offset).build();
    setRelNode(o, node);
    return null;
  }

  /**
   * Records create-table-as details on the context and makes no node. Lifecycle and comment are
   * added only when set, and ifnotexists is always added.
   */
  @Override
  public Void visit(CreateTableAsOp o, Void v) {
    super.visit(o, v);
    ImmutableMap.Builder<String, String> props = ImmutableMap.builder();
    if (o.lifecycle != null) {
      props.put("lifecycle", String.valueOf(o.lifecycle));
    }
    if (o.comment != null) {
      props.put("comment", o.comment);
    }
    props.put("ifnotexists", String.valueOf(o.ifNotExists));

    String name = o.tableName;
    String project = o.project;
    // When the operand is a sink, its table name and project replace the ones stored on this
    // operator.
    if (o.getOperand() instanceof TableSinkOp) {
      TableSinkOp operand = (TableSinkOp) o.getOperand();
      name = operand.getTableName();
      project = operand.getProject();
    }
    // The view flags and both query texts are stored with the target on the context, where the
    // rest of the plan can see them.
    context.setCtas(
        project, name, props.build(), o.isMaterializedView, o.rewriteEnabled,
        o.queryText, o.expandedQueryText);
    return null;
  }

  /**
   * DDL task operators are not expected here; with assertions off, this returns without doing
   * anything.
   */
  @Override
  public Void visit(DdlTaskOp o, Void v) {
    assert false;
    return null;
  }

  /**
   * Sets this alias as the current one while its operand is visited, so makeId tags that operand's
   * id with the alias. The alias operator takes the operand's id and node for itself.
   */
  @Override
  public Void visit(TableAliasOp o, Void v) {
    String prevAlias = this.currentAlias;
    DataOp prevAliasTarget = this.currentAliasTarget;
    this.currentAlias = o.alias;
    this.currentAliasTarget = o.getOperand();

    // The previous alias is put back in finally, so nested aliases unwind correctly even when a
    // visit throws.
    try {
      super.visit(o, v);
    } finally {
      this.currentAlias = prevAlias;
      this.currentAliasTarget = prevAliasTarget;
    }

    // The id is recorded only after the visit, so a later scan of the same alias operator is
    // skipped.
    op2Id.put(o, id(o.getOperand()));
    setRelNode(o, relNode(o.getOperand()));
    return null;
  }

  /**
   * Each node lives in the operator's "rel_node" tag; storing null clears it.
   */
  static void setRelNode(DataOp op, RelNode relNode) {
    op.setTag("rel_node", relNode);
  }

  /**
   * Gives null for an operator that produced no node or has not been visited.
   */
  static RelNode relNode(DataOp op) {
    return (RelNode) op.getTag("rel_node");
  }

  /**
   * Pushes the relation, then for each schema column finds the first field, across all frames,
   * whose name equals the column's unique name. It refers to that field by its running position.
   * The relation is popped again before the sink is created.
   */
  private RelNode getAdhocSink(RelNode rel, List<ColumnInfo> schema) {
    this.builder.push(rel);
    List<org.apache.calcite.util.Pair<RexNode, String>> fields = Lists.newArrayList();
    List<org.apache.calcite.util.Pair<String, RelDataType>> relFrame
        = this.builder.getRel2Frame().get(rel);
    // The label lets a match jump straight to the next column; a column with no matching field is
    // left out of the sink.
    nextColumn:
    for (ColumnInfo colInfo : schema) {
      // The position is counted across frames, so a match in the second frame of a 3-field first
      // frame starts at 3.
      int nthField = 0;
      for (org.apache.calcite.util.Pair<String, RelDataType> frame : relFrame) {
        for (RelDataTypeField field : frame.getValue().getFieldList()) {
          if (field.getName().equals(colInfo.uniqueName)) {
            fields.add(org.apache.calcite.util.Pair.of(this.builder.field(nthField), colInfo.uniqueName));
            continue nextColumn;
          }
          nthField++;
        }
      }
    }
    this.builder.build();
    return LogicalAdhocSink.create(rel, fields, "");
  }

  /**
   * Skips null operators and any operator that already has an id. Each operator is therefore
   * converted at most once, and operators shared between sinks keep a single node.
   */
  @Override
  public Void scan(DataOp o, Void v) {
    if (o == null) {
      return null;
    }

    String id = id(o);
    if (id != null) {
      return null;
    }

    return super.scan(o, v);
  }

  /**
   * Unqualified names fall back to the builder's default project.
   */
  String project(QualifiedName name) {
    return name.getProjectName() == null ? defaultProject : name.getProjectName().name();
  }

  String id(DataOp op) {
    return op2Id.get(op);
  }

  String makeId(DataOp o) {
    return makeId(o, null);
  }

  /**
   * The id is the operator's simple class name plus the next counter value, with a normalized
   * alias suffix. For example, counter 7 and alias "t.x" give "SelectOp7_t_dot_x". Calling it
   * again for the same operator replaces its id.
   */
  String makeId(DataOp o, String alias) {
    String id = o.getClass().getSimpleName() + this.opSeqId++;
    // The enclosing table alias, when it targets this operator, replaces the alias given by the
    // caller.
    alias = o == currentAliasTarget ? currentAlias : alias;
    if (alias != null) {
      alias = normalizeAlias(alias);
      // An alias starting with "@" becomes "_v_" plus the rest, so "@v1" gives "SelectOp7_v_v1".
      if (alias.startsWith("@")) {
        id += "_v_" + alias.substring(1);
      } else {
        id += "_" + alias;
      }
    }
    op2Id.put(o, id);
    return id;
  }

  /**
   * Keeps printable ASCII except "."; a dot becomes "_dot_", and any other character becomes "_u"
   * plus four zero-padded lower-case hex digits. For example, "a.b" gives "a_dot_b" and a tab
   * gives "_u0009". A char is at most 0xFFFF, so four digits always fit.
   */
  public static String normalizeAlias(String alias) {
    StringBuilder buf = null;

    for (int i = 0; i < alias.length(); ++i) {
      char c = alias.charAt(i);
      // The buffer is created only at the first replaced character. Until then nothing is copied,
      // and the input string is returned unchanged.
      if (c <= 0x7F && !Character.isISOControl(c) && c != '.') {
        if (buf != null){
          buf.append(c);
        }
      } else {
        // On the first replacement, everything before index i is copied at once; later kept
        // characters are appended one by one.
        if (buf == null) {
          buf = new StringBuilder(alias.length() + 10);
          buf.append(alias, 0, i);
        }

        if (c == '.') {
          buf.append("_dot_");
        } else {
          buf.append("_u");
          String hex = Integer.toHexString((int)c);
          for (int j = 0; j < 4 - hex.length(); ++j) {
            buf.append('0');
          }
          buf.append(hex);
        }
      }
    }

    if (buf == null) {
      return alias;
    }
    return buf.toString();
  }

  /**
   * Conversion is delegated to the expression builder, so both classes give the same types.
   */
  RelDataType relDataType(Type type) {
    return expBuilder.relDataType(type);
  }

  /**
   * The same conversion, with nullability set by the caller; convertTable uses it to make
   * write-side columns nullable.
   */
  RelDataType relDataType(Type type, boolean nullability) {
    return expBuilder.relDataType(type, nullability);
  }
}
