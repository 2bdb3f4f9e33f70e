/*
 * Describes one column in a federated dataset by name, data type, transDataType, partition flag
 * and description. Lombok supplies accessors and toString, while equals and hashCode are written
 * by hand over the same four fields, leaving transDataType out.
 */
package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 联邦场景中的一个列的描述
 */
@ToString
@Data
public class FlFeatureColumnProperties {
    private String columnName;
    private String columnDataType;
    private String transDataType;
    private Boolean isPartitionColumn;
    private String columnDesc;

    /**
     * Two columns that differ only in transDataType compare equal. A null argument fails the
     * instanceof test and returns false before the identity check is reached.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FlFeatureColumnProperties)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        FlFeatureColumnProperties that = (FlFeatureColumnProperties) obj;
        return new EqualsBuilder()
                .append(columnName, that.columnName)
                .append(columnDataType, that.columnDataType)
                .append(isPartitionColumn, that.isPartitionColumn)
                .append(columnDesc, that.columnDesc)
                .isEquals();
    }

    // Uses the same fields as equals
    @Override
    public int hashCode() {
        // Built from the same fields in the same order as equals, so equal columns always get
        // equal hash codes, as hash-based sets and maps require.
        return new HashCodeBuilder()
                .append(columnName)
                .append(columnDataType)
                .append(isPartitionColumn)
                .append(columnDesc)
                .toHashCode();
    }

}
