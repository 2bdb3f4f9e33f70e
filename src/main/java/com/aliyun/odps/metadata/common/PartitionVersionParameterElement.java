/*
 * One partition's name, id and DataVersion; PartitionVersionParameter.checkValid requires all
 * three, with name and id also non-empty.
 */
package com.aliyun.odps.metadata.common;

import org.apache.hadoop.hive.metastore.api.DataVersion;

public class PartitionVersionParameterElement {

    public String name;
    public String id;
    public DataVersion version;

    public PartitionVersionParameterElement(String name, String id, DataVersion version) {
        this.name = name;
        this.id = id;
        this.version = version;

    }

}
