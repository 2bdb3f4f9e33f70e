/*
 * Rebuilds a CREATE TABLE statement syntax tree from the metadata attached to a table reference.
 * build reads the column and partition types. When a metadata Table exists, it turns the table
 * parameters into TBLPROPERTIES, a LIFECYCLE clause and a storage handler, and reads the shard
 * settings. It then asks the private helpers to derive clustering, file format, row format or
 * STORED BY, location and resources from the storage descriptor. The CompilerContext given at
 * construction decides Hive-compatible property filtering and the default file format; missing
 * pieces are passed as null.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.google.common.collect.ImmutableSet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 根据元数据构造 create table statement
 */
public class CreateTableStatementBuilder {

    /**
     * Read by validateTableParameters for the Hive-compatibility flag and by getFileFormat for the
     * compile command's default file format.
     */
    private CompilerContext context;

    CreateTableStatementBuilder(CompilerContext context) {
        this.context = context;
    }


    /**
     * The reference must carry TableTypeInfo; the assert below only fires with assertions enabled,
     * otherwise a null info fails at the first field access.
     */
    public CreateTableStatement build(TableNameRef t) {

        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
        assert tableTypeInfo != null;

        Table table = tableTypeInfo.table;
        // Without a metadata Table only columns and partitions are known, so every other clause is
        // null and the table is built as not external.
        if (table == null) { // 无元数据时只输出列与分区
            return new CreateTableStatement(
                t.pt,
                t,
                false,
                true,
                Type2Decl.fromType(new TableType(tableTypeInfo.getColumnsType())),
                Type2Decl.fromType(new TableType(tableTypeInfo.getPartitionsType())),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,null
            );
        }

        // Passing the schema's columns along with the type lets Type2Decl attach per-column
        // details; the partition declaration is built the same way.
        TableTypeDeclaration columnSchema = Type2Decl
            .fromType(new TableType(tableTypeInfo.getColumnsType()), table.getSchema().getColumns());

        TableTypeDeclaration partitionSchema = null;
        // A table with no partition type leaves partitionSchema null, so no partition declaration
        // is produced.
        if (tableTypeInfo.partitionsType != null) {
            partitionSchema = Type2Decl.fromType(new TableType(tableTypeInfo.getPartitionsType()),
                                                 table.getSchema().getPartitionColumns());
            // 不展示分区列约束
            for (NameType column : partitionSchema.getColumns()) {
                // Clearing constraints on each declared partition column means none are emitted
                // for partitions, while regular columns keep theirs.
                column.setConstraints(null);
            }
        }

        // build table属性
        String storageHandler = null;
        SyntaxTreeNodeList<KeyValueProperty> props = null;
        // -1 means no lifecycle; it stays -1 when the key is absent or its value is not a number,
        // and only a positive value yields a clause.
        long lifecycle = -1;
        if (table.getParameters() != null) {
            props = new SyntaxTreeNodeList<>();
            for (Entry<String, String> entry : table.getParameters().entrySet()) {
                // Parameters that pass the filter become TBLPROPERTIES; rejected ones are dropped,
                // except storage_handler and lifecycle (matched case-insensitively), which move to
                // their own clauses.
                if (validateTableParameters(entry.getKey(), entry.getValue())) {
                    props.add(new KeyValueProperty(Token.EOF, new StringLiteral(entry.getKey()),
                                                   new StringLiteral(entry.getValue())));
                } else {
                    // 将storage handler属性滤出
                    if (entry.getKey().equalsIgnoreCase("storage_handler")) {
                        storageHandler = entry.getValue();
                    } else {
                        // lifecycle is emitted as its own clause, not as a table property
                        if (entry.getKey().equalsIgnoreCase("lifecycle")) {
                            try {
                                lifecycle = Long.parseLong(entry.getValue());
                            } catch (NumberFormatException ignore) {
                                // A malformed lifecycle such as "abc" is ignored instead of
                                // failing the whole build.
                                lifecycle = -1;
                            }
                        }
                    }

                }
            }
            // An empty list is turned into null, the same value used when the table has no
            // parameters at all.
            if (props.isEmpty()) {
                props = null;
            }
        }

        // A lifecycle of 0 or below, e.g. "0" or "-5", produces no clause.
        LifecycleClause lifecycleClause = lifecycle > 0
                                          ? new LifecycleClause(Token.EOF, new BigintLiteral(lifecycle))
                                          : null;

        // Both values need a shard object, and a value of 0 counts as unset; e.g. shard number 4
        // with hub lifecycle 0 gives shards 4 and hubLifecycle null.
        BigintLiteral shards = table.getShard() != null && table.getShard().getShardNum() != 0
                               ? new BigintLiteral(table.getShard().getShardNum()) : null;
        BigintLiteral hubLifecycle = table.getShard() != null && table.getShard().getHubLifecycle() != 0
                               ? new BigintLiteral(table.getShard().getHubLifecycle()) : null;

        StorageDescriptor sd = table.getStorageDescriptor();
        // The descriptor and its SerDe info are dereferenced without further null checks from here
        // on.
        assert sd != null;

        ClusteredByClause clusterBy = getClusterBy(sd);

        TableFileFormat fileFormat = null;
        TableRowFormat rowFormat = null;
        StoredByClause storedByClause = null;

        // A storage handler replaces both file and row format: only STORED BY is built, carrying
        // the SerDe parameters as filtered by toSerDeParams.
        if (storageHandler != null) { // stored by clause
            Map<String, String> serDeParams = sd.getSerDeInfo().getParameters();
            storedByClause = new StoredByClause(Token.EOF, new StringLiteral(storageHandler),
                                                serDeParams != null ? toSerDeParams(serDeParams) : null);
        } else {
            fileFormat = getFileFormat(table.isExternal(), sd);
            // A row format is only looked for when no file format was chosen or the chosen one has
            // no format name.
            if (fileFormat == null || fileFormat.getFormatName() == null) {
                rowFormat = getRowFormat(sd.getSerDeInfo());
            }
        }

        // Only external tables carry a location, and it passes through hideSecurityInfo before
        // being printed.
        StringLiteral location =
            table.isExternal() ? new StringLiteral(hideSecurityInfo(sd.getLocation())) : null;

        // Resources come from the SerDe info and are joined into one string literal; a null or
        // empty collection gives none.
        StringLiteral resource = sd.getSerDeInfo().getResources() != null &&
                                 !sd.getSerDeInfo().getResources().isEmpty()
                                 ? new StringLiteral(
            MetaInfoGen.formatSerDeResources(sd.getSerDeInfo().getResources()))
                                 : null;

        return new CreateTableStatement(
            t.pt,
            t,
            table.isExternal(),
            true,
            columnSchema,
            partitionSchema,
            null,
            lifecycleClause,
            props,
            shards,
            hubLifecycle,
            null,
            clusterBy,
            new DataFormatDesc(t.pt, rowFormat, fileFormat, storedByClause, location, resource),
            null,
            null
        );

    }

