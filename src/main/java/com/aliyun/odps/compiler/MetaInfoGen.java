/*
 * Turns parsed DDL, LOAD and UNLOAD statements into in-memory metadata objects: tables with
 * schemas, storage descriptors and partitions, and foreign servers. It is a tree visitor. The
 * node-based generate calls create one instance holding a default project and a default file
 * format, then dispatch the node to the matching visit method and cast its result to the caller's
 * chosen type. The CREATE TABLE, materialized view, LOAD and UNLOAD visitors resolve project and
 * name, build a schema from declared columns or from type info TreeExt has attached to the tree,
 * then call generateStorageDescriptor. That method turns clustering, primary-key, file-format,
 * row-format and resource clauses into bucketing settings, formats and SerDe parameters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Constraint;
import com.aliyun.odps.compiler.meta.DdlOrder;
import com.aliyun.odps.compiler.meta.DdlSerDeInfo;
import com.aliyun.odps.compiler.meta.DdlShard;
import com.aliyun.odps.compiler.meta.DdlStorageDescriptor;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;
import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlColumn;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlPartition;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlPrimaryKeyConstraint;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlServer;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlTable;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlTableSchema;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.converter.LocationUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.OssStoreClient;
import com.aliyun.odps.meta.model.PartitionSpec;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Utility class for generate the table structure from AST;
 */
public class MetaInfoGen extends TreeScanner<OdpsEntity, Void> {
  /**
   * Project used when a table or resource name has no project part; it is also the project segment
   * of the location derived in getMockedDdlLocation.
   */
  String defaultProject;
  /**
   * Format name used by generateStorageDescriptor when a statement has no file-format clause; it
   * may be null, in which case the fixed CFile input and output formats apply.
   */
  String defaultFileFormat;

  MetaInfoGen(String defaultProject, String defaultFileFormat) {
    this.defaultProject = defaultProject;
    this.defaultFileFormat = defaultFileFormat;
  }

  /**
   * Same as the three-argument form with no default file format, so statements without a
   * file-format clause fall back to the CFile formats.
   */
  public static <T extends OdpsEntity> T generate(String defaultProject,
                                                  SyntaxTreeNode t) {
    return generate(defaultProject, null, t);
  }

  /**
   * The cast is unchecked: the visitor returns whatever entity the node's visit method builds,
   * such as a Table or a Server, and a mismatch with T only fails as a ClassCastException at the
   * caller's assignment.
   */
  public static <T extends OdpsEntity> T generate(String defaultProject,
                                                  String defaultFileFormat, SyntaxTreeNode t) {
    return (T) t.accept(new MetaInfoGen(defaultProject, defaultFileFormat),
                        null);
  }

  /**
   * Builds an offline table from type info alone, with an empty comment, lifecycle 1 and no shard
   * or constraints. No data format is passed, so the storage descriptor gets the default file
   * format or the CFile formats and a location derived from the default project and table name.
   */
  public static Table generate(String defaultProject,
                               String tableName,
                               String defaultFileFormat,
                               TableTypeInfo tableTypeInfo,
                               Map<String, String> parameters) {
    MetaInfoGen metaInfoGen = new MetaInfoGen(defaultProject, defaultFileFormat);
    DdlTableSchema schema = createSchema(tableTypeInfo);
    return new DdlTable(
      Table.Category.OFFLINE,
      new EntityKey(defaultProject, null, tableName),
      "",
      schema,
      null,
      1,
      null,
      metaInfoGen.generateStorageDescriptor(
        new TableNameRef(new QualifiedName(defaultProject, tableName)),
        null,
        schema.getColumns(),
        null,
        null, null),
      parameters,
      null,
      false,
      null);
  }

  /**
   * Builds the table for CREATE TABLE. The category is EXTERNAL when the statement is external,
   * which also adds EXTERNAL=TRUE; otherwise it is SHARD when a shard count is given, else
   * OFFLINE. Parameters are filled in the order EXTERNAL, storage_handler, then TBLPROPERTIES, so
   * a table property with the same key overwrites the earlier entries.
   */
  @Override
  public Table visit(CreateTableStatement t, Void v) {
    QualifiedName tableName = t.getName().getName();
    String project = tableName.getProjectName() == null
                     ? defaultProject : tableName.getProjectName().name();
    String schemaName = tableName.getSchemaName() == null
                        ? null : tableName.getSchemaName().name();
    String name = tableName.getName().name();
    String comment = t.getComment() == null ? null : t.getComment().value();
    DdlTableSchema schema = null;

    // With an AS data source the columns come from the type info computed for the query and stored
    // on the name node; otherwise they come from the declared column and partition lists.
    if (t.getDataSource() != null) {
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getName());
      assert tableTypeInfo != null;
      schema = createSchema(tableTypeInfo);
    } else {
      schema = createSchema(t);
    }

    DdlShard shard = null;
    BigintLiteral shardNum = t.getShards();
    if (shardNum != null) {
      // A missing hub lifecycle is passed to the shard as -1; the shard count itself is used as
      // given.
      long hubLifecycle = t.getHubLifecycle() == null ? -1L :
                          t.getHubLifecycle().value().longValue();
      shard = new DdlShard(hubLifecycle, shardNum.value());
    }

    Map<String, String> params = new LinkedHashMap<String, String>();
    Table.Category tableCategory;
    if (t.isExternal()) {
      tableCategory = Table.Category.EXTERNAL;
      params.put("EXTERNAL", "TRUE");
    } else if (t.getShards() != null) {
      tableCategory = Table.Category.SHARD;
    } else {
      tableCategory = Table.Category.OFFLINE;
    }

