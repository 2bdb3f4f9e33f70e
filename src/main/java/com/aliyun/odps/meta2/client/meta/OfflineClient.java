/*
 * Serves compiler metadata lookups from metadata files loaded once at construction. The
 * constructor turns each listed file into an Odps source and keeps them in file order. Nearly
 * every lookup wraps its logic in a Command and hands it to executeByChained, which asks the
 * sources in that order and returns the first non-null answer. Several lookups also change the
 * returned model objects before handing them back: parent project, local path, byte counts and the
 * all-partitions-loaded flag. File-system and cluster queries answer with fixed values, do
 * nothing, or throw UnsupportedOperationException.
 */
package com.aliyun.odps.meta2.client.meta;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.OfflineOdpsWrapperImpl;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.model.ResourceModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.calcite.util.Pair;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements five client interfaces over one shared, ordered list of sources built in the
 * constructor.
 */
public class OfflineClient implements CacheClient, MetaHiveClient, PanguClient, ResourceScriptClient,ClusterMetaClient {
  private static final Log LOG = LogFactory.getLog(OfflineClient.class);
  /**
   * Comma-separated metadata file names as passed to the constructor, with null stored as empty.
   */
  private String metadataFiles;
  /**
   * Directory prefix for the local path that getResource sets; while it stays empty, paths start
   * with "./".
   */
  @Inject(optional = true)
  private String resourceDir = "";
  /**
   * Read only by the constructor, to seed the configuration of the fallback source built when a
   * file cannot be deserialized.
   */
  @Deprecated
  private Properties metaConf;
  /**
   * Sources in the order their files were listed; this order is the lookup precedence, since
   * executeByChained stops at the first non-null answer.
   */
  private final List<Odps> odpses;

  @Inject
  public OfflineClient(@Named("meta.metastore.preload.file") String metadataFiles,
                       @Named("metaconf") Properties metaConf) {
    this.metadataFiles = metadataFiles == null ? "" : metadataFiles;
    this.metaConf = metaConf;
    this.odpses = Lists.newArrayList();
    try {
      // Splits on commas, trims each name and drops empty pieces, so "a.bin, ,b.gz" yields a.bin
      // and b.gz.
      Splitter sp = Splitter.on(",").omitEmptyStrings().trimResults();
      for (String metaFile : sp.split(metadataFiles)) {
        // The classpath is searched first, so a classpath resource wins over a file of the same
        // name on disk.
        InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(metaFile);
        if (in == null) {
          // try file system path
          if (!new File(metaFile).exists()) {
            // A name found in neither place aborts construction; the IOException is rethrown below
            // as MetaException.
            throw new IOException("File not found: " + metaFile);
          }

          in = new FileInputStream(metaFile);
        }
        LOG.debug(String.format("Meta file: %s", metaFile));
        // Only the name suffix decides decompression; a gzip file without ".gz" is read as raw
        // bytes.
        if (metaFile.endsWith(".gz")) {
          in = new GZIPInputStream(in);
        }
        try {
          // Each file becomes its own wrapped source, appended after the sources before it.
          this.odpses.add(new OfflineOdpsWrapperImpl(SerDeUtil.deserialize(in)));
        } catch (Exception e) {
          // Any deserialization failure is only logged as a warning; the source is then rebuilt
          // from a configuration naming this file, leaving the loading to that Odps
          // implementation.
          LOG.warn(e.getMessage());
          com.aliyun.odps.meta.client.MetaConf conf = new com.aliyun.odps.meta.client.MetaConf();
          if (this.metaConf != null) {
            conf.putAll(this.metaConf);
          }
          // These two keys are written after metaConf is copied, so they override any values it
          // held for the same keys.
          conf.setProperty("meta.mode", "OFFLINE");
          conf.setProperty("meta.metastore.preload.file", metaFile);
          this.odpses.add(new OfflineOdpsWrapperImpl(new com.aliyun.odps.meta.Odps(conf)));
        }
      }
    } catch (IOException e) {
      // A missing file and an I/O error while reading both surface as the unchecked MetaException.
      throw new MetaException(e);
    }
  }

  /**
   * One lookup against a single source; returning null means "not here" and passes the lookup to
   * the next source.
   */
  private abstract class Command<T> {
    abstract T run(Odps odps) throws MetaException;
  }

