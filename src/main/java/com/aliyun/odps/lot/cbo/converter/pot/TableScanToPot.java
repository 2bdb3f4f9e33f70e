/*
 * Turns one physical table-scan node into a DataSource physical operator that wraps a TableScan
 * protobuf, and registers it with the conversion context. apply does the work in a fixed order:
 * scan parameters from table properties and metadata; then the partition list; then one partition
 * spec per surviving partition, or sorted ranges and cache flags at table level when there are
 * none; then the table storage descriptor, partition keys, the aligned-range file and the
 * dynamic-filter consumer counts. The context collects shared state along the way: read sizes per
 * storage cluster, data-version exceptions, DPP consumers and the materialized-view rebuild flags.
 * The static white lists decide which partition parameters reach the plan, and the private helpers
 * compute column lists, cache flags, bucket file lists and chain lengths for apply.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.Bucketinfos;
import alsario.odps.ColumnDescriptionProtos;
import alsario.odps.ExpressionProtos;
import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.RangeAlign;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.LocationUtils;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.log.OptimizerLogger;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.AlignUtil;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.utils.ClusterPruneHelper;
import com.aliyun.odps.lot.cbo.utils.IsolationNetUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.lot.cbo.utils.VpcUtil;
import com.aliyun.odps.meta.GlobalMeta;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state; its only fields are static, so one instance can convert every scan.
 */
public class TableScanToPot implements PotConverter.ConvertFunction<OdpsPhysicalTableScan> {

    /**
     * In normal conversion, a partition parameter is copied into the partition spec's properties
     * only if its key is in this set; the linked set keeps insertion order.
     */
    private static Set<String> partitionParameterWhiteList =
            Sets.newLinkedHashSet(Arrays.asList(MetaUtil.IS_EXSTORE));

    /**
     * Starts as a copy of the base list, so the static block below can add the partition-id key
     * without changing the base set.
     */
    private static Set<String> partitionParameterWhiteList4Analyze =
            Sets.newHashSet(partitionParameterWhiteList);

    static {
        // Static initializers run in textual order, so both sets exist here and only the analyze
        // variant gains the key.
        partitionParameterWhiteList4Analyze.add(MetaUtil.PARTITION_ID);
    }

    /**
     * Used by the static helpers; inside apply it is shadowed by the optimizer logger, whose calls
     * take a tag as their first argument.
     */
    private static final Log LOG = LogFactory.getLog(TableScanToPot.class);

    @Override
    public void apply(OdpsPhysicalTableScan node, int ordinal, RelNode parent,
                      PotConverter.ConvertContext ctx) {

        OdpsRelContext context = OdpsRelContext.getInstance(node.getCluster());
        // This local hides the static LOG, so every LOG call in apply goes to the optimizer
        // logger, not to commons-logging.
        OptimizerLogger LOG = context.getLogger();

        // The same id becomes the DataSource id and the prefix of the range-description file name
        // written by dumpAlignedBuckets.
        String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
        OdpsRelOptTable relOptTable = (OdpsRelOptTable) node.getTable();
        OdpsTable table = relOptTable.getTable();
        OdpsRelOptUtils
                .checkExternalTableForSession2(OdpsRelContext.getInstance(node.getCluster()), table);
        RexBuilder rexBuilder = node.getCluster().getRexBuilder();
        DataSourceProtos.DataSource.Builder ds = DataSourceProtos.DataSource.newBuilder()
                .setId(opId).setSchema(Schemas.schema(parent, node, ctx));

        // Project and table names are lower-cased; the needed indexes come from
        // getActualNeededColumns, which drops the row-id column when the table has one.
        Tablescan.TableScan.Builder ts = Tablescan.TableScan.newBuilder()
                .setProject(table.getProject().toLowerCase()).setTable(table.getName().toLowerCase())
                .addAllNeededIndexes(getActualNeededColumns(node));
        // Zero or a negative limit leaves the field unset, which the proto reads as no limit.
        if (node.rowCountLimit > 0) {
            ts.setRowCountLimit(node.rowCountLimit);
        }

        // Only the table name is lower-cased; the project keeps its case. Partition reads and
        // table reads both record their sizes under this key.
        String tableKey = table.getProject() + "." + table.getName().toLowerCase();

        // Each entry maps an output column index to a field tree. For example, column "s" with
        // path strings ".a" and ".b" adds "s.a,s.b" as one "nestedColumnPaths" parameter, and each
        // path is Java-escaped before the comma join.
        if (relOptTable.getNestedColumnPaths() != null
            && (!relOptTable.getNestedColumnPaths().isEmpty())) {
            ArrayList<String> paths = Lists.newArrayList();
            for (Map.Entry<Integer, FieldNode> path : relOptTable.getNestedColumnPaths().entrySet()) {
                int outputIndex = path.getKey();
                // The key indexes the scan's output row type, not the table's full column list.
                String columnName = node.getRowType().getFieldNames().get(outputIndex);
                List<String> pathStrings = path.getValue().toPaths();
                for (String pathString : pathStrings) {
                    paths.add(StringEscapeUtils.escapeJava(columnName + pathString));
                }
            }
            String value = StringUtils.join(paths, ",");
            ts.addParameters(
                    KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("nestedColumnPaths").setValue(value));
        }

        // Table properties are copied as scan parameters, except those without a value (a
        // parameter holds none), values longer than 10240 characters and the cluster-version key.
        // That key is added once from table metadata below, so it is never duplicated.
        if (table.getProperties() != null) {
            for (Map.Entry prop : table.getProperties().entrySet()) {
                // Both key and value are cast to String when copied, so every property that passes
                // these checks must hold Strings.
                if (prop.getValue() == null || prop.getValue().toString().length() > 10240) {
                    continue;
                }
                if (prop.getKey().toString().equals(MetaUtil.CLUSTER_VERSION)) {
                    continue;
                }
                ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey((String) prop.getKey())
                        .setValue((String) prop.getValue()));
            }
            // Runs only when the table has a properties map; a table without one never gets the
            // Jdy parameters.
            addParameterForJdy(ts, node);
        }