    // The presence check is on the statement, but the handler value is read from its data format
    // description.
    if (t.getStoredBy() != null) {
      params.put("storage_handler",
                 t.getDataFormatDesc().getStorageHandler().value());
    }
    if (t.getTblProperties() != null) {
      for (KeyValueProperty property : t.getTblProperties()) {
        params.put(property.getKey().value(), property.getValue().value());
      }
    }
    List<Constraint> constraints = null;
    ConstraintsSpec outOfLineConstraints = t.getOutOfLineConstraints();
    // Only the primary key of the out-of-line constraints becomes a constraint, built from its
    // name, its column names and its enable and rely flags.
    if (outOfLineConstraints != null) {
      PrimaryKeySpec pk = outOfLineConstraints.getPrimaryKey();
      constraints = Collections.<Constraint>singletonList(
          new DdlPrimaryKeyConstraint(
              pk.getName().name(),
              pk.getColumns().stream().map(Identifier::name).collect(Collectors.toList()),
              pk.getEnableSpec().value,
              pk.getEnableSpec().value,
              pk.getRelySpec().value));
    }

    // Lifecycle is 0 when there is no LIFECYCLE clause. The storage descriptor also receives the
    // clustering, constraint and partition clauses, so a primary key can drive bucketing there.
    DdlTable table = new DdlTable(tableCategory,
                                  new EntityKey(project, schemaName, name),
                                  comment,
                                  schema,
                                  shard,
                                  getLifecycleDays(t.getLifecycle()),
                                  null,
                                  generateStorageDescriptor(t, schema.getColumns()),
                                  params,
                                  null,
                                  false,
                                  constraints);

