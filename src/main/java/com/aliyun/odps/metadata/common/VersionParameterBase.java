/*
 * Holds the identity fields shared by the table and partition version parameters. It also supplies
 * null checks whose messages embed the whole object as JSON, and accessors that normalize the
 * project and table names through HiveMetastoreClient.FormatTableName.
 */
package com.aliyun.odps.metadata.common;

import com.aliyun.odps.metadata.client.HiveMetastoreClient;
import com.google.gson.Gson;

import java.security.InvalidParameterException;

public class VersionParameterBase {

    public String projectName;
    public String tableName;
    public String tableId;
    public String schemaName;
    public String schemaId;

    /**
     * Chosen for arguments whose static type is not String, so only nullness is tested.
     */
    void checkNotNull(Object obj) {
        if (obj == null) {
            throw new InvalidParameterException("checkNotNull param cannot be null.this = " + this.toString());
        }
    }

    /**
     * Overload resolution picks this one for String-typed arguments at compile time; empty strings
     * are rejected as well as null.
     */
    void checkNotNull(String str) {
        if (str == null) {
            throw new InvalidParameterException("checkNotNull param cannot be null.this = " + this.toString());
        }
        if (str.length() <= 0) {
            throw new InvalidParameterException("checkNotNull param cannot be empty.this = " + this.toString());
        }
    }

    /**
     * Each accessor calls FormatTableName afresh; index 0 of the result is taken as the project
     * and index 1 as the table.
     */
    public String getFormatedProjectName() {
        String[] names = HiveMetastoreClient.FormatTableName(this.projectName, this.tableName);
        return names[0];
    }

    public String getFormatedTableName() {
        String[] names = HiveMetastoreClient.FormatTableName(this.projectName, this.tableName);
        return names[1];
    }


    @Override
    public String toString() {
        // Gson serializes the runtime class, so subclass fields such as partitionList or version
        // appear in the error messages from checkNotNull.
        return new Gson().toJson(this);
    }

}
