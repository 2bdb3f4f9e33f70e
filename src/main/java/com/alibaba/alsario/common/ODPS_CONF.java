/*
 * Collects the property-name strings used as configuration keys, as constants with no behaviour of
 * their own. Most keys share the odps.mapred prefix, while the filesystem and buffer keys use
 * plain fs., dfs. and io. names. RuntimeConfig declares the same names with identical values.
 */
package com.alibaba.alsario.common;

public class ODPS_CONF {
    public static final String FS_DEFAULT_NAME = "fs.default.name";
    public static final String FS_PANGU_PREFIX = "fs.pangu.prefix";
    public static final String DFS_REPLICATION = "dfs.replication";
    public static final String DFS_BLOCK_SIZE = "dfs.block.size";
    /**
     * Pangu storage keys cover minimum replication and the default app and part names, alongside
     * the shuffle app and part keys below.
     */
    public static final String PANGU_MIN_REPLICATION =
        "odps.mapred.pangu.min.replication";
    public static final String PANGU_DEFAULT_APPNAME =
        "odps.mapred.pangu.default.appname";
    public static final String PANGU_DEFAULT_PARTNAME =
        "odps.mapred.pangu.default.partname";
    public static final String SHUFFLE_APPNAME =
        "odps.mapred.shuffle.appname";
    public static final String SHUFFLE_PARTNAME =
        "odps.mapred.shuffle.partname";
    public static final String WORKING_DIR =
        "odps.mapred.working.dir";
    public static final String FUXI_USER_NAME = "odps.mapred.fuxi.user.name";
    public static final String JOB_ID = "odps.mapred.job.id";

    /**
     * These are static final String constants, so callers compiled against them get the value
     * inlined, and a changed value reaches those callers only once they are rebuilt.
     */
    public static final String IO_MERGE_MAX_BUFFER_SIZE =
        "odps.mapred.io.merge.max.buffer.size";
    public static final String IO_MERGE_FACTOR =
        "odps.mapred.io.merge.factor";
    public static final String IO_MERGE_THREADS =
        "odps.mapred.io.merge.threads";
    public static final String IO_FILE_BUFFER_SIZE =
        "io.file.buffer.size";
    /**
     * The statistic keys come in pairs, a base and an increase factor, one pair for records and
     * one for memory.
     */
    public static final String INSTANCE_RECORD_STAT_BASE =
        "odps.mapred.instance.record.stat.base";
    public static final String INSTANCE_RECORD_STAT_INCREASE_FACTOR =
        "odps.mapred.instance.record.stat.increase.factor";
    public static final String INSTANCE_MEMORY_STAT_BASE =
        "odps.mapred.instance.memory.stat.base";
    public static final String INSTANCE_MEMORY_STAT_INCREASE_FACTOR =
        "odps.mapred.instance.memory.stat.increase.factor";
    public static final String PANGU_JOB_TEMP_DIR = "odps.mapred.pangu.job.temp.dir";
    public static final String PANGU_TEMPFILE_MAX_COPY = "odps.mapred.tempfile.max.copy";
}