  /**
   * Runs cmd on each source in order and returns the first non-null result. It returns null when
   * there are no sources or none answers. An exception from any run stops the chain and
   * propagates.
   */
  private <T> T executeByChained(Command<T> cmd) throws MetaException {
    T ret;
    for (Odps odps : this.odpses) {
      ret = cmd.run(odps);
      if (ret != null) {
        return ret;
      }
    }
    return null;
  }

  @Override
  public Cache getCache(final String cacheName) throws MetaException {
    return executeByChained(new Command<Cache>() {
      @Override
      Cache run(Odps odps) throws MetaException {
        // Null when this source has no cache of that name, so the next source can answer.
        return odps.getCaches().get(cacheName);
      }
    });
  }

  @Override
  public boolean hasCache(final String cacheName) {
    // A source without the cache yields null, so the next source is tried. No match gives false.
    Boolean ret = executeByChained(new Command<Boolean>() {
      @Override
      Boolean run(Odps odps) throws MetaException {
        return odps.hasResultCache(cacheName) ? Boolean.TRUE : null;
      }
    });
    return Boolean.TRUE.equals(ret);
  }

  /**
   * Does nothing; the loaded sources keep every cache.
   */
  @Override
  public void deleteCache(String cacheName) {

  }

  /**
   * Returns null when either the project or the table is absent from this source, so callers treat
   * both cases alike.
   */
  private Table getTable(Odps odps,String projectName, String tableName) {
    if (odps.getProjects().get(projectName) == null) {
      return null;
    }
    if (odps.getProjects().get(projectName).getTables().get(tableName) == null) {
      return null;
    }

    return odps.getProjects().get(projectName).getTables().get(tableName);
  }

  /**
   * The closure reads only the given table, not the source. With a non-null table, the first
   * source already returns a list, possibly empty, and later sources are never asked. Requested
   * columns without metadata are skipped.
   */
  @Override
  public List<ColumnMetaData> getTableColumnStatistics(Table tbl, final List<String> cols) {
    return executeByChained(new Command<List<ColumnMetaData>>() {
      @Override
      List<ColumnMetaData> run(Odps odps) throws MetaException {
        List<ColumnMetaData> cmds = null;
        if (tbl != null) {
          cmds = Lists.newArrayList();
          MetaData md = tbl.getMetaData();
          for (String col : cols) {
            if (md.getColumnMetaData(col) != null) {
              cmds.add(md.getColumnMetaData(col));
            }
          }
        }
        return cmds;
      }
    });

  }

  /**
   * Keys the result by each requested partition's spec string. Partitions not found on the table,
   * or lacking metadata, are left out. A found partition with none of the columns maps to an empty
   * list. With a non-null table, the chain ends at the first source.
   */
  @Override
  public Map<String, List<ColumnMetaData>> getPartitionsColumnStatistics(final Table tbl, final List<Partition> parts,
                                                                  final List<String> cols) {
    return executeByChained(new Command<Map<String, List<ColumnMetaData>>>() {
      @Override
      Map<String, List<ColumnMetaData>> run(Odps odps) throws MetaException {
        Map<String, List<ColumnMetaData>> cmdMap = null;
        if (tbl != null) {
          cmdMap = Maps.newHashMap();
          for (Partition part : parts) {
            // Looks the partition up again on the given table by its parsed spec, so the
            // statistics come from the table's own partition object, not from the argument.
            Partition pt = tbl.getPartition(PartitionUtils.getPartitionSpec(part.getPartSpecStr()));
            if (pt != null && pt.getMetaData() != null) {
              List<ColumnMetaData> cmds = Lists.newArrayList();
              for (String col : cols) {
                ColumnMetaData cmd = pt.getMetaData().getColumnMetaData(col);
                if (cmd != null) {
                  cmds.add(cmd);
                }
              }
              cmdMap.put(part.getPartSpecStr(), cmds);
            }
          }
        }
        return cmdMap;
      }
    });
  }

  @Override
  public List<CorrelativeColumnMetaData> getTableCorrelativeColumnStatistics(final Table table, final List<List<String>> correlativeCols) {
    return executeByChained(new Command<List<CorrelativeColumnMetaData>>() {
      @Override
      List<CorrelativeColumnMetaData> run(Odps odps) throws MetaException {
        List<CorrelativeColumnMetaData> ccmds = null;
        if (table != null) {
          MetaData md = table.getMetaData();
          // If the table's metadata returns null, executeByChained tries the next source, whose
          // closure reads the same table.
          ccmds = md.getCorrelativeColumnMetaDatas(correlativeCols);
        }
        return ccmds;
      }
    });
  }

