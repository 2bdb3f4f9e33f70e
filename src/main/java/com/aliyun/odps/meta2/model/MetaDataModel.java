/*
 * Holds table or partition statistics: record, file and byte counts, partition count, and
 * per-column and correlative column metadata kept in lazily created maps. Callers ask for column
 * metadata by name. Names that are not yet in the map are passed in one batch to a @Load-annotated
 * method, and the map is then read again to build the result. After that read, null entries and
 * placeholder entries without column names are dropped. The owning table, partition and stat
 * router are held in transient fields and are set from outside.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.client.meta.StatRouter;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MetaDataModel implements MetaData, Model<MetaDataModel> {
    private String clusterVersion;
    private Long recordNumber;
    private Long fileNumber;
    private Long byteNumber;
    private Long panguByteNumber;
    private Long partitionNumber;
    private Map<String, ColumnMetaDataModel> columnMetaDatas;
    private Map<String, CorrelativeColumnMetaDataModel> correlativeColumnMetaDatas;
    private Boolean hasData;

    /**
     * These three are transient, so Java serialization leaves them out.
     */
    transient private TableModel table;
    transient private PartitionModel partition;
    transient private StatRouter statRouter;

    @Override
    public String getClusterVersion() {
        return clusterVersion;
    }

    public void setClusterVersion(String clusterVersion) {
        this.clusterVersion = clusterVersion;
    }

    public TableModel getTable() {
        return table;
    }

    public PartitionModel getPartition() {
        return partition;
    }

    public void setTable(TableModel table) {
        this.table = table;
    }

    public void setPartition(PartitionModel partition) {
        this.partition = partition;
    }

    public void setStatRouter(StatRouter statRouter) {
        this.statRouter = statRouter;
    }

    public StatRouter getStatRouter() {
        return statRouter;
    }

    @Override
    public Long getRecordNumber() {
        return recordNumber;
    }

    @Override
    public Long getFileNumber() {
        return fileNumber;
    }

    @Override
    public Long getByteNumber() {
        return byteNumber;
    }

    @Override
    public Long getByteNumberCascade() {
        // Falls back to the pangu byte count and stores it in byteNumber, so later calls and
        // getByteNumber return it directly. If both are null, the field stays null and the
        // fallback runs again on the next call.
        if (byteNumber != null) {
            return byteNumber;
        }
        byteNumber = getPanguByteNumber();
        return byteNumber;
    }

    @Override
    @Load(field = "panguByteNumber", type = "metadata.byte")
    public Long getPanguByteNumber() {
        return panguByteNumber;
    }

    @Override
    @Load(field = "hasData", type = "metadata.has.data")
    public Boolean hasData() {
        return this.hasData;
    }

    @Override
    public Long getPartitionNumber() {
        return partitionNumber;
    }

    public Map<String, ColumnMetaData> getColumnMetaDatas() {
        // Lazily creates the map, so callers never see null. The raw cast returns the backing map
        // itself, so entries put through it land in this model's field.
        if (columnMetaDatas == null) {
            columnMetaDatas = Maps.newHashMap();
        }

        return (Map<String, ColumnMetaData>)(Map)columnMetaDatas;
    }

    public Map<String, CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas() {
        if (correlativeColumnMetaDatas == null) {
            correlativeColumnMetaDatas = Maps.newHashMap();
        }

        return (Map<String, CorrelativeColumnMetaData>)(Map)correlativeColumnMetaDatas;
    }

    @Override
    public ColumnMetaData getColumnMetaData(String column) {
        // Wraps a single name in a list. The assert runs only when assertions are enabled. It
        // returns null when the column is absent or its entry is an empty placeholder.
        List<ColumnMetaData> columnMetaDatas = getColumnMetaDatas(ImmutableList.of(column));
        if (!columnMetaDatas.isEmpty()) {
            assert columnMetaDatas.size() == 1;
            return columnMetaDatas.get(0);
        }
        return null;
    }

    private boolean isEmpty(ColumnMetaData columnMetaData) {
        // An entry without a column name counts as a placeholder that is not returned to callers.
        return columnMetaData.getColumnName() == null;
    }

    private boolean isEmpty(CorrelativeColumnMetaData correlativeColumnMetaData) {
        return correlativeColumnMetaData.getColumnNames() == null;
    }

    @Override
    public List<ColumnMetaData> getColumnMetaDatas(Iterable<String> columns) {
        // First pass: gathers the names with no entry yet, so only those are loaded. For example,
        // with "a" cached and ["a","b"] requested, only ["b"] is passed to loadColumnMetaDatas. A
        // name repeated in the input is collected once per occurrence.
        List<String> nonLoadedColumns = Lists.newArrayList();
        for (String col: columns) {
            ColumnMetaData metaData = getColumnMetaDatas().get(col);
            if (metaData == null) {
                nonLoadedColumns.add(col);
            }
        }
        if (!nonLoadedColumns.isEmpty()) {
            // The return value is ignored. Only entries present in the map after this call are
            // seen by the second pass.
            loadColumnMetaDatas(nonLoadedColumns);
        }

        List<ColumnMetaData> retColumnMetaDatas = Lists.newArrayList();
        // Second pass: walks the input again, so results follow the request order. Repeated names
        // give repeated results, and names still missing or holding placeholders are skipped.
        for (String col: columns) {
            ColumnMetaData metaData = getColumnMetaDatas().get(col);
            if (metaData == null || isEmpty(metaData)) {
                continue;
            }
            retColumnMetaDatas.add(metaData);
        }
        return retColumnMetaDatas;
    }

    /**
     * Its body returns null, and the caller depends only on what ends up in columnMetaDatas, not
     * on this result.
     */
    @Load(field = "columnMetaDatas", type = "metadata.column")
    public Map<String, ColumnMetaData> loadColumnMetaDatas(Iterable<String> columns) {
        return null;
    }

    @Override
    public CorrelativeColumnMetaData getCorrelativeColumnMetaData(List<String> columns) {
        // ImmutableList.of(columns) makes a one-element list whose single element is the column
        // list. That gives one group, so at most one result comes back.
        List<CorrelativeColumnMetaData> columnMetaDatas = getCorrelativeColumnMetaDatas(ImmutableList.of(columns));
        if (!columnMetaDatas.isEmpty()) {
            assert columnMetaDatas.size() == 1;
            return columnMetaDatas.get(0);
        }
        return null;
    }

    @Override
    public List<CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas(Iterable<List<String>> columns) {
        List<List<String>> nonLoadedColumns = Lists.newArrayList();
        List<String> combineColumnNames = Lists.newArrayList();

        for (List<String> col: columns) {
            // Entries are keyed by the combined name from MetaData.combineColumnNames. The same
            // combined names are kept in order for the lookup pass.
            String combineName = MetaData.combineColumnNames(col);
            combineColumnNames.add(combineName);
            CorrelativeColumnMetaData metaData = getCorrelativeColumnMetaDatas().get(combineName);
            if (metaData == null) {
                nonLoadedColumns.add(col);
            }
        }
        if (!nonLoadedColumns.isEmpty()) {
            // Passes a null predicate and the groups not yet cached. As with single columns, the
            // return value is ignored and only the map's contents matter afterwards.
            loadCorrelativeColumnMetaDatas(null, (Iterable<Iterable<String>>)(Iterable)nonLoadedColumns);
        }

        List<CorrelativeColumnMetaData> retColumnMetaDatas = Lists.newArrayList();
        // Looks up by the saved combined names, so results keep request order and skip missing or
        // placeholder entries. A placeholder here is an entry whose column list is null, such as
        // EMPTY_CORRELATIVE_COLUMN_METADATA.
        for (String col: combineColumnNames) {
            CorrelativeColumnMetaData metaData = getCorrelativeColumnMetaDatas().get(col);
            if (metaData == null || isEmpty(metaData)) {
                continue;
            }
            retColumnMetaDatas.add(metaData);
        }
        return retColumnMetaDatas;
    }

    @Load(field = "correlativeColumnMetaDatas", type = "metadata.correlative.column")
    public Map<String, CorrelativeColumnMetaData> loadCorrelativeColumnMetaDatas(Predicate<CorrelativeColumnMetaData> predicate, Iterable<Iterable<String>> columns) {
        return null;
    }

    public void setRecordNumber(Long recordNumber) {
        this.recordNumber = recordNumber;
    }

    public void setFileNumber(Long fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setByteNumber(Long byteNumber) {
        this.byteNumber = byteNumber;
    }

    public void setPanguByteNumber(Long panguByteNumber) {
        this.panguByteNumber = panguByteNumber;
    }

    public void setHasData(Boolean hasData) {
        this.hasData = hasData;
    }

    public void setPartitionNumber(Long partitionNumber) {
        this.partitionNumber = partitionNumber;
    }

    @Override
    public MetaDataModel copy() {
        // Copies the counts, cluster version and stat router reference. The column metadata map is
        // duplicated through SerDeUtil.cloneValues only when it exists, and otherwise stays null
        // in the copy until first access creates it.
        MetaDataModel n = new MetaDataModel();
        n.recordNumber = this.recordNumber;
        n.fileNumber = this.fileNumber;
        n.byteNumber = this.byteNumber;
        n.panguByteNumber = this.panguByteNumber;
        n.partitionNumber = this.partitionNumber;
        if (this.columnMetaDatas != null) {
            n.columnMetaDatas = SerDeUtil.cloneValues(columnMetaDatas);
        }
        n.statRouter = this.statRouter;
        n.clusterVersion = this.clusterVersion;
        return n;
    }
}
