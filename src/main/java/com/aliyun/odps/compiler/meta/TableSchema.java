/*
 * Gives a table's data columns, partition columns and schema version string.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;

public interface TableSchema {
    List<Column> getColumns();

    List<Column> getPartitionColumns();

    String getVersion();
}
