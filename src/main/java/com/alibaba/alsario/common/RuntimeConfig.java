/*
 * Names configuration keys as string constants on a Config subclass, in two groups. The first
 * group has no annotations and repeats the keys of ODPS_CONF. The second group starts at the batch
 * row count key and names odps.sql, odps.storage and runtime-flag keys, each tagged with
 * FlagProperty.
 */
package com.alibaba.alsario.common;

import com.aliyun.odps.compiler.settings.Config;
import com.aliyun.odps.compiler.settings.FlagProperty;

public class RuntimeConfig extends Config {
    /**
     * These strings match ODPS_CONF exactly, but the two classes hold separate copies, so a value
     * changed here has to be changed there too for code using either class to agree.
     */
    public static final String FS_DEFAULT_NAME = "fs.default.name";
    public static final String FS_PANGU_PREFIX = "fs.pangu.prefix";
    public static final String DFS_REPLICATION = "dfs.replication";
    public static final String DFS_BLOCK_SIZE = "dfs.block.size";
    public static final String PANGU_MIN_REPLICATION = "odps.mapred.pangu.min.replication";
    public static final String PANGU_DEFAULT_APPNAME = "odps.mapred.pangu.default.appname";
    public static final String PANGU_DEFAULT_PARTNAME = "odps.mapred.pangu.default.partname";
    public static final String SHUFFLE_APPNAME = "odps.mapred.shuffle.appname";
    public static final String SHUFFLE_PARTNAME = "odps.mapred.shuffle.partname";
    public static final String WORKING_DIR = "odps.mapred.working.dir";
    public static final String FUXI_USER_NAME = "odps.mapred.fuxi.user.name";
    public static final String JOB_ID = "odps.mapred.job.id";

    /**
     * Like every key here, these are compile-time constants whose values are inlined into classes
     * compiled against them, so a changed value reaches those classes only after they are
     * recompiled.
     */
    public static final String IO_MERGE_MAX_BUFFER_SIZE = "odps.mapred.io.merge.max.buffer.size";
    public static final String IO_MERGE_FACTOR = "odps.mapred.io.merge.factor";
    public static final String IO_MERGE_THREADS = "odps.mapred.io.merge.threads";
    public static final String IO_FILE_BUFFER_SIZE = "io.file.buffer.size";
    public static final String INSTANCE_RECORD_STAT_BASE = "odps.mapred.instance.record.stat.base";
    public static final String INSTANCE_RECORD_STAT_INCREASE_FACTOR = "odps.mapred.instance.record.stat.increase.factor";
    public static final String INSTANCE_MEMORY_STAT_BASE = "odps.mapred.instance.memory.stat.base";
    public static final String INSTANCE_MEMORY_STAT_INCREASE_FACTOR = "odps.mapred.instance.memory.stat.increase.factor";
    public static final String PANGU_JOB_TEMP_DIR = "odps.mapred.pangu.job.temp.dir";
    public static final String PANGU_TEMPFILE_MAX_COPY = "odps.mapred.tempfile.max.copy";

    /**
     * The annotation sits on each field on its own, so a new key carries these attributes only if
     * it gets its own FlagProperty.
     */
    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_BATCH_ROWCOUNT =
            "odps.sql.executionengine.batch.rowcount";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_ENABLE_UDTF_MEMORYQUOTA =
            "odps.sql.executionengine.enable.udtf.memoryquota";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_JOIN_DUMP_THRESHOLD =
            "odps.sql.executionengine.join.dump.threshold";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_STREAMLINEX_MULTI_SSAGENT_ENABLE =
            "odps.sql.executionengine.streamlinex.multi.ssagent.enable";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_STREAMLINEX_NORMALFILE_ENABLE =
            "odps.sql.executionengine.streamlinex.normalfile.enable";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_FRAME_RESERVE_MEMORY_RATIO =
            "odps.sql.frame.reserve.memory.ratio";
    
    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_UDF_JVM_MAX_DIRECT_MEMORY = 
            "odps.sql.udf.jvm.maxdirectmemory";
    
    /**
     * Constant names don't always mirror their key strings: this one puts lazy before orcread, and
     * the next uses an odps.storage.orc key rather than an odps.sql one, so lookups depend on the
     * value, not the name.
     */
    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_ENABLE_LAZY_ORCREAD = 
            "odps.sql.executionengine.lazy.orcread.enable";
    
    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_ENABLE_PREDICATE_PUSHDOWN = 
            "odps.storage.orc.use.predicate.pushdown";

    /**
     * Keys under odps.sql.runtime.flag. end in mixed-case suffixes such as
     * executionengine_DisableCodegen, and Java string comparison is case-sensitive, so the exact
     * casing is part of the key.
     */
    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_DISABLE_CODEGEN =
        "odps.sql.runtime.flag.executionengine_DisableCodegen";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_EXECUTIONENGINE_ENABLE_VECTORIZEDEXPR =
        "odps.sql.runtime.flag.executionengine_EnableVectorizedExpr";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_FUXI_STREAMLINEX_ENABLE_STRICT_CHECKSUM =
        "odps.sql.runtime.flag.fuxi_streamline_x_EnableStrictChecksum";

    /**
     * This key and the next two CommonTableRW keys set only isExternalWhiteList and leave
     * isSessionOverrideProject unset, unlike the other annotated keys.
     */
    @FlagProperty(isExternalWhiteList = true)
    public static final String ODPS_SQL_COMMON_RW_ALLOW_EXCEPTIONAL_FALLBACK =
        "odps.sql.runtime.flag.executionengine_CommonTableRW_AllowExceptionalFallback";

    @FlagProperty(isExternalWhiteList = true)
    public static final String ODPS_SQL_COMMON_RW_ENABLE_INTERNAL_TABLE =
        "odps.sql.runtime.flag.executionengine_CommonTableRW_EnableInternalTable";

    @FlagProperty(isExternalWhiteList = true)
    public static final String ODPS_SQL_COMMON_RW_ENABLE_TABLESTORE =
        "odps.sql.runtime.flag.executionengine_CommonTableRW_EnableTableStore";

    @FlagProperty(isExternalWhiteList = true, isSessionOverrideProject = true)
    public static final String ODPS_SQL_RUNTIME_FREQUENCY_HISTOGRAM_THRESHOLD =
        "odps.sql.runtime.flag.executionengine_FrequencyHistogramThreshold";
}