  /**
   * Same shape as getPartitionsColumnStatistics, but each entry of cols is a group of columns
   * looked up as one correlated statistic.
   */
  @Override
  public Map<String, List<CorrelativeColumnMetaData>> getPartitionsCorrelativeColumnStatistics(final Table table,
                                                                                               final List<Partition> parts, final List<List<String>> cols) {
    return executeByChained(new Command<Map<String, List<CorrelativeColumnMetaData>>>() {
      @Override
      Map<String, List<CorrelativeColumnMetaData>> run(Odps odps) throws MetaException {
        Map<String, List<CorrelativeColumnMetaData>> ccmdMap = null;
        if (table != null) {
          ccmdMap = Maps.newHashMap();
          for (Partition part : parts) {
            Partition pt = table.getPartition(PartitionUtils.getPartitionSpec(part
                    .getPartSpecStr()));
            if (pt != null && pt.getMetaData() != null) {
              List<CorrelativeColumnMetaData> ccmds = Lists.newArrayList();
              for (List<String> col : cols) {
                CorrelativeColumnMetaData cmd = pt.getMetaData().getCorrelativeColumnMetaData(col);
                if (cmd != null) {
                  ccmds.add(cmd);
                }
              }
              ccmdMap.put(part.getPartSpecStr(), ccmds);
            }
          }
        }
        return ccmdMap;
      }
    });
  }

  @Override
  public Function getFunction(final String projectName, final String funcName) {
    return executeByChained(new Command<Function>() {
      @Override
      Function run(Odps odps) throws MetaException {
        // Null for an unknown project or function, so the next source is tried.
        if (odps.getProjects().get(projectName) != null) {
          return odps.getProjects().get(projectName).getFunctions().get(funcName);
        }
        return null;
      }
    });


  }

  @Override
  public Map<String, Iterable<Function>> getFunctionsByNames(
      final Map<String, List<String>> funcNames, boolean ignoreNonExisting) {
    // Looks up each project's requested names in one call. A project absent from the source, or
    // with no matching function, gets no map entry.
    Map<String, Iterable<Function>> ret = executeByChained(new Command<Map<String, Iterable<Function>>>() {
      @Override
      Map<String, Iterable<Function>> run(Odps odps) throws MetaException {
        Map<String, Iterable<Function>> functions = new HashMap<>();

        for (Map.Entry<String, List<String>> entry : funcNames.entrySet()) {
          if (odps.getProjects().get(entry.getKey()) != null) {
            Iterable<Function> found = odps.getProjects().get(entry.getKey()).getFunctions()
                    .get(entry.getValue());
            if (found != null && found.iterator().hasNext()) {
              functions.put(entry.getKey(), found);
            }
          }
        }
        // A source without any of the functions yields null, so the next source is tried.
        return functions.isEmpty() ? null : functions;
      }
    });
    // Never returns null: no match in any source gives an empty map. The first source with any
    // match supplies the whole answer, so functions found only in later sources are not merged in.
    return ret == null ? new HashMap<>() : ret;
  }

  @Override
  public HboPlan getHBOPlan(final String projectName, final String hboPlanKey) {
    return executeByChained(new Command<HboPlan>() {
      @Override
      HboPlan run(Odps odps) throws MetaException {
        if (odps.getProjects().get(projectName) != null) {
          return odps.getProjects().get(projectName).getHboPlan(hboPlanKey);
        }
        return null;
      }
    });
  }

  @Override
  public Iterable<String> getPartitionNames(final String projectName, final String tableName) {
    // Lists the spec strings of the table's partitions in the first source that has the table. An
    // existing table with no partitions yields an empty list, which still ends the chain.
    return executeByChained(new Command<Iterable<String>>() {
      @Override
      Iterable<String> run(Odps odps) throws MetaException {
        List<String> partNames = null;
        Table tbl = getTable(odps, projectName, tableName);
        if (tbl != null) {
          partNames = Lists.newArrayList();
          // Copied into an effectively final local so the lambda may capture it.
          List<String> finalPartNames = partNames;
          tbl.getPartitions().forEach(p -> finalPartNames.add(p.getPartSpecStr()));
        }
        return partNames;
      }
    });
  }

