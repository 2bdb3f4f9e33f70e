/*
 * Carries a table's identity plus a list of per-partition versions, and checkValid refuses it
 * unless every required field is present. The identity fields and the checkNotNull overloads come
 * from VersionParameterBase, which throws InvalidParameterException at the first missing value.
 */
package com.aliyun.odps.metadata.common;

import java.util.ArrayList;

import org.apache.hadoop.hive.metastore.api.DataVersion;

public class PartitionVersionParameter extends VersionParameterBase {

    public ArrayList<PartitionVersionParameterElement> partitionList;

    /**
     * Delegates with schemaName null; checkValid never checks schemaName, so such an object can
     * still pass.
     */
    public PartitionVersionParameter(String projectName,String tableName,String tableId, ArrayList<PartitionVersionParameterElement> partitionList) {
        this(projectName, null, tableName, tableId, partitionList);
    }

    public PartitionVersionParameter(String projectName, String schemaName, String tableName,String tableId, ArrayList<PartitionVersionParameterElement> partitionList) {
        this.projectName = projectName;
        this.tableName = tableName;
        this.tableId = tableId;
        this.schemaName = schemaName;
        this.partitionList = partitionList;
    }

    /**
     * String fields resolve to the String overload and must be non-null and non-empty; the list,
     * each element and each DataVersion need only be non-null.
     */
    public void checkValid() {
        checkNotNull(this.projectName);
        checkNotNull(this.tableName);
        checkNotNull(this.tableId);
        checkNotNull(this.partitionList);

        // An empty partitionList passes with no per-element checks at all.
        for (PartitionVersionParameterElement ele : partitionList) {
            checkNotNull(ele);
            checkNotNull(ele.name);
            checkNotNull(ele.id);
            // version is checked first so that reading its fields cannot throw
            // NullPointerException instead of InvalidParameterException.
            DataVersion version = ele.version;
            checkNotNull(version);
            checkNotNull(version.lsn);
            checkNotNull(version.txId);
            checkNotNull(version.pathVersion);
            checkNotNull(version.pathVersion.majorVersion);
            checkNotNull(version.pathVersion.minorVersion);
        }
    }
}
