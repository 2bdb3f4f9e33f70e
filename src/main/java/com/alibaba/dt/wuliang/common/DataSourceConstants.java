/*
 * Holds the property keys used to look up a data source's connection, credential, table and task
 * settings in a configuration.
 */
package com.alibaba.dt.wuliang.common;

public class DataSourceConstants {
    /**
     * The only key without the ds. prefix that all the others share.
     */
    public static final String LOCAL_CONFIG_FILE_KEY = "localConfigFile";
    public static final String DS_TYPE_KEY = "ds.type";
    public static final String DS_JDBCURL_KEY = "ds.jdbcUrl";
    public static final String DS_USERNAME_KEY = "ds.username";
    /**
     * This value is the lookup key, not the password; the secret comes from whatever configuration
     * the key is read from.
     */
    public static final String DS_PASSWORD_KEY = "ds.password";
    public static final String DS_ENDPOINT_KEY = "ds.endpoint";
    public static final String DS_PROJECT_KEY = "ds.project";
    public static final String DS_ACCESS_ID_KEY = "ds.accessId";
    public static final String DS_ACCESS_KEY_KEY = "ds.accessKey";
    public static final String DS_TABLE_KEY = "ds.table";
    public static final String DS_COLUMN_KEY = "ds.column";
    public static final String DS_TASK_NUM_KEY = "ds.taskNum";
    public static final String DS_FILTER_CAUSE = "ds.filterCause";
}
