/*
 * Holds statistics for a group of columns taken together: the column names and a distinct-value
 * count. Instances can be copied and merged, and MetaDataModel caches them by combined column
 * name.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class CorrelativeColumnMetaDataModel
    implements CorrelativeColumnMetaData, Model<CorrelativeColumnMetaDataModel>, Mergable<CorrelativeColumnMetaData> {

    /**
     * Its colNames is null, so MetaDataModel's emptiness check treats this constant as an empty
     * placeholder entry.
     */
    public static final CorrelativeColumnMetaDataModel EMPTY_CORRELATIVE_COLUMN_METADATA =
        new CorrelativeColumnMetaDataModel();

    List<String> colNames;
    Double distinctNum;

    @Override
    public Double getDistinctNum() {
        return distinctNum;
    }

    @Override
    public List<String> getColumnNames() {
        return colNames;
    }

    public void setColNames(List<String> cols) {
        this.colNames = cols;
    }
    public void setDistinctNum(Double distinctNum) {
        this.distinctNum = distinctNum;
    }

    @Override
    public CorrelativeColumnMetaDataModel copy() {
        CorrelativeColumnMetaDataModel m = new CorrelativeColumnMetaDataModel();
        // The name list is shared with the original, not copied, so changes to it show through
        // both.
        m.colNames = colNames;
        m.distinctNum = distinctNum;
        return m;
    }

    @Override
    public void merge(CorrelativeColumnMetaData other) {
        // Keeps this model's count when it is non-null and takes the other's only to fill a gap.
        // For example, null merged with 42.0 gives 42.0, and 10.0 merged with 42.0 stays 10.0.
        // Column names are never touched, and a null other throws a NullPointerException.
        this.distinctNum = ObjectUtils.firstNonNull(distinctNum, other.getDistinctNum());
    }
}