    /**
     * Returns the location as rewritten by SecurityInfoHider; a string that does not parse as a
     * URI is returned unchanged.
     */
    private String hideSecurityInfo(String location) {
        try {
            SecurityInfoHider hider = new SecurityInfoHider(false);
            return hider.handelLocation(new URI(location)).toString();
        } catch (URISyntaxException e) {
            return location;
        }
    }

    /**
     * built-in的不显示
     */
    private boolean validateTableParameters(String key, String value) {
        // A key outside the parser's whitelist is shown only in Hive-compatible mode and only if
        // it is not in the built-in list below, where the match is case-sensitive.
        if (!AntlrScriptParser.checkTablePropertyWhiteList(key)) {
            if (context.isHiveCompatible()) {
                return !TABLE_PROPERTY_BUILTIN_LIST.contains(key);
            }
            return false;
        }
        // 这里后续处理，外面再加一步过滤
        if (key.equalsIgnoreCase("lifecycle")) {
            return false;
        }
        return true;
    }

    /**
     * Bookkeeping keys that stay hidden even in Hive-compatible mode; contains matches exact case
     * only.
     */
    private static final Set<String> TABLE_PROPERTY_BUILTIN_LIST = ImmutableSet.<String>builder()
            .add("last_modified_time")
            .add("size")
            .add("transient_lastDdlTime")
            .add("record_num")
            .add("IS_LASTEST_VERSION")
            .add("file_num")
            .add("is_odps_archived")
            .add("TABLE_TOTAL_PARTITIONS")
            .add("is_latest_stats")
            .add("cluster_version")
            .build();

