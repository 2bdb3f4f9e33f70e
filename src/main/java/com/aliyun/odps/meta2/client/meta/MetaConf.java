/*
 * Names four table feature settings, each with its key string and a default stored as the string
 * "true".
 */
package com.aliyun.odps.meta2.client.meta;

public enum MetaConf {

    ODPS_TABLE_STREAMING_ENABLED("odps.table.streaming.enabled", "true"),
    ODPS_TABLE_ACID_ENABLED("odps.table.acid.enabled", "true"),
    ODPS_TABLE_MV_ENABLED("odps.table.mv.enabled", "true"),
    ODPS_TABLE_SCHEMA_EVOLUTION_ENABLED("odps.table.schema.evolution.enabled", "true"),
    ;

    private String name;
    private String defaultVal;

    MetaConf(String name, String defaultVal) {
        this.name = name;
        this.defaultVal = defaultVal;
    }

    public String getName() {
        return name;
    }

    public String getDefaultVal() {
        return defaultVal;
    }
}