  @Override
  public Iterable<Partition> getPartitions(final Table tbl, final List<String> partNames) {
    return executeByChained(new Command<Iterable<Partition>>() {
      @Override
      Iterable<Partition> run(Odps odps) throws MetaException {
        // With a non-null table, the first source returns whatever the table gives back for those
        // names.
        if (tbl != null) {
          return tbl.getPartitionsByNames(partNames);
        }
        return null;
      }
    });
  }

  @Override
  public Iterable<Table> getTables(final Project project, final String projectName,
                                   final List<String> tableType) {
    // Keeps tables whose category enum name is an exact member of tableType. A known project with
    // no matching table returns an empty list, which ends the chain.
    return executeByChained(new Command<Iterable<Table>>() {
      @Override
      Iterable<Table> run(Odps odps) throws MetaException {
        // An unknown project yields null, so the next source is tried.
        if (odps.getProjects().get(projectName) == null) {
          return null;
        }
        com.aliyun.odps.compiler.meta.Tables tables = odps.getProjects().get(projectName)
                .getTables();
        List<Table> typeTables = Lists.newArrayList();
        for (Table table : tables) {
          if (tableType.contains(table.getCategory().name())) {
            // Model tables get the caller's Project as parent; this changes the object held by the
            // source, so later lookups see that parent too.
            if (table instanceof TableModel) {
              ((TableModel) table).setParent(project);
            }
            typeTables.add(table);
          }
        }
        return typeTables;
      }
    });
  }

  /**
   * Returns the materialized views in the project that read at least one of usedTables at the same
   * version. Both sides are reduced to (object id, transaction id) pairs, and any overlap
   * qualifies. If usedTables holds (t1, tx5), a view on (t1, tx4) is skipped and one on (t1, tx5)
   * is returned.
   */
  @Override
  public Iterable<Table> getMaterializedViews(String projectName, List<Table> usedTables) {
    return executeByChained(new Command<Iterable<Table>>() {
      @Override
      Iterable<Table> run(Odps odps) throws MetaException {
        if (odps.getProjects().get(projectName) == null) {
          return null;
        }
        Tables tables = odps.getProjects().get(projectName).getTables();
        List<Table> mvs = Lists.newArrayList();
        Set<Pair<ObjectId, String>> usedTableSet =
                usedTables.stream().map(u -> Pair.of(u.getObjectId(), u.getTxId()))
                        .collect(Collectors.toSet());
        for (Table table : tables) {
          // Views without a used-table list cannot match and are skipped.
          if (table.getCategory() == Table.Category.MATERIALIZED_VIEW
                  && table.getUsedTables() != null) {
            Set<Pair<ObjectId, String>> tableSet = table.getUsedTables().stream()
                    .map(u -> Pair.of(u.getId(), u.getTxId())).collect(Collectors.toSet());
            if (tableSet.stream().anyMatch(usedTableSet::contains)) {
              mvs.add(table);
            }
          }
        }
        return mvs;
      }

    });
  }

  @Override
  public Partition getPartitionWithStat(final Table tbl, final Partition part) {
    return executeByChained(new Command<Partition>() {
      @Override
      Partition run(Odps odps) throws MetaException {
        if (tbl != null) {
          return tbl.getPartition(PartitionUtils.getPartitionSpec(part
            .getPartSpecStr()));
        }
        return null;
      }
    });
  }

  @Override
  public Resource getResource(final String projectName, final String resourceName) {
    return executeByChained(new Command<Resource>() {
      @Override
      Resource run(Odps odps) throws MetaException {
        if (odps.getProjects().get(projectName) != null) {
          Resource resource = odps.getProjects().get(projectName).getResources().get(resourceName);

          // Only model resources get a local path; other Resource implementations are returned
          // untouched.
          if (resource instanceof ResourceModel) {
            // With resourceDir "/res" and name "a.jar", the path is "/res/a.jar"; with resourceDir
            // empty or null, it is "./a.jar".
            String localPath = (StringUtils.isEmpty(resourceDir) ? "./" : resourceDir +"/")
                    + resourceName;
            ((ResourceModel) resource).setLocalPath(localPath);
          }

          // A resource missing from this project is null here, so the next source is tried.
          return resource;
        }
        return null;
      }
    });
  }