    return table;
  }

  /**
   * Builds the table for a materialized view. The schema always comes from the query's type info,
   * there is no shard, lifecycle is 0, and the query text is stored as view text with the expanded
   * text set afterwards. Only TBLPROPERTIES go into the parameters. The storage descriptor gets no
   * data format, so formats come from the default file format and the location is derived from the
   * view name.
   */
  @Override
  public Table visit(CreateMaterializedViewStatement t, Void v) {
    QualifiedName tableName = t.getName().getName();
    String project = tableName.getProjectName() == null
                     ? defaultProject : tableName.getProjectName().name();
    String schemaName = tableName.getSchemaName() == null
                        ? null : tableName.getSchemaName().name();
    String name = tableName.getName().name();
    String comment = t.getComment() == null ? null : t.getComment().value();

    DdlTableSchema schema = null;
    // table schema derives from 'as'
    assert t.getDataSource() != null;
    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getName());
    assert tableTypeInfo != null;
    schema = createSchema(tableTypeInfo);

    Map<String, String> params = new LinkedHashMap<String, String>();
    Table.Category tableCategory;
    tableCategory =  Table.Category.MATERIALIZED_VIEW;

    if (t.getTblProperties() != null) {
      for (KeyValueProperty property : t.getTblProperties()) {
        params.put(property.getKey().value(), property.getValue().value());
      }
    }

    DdlTable table = new DdlTable(tableCategory,
                                  new EntityKey(project, schemaName, name),
                                  comment,
                                  schema,
                                  null,
                                  0,
                                  t.getQueryText(),
                                  generateStorageDescriptor(t.getName(), null, schema.getColumns(), null, null, null),
                                  params,
                                  null,
                                  false,
                                  null);
    table.setExpandedViewText(TreeExt.expandedViewText(t));
    return table;
  }

  /**
   * Null-tolerant size: a missing list counts as 0.
   */
  private static int getSize(List<?> l) {
    if (l == null) {
      return 0;
    }
    return l.size();
  }

  /**
   * Builds a temporary external table describing the data a LOAD reads. It is keyed by an empty
   * project and a name of temp_external plus a random UUID, so each call gets a distinct name, and
   * it is tagged with the querying user. Parameters mark it EXTERNAL and temporary, then add the
   * storage handler and the statement's properties, which are written after both flags and so may
   * override them.
   */
  @Override
  public Table visit(LoadStatement t, Void v) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    Table.Category tableCategory;
    tableCategory = Table.Category.EXTERNAL;
    params.put("EXTERNAL", "TRUE");
    params.put("isTemp", "true");

    if (t.getDataFormatDesc().getStoredBy() != null) {
      params.put("storage_handler",
              t.getDataFormatDesc().getStorageHandler().value());
    }
    if (t.getProperties() != null) {
      for (KeyValueProperty kv : t.getProperties()) {
        params.put(kv.getKey().value(), kv.getValue().value());
      }
    }

    // Starts from the target table's schema, as attached to the insert clause's table node.
    TableSchema schema =
        TreeExt.tableTypeInfo(t.getInsertTableClause()
                                   .getTable()).table.getSchema();
    int destPartNum = getSize(t.getInsertTableClause().getPartitions());
    List<Column> partitionColumns = schema.getPartitionColumns();
    // Drops the leading partition columns that the insert clause fixes with a value, keeping only
    // those left dynamic. Example: target partitions (ds, hr) with PARTITION (ds='x', hr) give a
    // count of 1, so only hr remains. The count is of valued entries, and the removed columns are
    // always taken from the front of the list.
    if (!partitionColumns.isEmpty() && destPartNum > 0) {
      int destPartHasValue = 0;
      if (t.getInsertTableClause().getPartitions() != null) {
        for (PartitionExpression partition : t.getInsertTableClause()
                                                  .getPartitions()) {
          if (partition.getValue() != null) {
            destPartHasValue++;
          }
        }
      }
      schema = new DdlTableSchema(schema.getColumns(),
                                  partitionColumns.subList(destPartHasValue, partitionColumns.size()));
    }

    String user = TreeExt.getCompilerCommand(t).getQueryContext().getUser();
    DdlTable ddlTable = new DdlTable(tableCategory,
                                     new EntityKey("", null, "temp_external"
                                                   + UUID.randomUUID().toString()),
                                     null,
                                     schema,
                                     null,
                                     0,
                                     null,
                                     generateStorageDescriptor(
                                         null,
                                         t.getDataFormatDesc(),
                                         schema.getColumns(),
                                         null,
                                         null,
                                         null),
                                     params,
                                     null,
                                     false,
                                     null,
                                     true,
                                     user
    );

    if (!schema.getPartitionColumns().isEmpty()) {
      String location = t.getDataFormatDesc().getLocation().value;
      if (!location.toLowerCase().startsWith("oss://")) {
        throw new MsckPartitionFindingException();
      }
      // SerDe parameters go in first and table parameters second, so on a shared key the table
      // parameter wins. The merged map, the compiler properties and the user are passed to
      // LocationUtils to produce the path that is actually listed.
      Map<String, String> combinedParams = new HashMap<String,String>();
      if (ddlTable.getStorageDescriptor() != null &&
              ddlTable.getStorageDescriptor().getSerDeInfo() != null &&
              ddlTable.getStorageDescriptor().getSerDeInfo().getParameters() != null) {
        combinedParams.putAll(ddlTable.getStorageDescriptor().getSerDeInfo().getParameters());
      }
      if (ddlTable.getParameters() != null) {
        combinedParams.putAll(ddlTable.getParameters());
      }
      String locationWithTokens = LocationUtils.processUnstructuredPath(location, combinedParams, Maps.fromProperties(TreeExt.getCompilerCommand(t).getProperties()), user);
      OssStoreClient storeClient = new OssStoreClient();
      // Directories are listed to a depth equal to the number of remaining partition columns, one
      // level per column.
      Iterator<String> dirIter = storeClient.listAllDirs(locationWithTokens, schema.getPartitionColumns().size());
      List<String> failedDirs = new ArrayList<String>();
      while (dirIter.hasNext()) {
        String dir = dirIter.next();
        try {
          // Each directory yields a partition spec from its last path segments, and a partition
          // whose location is the statement location with those segments appended. The data format
          // description is cloned so the statement's own location is not overwritten. Any
          // exception for one directory records it as failed and moves on to the next.
          String partStr = extractPartitions(dir, schema.getPartitionColumns().size());
          PartitionSpec partitionSpec = PartitionSpec.create(partStr);
          DataFormatDesc clone = TreeExt.clone(t.getDataFormatDesc());
          clone.setLocation(new StringLiteral(location + partStr));
          ddlTable.addPartition(partitionSpec,
              new DdlPartition(partitionSpec,
                  generateStorageDescriptor(
                      null,
                      clone,
                      schema.getColumns(),
                      null,
                      null, null)));
        } catch (Exception ex) {
          failedDirs.add(dir);
        }
      }
      // Failed directories are attached to the statement only when there is at least one.
      if (!failedDirs.isEmpty()) {
        TreeExt.setLoadFailedDirs(t, failedDirs);
      }
      storeClient.close();
    }
    return ddlTable;
  }

  /**
   * Builds a temporary external table for the target of UNLOAD, named and flagged like the LOAD
   * table. Columns come from the source query's type when there is a data source, otherwise from
   * the source table's type. The schema has no partition columns, and the storage descriptor is
   * built from the statement's data format with no clustering.
   */
  @Override
  public Table visit(UnloadStatement t, Void v) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    Table.Category tableCategory;
    tableCategory = Table.Category.EXTERNAL;
    params.put("EXTERNAL", "TRUE");
    params.put("isTemp", "true");

    if (t.getDataFormatDesc().getStoredBy() != null) {
      params.put("storage_handler",
              t.getDataFormatDesc().getStorageHandler().value());
    }
    if (t.getProperties() != null) {
      for (KeyValueProperty kv : t.getProperties()) {
        params.put(kv.getKey().value(), kv.getValue().value());
      }
    }
    TableType type;
    if (t.getDataSource() != null) {
      type = (TableType) TreeExt.type(t.getDataSource());
    } else {
      type = (TableType) TreeExt.type(t.getTablePartition().getTable());
    }
    List<Column> columns = makeOdpsColumns(type);
    TableSchema schema = new DdlTableSchema(columns, null);
    DdlTable ddlTable = new DdlTable(tableCategory,
                                     new EntityKey("", null, "temp_external"
                                                   + UUID.randomUUID().toString()),
                                     null,
                                     schema,
                                     null,
                                     0,
                                     null,
                                     generateStorageDescriptor(
                                         null,
                                         t.getDataFormatDesc(),
                                         schema.getColumns(),
                                         null,
                                         null,
                                         null),
                                     params,
                                     null,
                                     false,
                                     null,
                                     true,
                                     TreeExt.getCompilerCommand(t).getQueryContext().getUser());
    return ddlTable;
  }


  /**
   * Returns the last partitionNum path segments of a directory, ignoring one trailing slash.
   * Example: "root/t/ds=1/hr=2/" with 2 first becomes "root/t/ds=1/hr=2"; the two backward
   * searches stop at the slashes before hr=2 and then ds=1, giving "ds=1/hr=2". With fewer slashes
   * than requested, the search reaches -1 and the whole string is returned; an empty string throws
   * from charAt.
   */
  static String extractPartitions(String dirPath, int partitionNum) {
    if (dirPath.charAt(dirPath.length() - 1) == '/') {
      dirPath = dirPath.substring(0, dirPath.length() - 1);
    }
    int pos = dirPath.length();
    while (partitionNum-- > 0) {
      pos = dirPath.lastIndexOf('/', pos - 1);
    }
    return dirPath.substring(pos + 1);
  }

  /**
   * Applies CLUSTERED BY, NOT CLUSTERED or NOT SORTED to either the table or one partition,
   * returning a new table object. With a partition spec, the table's own descriptor is kept and
   * only the partition gets the rebuilt descriptor. If that partition cannot be resolved, the
   * original table is returned unchanged.
   */
  @Override
  public Table visit(AlterTableClustered t, Void v) {

    Table table = TreeExt.table(t.getTable());
    Partition partition = null;

    StorageDescriptor sd = table.getStorageDescriptor();

    if (t.getPartitionSpec() != null) {
      partition = TreeExt.partition(t.getPartitionSpec());
      if (partition == null) {
        return table;
      }
      sd = partition.getStorageDescriptor();
    }

    assert sd != null;
    // Parameters are copied into a fresh map, so changes made here are not written into the old
    // descriptor's map.
    Map<String, String> sdParams = sd.getParameters() == null ?
                                   new HashMap<String, String>() : new HashMap<String, String>(sd.getParameters());
    List<String> bucketColumns = sd.getBucketColumns();
    List<Order.OrderType> bucketColumnOrders = sd.getBucketColumnOrders();
    List<Order> sortColumns = sd.getSortColumns();
    int bucketCount = sd.getBucketCount();

    // A new CLUSTERED BY replaces bucket columns, orders, sort columns and bucket count, and
    // merges its cluster type into the parameters.
    if (t.getClusteredBy() != null) {
      ClusteredInfo clusteredInfo = new ClusteredInfo(t.getClusteredBy());
      bucketColumns = clusteredInfo.bucketCols;
      bucketColumnOrders = clusteredInfo.bucketColOrders;
      sortColumns = clusteredInfo.getSortCols();
      sdParams.putAll(clusteredInfo.sdParams);
      bucketCount = clusteredInfo.getBucketCount();
    } else if (t.isNotClustered()) {
      PrimaryKeyConstraint pk = table.getPrimaryKeyConstraint();
      // With an enabled primary key, NOT CLUSTERED still clusters by range over the key columns
      // that are not partition columns, all ascending, with the bucket count set to
      // Integer.MIN_VALUE and no sort columns. Example: key (ds, id) on a table partitioned by ds
      // gives bucket columns [id].
      if (pk != null && pk.enable()) {
        bucketCount = Integer.MIN_VALUE;
        sdParams.put("odps.cluster.type", "range");
        sortColumns = null;

        bucketColumns = new ArrayList<String>();
        bucketColumnOrders = new ArrayList<Order.OrderType>();
        Set<String> partitionCols = table.getSchema().getPartitionColumns() == null ?
                                    null : table.getSchema().getPartitionColumns().stream().map(Column::getName)
                                            .collect(Collectors.toSet());
        for (String column : pk.getColumns()) {
          if (partitionCols != null && partitionCols.contains(column)) {
            continue;
          }
          bucketColumns.add(column);
          bucketColumnOrders.add(Order.OrderType.ASC);
        }
      } else {
        // Without an enabled primary key, NOT CLUSTERED clears bucket and sort columns, sets the
        // bucket count to 0 and removes the cluster type parameter.
        bucketColumns = null;
        sortColumns = null;
        bucketCount = 0;
        sdParams.remove("odps.cluster.type");
      }
    } else if (t.isNotSorted()) {
      // NOT SORTED only clears the sort columns and keeps bucketing as it was.
      sortColumns = null;
    }
    DdlStorageDescriptor newSd = new DdlStorageDescriptor(sd.getColumns(),
                                                          sd.getLocation(), sd.getInputFormat(),
                                                          sd.getOutputFormat(), sd.getSerDeInfo(), bucketColumns,
                                                          bucketColumnOrders, sortColumns, bucketCount, sdParams);
    DdlTable newTable = new DdlTable(table);
    newTable.setStorageDescriptor(t.getPartitionSpec() == null ? newSd
                                                               : table.getStorageDescriptor());
    // The partition with the rebuilt descriptor is added to the copied table under the same spec
    // it was resolved from.
    if (partition != null) {
      Partition newPartition = new DdlPartition(partition.getPartitionSpec(), newSd);
      newTable.addPartition(newPartition.getPartitionSpec(), newPartition);
    }
    return newTable;
  }

  /**
   * Builds the table for CREATE TABLE LIKE. Schema and constraints come from the type info
   * attached to the new table's name node, while the storage descriptor object is taken from the
   * liked table's type info and handed to the table as it is. The category is always OFFLINE, with
   * no comment, shard or parameters.
   */
  @Override
  public Table visit(CreateTableLikeStatement t, Void v) {
    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
    assert tableTypeInfo != null;
    DdlTableSchema schema = createSchema(tableTypeInfo);
    QualifiedName tableName = t.getTable().getName();

    String project = tableName.getProjectName() == null
                     ? defaultProject : tableName.getProjectName().name();
    String schemaName = tableName.getSchemaName() == null
                        ? null : tableName.getSchemaName().name();
    String name = tableName.getName().name();

    StorageDescriptor sd = TreeExt.tableTypeInfo(t.likeTable).sd;
    DdlTable table = new DdlTable(Table.Category.OFFLINE,
                                  new EntityKey(project, schemaName, name),
                                  null,
                                  schema,
                                  null,
                                  getLifecycleDays(t.getLifecycle()),
                                  null,
                                  sd,
                                  null,
                                  null,
                                  false,
                                  tableTypeInfo.table == null ? null : tableTypeInfo.table.getConstraints());
    return table;
  }

  /**
   * Returns 0 without a LIFECYCLE clause. Otherwise it prefers the value TreeExt associates with
   * the days node and falls back to the literal's own value, then narrows it with intValue.
   */
  static int getLifecycleDays(LifecycleClause lifecycle) {
    if (lifecycle == null) {
      return 0;
    }
    Object value = TreeExt.value(lifecycle.getLifecycleDays());
    if (value == null) {
      value = lifecycle.getLifecycleDays().value();
    }
    return ((Number) value).intValue();
  }

  /**
   * Forwards the statement's name, data format, clustering, out-of-line constraints and partition
   * schema.
   */
  public DdlStorageDescriptor generateStorageDescriptor(
      CreateTableStatement t,
      List<Column> columns) {
    return generateStorageDescriptor(t.getName(), t.getDataFormatDesc(),
                                     columns, t.getClusteredBy(), t.getOutOfLineConstraints(), t.getPartitionSchema());
  }

  /**
   * Builds the storage descriptor in three stages. First, bucketing comes from CLUSTERED BY or
   * else from an enabled primary key. Second, the input and output formats and the SerDe library
   * come from the file format. Last come the SerDe parameters, resources and location. The bucket
   * count starts at -1 and stays so when neither clause sets it; the descriptor parameters only
   * ever receive odps.cluster.type.
   */
  public DdlStorageDescriptor generateStorageDescriptor(
      TableNameRef tableName,
      DataFormatDesc dataFormatDesc,
      List<Column> columns,
      ClusteredByClause clusteredBy,
      ConstraintsSpec constraintSpec,
      TableTypeDeclaration partitionSchema) {
    Map<String, String> sdParams = new LinkedHashMap<String, String>();
    List<String> bucketCols = null;
    List<Order.OrderType> bucketColOrders = null;
    List<Order> sortCols = null;
    int bucketCount = -1;
    // CLUSTERED BY takes precedence; constraints are not consulted at all when it is present.
    if (clusteredBy != null) {
      ClusteredInfo clusteredInfo = new ClusteredInfo(clusteredBy);
      if (clusteredInfo.sdParams != null) {
        sdParams.putAll(clusteredInfo.sdParams);
      }
      bucketCols = clusteredInfo.bucketCols;
      bucketColOrders = clusteredInfo.bucketColOrders;
      sortCols = clusteredInfo.sortCols;
      bucketCount = clusteredInfo.bucketCount;
    } else if (constraintSpec != null) {
      PrimaryKeySpec pk = constraintSpec.getPrimaryKey();
      // A primary key clusters by range when its enable spec is absent or true; bucket columns
      // come only from an enable spec whose value is true.
      if (pk != null && (pk.getEnableSpec() == null || pk.getEnableSpec().value)) {
        sdParams.put("odps.cluster.type", "range");

        if (pk.getEnableSpec().value == Boolean.TRUE) {
          Set<String> partitions = new HashSet<String>();
          if (partitionSchema != null) {
            partitionSchema.getColumns().forEach(colDecl -> {
              partitions.add(colDecl.getName().name());
            });
          }

          bucketCols = new ArrayList<String>();
          bucketColOrders = new ArrayList<Order.OrderType>();

          // Key columns that are also partition columns are skipped, and the rest become ascending
          // bucket columns. Example: key (ds, id) with partition column ds gives [id] and a bucket
          // count of Integer.MIN_VALUE. Key (ds) alone leaves no columns, so both lists become
          // null and the count stays -1, while the range type is still set.
          for (Identifier column : pk.getColumns()) {
            String name = column.name();
            if (partitions.contains(name)) {
              continue;
            }
            bucketCols.add(name);
            bucketColOrders.add(Order.OrderType.ASC);
          }
          if (bucketCols.isEmpty()) {
            bucketColOrders = null;
            bucketCols = null;
          } else {
            bucketCount = Integer.MIN_VALUE;
          }
        }
      }
    }

    // Defaults before any file-format clause applies: the CFile SerDe library with
    // serialization.format "1", and no SerDe name.
    String inputFormat = null;
    String outputFormat = null;
    String serDeName = null;
    String serializationLib = "com.aliyun.alsario.serde.CFileSerDe";
    String serializationFormat = "1";

    StoredByClause storedBy = dataFormatDesc == null ? null : dataFormatDesc.getStoredBy();
    // Without STORED BY the CFile formats are preset; with it they stay null unless a file format
    // below supplies them.
    if (storedBy == null) {
      inputFormat = "com.aliyun.alsario.serde.CFileInputFormat";
      outputFormat = "com.aliyun.alsario.serde.CFileOutputFormat";
    }

    TableFileFormat fileFormat = dataFormatDesc == null ? null : dataFormatDesc.getFileFormat();
    String fileFormatName = null;
    // Format name precedence: an explicit name on the clause comes first. The default file format
    // is used only when there is no clause at all. A clause without a name leaves the name null
    // and supplies its own input and output format strings.
    if (fileFormat != null) {
      if (fileFormat.getFormatName() != null) {
        fileFormatName = fileFormat.getFormatName().name;
      }
    } else {
      fileFormatName = defaultFileFormat;
    }
    Map<String, String> serDeParams = new LinkedHashMap<String, String>();
    if (fileFormatName != null) {
      // A known format name replaces the formats and the SerDe library. Its serialization.format
      // is held apart, so the row format and STORED BY properties can still override it, and its
      // other SerDe parameters are copied. An unrecognised name changes nothing.
      StorageDescriptor sd = TableFileFormat.getStorageDescriptor(fileFormatName);
      if (sd != null) {
        inputFormat = sd.getInputFormat();
        outputFormat = sd.getOutputFormat();
        SerDeInfo serDeInfo = sd.getSerDeInfo();
        serializationLib = serDeInfo.getSerializationLib();
        if (serDeInfo.getParameters() != null) {
          for (Map.Entry<String, String> kv : sd.getSerDeInfo().getParameters().entrySet()) {
            if ("serialization.format".equals(kv.getKey())) {
              serializationFormat = kv.getValue();
            } else {
              serDeParams.put(kv.getKey(), kv.getValue());
            }
          }
        }
      }
    } else if (fileFormat != null) {
      inputFormat = fileFormat.getInputFormat().value();
      outputFormat = fileFormat.getOutputFormat().value();
    } else {
      // With neither a clause nor a default format, the CFile formats are used.
      inputFormat = "com.aliyun.alsario.serde.CFileInputFormat";
      outputFormat = "com.aliyun.alsario.serde.CFileOutputFormat";
    }

    TableRowFormat rowFormat = dataFormatDesc == null ? null : dataFormatDesc.getRowFormat();
    // Row format settings are written over the file format's SerDe parameters, and a row-format
    // SerDe name replaces the library.
    if (rowFormat != null) {
      String userDefineLib = MetaInfoGen.genRowFormatInfo(rowFormat, serDeParams);
      if (null != userDefineLib) {
        serializationLib = userDefineLib;
      }
    }
    // putIfAbsent keeps a serialization.format already written by the row format; otherwise the
    // file format's value or the default "1" is used. STORED BY SerDe properties are written last
    // and override every earlier parameter, including this one.
    serDeParams.putIfAbsent("serialization.format", serializationFormat);
    if (storedBy != null && storedBy.getSerDeProperties() != null) {
      for (KeyValueProperty kv : storedBy.getSerDeProperties()) {
        serDeParams.put(kv.getKey().value(), kv.getValue().value());
      }
    }

    List<ResourceReference> resources = null;
    // The single resources literal is parsed with the default project. It is also recorded under
    // the resources SerDe parameter as a comma-joined string of project/resources/name entries.
    if (dataFormatDesc != null && dataFormatDesc.getResources() != null) {
      resources = getResourceReferences(
          defaultProject,
          Arrays.asList(new StringLiteral[]{dataFormatDesc.getResources()}));

      String resourcesStr = formatSerDeResources(resources);

      serDeParams.put("resources", resourcesStr);
    }

    DdlSerDeInfo serDeInfo = new DdlSerDeInfo(serDeName,
                                              serializationLib, resources, serDeParams);
    // An explicit LOCATION is used as given; otherwise the location is derived from the table
    // name, so the name must be non-null on that path.
    DdlStorageDescriptor sd = new DdlStorageDescriptor(
        columns,
        dataFormatDesc == null || dataFormatDesc.getLocation() == null
          ? getMockedDdlLocation(tableName) : dataFormatDesc.getLocation().value(),
        inputFormat, outputFormat, serDeInfo,
        bucketCols, bucketColOrders, sortCols, bucketCount, sdParams);
    return sd;
  }

  /**
   * Applies a ROW FORMAT clause to serDeParams and returns the SerDe library it names, or null. A
   * named SerDe contributes its properties. Otherwise the delimited form maps the field, escape,
   * collection, map-key, line and null settings to their SerDe keys. When a serialization.format
   * is found, it is written last and overwrites any existing value.
   */
  public static String genRowFormatInfo(TableRowFormat rowFormat,
                                        Map<String, String> serDeParams) {
    String serializationLib = null;
    String serializationFormat = null;
    if (rowFormat.getSerDeName() != null) {
      serializationLib = rowFormat.getSerDeName().value();
      if (rowFormat.getSerDeProperties() != null) {
        for (KeyValueProperty kv : rowFormat.getSerDeProperties()) {
          if ("serialization.format".equals(kv.getKey().value())) {
            serializationFormat = kv.getValue().value();
          } else {
            serDeParams.put(kv.getKey().value(), kv.getValue().value());
          }
        }
      }
    } else {
      // The field terminator also becomes serialization.format: for example, FIELDS TERMINATED BY
      // ',' sets both field.delim and serialization.format to ",". The escape character is
      // recorded only together with a field terminator.
      if (rowFormat.getFieldTerminator() != null) {
        String fieldDelim = rowFormat.getFieldTerminator().value();
        serializationFormat = fieldDelim;
        serDeParams.put("field.delim", fieldDelim);
        if (rowFormat.getFieldEsc() != null) {
          serDeParams.put("escape.delim", rowFormat.getFieldEsc().value());
        }
      }
      if (rowFormat.getCollectionItemTerminator() != null) {
        // Both the correct and the misspelled collection delimiter keys are written.
        String collectionDelim = rowFormat.getCollectionItemTerminator().value();
        serDeParams.put("collection.delim", collectionDelim);
        serDeParams.put("colelction.delim", collectionDelim);
      }
      if (rowFormat.getMapKeyTerminator() != null) {
        serDeParams.put("mapkey.delim", rowFormat.getMapKeyTerminator().value());
      }
      if (rowFormat.getLineTerminator() != null) {
        serDeParams.put("line.delim", rowFormat.getLineTerminator().value());
      }
      if (rowFormat.getNullDef() != null) {
        serDeParams.put("serialization.null.format", rowFormat.getNullDef().value());
      }
    }
    if (serializationFormat != null) {
      serDeParams.put("serialization.format", serializationFormat);
    }
    return serializationLib;
  }

  /**
   * Builds a location from a fixed scheme and cluster prefix, then the lowercased project (the
   * default project when the name has none) and the lowercased table name, separated by slashes.
   * Names differing only in case therefore get the same location.
   */
  private String getMockedDdlLocation(TableNameRef tableName) {
    String projectName =
        tableName.getName().getProjectName() == null
            ? defaultProject : tableName.getName().getProjectName().name();
    return "pangu://<mockedcluster>/" + projectName.toLowerCase() + '/'
           + tableName.getName().getName().name().toLowerCase();
  }

  /**
   * Joins each reference as project/resources/name with commas and no trailing separator; an empty
   * list gives an empty string. Example: (p1, a.jar) and (p2, b.txt) give
   * "p1/resources/a.jar,p2/resources/b.txt".
   */
  public static String formatSerDeResources(List<ResourceReference> resources) {

    StringBuilder buf = new StringBuilder();
    boolean first = true;
    for (ResourceReference res : resources) {
      if (first) {
        first = false;
      } else {
        buf.append(',');
      }

      buf.append(res.getProject()).append("/resources/").append(res.getName());
    }
    return buf.toString();
  }

  /**
   * Builds a virtual view entry with lifecycle 0, the query text and no storage descriptor. A
   * schema is built only when the view lists columns. Parameters exist only when resources are
   * given, holding the formatted resources string. The schema part of the name is not read.
   */
  @Override
  public Table visit(CreateViewStatement t, Void v) {
    QualifiedName tableName = t.getName().getName();
    String project = tableName.getProjectName() == null
                     ? defaultProject : tableName.getProjectName().name();
    String name = tableName.getName().name();
    String comment = t.getComment() == null ? null : t.getComment().value();
    String viewText = t.getQueryText();

    Map<String, String> parameters = null;
    if (t.getResources() != null) {
      parameters = new HashMap<String, String>();

      parameters.put("resources",
                     formatSerDeResources(getResourceReferences(defaultProject, t.getResources())));
    }

    DdlTable table = new DdlTable(Table.Category.VIRTUAL_VIEW,
                                  name, project, comment,
                                  t.getColumns() == null ? null : createSchema(t.getColumns()),
                                  null, 0, viewText,
                                  null, parameters);
    return table;
  }

  /**
   * Partition columns are an empty list rather than null for a non-partitioned table. Column names
   * are kept as the type info has them.
   */
  public static DdlTableSchema createSchema(TableTypeInfo tableTypeInfo) {
    List<Column> columns = makeOdpsColumns(tableTypeInfo.columnsType);

    List<Column> partitionColumns = null;
    if (tableTypeInfo.partitionsType != null) {
      // partitioned table
      partitionColumns = makeOdpsColumns(tableTypeInfo.partitionsType);
    } else {
      // Non-partitioned table.
      partitionColumns = new ArrayList<Column>();
    }

    return new DdlTableSchema(columns, partitionColumns);
  }

  /**
   * Declared column and partition names are lowercased by makeColumns.
   */
  private DdlTableSchema createSchema(CreateTableStatement t) {
    List<Column> columns = makeColumns(t.getColumnSchema());

    List<Column> partitionColumns = null;
    if (t.getPartitionSchema() != null) {
      // partitioned table
      partitionColumns = makeColumns(t.getPartitionSchema());
    } else {
      // Non-partitioned table.
      partitionColumns = new ArrayList<Column>();
    }

    return new DdlTableSchema(columns, partitionColumns);
  }

  /**
   * Used for view column lists; this schema gets null partition columns, not an empty list.
   */
  private DdlTableSchema createSchema(SyntaxTreeNodeList<NameType> columnDecls) {
    return new DdlTableSchema(makeColumns(columnDecls), null);
  }

  private static List<Column> makeColumns(TableTypeDeclaration tableTypeDecl) {
    return makeColumns(tableTypeDecl.getColumns());
  }

  /**
   * Each column gets a lowercased name, the type TreeExt attached to its type node, its comment or
   * null, its nullability and its default value string.
   */
  private static List<Column> makeColumns(SyntaxTreeNodeList<NameType> columnDecls) {

    List<Column> columns = new ArrayList<Column>(columnDecls.size());

    for (NameType colDecl : columnDecls) {
      String name = colDecl.getName().name();
      Type type = TreeExt.type(colDecl.getType());

      String comment = colDecl.getComment() == null ? null : colDecl.getComment().value;

      columns.add(new DdlColumn(name.toLowerCase(), type, comment,
                                colDecl.isNullable(), colDecl.getDefaultValueString()));
    }
    return columns;
  }

  /**
   * Copies the name, type, comment and nullability of each column type in order, with no default
   * value.
   */
  private static List<Column> makeOdpsColumns(TableType type) {
    List<Column> cols = new ArrayList<Column>(type.getColumnCount());

    for (ColumnType colType : type) {
      cols.add(new DdlColumn(colType.getName(), colType.getType(),
                             colType.getComment(), colType.isNullable(), null));
    }

    return cols;
  }

  /**
   * Uses a fresh exception builder, so errors and warnings are reported to that builder only.
   */
  public static List<ResourceReference> getResourceReferences(
      String defaultProject,
      List<StringLiteral> resourcesSpec) {
    return MetaInfoGen.getResourceReferences(
        defaultProject, resourcesSpec, BadResourceFormatException.builder());
  }

  public static List<ResourceReference> getResourceReferences(
      String defaultProject,
      List<StringLiteral> resourcesSpec,
      BadResourceFormatException.BadResourceFormatExceptionBuilder builder) {

    return new ArrayList<ResourceReference>(
        getResourceReferenceFromStringLiterals(defaultProject, resourcesSpec, builder));
  }

  /**
   * Each literal may hold several comma-separated paths. A path without '/' belongs to the default
   * project; a path with '/' must split into exactly three fields, the first and last non-empty.
   * Example: "p/resources/a.jar,b.jar" with default "d" gives (p, a.jar) and (d, b.jar).
   * "p/res/a.jar" is accepted with a warning, while "p/a.jar" is an error.
   */
  public static List<ResourceReferenceFromStringLiteral> getResourceReferenceFromStringLiterals(
      String defaultProject,
      List<StringLiteral> resourcesSpec,
      BadResourceFormatException.BadResourceFormatExceptionBuilder builder) {

    List<ResourceReferenceFromStringLiteral> resources = new ArrayList<ResourceReferenceFromStringLiteral>(resourcesSpec.size());
    for (StringLiteral resGroup : resourcesSpec) {
      for (String resPath : resGroup.value().split(",")) {
        String resProject;
        String resName;
        if (resPath.indexOf('/') >= 0) {
          String[] fields = resPath.split("/");

          // split drops trailing empty fields, so "p/resources/" also fails the three-field check.
          // On an error, the remaining paths of this literal are skipped, and processing continues
          // with the next literal if the builder call returns.
          if (fields.length != 3 || fields[0].isEmpty() || fields[2].isEmpty()) {
            builder.error(resGroup.pt, resPath);
            break;
          }

          if (!fields[1].equalsIgnoreCase("resources")) {
            builder.warn(resGroup.pt, resPath);
          }
          resProject = fields[0];
          resName = fields[2];
        } else {
          resProject = defaultProject;
          resName = resPath;
        }

        resources.add(new ResourceReferenceFromStringLiteral(resGroup.pt, resProject, resName));
      }
    }

    return resources;
  }

  /**
   * Option keys are lowercased, so keys differing only in case collapse to the last value given,
   * while insertion order is kept. The server is stamped with the current time and gets a
   * lowercased wrapper name.
   */
  @Override
  public Server visit(CreateServerStatement t, Void v) {
    Map<String, String> params = new LinkedHashMap<>();

    for (OptionItem option : t.getOptions()) {
      params.put(option.getKey().name().toLowerCase(), option.getValue().value());
    }

    DdlServer server = new DdlServer(
        t.getName().name(),
        "",
        new Date(),
        t.getFdwName().name().toLowerCase(),
        params);
    return server;
  }

  /**
   * Collects bucketing and sorting from one CLUSTERED BY clause, for both
   * generateStorageDescriptor and the ALTER visitor. Bucket and sort column names are lowercased,
   * and each expression must be a plain column reference or the cast fails.
   */
  static class ClusteredInfo {
    private Map<String, String> sdParams = new LinkedHashMap<String, String>();
    private List<Order> sortCols;
    private int bucketCount;
    private List<String> bucketCols;
    private List<Order.OrderType> bucketColOrders;

    ClusteredInfo(ClusteredByClause clusteredBy) {
      // RANGE clustering gives range and anything else gives hash; this is the only parameter
      // written.
      sdParams.put("odps.cluster.type", clusteredBy.isRange() ? "range" : "hash");

      bucketCols = new ArrayList<String>(clusteredBy.getBucketCols().size());
      bucketColOrders = new ArrayList<Order.OrderType>(clusteredBy.getBucketCols().size());

      for (OrderByExpression bucketCol : clusteredBy.getBucketCols()) {
        bucketCols.add(((ColumnVariableFactor) bucketCol.getExpression())
                           .getName().name().toLowerCase());
        bucketColOrders.add(bucketCol.isDesc() ? Order.OrderType.DESC : Order.OrderType.ASC);
      }

      // Sort columns stay null when there is no SORTED BY.
      if (clusteredBy.getSortCols() != null) {
        sortCols = new ArrayList<Order>(clusteredBy.getSortCols().size());
        for (OrderByExpression sortCol : clusteredBy.getSortCols()) {
          DdlOrder order = new DdlOrder(
              ((ColumnVariableFactor) sortCol.getExpression())
                  .getName().name().toLowerCase(),
              sortCol.isDesc() ?
              Order.OrderType.DESC
                               :
              Order.OrderType.ASC);
          sortCols.add(order);
        }
      }
      // Without a bucket count, the field keeps Java's default of 0. A CLUSTERED BY without
      // buckets therefore yields a count of 0, not the -1 that generateStorageDescriptor uses when
      // no clustering applies.
      if (clusteredBy.getNumOfBuckets() != null) {
        bucketCount = ((Number) ((Literal) clusteredBy.getNumOfBuckets()).value()).intValue();
      }
    }


    public List<String> getBucketCols() {
      return bucketCols;
    }

    public List<Order> getSortCols() {
      return sortCols;
    }

    public int getBucketCount() {
      return bucketCount;
    }
  }
}
