/*
 * Carries a table's identity and a single DataVersion, and checkValid checks them field by field
 * through the VersionParameterBase helpers, which throw InvalidParameterException at the first
 * missing value.
 */
package com.aliyun.odps.metadata.common;

import org.apache.hadoop.hive.metastore.api.DataVersion;

public class TableVersionParameter extends VersionParameterBase {

    public DataVersion version;

    /**
     * schemaName stays null, and checkValid never requires it.
     */
    public TableVersionParameter(String projectName,String tableName,String tableId, DataVersion version) {
        this(projectName, null, tableName, tableId, version);
    }

    public TableVersionParameter(String projectName, String schemaName, String tableName,String tableId, DataVersion version) {
        this.projectName = projectName;
        this.tableName = tableName;
        this.tableId = tableId;
        this.schemaName = schemaName;
        this.version = version;
    }

    public void checkValid() {
        checkNotNull(this.projectName);
        checkNotNull(this.tableName);
        checkNotNull(this.tableId);
        // version is checked before its fields are read; otherwise a null version would raise
        // NullPointerException instead of InvalidParameterException.
        checkNotNull(this.version);

        checkNotNull(version.lsn);
        checkNotNull(version.txId);
        checkNotNull(version.pathVersion);
        checkNotNull(version.pathVersion.majorVersion);
        checkNotNull(version.pathVersion.minorVersion);
    }
}