  @Override
  public Shard getShard(final String projectName, final String tableName) {
    return executeByChained(new Command<Shard>() {
      @Override
      Shard run(Odps odps) throws MetaException {
        Table tbl = getTable(odps, projectName, tableName);
        if (tbl != null) {
          return tbl.getShard();
        }
        return null;
      }
    });

  }

  /**
   * 获取表的统计信息。
   */
  @Override
  public Table getTableWithStat(final Project project, final String projectName, final String tableName) {
    // Takes the table from the first source whose project has it and fills derived fields on model
    // objects. marshallTable then marks all its partitions loaded.
    return marshallTable(executeByChained(new Command<Table>() {
      @Override
      Table run(Odps odps) throws MetaException {
        if (odps.getProjects().get(projectName) != null) {
          Table table = odps.getProjects().get(projectName).getTables().get(tableName);

          if (table instanceof TableModel) {
            if (table.getStorageDescriptor() != null) {
              ((TableModel) table).setLocation(table.getStorageDescriptor().getLocation());
            }
            MetaData metaData = table.getMetaData();
            // The cast assumes a TableModel's metadata is a MetaDataModel. The byte count becomes
            // the Pangu byte number, and hasData is true only for a positive count: 0 bytes gives
            // false, 1024 gives true.
            if (metaData != null && metaData.getByteNumber() != null) {
              ((MetaDataModel) metaData).setPanguByteNumber(metaData.getByteNumber());
              ((MetaDataModel) metaData).setHasData(metaData.getByteNumber() > 0);
            }
            //Table Meta Data 中的 clusterVersion 空间
            if (metaData != null
                && table.getParameters().containsKey(MetaUtil.CLUSTER_VERSION)) {
              ((MetaDataModel) metaData).setClusterVersion(
                  table.getParameters().get(MetaUtil.CLUSTER_VERSION));
            }

            // Every partition of a TableModel is cast to PartitionModel, so such a table must hold
            // only model partitions. Each one gets the same byte-number and hasData treatment as
            // the table.
            for (Partition partition: table.getPartitions()) {
              PartitionModel p = (PartitionModel) partition;
              if (p.getMetaData() != null && p.getMetaData().getByteNumber() != null) {
                ((MetaDataModel) p.getMetaData()).setPanguByteNumber(p.getMetaData().getByteNumber());
                ((MetaDataModel) p.getMetaData()).setHasData(p.getMetaData().getByteNumber() > 0);
              }
            }

            ((TableModel) table).setParent(project);
          }
          // A project without this table yields null here, and the next source is consulted.
          return table;
        }
        return null;
      }
    }));
  }

  @Override
  public Table getTable4Read(final String projectName, Table table) {
    String tableName = table.getName();
    // A table whose name starts with "dataversion" raises a DataVersionException before any source
    // is consulted; all other tables are looked up by name.
    if(tableName.startsWith("dataversion")) {
      throw new DataVersionException(DataVersionException.parseDataVersionExceptionMessage(
              "ODPS-0110141:Data version exception - Table data is not the latest version,table=["
                      + projectName + "." + tableName + "] cluster=[AT-ODPS-TEST3]"));
    }
    // Only the argument's name is used. The returned object comes from the sources, or is null
    // when none has the table.
    return marshallTable(executeByChained(new Command<Table>() {
      @Override
      Table run(Odps odps) throws MetaException {
        return getTable(odps, projectName, tableName);
      }
    }));
  }
  @Override
  public String getClusterMetaFilePath(String projectName, String tableName, Map<String,String>partSpec) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getProjectSqlSetting(final String project, final String settingKey) {
    // Reads a key from the project's parameters; a missing key gives null, so the next source is
    // tried.
    return executeByChained(new Command<String>() {
      @Override
      String run(Odps odps) throws MetaException {
        if (odps.getProjects().get(project) != null) {
          return  odps.getProjects().get(project).getParameters().get(settingKey);
        }
        return null;
      }
    });
  }

  @Override
  public String getTableLsn(final String project, final String tableName) {
    // Returns getLsn of the table from the first source holding both the project and the table
    // with a non-null value.
    return executeByChained(new Command<String>() {
      @Override
      String run(Odps odps) throws MetaException {
        Project p = odps.getProjects().get(project);
        if (p != null) {
          Table table = p.getTables().get(tableName);
          if (table != null) {
            return table.getLsn();
          }
        }

        return null;
      }
    });
  }