        // Can be null, so the cluster version, the MV parameters and the table cache check all
        // test it first.
        Table metaTable = table.getTableInternal();

        // 针对创建或刷新物化视图添加的参数
        boolean isCreateOrRebuildMaterializedView = (context.hasCtas()
                                                 && context.getCtas().isMaterializedView())
                                                || context.isReBuildMaterializedView();

        if (metaTable != null) {
            // The cluster version comes from metadata exactly once, which is why the loop above
            // skips the same key among the properties.
            String clusterVersion = metaTable.getMetaData().getClusterVersion();
            if (clusterVersion != null) {
                ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey(MetaUtil.CLUSTER_VERSION)
                        .setValue(clusterVersion));
            }

            // add parameters to tablescan for the materialized view
            if (isCreateOrRebuildMaterializedView) {
                MaterializedViewUtils.addTableParametersForMvInfo(table, ts);
            }
        }

        // Looks at the last non-partition column. With 5 fields and 2 partition columns, index 2
        // is checked; if it is "$row_id$", the scan is tagged as coming from a delete statement.
        if (table.getFieldName(table.getFieldNames().size() - table.numPartitionColumns() - 1)
                .equals("$row_id$")) {
            ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("originalStatement")
                    .setValue("delete").build());
        }


        // Built before the partition loop so each partition's clustering info and sorted-column
        // predicate can be found by its spec string. When no qualified list exists, this also
        // batch-loads every partition of the table.
        Map<String, RelOptPartition> partitionRelOptPartitionMap =
                buildPartitionMap((OdpsRelOptTable) node.getTable());
        // Only nullness is tested, so any value of this key, even an empty one, turns on analyze
        // mode.
        boolean isAnalyze = ctx.getOdpsRelContext().getConfig().get("analyze.convertion") != null;
        List<Partition> partitionList;
        // Predicates that hold a dynamic parameter cannot be solved now. They are sent as one
        // conjunction for the runtime to evaluate, and the empty partition list sends control to
        // the table-level branch below.
        if (relOptTable.getPartitionPreds() != null
            && OdpsRelOptUtils.containsDynamicParam(relOptTable.getPartitionPreds())) {
            RexNode predicate =
                    OdpsRexUtil.composeConjunction(rexBuilder, relOptTable.getPartitionPreds(), false);
            ts.setPartitionPredicate(ProtoExpressions.convertRexNode2ScalarExpr(predicate, node, ctx));
            partitionList = Lists.newArrayList();
        } else {  //分区条件可提前求解
            partitionList = getQualifiedPartitionsAndCheckVersion(relOptTable, ctx);
        }
        // The all-column predicate is sent only when the config flag is on and such a predicate
        // exists.
        if (OdpsRelContext.getInstance(node.getCluster()).getConfig()
                .enableUseBuiltinFunctionInputRange()
            && relOptTable.getTableAllColumnPred() != null) {
            ts.setColumnPredicate(
                    ProtoExpressions.convertRexNode2ScalarExpr(relOptTable.getTableAllColumnPred(), node,
                                                                   ctx));
        }

        if (partitionList != null && partitionList.size() > 0) {
            List<PartitionSpecProtos.PartitionSpec> partitions = new ArrayList<>();
            for (Partition part : partitionList) {
                PartitionSpecProtos.PartitionSpec.Builder partSpecProto = PartitionSpecProtos.PartitionSpec.newBuilder();
                for (String key : part.getPartitionSpec().keys()) {
                    // The partition key is resolved against the full table schema; its SQL type
                    // decides which constant field carries the value.
                    int i = table.indexOfField(key);
                    SqlTypeName type = table.getDataType(i).getSqlTypeName();
                    PartitionSpecProtos.PartitionSpec.Items.Builder item =
                            PartitionSpecProtos.PartitionSpec.Items.newBuilder().setKey(key);
                    ExpressionProtos.Constant.Builder partValBuilder = ExpressionProtos.Constant.newBuilder();

                    // Integer partition values are parsed as long and stored twice: narrowed in
                    // the type-specific field and in full in setInteger. For example, "300" on a
                    // TINYINT column gives tinyInt 44 and integer 300. A value that is not numeric
                    // falls back to a string constant.
                    if (type == SqlTypeName.BIGINT || type == SqlTypeName.TINYINT
                        || type == SqlTypeName.SMALLINT || type == SqlTypeName.INTEGER) {
                        final String partVal = part.getPartitionSpec().get(key);

                        try {
                            final long partitionValue = Long.parseLong(partVal);
                            switch (type) {
                                case INTEGER:
                                    partValBuilder.setInt((int) partitionValue);
                                    break;
                                case TINYINT:
                                    partValBuilder.setTinyInt((byte) partitionValue);
                                    break;
                                case SMALLINT:
                                    partValBuilder.setSmallInt((short) partitionValue);
                                    break;
                                case BIGINT:
                                    partValBuilder.setBigInt(partitionValue);
                                    break;
                                default:
                                    // Cannot be reached, because the enclosing condition admits
                                    // only these four types; the assert fires only when assertions
                                    // are enabled.
                                    assert false;
                            }

                            partValBuilder.setInteger(partitionValue);
                        } catch (NumberFormatException ex) {
                            partValBuilder.setString(partVal);
                        }

                        item.setValue(partValBuilder);
                    } else if (type == SqlTypeName.CHAR || type == SqlTypeName.VARCHAR) {
                        String partVal = part.getPartitionSpec().get(key);
                        //RelDataType表示string类型加精度
                        RelDataType relDataType = table.getDataType(i);
                        // A precision of Integer.MAX_VALUE or below 1 is treated as unbounded and
                        // sent as a plain string; only a real length gives a typed CHAR or VARCHAR
                        // constant.
                        if (relDataType.getPrecision() > 0 && relDataType.getPrecision() != Integer.MAX_VALUE) {
                            if (type == SqlTypeName.VARCHAR) {
                                partValBuilder.setVarChar(partVal);
                            } else {
                                partValBuilder.setChar(partVal);
                            }
                        } else {
                            partValBuilder.setString(partVal);
                        }
                    } else {
                        // Any other partition column type, such as DATE or DOUBLE, aborts the
                        // whole conversion.
                        throw new UnsupportedOperationException("Partition unsupported type " + type);
                    }
                    item.setValue(partValBuilder);
                    partSpecProto.addItems(item);
                }

                if (part.getStorageDescriptor() != null) {
                    StorageDescriptorProtos.StorageDescriptor.Builder b =
                            SdToPot.buildPartitionStorageDescriptor(part.getStorageDescriptor());
                    String location = part.getStorageDescriptor().getLocation();
                    // For OSS locations, the serde parameters go in first and the optimizer config
                    // second, so the config wins when a key appears in both. The merged map then
                    // drives URI normalization.
                    if (location != null && location.startsWith("oss://")) {
                        Map<String, String> combinedProperties = new HashMap<>();
                        if (part.getStorageDescriptor().getSerDeInfo() != null
                            && part.getStorageDescriptor().getSerDeInfo().getParameters() != null) {
                            combinedProperties
                                    .putAll(part.getStorageDescriptor().getSerDeInfo().getParameters());
                        }
                        combinedProperties
                                .putAll(OdpsRelContext.getInstance(node.getCluster()).getConfig());
                        location = LocationUtils
                                .normalizeOSSUri(part.getStorageDescriptor().getLocation(),
                                                 combinedProperties);
                    }
                    b.setLocation(location);
                    // The final true marks this as a partition read; the table-level call passes
                    // false. getPanguNuwa gives null for non-pangu schemes and "Unknown" when the
                    // location cannot be parsed.
                    ctx.odpsRelContext.getQueryContext()
                            .putClusterDataReadSize(tableKey, getPanguNuwa(location),
                                                    part.getMetaData().getByteNumber(), true);
                    partSpecProto.setSd(b);
                }

                if (part.getParameters() != null) {
                    // Analyze mode also lets the partition id through; every other partition
                    // parameter is dropped.
                    Set<String> whiteList =
                            isAnalyze ? partitionParameterWhiteList4Analyze : partitionParameterWhiteList;
                    for (Map.Entry<String, String> param : part.getParameters().entrySet()) {
                        if (whiteList.contains(param.getKey())) {
                            partSpecProto.addProperties(PartitionSpecProtos.PartitionSpec.Properties.newBuilder()
                                                                .setKey(param.getKey())
                                                                .setValue(param.getValue()));
                        }
                    }
                }

                //注意，如果当前不是Analyze，不要转入设置的参数。
                if (isAnalyze) {
                    // Only analyze mode copies the partition's cluster version, and it does so
                    // through a separate path from the white list.
                    String clusterVersion = part.getMetaData().getClusterVersion();
                    if (clusterVersion != null) {
                        partSpecProto.addProperties(PartitionSpecProtos.PartitionSpec.Properties.newBuilder()
                                                            .setKey(MetaUtil.CLUSTER_VERSION)
                                                            .setValue(clusterVersion));
                    }
                }

                // add parameters to partition for the materialized view
                if (isCreateOrRebuildMaterializedView && metaTable != null
                    && !metaTable.isMaterializedView()) {
                    MaterializedViewUtils.addPartitionParametersForMvInfo(part, partSpecProto);
                }

                // check cache properties on partition
                if (!ctx.getCacheHeuristicDisable() && checkCacheProperties(part.getParameters(),
                                                                            part.getLastModifiedTime())) {
                    LOG.debug("Optimizer.cache",
                              table.getProject() + "." + table.getName() + "." + part.getPartSpecStr());
                    partSpecProto.addProperties(PartitionSpecProtos.PartitionSpec.Properties.newBuilder().setKey("cache")
                                                        .setValue("true"));
                } else if (!ctx.getCacheHeuristicDisable() && GlobalMeta.getInstance()
                        .needCache(ctx.getRunningCluster(), table.getProject(), table.getName(), part)) {
                    partSpecProto.addProperties(
                            PartitionSpecProtos.PartitionSpec.Properties.newBuilder().setKey("cache").setValue("true"));
                    LOG.debug("Optimizer.cache",
                              table.getProject() + "." + table.getName() + "." + part.getPartSpecStr());
                }

                String spec = part.getPartSpecStr();
                // Null when the map has no entry for this spec, in which case no bucket list is
                // attached unless an unsorted read finds a partition.
                OdpsRelOptPartition partition = (OdpsRelOptPartition) partitionRelOptPartitionMap.get(spec);
                ClusteredByDesc clusteredByDesc = null;
                if (partition != null) {
                    clusteredByDesc = partition.getClusteredBy();
                }
                // A null result means the partition has no pruned clustering, so no buckets are
                // set. An unsorted read replaces the list with the partition's unsorted files.
                List<String> filePaths = getFilePaths(clusteredByDesc);
                if (node.readUnsorted && partition != null) {
                    assert clusteredByDesc == null;
                    // directly get unsorted files.
                    filePaths = partition.getPartition().getClusteredByDesc().getUnsortedFiles();
                }
                // 两相截断可能导致该分区的所有bucket都被截断了，该分区实际上是空的
                if (filePaths != null) {
                    // Because of the continue, a fully pruned partition gets no sorted ranges and
                    // is left out of the TableScan.
                    if (filePaths.isEmpty()) {
                        continue;
                    }
                    partSpecProto.setBuckets(
                            Bucketinfos.BucketInfos.newBuilder().addAllFilePaths(filePaths));
                }
                // Key column indexes refer to table columns, so each one is mapped to its position
                // in the projected list. With projects [3,0,5], column 5 becomes key 2; a key
                // column that is not projected becomes -1.
                List<ClusteredByDesc.KeyInfo> orgKeys = relOptTable.getOriginSortedKeyInfo(part);
                List<ClusteredByDesc.KeyInfo> keys = new ArrayList<>();
                List<RelDataType> sortedKeytypes = new ArrayList<>();
                for (ClusteredByDesc.KeyInfo keyInfo : orgKeys) {
                    int prjtIdx = relOptTable.getProjects().indexOf(keyInfo.getColumnIndex());
                    keys.add(new ClusteredByDesc.KeyInfo(prjtIdx, keyInfo.getAsc()));
                    sortedKeytypes.add(table.getDataType(keyInfo.getColumnIndex()));
                }
                // A sorted-key range is sent only when this partition has a sorted-column
                // predicate and the range calculation returns a non-null list.
                if (!partitionRelOptPartitionMap.isEmpty()) {
                    RelOptPartition relOptPartition = partitionRelOptPartitionMap.get(part.getPartSpecStr());
                    if (relOptPartition != null && relOptPartition.getSortedColumnPred() != null) {
                        List<ClusteredByDesc.KeyRange> sortedRanges =
                                ClusterPruneHelper.calculateSortedRangesForOne(rexBuilder, keys,
                                                                               relOptPartition
                                                                                       .getSortedColumnPred());
                        if (sortedRanges != null) {
                            for (ClusteredByDesc.KeyRange range : sortedRanges) {
                                ExpressionProtos.ConstantRange constantRange =
                                        ConvertUtils.keyRangeToConstantRangeProto(range, sortedKeytypes);
                                partSpecProto.addSortedKeyRanges(constantRange);
                            }
                        }
                    }
                }

                partitions.add(partSpecProto.build());
            }
            ts.addAllPartitions(partitions);
        } else { //处理sortedRanges
            // A null argument asks for the table-level sort keys, which are remapped to projected
            // positions in the same way as the per-partition keys.
            List<ClusteredByDesc.KeyInfo> orgKeys = relOptTable.getOriginSortedKeyInfo(null);
            List<ClusteredByDesc.KeyInfo> keys = new ArrayList<>();
            List<RelDataType> sortedKeytypes = new ArrayList<>();
            for (ClusteredByDesc.KeyInfo keyInfo : orgKeys) {
                int prjtIdx = relOptTable.getProjects().indexOf(keyInfo.getColumnIndex());
                keys.add(new ClusteredByDesc.KeyInfo(prjtIdx, keyInfo.getAsc()));
                sortedKeytypes.add(table.getDataType(keyInfo.getColumnIndex()));
            }
            if (relOptTable.getTableSortedColumnPred() != null) {
                List<ClusteredByDesc.KeyRange> sortedRanges =
                        ClusterPruneHelper.calculateSortedRangesForOne(rexBuilder, keys,
                                                                       relOptTable.getTableSortedColumnPred());
                if (sortedRanges != null) {
                    for (ClusteredByDesc.KeyRange range : sortedRanges) {
                        ExpressionProtos.ConstantRange constantRange =
                                ConvertUtils.keyRangeToConstantRangeProto(range, sortedKeytypes);
                        ts.addSortedKeyRanges(constantRange);
                    }
                }
            }
            // A partitioned table whose partition list is empty also reaches this branch, but it
            // gets no cache decision.
            if (!table.isPartitioned()) {
                if (!table.isMemory()) {
                    try {
                        // Checks run in order: heuristic off gives false, the global cache service
                        // gives true, and the table's own cache parameters give true; otherwise
                        // false. Any exception gives false. Setting false only overwrites a
                        // "cache" parameter copied earlier from the table properties.
                        if (ctx.getCacheHeuristicDisable()) {
                            setCacheProperties(ts, false);
                        } else if (GlobalMeta.getInstance().needCache(ctx.getRunningCluster(),
                                                                      table.getProject(),
                                                                      table.getName(), null)) {
                            LOG.debug("Optimizer.Cache", table.getProject() + "." + table.getName());
                            setCacheProperties(ts, true);
                        } else if (metaTable != null && checkCacheProperties(metaTable.getParameters(),
                                                                             metaTable
                                                                                     .getLastModifiedTime())) {
                            LOG.debug("Optimizer.Cache", table.getProject() + "." + table.getName());
                            setCacheProperties(ts, true);
                        } else {
                            setCacheProperties(ts, false);
                        }
                    } catch (Exception ex) {
                        LOG.debug("Optimizer.Cache", "Exceptions: " + ex.getMessage());
                        setCacheProperties(ts, false);
                    }
                } else {
                    try {
                        // An in-memory table takes its job id, task name and file list from the
                        // cache entry found by table name. If the lookup throws MetaException, a
                        // warning is logged and none of these parameters are added.
                        Cache cache = MetaManagerWrapper.getInstance().getOdps().getCaches()
                                .get(table.getName());
                        ts.addParameters(
                                KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("in_memory").setValue("true"))
                                .addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("job_id")
                                                       .setValue(cache.getJobId()))
                                .addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("task_name")
                                                       .setValue(cache.getTaskName()))
                                .addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("owner_name")
                                                       .setValue("Odps"))
                                .addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("cache_files")
                                                       .setValue(new Gson().toJson(cache.getFiles())));
                        LOG.debug("Optimizer.cache.in.memory", table.getProject() + "." + table.getName());
                    } catch (MetaException e) {
                        OdpsRelContext.getInstance(node.getCluster()).getLogger().warn("Opt.exception", e.getMessage());
                    }
                }
            }
        }
        // Table-level bucket files are taken from the table's pruned clustering; only a
        // non-partitioned unsorted read switches to the table's unsorted files.
        List<String> filePaths = getFilePaths(relOptTable.getTableClusteredByInfo());
        if (node.readUnsorted && !table.isPartitioned()) {
            filePaths = table.getClusteredByDesc().getUnsortedFiles();
        }
        if (filePaths != null) {
            ts.setBucketInfos(Bucketinfos.BucketInfos.newBuilder().addAllFilePaths(filePaths));
        }
        if (ctx.getCacheHeuristicDisable()) {
            LOG.debug("Optimizer.cache", "cache disabled!");
        }

        // External tables add their VPC settings to the query context and their network white list
        // to the config before the plan is built.
        if (table.isExternal()) {
            VpcUtil.appendVpcConfigFromTable(
                    table,
                    OdpsRelContext.getInstance(node.getCluster()).getQueryContext(),
                    OdpsRelContext
                            .getInstance(node.getCluster()).getConfig()
            );
            // append network white list
            IsolationNetUtil.appendNetWhiteList(
                table,
                OdpsRelContext.getInstance(node.getCluster()).getConfig()
            );
        }

        StorageDescriptor sd = table.getStorageDescriptor();
        if (sd != null) {
            String location4Read = null;
            if (table.getTableInternal() != null) {
                // For non-partitioned internal tables, the read location and storage descriptor
                // are fetched again. On a data-version error, the exception message holds the
                // newest location and the original descriptor is kept.
                if (!table.isPartitioned()) {
                    DataVersionException dataVersionException = null;
                    try {
                        location4Read = table.getTableInternal().getLocation4Read();
                        sd = table.getTableInternal().getStorageDescriptor();
                    } catch (DataVersionException e) {
                        dataVersionException = e;
                        location4Read = e.getMessage(); // message 就是最新的 data location
                    }
                    // The read size is recorded before mergeOrThrow, so it is counted even when
                    // the merged exception is then thrown.
                    if (location4Read != null) {
                        ctx.odpsRelContext.getQueryContext()
                                .putClusterDataReadSize(tableKey, getPanguNuwa(location4Read),
                                                        table.getTableInternal().getMetaData().getByteNumber(),
                                                        false);
                    }
                    if (dataVersionException != null) {
                        // 存储 DataVersionException，继续保持查询。
                        LOG.warn("DataVersionException ", dataVersionException.getJsonResult());
                        ctx.odpsRelContext.getDataVersionExceptionManager()
                                .mergeOrThrow(dataVersionException);
                    }
                } else if (sd.getLocation() != null) {
                    location4Read = sd.getLocation();
                }
            }

            // Table properties are added after the serde parameters, so they win when a key
            // appears in both; the merged map drives location rewriting.
            Map<String, String> combinedParams = new HashMap<>();
            if (sd.getSerDeInfo() != null && sd.getSerDeInfo().getParameters() != null) {
                combinedParams.putAll(sd.getSerDeInfo().getParameters());
            }
            if (table.getProperties() != null) {
                combinedParams.putAll(table.getProperties());
            }
            StorageDescriptorProtos.StorageDescriptor.Builder sdPb = SdToPot.buildTableStorageDescriptor(sd);
            if (location4Read != null) {
                sdPb.setLocation(
                        reformatLocation(location4Read, combinedParams,
                                         OdpsRelContext.getInstance(node.getCluster()), table));
            }
            ts.setSd(sdPb);
        } else if (table.isMemory()) {
            StorageDescriptorProtos.StorageDescriptor.Builder tableVariableSdb =
                    StorageDescriptorProtos.StorageDescriptor.newBuilder();
            tableVariableSdb.setLocation("memory://dummy");
            for (int i = 0; i < table.getFieldNames().size(); i++) {
                tableVariableSdb.addCols(
                        ColumnDescriptionProtos.ColumnDescription.newBuilder().setName(table.getFieldName(i))
                                .setType(ConvertUtils.convertType(table.getDataType(i)))
                                .setTypeInfo(ConvertUtils.convertType2(table.getDataType(i)))
                                .setIndex(i));
            }
            ts.setSd(tableVariableSdb);
        }
        List<String> partitionkeys = table.getPartitionColumnNames();
        List<RelDataType> partTypes = table.getPartitionColumnTypes();
        if (partitionkeys != null) {
            ts.addAllPartitionKeys(SdToPot.buildColumns(partitionkeys, partTypes));
        }

        // Set only when the node both carries a delivered trait and is not a singleton
        // distribution.
        if (node.isDeliveredTrait() && !RelTraitSetUtil.isSingleton(node.getTraitSet())) {
            ts.setDeliveredTrait(true);
        }

        // Non-empty aligned ranges make dumpAlignedBuckets write a file, and the scan refers to
        // that file by name.
        final List<Pair<Integer, Integer>> bucketRanges = relOptTable.getAlignedBucketRanges();
        if (bucketRanges != null && bucketRanges.size() > 0) {
            final String rangeDescFile = dumpAlignedBuckets(node, opId, bucketRanges);
            ts.setRangeDescFile(rangeDescFile);
        }

        boolean pushDownAllPredicates = ctx.getOdpsRelContext().getConfig().pushDownAllPredicates();
        OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping = ctx.getNode2ParentMapping();
        Map<DynamicFilterConsumer, Integer> consumerParent =
                OdpsRelOptUtils.getAllConsumerParents(node, node2ParentMapping, pushDownAllPredicates);
        // Each consumer adds at least 1 to count, so count >= size holds whenever the parent
        // mapping exists. For example, two consumers, one of which has a consumer parent, give
        // size 2 and count 3. With no mapping, count is 0 and nothing is set.
        int size = consumerParent.size();
        final int count = getSizeOfPpdConsumers(consumerParent, node2ParentMapping);
        if (size >= 1 && count >= size) {
            ctx.addTableScan2ConsumerParent(node, consumerParent);
            ts.setOutputPipelineSizeForPpd(size);
            ts.setPpdCount(count);
        }

        // check used table snapshot to skip refresh materialized view
        if (context.isReBuildMaterializedView() && context.getUsedTable() != null) {
            context.incrementTableNum();
            Map<ObjectId, TableSnapshotVersion> usedTable = Maps.newHashMap();
            context.getUsedTable().forEach(t -> usedTable.put(t.getId(), t));
            if (context.skipReBuildMaterializedView() && MaterializedViewUtils.isOutdatedMaterializedView(usedTable, table, partitionList)) {
                context.setSkipReBuildMaterializedView(false);
            }
        }

        // Protobuf builds a copy from the builder when it is set, so every change to ts has to
        // happen before this line.
        ds.setTableScan(ts);
        ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setDataSource(ds), ds.getId(), node);

        // Each dynamic filter on the table is registered as a consumer of its producer, after the
        // operator itself has been added.
        if (relOptTable.getDynamicFilter() != null) {
            relOptTable.getDynamicFilter()
                    .forEach(df -> ctx.addDppConsumer(df.getProducerId(), node));
        }
    }

    /**
     * Locations starting, in any case, with "oss", "tablestore" or "jdbc" are rewritten with the
     * merged parameters, the config and the table owner. All other locations are returned
     * unchanged.
     */
    private String reformatLocation(String location, Map<String, String> parameters,
                                    OdpsRelContext instance,
                                    OdpsTable table) {
        if (location.toLowerCase().startsWith("oss") || location.toLowerCase().startsWith("tablestore")
            || location.toLowerCase().startsWith("jdbc")) {
            return LocationUtils.processUnstructuredPath(location, parameters, instance.getConfig(),
                                                         table.getTableInternal().getOwner());
        } else {
            return location;
        }
    }

    /**
     * Adds up the chain length of every consumer; a null parent mapping gives 0, which stops apply
     * from setting the PPD fields.
     */
    private int getSizeOfPpdConsumers(Map<DynamicFilterConsumer, Integer> consumerParent,
                                      OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping) {
        if (relNode2ParentMapping == null) {
            return 0;
        }
        int size = 0;
        for (DynamicFilterConsumer child : consumerParent.keySet()) {
            size += getSizeOfContinuousConsumer(child, relNode2ParentMapping);
        }
        return size;
    }

    /**
     * Follows only the first consumer parent at each level and counts the nodes it passes.
     * Consumer A with consumer parent B, where B has no consumer parent, gives 2. The recursion
     * assumes the parent links hold no cycle.
     */
    private int getSizeOfContinuousConsumer(DynamicFilterConsumer consumer,
                                            OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping) {
        List<RelNode> parents = relNode2ParentMapping.getParents(consumer);
        int size = 1;
        for (RelNode parent : parents) {
            if (parent instanceof DynamicFilterConsumer) {
                size += getSizeOfContinuousConsumer((DynamicFilterConsumer) parent, relNode2ParentMapping);
                return size;
            }
        }
        return size;
    }

    /**
     * Does nothing unless the Jdy switch is on. Row-id output is requested when projected index 0
     * (the row id) is read; the service address is always added, and the async-read flag only when
     * it is non-empty.
     */
    private void addParameterForJdy(Tablescan.TableScan.Builder ts,
                                    OdpsPhysicalTableScan node) {
        OptimizerConfig config = OdpsRelContext.getInstance(node.getCluster()).getConfig();
        if (config.enableJdy()) {
            OdpsRelOptTable table =
                    (OdpsRelOptTable) node.getTable();
            if (table.getProjects().indexOf(0) >= 0) {
                ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
                                         .setKey("LS_Param_OutputRid")
                                         .setValue("true"));
            }
            String serviceAddress = config.get("odps.jdy.service.address");
            ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
                                     .setKey("odps.jdy.service.address")
                                     .setValue(serviceAddress));
            String useAsyncReader = config.get("odps.jdy.async.read");
            if (useAsyncReader != null && !useAsyncReader.isEmpty()) {
                ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
                                         .setKey("odps.jdy.async.read")
                                         .setValue(useAsyncReader));
            }
        }
    }

    /**
     * With a row id, projected index 0 is dropped and every other index is shifted down by one, so
     * [0,2,3] becomes [1,2]. Without one, the projects are returned as they are.
     */
    private List<Integer> getActualNeededColumns(OdpsPhysicalTableScan node) {
        OdpsRelOptTable table =
                (OdpsRelOptTable) node.getTable();
        if (table.getTable().hasRid()) {
            List<Integer> originalProjects = table.getProjects();
            List<Integer> newProjects = Lists.newArrayList();
            for (Integer index : originalProjects) {
                if (index != 0) {
                    newProjects.add(index - 1);
                }
            }
            return newProjects;
        } else {
            return table.getProjects();
        }
    }

    /**
     * Worker i gets boundary i of the range distribution (the last one is closed with max) plus
     * the files of buckets left..right of range i. Id -1 is skipped, so the range (-1,-1) gives a
     * worker with no files. Returns the dumped file name, opId_canonicalId_range_align.pb.
     */
    private String dumpAlignedBuckets(final OdpsPhysicalTableScan tableScan, final String opId,
                                      final List<Pair<Integer, Integer>> bucketRanges) {
        Cluster cluster = null;
        final OdpsRelOptTable relOptTable = (OdpsRelOptTable) tableScan.getTable();
        final RelRangeDistribution rangeDist = (RelRangeDistribution) relOptTable.getDistribution();
        final ClusteredByDesc prunedClusterDesc;
        if (relOptTable.getTable().isPartitioned()) {
            final List<RelOptPartition> partitions = relOptTable.getQualifiedPartitions();
            // A partitioned table can be aligned only with exactly one qualified partition; the
            // assert checks this only when assertions are enabled.
            assert partitions != null && partitions.size() == 1;
            prunedClusterDesc = partitions.get(0).getClusteredBy();
            if (prunedClusterDesc == null) {
                cluster = partitions.get(0).getPartition().getInnerPartition().getCluster();
            }
        } else {
            prunedClusterDesc = relOptTable.getTableClusteredByInfo();
            if (prunedClusterDesc == null) {
                cluster = relOptTable.getTable().getCluster();
            }
        }
        // create bucket mapping if existed.
        Map<Integer, ClusteredByDesc.BucketInfo> bucketMap = null;
        // With pruned clustering, buckets are looked up by index id and absent ids are skipped.
        // Without it, the cluster's bucket list is indexed by position instead.
        if (prunedClusterDesc != null) {
            bucketMap = new HashMap<>();
            for (Object bucketObj : prunedClusterDesc.getBuckets()) {
                ClusteredByDesc.BucketInfo bucketInfo = (ClusteredByDesc.BucketInfo) bucketObj;
                bucketMap.put(bucketInfo.getIndexId(), bucketInfo);
            }
        }

        // Only the first internal collation is used; its field indexes refer to the scan's output
        // row type, which supplies the key types for the boundaries.
        final RelCollation internalCollation = relOptTable.getInternalCollationList().get(0);
        final List<TypeInfoProtos.TypeInfo> typeInfos = internalCollation.getFieldCollations().stream()
                .map(fieldCollation -> ConvertUtils.convertType2(
                        tableScan.getRowType().getFieldList().get(fieldCollation.getFieldIndex()).getType()))
                .collect(Collectors.toList());
        final RangeAlign.RangeAlignInfo.Builder rangeBuilder = RangeAlign.RangeAlignInfo.newBuilder();
        final int rangeSize = bucketRanges.size();
        for (int i = 0; i < rangeSize; ++i) {
            final ClusteredByDesc.KeyRange keyRange = AlignUtil
                    .appendMinMaxByCollation(rangeDist.getBoundaryList().get(i),
                            internalCollation.getFieldCollations(), i == rangeSize - 1);
            final Clusterdescription.ClusterBoundary boundary =
                    ConvertUtils.convertKeyRangeToBoundary(keyRange, typeInfos);
            final RangeAlign.RangeBucketInfo.Builder bucketBuilder = RangeAlign.RangeBucketInfo.newBuilder();
            bucketBuilder.setWorkerId(i);
            bucketBuilder.setRangeBoundary(boundary);
            final Pair<Integer, Integer> bucketIdRange = bucketRanges.get(i);
            for (int j = bucketIdRange.left; j <= bucketIdRange.right; ++j) {
                if (j == -1) {
                    continue;
                }
                if (bucketMap != null) {
                    if (bucketMap.containsKey(j)) {
                        final ClusteredByDesc.BucketInfo bucketInfo = bucketMap.get(j);
                        bucketBuilder.addAllFilePaths(bucketInfo.getFilePaths());
                    }
                } else {
                    final Cluster.Bucket bucketInfo = cluster.getBuckets().get(j);
                    bucketBuilder.addAllFilePaths(bucketInfo.getFiles());
                }
            }
            rangeBuilder.addRangeBucket(bucketBuilder.build());
        }
        final RangeAlign.RangeAlignInfo rangeAlignInfo = rangeBuilder.build();
        final String id =
                OdpsRelContext.getInstance(tableScan.getCluster()).getCanonizer()
                        .canonize(rangeDist).toString();
        final String fileName = opId + "_" + id + "_range_align.pb";
        AlignUtil.dumpRangeDescFile(tableScan, fileName, rangeAlignInfo);
        return fileName;
    }

    /**
     * Overwrites the first existing "cache" parameter with the given value. When no such parameter
     * exists, it adds one only for true, so false leaves the parameters unchanged.
     */
    private void setCacheProperties(Tablescan.TableScan.Builder ts, boolean value) {
        for (KeyValuePropertyProtos.KeyValueProperty.Builder kv : ts.getParametersBuilderList()) {
            if (kv.getKey().equals("cache")) {
                kv.setValue(String.valueOf(value));
                return;
            }
        }
        if (value) {
            ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey("cache").setValue("true"));
        }
    }

    /**
     * Returns true only if the exact key "cache" holds "true" in any case, and no cache_expiration
     * entry with a positive value has run out. Expiry is counted in seconds from the last change:
     * modified at t with 3600 is expired once now >= t+3600. Missing parameters or time give
     * false.
     */
    private boolean checkCacheProperties(Map<String, String> parameters, Date lastModifiedTime) {
        // check cache expiration and accessability
        if (parameters == null || lastModifiedTime == null) {
            return false;
        }
        boolean cache = false;
        boolean notExpired = false;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey().equals("cache")) {
                if (!entry.getValue().equalsIgnoreCase("true")) {
                    // this object is not important to be cached, return false at first
                    return false;
                } else if (notExpired) {
                    // return true eventually
                    return true;
                } else {
                    // cache property found, successfully
                    cache = true;
                }
            } else if (entry.getKey().equalsIgnoreCase("cache_expiration")) {
                int expiry = Integer.parseInt(entry.getValue());
                if (expiry <= 0) {
                    continue;
                }
                // parameter lastModifiedTime is a Date()
                if (expiry + (int) (lastModifiedTime.getTime() / 1000) <= (new Date().getTime() / 1000)) {
                    // cache is expired, return false at first
                    return false;
                } else if (cache) {
                    // return true eventually
                    return true;
                } else {
                    // not expired information found, successfully
                    notExpired = true;
                }
            }
        }
        return cache;
    }


    /**
     * Null means there is no clustering to apply. Otherwise bucket files come in bucket order,
     * followed by unsorted files; an empty list means every bucket was pruned.
     */
    private List<String> getFilePaths(ClusteredByDesc clusteredByInfos) {
        if (clusteredByInfos == null) {
            return null;
        }
        List<String> filePaths = new ArrayList<>();
        if (clusteredByInfos.getBuckets() != null && !clusteredByInfos.getBuckets().isEmpty()) {
            for (Object infoObj : clusteredByInfos.getBuckets()) {
                ClusteredByDesc.BucketInfo info = (ClusteredByDesc.BucketInfo) infoObj;
                filePaths.addAll(info.getFilePaths());
            }
        }
        if (!clusteredByInfos.getUnsortedFiles().isEmpty()) {
            filePaths.addAll(clusteredByInfos.getUnsortedFiles());
        }
        return filePaths;
    }

    /**
     * A non-partitioned table gives an empty map. Otherwise qualified partitions are keyed by spec
     * string, or, when none were computed, all table partitions are converted and batch-loaded
     * first; a repeated spec string keeps the last one.
     */
    public static Map<String, RelOptPartition> buildPartitionMap(OdpsRelOptTable table) {
        Map<String, RelOptPartition> map = new HashMap<>();
        if (table.getTable().isPartitioned()) {
            if (table.getQualifiedPartitions() != null) {
                for (RelOptPartition p : table.getQualifiedPartitions()) {
                    map.put(p.getPartition().getInnerPartition().getPartSpecStr(), p);
                }
            } else {
                List<RelOptPartition> partitions =
                        table.getTable().getPartitions().stream()
                                .map(p -> OdpsRelOptUtils.convertRelOptPartition(p, table))
                                .collect(Collectors.toList());
                table.batchLoadPartitions(partitions.stream().map(p -> p.getPartitionSpec())
                                                  .collect(Collectors.toList()));
                partitions.forEach(
                        p -> map.put(p.getPartition().getInnerPartition().getPartSpecStr(), p));
            }
        }
        return map;
    }

    /**
     * Picks the qualified partitions, or all of them, then fetches them again by spec with the
     * check flag set. On a data-version error the exception is merged or thrown; in offline mode a
     * meta error is swallowed. Either way the earlier list is kept. A non-partitioned table gives
     * an empty immutable list.
     */
    public static List<Partition> getQualifiedPartitionsAndCheckVersion(OdpsRelOptTable table,
                                                                        PotConverter.ConvertContext ctx) {
        List<Partition> qualifiedPartitions;
        if (table.getTable().isPartitioned()) {
            if (table.getQualifiedPartitions() != null) {
                qualifiedPartitions = table.getQualifiedPartitions().stream()
                        .map(p -> p.getPartition().getInnerPartition())
                        .collect(Collectors.toList());
            } else {
                qualifiedPartitions = table.getTable().getPartitions();
            }
            try {
                qualifiedPartitions =
                        table.getTable().getPartitions(
                                qualifiedPartitions.stream().map(p -> p.getPartitionSpec())
                                        .collect(Collectors.toList()), true);
            } catch (DataVersionException e) {
                LOG.warn("DataVersionException " + e.getJsonResult(), e);
                ctx.odpsRelContext.getDataVersionExceptionManager().mergeOrThrow(e);
            } catch (MetaException e) {
                if (!MetaManagerWrapper.getInstance().isOfflineMode()) {
                    throw e;
                }
            }
        } else {
            qualifiedPartitions = ImmutableList.of();
        }
        return qualifiedPartitions;
    }

    /**
     * Extracts the host part of a pangu location, e.g. pangu://host:port/... => host:port
     */
    private static String getPanguNuwa(String path) {
        // The path is cut at the first space or control character before parsing. A non-pangu
        // scheme gives null; user info before '@' is stripped. A missing scheme or authority
        // throws, which gives "Unknown".
        try {
            int i = 0;
            for (; i < path.length(); i++) {
                char c = path.charAt(i);
                if (Character.isSpaceChar(c) || Character.isISOControl(c)) {
                    break;
                }
            }
            URI uri = new URI(path.substring(0, i));
            if (!uri.getScheme().equalsIgnoreCase("pangu")) {
                return null;
            }
            String authority = uri.getAuthority();
            int at = authority.indexOf('@');
            return at > 0 ? authority.substring(at + 1) : authority;
        } catch (Exception e) {
            LOG.warn("Failed to parse host: " + path);
            return "Unknown";
        }
    }
}
