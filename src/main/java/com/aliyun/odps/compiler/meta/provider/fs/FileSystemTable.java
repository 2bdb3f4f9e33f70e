/*
 * Exposes one table or view, stored as a directory, as a Table. Its metadata comes from parsing
 * the directory's DDL file, and its partition list comes from a JSON file beside it. Most getters
 * call ddl(), which parses the DDL once through the compiler's parser, type checker and metadata
 * generator and caches the resulting DdlTable. When there is no result, those getters fall back to
 * null, false, 0 or a dummy. Partitions are cached in a field filled by loadPartitions, which can
 * first write the JSON from another Table and then always reads it back.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.AntlrScriptParser;
import com.aliyun.odps.compiler.CreateTableStatement;
import com.aliyun.odps.compiler.CreateViewStatement;
import com.aliyun.odps.compiler.ForeignServerResolver;
import com.aliyun.odps.compiler.MetaInfoGen;
import com.aliyun.odps.compiler.OdpsHiveTypeConversion;
import com.aliyun.odps.compiler.ResourceTypeResolver;
import com.aliyun.odps.compiler.Script;
import com.aliyun.odps.compiler.TableTypeResolver;
import com.aliyun.odps.compiler.TreeScanner;
import com.aliyun.odps.compiler.TypeDeclChecker;
import com.aliyun.odps.compiler.UdtTypeResolver;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.CompilerInput;
import com.aliyun.odps.compiler.compiler.FileCompilerInput;
import com.aliyun.odps.compiler.compiler.TreeMapper;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.DdlStorageDescriptor;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlTable;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizerListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class FileSystemTable extends FileSystemEntity implements Table {
    /**
     * A table directory holds either this file or VIEW_DDL_FILE_NAME, and the constructor checks
     * for this one first.
     */
    static final String TABLE_DDL_FILE_NAME = "schema.ddl";

    static final String VIEW_DDL_FILE_NAME = "view.ddl";

    // 以json格式存储分区信息
    static final String PARTITION_META_FILE_NAME = "partitions.json";

    /**
     * JSON array holding each partition's size and spec string, written and read by
     * loadPartitions.
     */
    final File partitionMeta;

    /**
     * Whichever DDL file the constructor picked. When schema.ddl is missing, this points at
     * view.ddl without checking that it exists.
     */
    final File tableDdl;

    final boolean isView;

    final boolean hiveCompatible;

    /**
     * Cached parse result of tableDdl, set lazily by ddl(). It stays null until a CREATE TABLE or
     * CREATE VIEW statement has been scanned.
     */
    DdlTable ddlTable;

    /**
     * Cached partition list. Null means loadPartitions has not run yet on this object.
     */
    List<Partition> partitions;

    public FileSystemTable(FileSystemOdps odps, String project, String name,
                           File tableDir, boolean hiveCompatible) {
        super(odps, project, name, tableDir, true);
        this.hiveCompatible = hiveCompatible;
        this.partitionMeta = new File(tableDir, PARTITION_META_FILE_NAME);

        File tableDdl = new File(tableDir, TABLE_DDL_FILE_NAME);
        // The view flag depends only on whether schema.ddl is absent, not on the DDL's content.
        if (!tableDdl.exists()) {
            tableDdl = new File(tableDir, VIEW_DDL_FILE_NAME);
            isView = true;
        } else {
            isView = false;
        }

        this.tableDdl = tableDdl;
    }

    @Override
    public Category getCategory() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getCategory();
        } else {
            return null;
        }
    }

    @Override
    public String getComment() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getComment();
        } else {
            return null;
        }
    }

    @Override
    public String getTableId() {
        return null;
    }

    @Override
    public TableSchema getSchema() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getSchema();
        } else {
            return null;
        }
    }

    @Override
    public StorageDescriptor getStorageDescriptor() {
        DdlTable ddlTable = ddl();
        if (ddlTable == null) {
            return null;
        }
        // The descriptor is cast to DdlStorageDescriptor. Its location is overwritten on every
        // call with the entity path plus a "data" subfolder, so /w/p/tables/t gives
        // /w/p/tables/t/data.
        DdlStorageDescriptor storageDescriptor = (DdlStorageDescriptor) ddlTable.getStorageDescriptor();
        // set location
        storageDescriptor.setLocation(entityFile.getAbsolutePath() + File.separator + "data");
        return storageDescriptor;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public long countSize() {
        return 0;
    }

    @Override
    public int getRetention() {
        DdlTable ddlTable = ddl();
        if (ddlTable == null) {
            return 0;
        }
        return ddlTable.getRetention();
    }

    @Override
    public Iterable<Partition> getPartitions() {
        // Returns a copy so callers cannot change the cache. With no cache yet, it calls
        // loadPartitions with a null table, which only reads the JSON file and never writes it.
        if (partitions != null) {
            return new ArrayList<Partition>(partitions);
        }
        return loadPartitions(null, false);
    }

    @Override
    public Partition getPartition(PartitionSpec partitionSpec) {
        for (Partition partition : getPartitions()) {
            // Specs are matched by their string form, so two specs count as equal only if they
            // print identically.
            if (partition.getPartitionSpec().toString().equals(partitionSpec.toString())) {
                return partition;
            }
        }
        return null;
    }

    /**
     * load partition data
     *
     * @param table original table whose partitions are written to the meta file
     * @param force must load or not
     * @return list of partition,including partition size, spec str
     */
    public List<Partition> loadPartitions(Table table, boolean force) {
        // The cache is replaced up front, so if the meta file is absent both the result and the
        // cache become an empty list.
        partitions = new ArrayList<Partition>();
        Gson gson = new Gson();
        try {
            // The JSON is written only when a source table is given and is partitioned, and either
            // force is set or this table is partitioned with no meta file yet. In every other case
            // the existing file, if any, is used as is.
            if ((needLoadPartitionData() || force) && table != null && table.isPartitioned()) {
                String json = generatePartitionJson(table);
                writeFileData(json, getPartitionFile(entityFile));
            }
            if (partitionMeta.exists()) {
                FileSystemPartition[] fileSystemPartitions = gson.fromJson(
                        new String(Files.readAllBytes(partitionMeta.toPath())), FileSystemPartition[].class);
                // Arrays.asList returns a fixed-size list backed by the parsed array, and that
                // list becomes the cache.
                partitions = Arrays.asList((Partition[]) fileSystemPartitions);
            }
            return partitions;
        } catch (IOException e) {
            // IO failures while writing or reading the meta file surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断是否需要更新partition 元数据
     * 分区表需要更新
     * partitionMeta不存在，需要更新
     *
     * @return true if need load, or false
     */
    public boolean needLoadPartitionData() {
        return this.isPartitioned() && !partitionMeta.exists();
    }

    /**
     * 生成分区meta信息
     *
     * @param table table
     * @return json of partitions
     */
    private String generatePartitionJson(Table table) {
        // Keeps only the size and spec string of each source partition. A null iterable produces
        // the JSON of an empty array, "[]".
        List<FileSystemPartition> partitions = new ArrayList<FileSystemPartition>();
        Iterable<Partition> iterable = table.getPartitions();
        if (iterable != null) {
            for (Partition partition : iterable) {
                FileSystemPartition fsp = new FileSystemPartition();
                fsp.setSize(partition.getSize());
                fsp.setPartSpecStr(partition.getPartSpecStr());
                partitions.add(fsp);
            }
        }
        return new Gson().toJson(partitions.toArray());
    }

    private File getPartitionFile(File tableDir) {
        return new File(tableDir, PARTITION_META_FILE_NAME);
    }

    @Override
    public Shard getShard() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getShard();
        } else {
            return null;
        }
    }

    @Override
    public boolean isVirtualView() {
        return isView;
    }

    @Override
    public boolean isMaterializedView() {
        return false;
    }

    @Override
    public String getViewText() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getViewText();
        } else {
            return null;
        }
    }

    @Override
    public String getViewExpandedText() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getViewExpandedText();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProject() {
        return project;
    }

    @Override
    public String getOwner() {
        return "";
    }

    @Override
    public Date getCreationTime() {
        return null;
    }

    @Override
    public boolean isExternal() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.isExternal();
        } else {
            return false;
        }
    }

    @Override
    public boolean isExstorePhysical() {
        return false;
    }

    @Override
    public List<StatisticCounter> getUserStats() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getUserStats();
        } else {
            return null;
        }
    }

    // 返回本地存储描述中的location
    @Override
    public String getLocation4Read() {
        // Null when there is no parsed DDL. Otherwise it is the local data folder that
        // getStorageDescriptor sets.
        return getStorageDescriptor() == null?null:getStorageDescriptor().getLocation();
    }

    @Override
    public MetaData getMetaData() {
        return MetaData.DUMMY;
    }

    @Override
    public Cluster getCluster() {
        DdlTable ddlTable = ddl();
        if (ddlTable != null) {
            return ddlTable.getCluster();
        } else {
            // Without parsed DDL the cluster is Cluster.DUMMY rather than null, unlike most other
            // getters.
            return Cluster.DUMMY;
        }
    }

    @Override
    public void checkDataVersion() {
    }

    @Override
    public void reset() {
    }

    @Override
    public Boolean updateUserStatValue(String partName, String statValue) {
        return null;
    }

    DdlTable ddl() {
        // Parsing runs only while the cache is empty. Each later call is just a field read, unless
        // the DDL held no CREATE statement, in which case the next call parses again.
        if (ddlTable == null) {
            // Any log item at error severity or worse aborts parsing with a RuntimeException
            // instead of being collected.
            Logger logger = new Item2ExceptionLogger();
            // Minimal context for parsing one DDL file. It supplies the ODPS metadata, the logger
            // and Hive-style type conversion, and returns null for each resolver, the tree mapper
            // and the listener and monitor lists.
            CompilerContext ctx = new CompilerContext() {

                @Override
                public TypeConversion getTypeConversion() {
                    return new OdpsHiveTypeConversion();
                }

                @Override
                public Odps getOdps() {
                    return odps;
                }

                @Override
                public Logger getLogger() {
                    return logger;
                }

                @Override
                public CompileCommand getCompileCommand() {
                    return new CompileCommand();
                }

                @Override
                public TableTypeResolver getTableResolver() {
                    return null;
                }

                @Override
                public ResourceTypeResolver getResourceResolver() {
                    return null;
                }

                @Override
                public UdtTypeResolver getUdtResolver() {
                    return null;
                }

                @Override
                public FunctionResolver getFunctionResolver() {
                    return null;
                }

                @Override
                public FunctionResolver getBuiltInFunctionResolver() {
                    return null;
                }

                @Override
                public ForeignServerResolver getForeignServerResolver() {
                    return null;
                }

                @Override
                public String getDefaultProject() {
                    return ddlTable.getProject();
                }

                @Override
                public TreeMapper getTreeMapper() {
                    return null;
                }

                @Override
                public List<OptimizerListener> getOptimizerListeners() {
                    return null;
                }

                @Override
                public List<MetricsMonitor> getMetricsMonitors() {
                    return null;
                }


                @Override
                public Properties getProperties() {
                    return new Properties();
                }

                @Override
                public boolean isHiveCompatible() {
                    return true;
                }

                @Override
                public boolean usingLegacyTypes() {
                    return false;
                }

                @Override
                public boolean usingLegacyDecimal() {
                    return true;
                }

                @Override
                public Timestamp getQueryTimestamp() {
                    return new Timestamp(new Date().getTime());
                }

                @Override
                public TimeZone getProjectTimeZone() {
                    return TimeZone.getDefault();
                }
            };

            // Steps run in order: parse, then check type declarations, then scan for the CREATE
            // statement. A bad type therefore fails through the logger before any metadata is
            // generated.
            AntlrScriptParser ddlParser = new AntlrScriptParser();
            ddlParser.initialize(ctx);

            CompilerInput input = new FileCompilerInput(tableDdl.getAbsolutePath());
            Script ddlScript = ddlParser.parse(Collections.singletonList(input));

            TypeDeclChecker<Void, Void> typeDeclChecker = new TypeDeclChecker<Void, Void>();
            typeDeclChecker.initialize(ctx);
            typeDeclChecker.setLogger(logger);
            ddlScript.accept(typeDeclChecker, null);

            // Whichever CREATE TABLE or CREATE VIEW statement the scan visits last sets ddlTable.
            // Its metadata is generated under the ODPS default project, not this.project.
            ddlScript.accept(new TreeScanner<Void, Void>() {
                @Override
                public Void visit(CreateTableStatement t, Void v) {
                    ddlTable = (DdlTable) MetaInfoGen.generate(odps.getDefaultProject(), t);
                    return null;
                }

                @Override
                public Void visit(CreateViewStatement t, Void v) {
                    ddlTable = (DdlTable) MetaInfoGen.generate(odps.getDefaultProject(), t);
                    return null;
                }
            }, null);
        }
        return ddlTable;
    }

    /**
     * Overwrites the file with data in UTF-8. Closing in finally flushes the writer and releases
     * the file even if write fails.
     */
    void writeFileData(String data, File file) throws IOException {
        PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            w.write(data);
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }
}