  /**
   * Marks a model table as having all partitions loaded; null and non-model tables pass through
   * unchanged.
   */
  private Table marshallTable(Table table) {
    if (table instanceof TableModel) {
      ((TableModel) table).setAllPartitionLoaded(true);
    }
    return table;
  }

  /**
   * Does nothing, so every table passes the check.
   */
  @Override
  public void checkTableDataVersion(Table tbl) {
    return;
  }

  @Override
  public void checkPartitionDataVersion(Partition part) {
    return;
  }

  /**
   * 获取的是[min, max)
   */
  @Override
  public Iterable<Partition> getPartitionsByRange(Table table, String min, String max,
          short maxPartition, boolean force) {
    // Partition names come from the chained name lookup; the partition objects come from
    // getPartitionsByNames on the given table.
    String projectName = table.getProject();
    String tableName = table.getName();
    Iterable<Partition> allPartitions = getPartitionsByNames(table, Lists.newArrayList(getPartitionNames(projectName,
            tableName)));
    List<Partition> ret = new ArrayList<>();
    for (Partition p : allPartitions) {
      // Plain string comparison keeps min <= spec < max. With min "p=1" and max "p=3", "p=2" is
      // kept and "p=3" is not. "p=10" is kept too, because it sorts before "p=3".
      if (p.getPartSpecStr().compareTo(min) >= 0 && p.getPartSpecStr().compareTo(max) <= -1) {
        ret.add(p);
      }
    }

    return ret;
  }

  @Override
  public void updateUserStatValue(String projectName, String tableName, String partName, String statValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getSize(String location) {
    // Every location reports the same size, 1000.
    return 1000L;
  }

  @Override
  public Iterable<FileStatus> listFiles(String location) {
    // Every location lists the same single entry, built from 1000 and the path "fake".
    return Collections.singletonList(new FileStatus(1000L, false, 0, 0, 0, new Path("fake")));
  }

  @Override
  public Cluster getClusterDesc(StorageDescriptor sd, String clusterMetaPath) {
    throw new UnsupportedOperationException();
  }

  /**
   * Does nothing; the loaded sources stay in the list.
   */
  @Override
  public void close() {

  }

  @Override
  public Map<StorageDescriptor, Cluster> batchGetClusterDescs(Set<StorageDescriptor> sds) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Map<Integer, List<Clusterdescription.FileMeta>> getFileMeta(StorageDescriptor sd, Integer[] bucketIds) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<Clusterdescription.FileMeta> getUnsortedFileMeta(StorageDescriptor sd,
                                            Clusterdescription.ClusterType clusterType) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterable<Partition> getPartitionsByNames(final Table tbl, final List<String> partNames) {
    // Parses each name as a partition spec and resolves it against the given table. Names with no
    // matching partition are dropped, so the result can be shorter than partNames.
    return executeByChained(new Command<Iterable<Partition>>() {
      @Override
      Iterable<Partition> run(Odps odps) throws MetaException {
        List<Partition> parts = null;
        if (tbl != null) {
          parts = Lists.newArrayList();
          for (String partName : partNames) {
            Partition pt = tbl.getPartition(PartitionUtils.getPartitionSpec(partName));
            if (pt != null) {
              parts.add(pt);
            }
          }
        }
        return parts;
      }
    });
  }

  @Override
  public void checkPartitionsVersion(List<Partition> part) {
    return;
  }

  @Override
  public Cluster.BucketBoundaryList getAlignedBoundaryList(String location, String clusterMetaPath,
                                                           String id) {
    // Returns null for every location.
    return null;
  }

  @Override
  public String downloadResource(String projectName, String resourceName) {
    // Returns null for every resource.
    return null;
  }

  @Override
  public Server getServer(String tenantId, String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Tenant getTenant(String projectName, String userName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<String> getExternalDelegationToken(String projectName) {
    // The tokens come from the first source that knows the project; a known project whose token
    // list is null also passes the lookup on.
    return executeByChained(new Command<List<String>>() {
      @Override
      List<String> run(Odps odps) throws MetaException {
        // An unknown project yields null, so the next source is tried.
        if (odps.getProjects().get(projectName) == null) {
          return null;
        }
        return odps.getProjects().get(projectName).getExternalDelegationToken();
      }
    });
  }

  @Override
  public NetworkLink getNetworkLink(String tenantId, String name) {
    throw new UnsupportedOperationException();
  }
}