    private TableFileFormat getFileFormat(boolean external, StorageDescriptor sd) {
        TableFileFormat fileFormat = null;
        // forFormat maps the input format, output format and serialization library to a built-in
        // format name, or null when they match none.
        String s = TableFileFormat.forFormat(sd.getInputFormat(), sd.getOutputFormat(),
                                             sd.getSerDeInfo().getSerializationLib());

        if (s != null) { // 都是系统支持的内建文件格式
            // 默认格式无须明确指定
            // 内表只有 aliorc 需要显式指定
            if (!s.equals(context.getCompileCommand()
				  .getProperty("odps.sql.default.file.format", "CFILE"))
                && (external || s.equalsIgnoreCase("aliorc"))) {
                fileFormat = new TableFileFormat(Token.EOF, new Identifier(s));
            }
        } else if (!sd.getInputFormat().equals("com.aliyun.alsario.serde.CFileInputFormat") ||
                   !sd.getOutputFormat().equals("com.aliyun.alsario.serde.CFileOutputFormat")) {
            fileFormat = new TableFileFormat(Token.EOF, new StringLiteral(sd.getInputFormat()),
                                             new StringLiteral(sd.getOutputFormat()));
        }
        return fileFormat;
    }

    private ClusteredByClause getClusterBy(StorageDescriptor sd) {
        ClusteredByClause clusterBy = null;
        // Clustering is emitted only for a positive bucket count.
        if (sd.getBucketCount() > 0) {
            SyntaxTreeNodeList<OrderByExpression>
                clusters =
                new SyntaxTreeNodeList<>(sd.getBucketColumns().size());
            // Bucket columns and their orders are parallel lists read by the same index, so the
            // order list must be at least as long as the column list; DESC marks the expression
            // descending, and any other order ascending.
            for (int i = 0; i < sd.getBucketColumns().size(); i++) {
                String col = sd.getBucketColumns().get(i);
                Order.OrderType orderType = sd.getBucketColumnOrders().get(i);
                clusters.add(new OrderByExpression(new ColumnVariableFactor(Token.EOF,
                                                                            new Identifier(col)),
                                                   orderType
                                                   == Order.OrderType.DESC));
            }
            SyntaxTreeNodeList<OrderByExpression> sorts = null;
            // Sort columns are optional; without them sorts stays null.
            if (sd.getSortColumns() != null) {
                sorts = new SyntaxTreeNodeList<>(sd.getSortColumns().size());
                for (Order order : sd.getSortColumns()) {
                    sorts.add(new OrderByExpression(new ColumnVariableFactor(
                        Token.EOF, new Identifier(order.getColumnName())),
                                                    order.getOrderType() == Order.OrderType.DESC));
                }
            }
            boolean isRange = false;
            if (sd.getParameters() != null) {
                for (Entry<String, String> entry : sd.getParameters().entrySet()) {
                    // The key is matched case-insensitively; if it appears more than once the last
                    // entry seen wins, and any value other than range leaves isRange false.
                    if (entry.getKey().equalsIgnoreCase("odps.cluster.type")) {
                        isRange = entry.getValue().equalsIgnoreCase("range");
                    }
                }
            }

            clusterBy = new ClusteredByClause(Token.EOF, clusters, sorts,
                                              new BigintLiteral(sd.getBucketCount()), isRange);
        }
        return clusterBy;
    }

    private TableRowFormat getRowFormat(SerDeInfo serDeInfo) {
        String lib = serDeInfo.getSerializationLib();
        Map<String, String> sdParams = serDeInfo.getParameters();
        // A row format needs both a serialization library and parameters; the CFile SerDe never
        // becomes a row format.
        if (lib != null && sdParams != null) {
            if (lib.equals("com.aliyun.alsario.serde.CFileSerDe")) {
                return null;
            }
            return new TableRowFormat(Token.EOF, new StringLiteral(lib),
                                      toSerDeParams(sdParams));
        }
        return null;
    }

    private SyntaxTreeNodeList<KeyValueProperty> toSerDeParams(Map<String, String> parameters) {
        SyntaxTreeNodeList<KeyValueProperty> serDeProps = new SyntaxTreeNodeList<>();
        for (Entry<String, String> entry : parameters.entrySet()) {
            // serialization.format and resources are dropped, matched case-sensitively; all other
            // entries keep their order from the map's iteration.
            if (!entry.getKey().equals("serialization.format") && !entry.getKey()
                .equals("resources")) {
                serDeProps.add(
                    new KeyValueProperty(Token.EOF, new StringLiteral(entry.getKey()),
                                         new StringLiteral(entry.getValue())));
            }
        }
        // Returns null when every parameter was filtered out, so callers never receive an empty
        // list.
        return serDeProps.isEmpty() ? null : serDeProps;
    }

}
