/*
 * Chooses the split analyzer for one data source of a task by testing its table scan against a
 * fixed chain of predicates, where the first match wins, so the order of the checks decides
 * between overlapping cases. Several predicates can be switched off through plan settings, and
 * each has its own default. If nothing matches, the source id and location are logged and an
 * UnsupportedOperationException is thrown. Any chosen analyzer whose table parameters contain
 * "userTblProps" is then wrapped in a CustomedFileProviderAnalyzer. The factory keeps no state of
 * its own, so the shared instance can serve every call.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.HiveBridgeSplitUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.memory.MemoryDataSouceAnalyzer;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceAnalyzerFactory {

  private static final Log LOG = LogFactory.getLog(DataSourceAnalyzerFactory.class);

  /**
   * Shared instance; the private constructor leaves this field as the only way to reach the
   * factory.
   */
  public static DataSourceAnalyzerFactory INSTANCE = new DataSourceAnalyzerFactory();

  private DataSourceAnalyzerFactory() {}

  public DataSourceAnalyzer getDataSourceAnalyzer(
      ImmutableMap<String, String> planSettings,
      Pot.Task task,
      DataSourceProtos.DataSource dataSource,
      String dumpDir,
      SplittingLogger logger) {
    DataSourceAnalyzer analyzer = null;
    Tablescan.TableScan tableScan = dataSource.getTableScan();
    // Clustering is tested first, so a bucketed table, or one with a hash or range delivered
    // trait, goes to the cluster analyzer even when its location would also pass a later check
    // such as pangu.
    if (isClusterTable(tableScan, logger)) {
      analyzer = new ClusterDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isMemoryTable(tableScan)) {
      analyzer = new MemoryDataSouceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isMixedTable(tableScan, logger)) {
      // only partitioned tables are detected as mixed
      analyzer = new MixedDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isPangu(tableScan, logger)) {
      // This runs after the mixed check, so a partitioned table whose locations span both pangu
      // and hdfs is routed to the mixed analyzer instead.
      analyzer = new CommonDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isVolume(planSettings, tableScan)) {
      analyzer = new VolumnDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (applyHiveBridge(planSettings, tableScan)) {
      // The Hive bridge is tried before OSS, so an oss location that qualifies for the bridge
      // never reaches the plain OSS analyzer.
      analyzer = new HiveBridgeDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isOss(planSettings, tableScan)) {
      analyzer = new OssDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isOts(planSettings, tableScan)) {
      analyzer = new OtsDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    } else if (isJdyTable(dataSource)) {
      analyzer = new JdySourceAnalyzer(planSettings, task, dataSource, dumpDir, logger);
    }
    // A null analyzer means that none of the predicates matched.
    if (analyzer == null) {
      // The path stays empty when the scan has no storage descriptor or location, so the log line
      // can still be written for any source.
      String path = "";
      if (dataSource.hasTableScan()
          && dataSource.getTableScan().hasSd()
          && dataSource.getTableScan().getSd().hasLocation()) {
        path = dataSource.getTableScan().getSd().getLocation();
      }
      logger.info("Unknown data source:", task.getId() + "." + dataSource.getId(), "Path", path,
          "OP", dataSource.toString());
      throw new UnsupportedOperationException("Unknown dataSource: " + dataSource.getId());
    }
    // The wrapper is applied after selection, so an analyzer of any kind, including cluster and
    // memory, can be wrapped.
    if (isFileProvider(dataSource, logger)) {
      analyzer = new CustomedFileProviderAnalyzer(analyzer);
    }
    return analyzer;
  }

  private boolean isVolume(ImmutableMap<String, String> planSettings, Tablescan.TableScan tableScan) {
    if (!Boolean.parseBoolean(planSettings.getOrDefault("odps.sql.split.java2.vol", "true")))
      return false;

    return tableScan.hasSd()
        && tableScan.getSd().hasLocation()
        && tableScan.getSd().getLocation().toLowerCase().startsWith("volume");
  }

  private boolean isMixedTable(Tablescan.TableScan tableScan, SplittingLogger logger) {
    if (tableScan.getPartitionKeysCount() == 0) {
      return false;
    }
    boolean hasPangu =
        tableScan.hasSd()
            && tableScan.getSd().hasLocation()
            && tableScan.getSd().getLocation().startsWith("pangu");
    boolean hasHdfs =
        tableScan.hasSd()
            && tableScan.getSd().hasLocation()
            && tableScan.getSd().getLocation().startsWith("hdfs");

    for (int i = 0; i < tableScan.getPartitionsCount(); i++) {
      PartitionSpecProtos.PartitionSpec part = tableScan.getPartitions(i);
      if (part.getSd().getLocation().startsWith("pangu")) {
        hasPangu = true;
      }
      if (part.getSd().getLocation().startsWith("hdfs")) {
        hasHdfs = true;
      }
    }

    if (hasPangu && hasHdfs) {
      LOG.info(
          tableScan.getProject()
              + "."
              + tableScan.getTable()
              + " apply "
              + " MixedDataSourceAnalyzer.");
      return true;
    }

    return false;
  }

  /**
   * Uses the same switch key as isOss, so setting odps.sql.split.java2.oss to false turns off both
   * checks; the "tablestore" prefix is matched ignoring case.
   */
  private boolean isOts(ImmutableMap<String, String> planSettings, Tablescan.TableScan tableScan) {
    if (!Boolean.parseBoolean(planSettings.getOrDefault("odps.sql.split.java2.oss", "true")))
      return false;

    return tableScan.hasSd()
        && tableScan.getSd().hasLocation()
        && tableScan.getSd().getLocation().toLowerCase().startsWith("tablestore");
  }

  private boolean isOss(ImmutableMap<String, String> planSettings, Tablescan.TableScan tableScan) {
    if (!Boolean.parseBoolean(planSettings.getOrDefault("odps.sql.split.java2.oss", "true")))
      return false;

    return tableScan.hasSd()
        && tableScan.getSd().hasLocation()
        && tableScan.getSd().getLocation().toLowerCase().startsWith("oss");
  }

  /**
   * Off unless odps.sql.split.hive.bridge parses as true. After the location is lowercased, jdbc,
   * hdfs, hbase and mcfed locations always use the bridge, while oss locations use it only when
   * user serde jars, a known input/output format pair, a known storage handler or header/footer
   * skipping call for it. Any other location returns false.
   */
  private boolean applyHiveBridge(ImmutableMap<String, String> planSettings, Tablescan.TableScan tableScan) {
    if (!Boolean.parseBoolean(planSettings.getOrDefault("odps.sql.split.hive.bridge", "false"))) {
      return false;
    }

    if (tableScan.hasSd() && tableScan.getSd().hasLocation()) {
      String location = tableScan.getSd().getLocation().toLowerCase();
      if (location.startsWith("jdbc") || location.startsWith("hdfs") || location.startsWith("hbase") || location.startsWith("mcfed")) {
        return true;
      } else if (location.startsWith("oss")) {
        // If user provides resources for hive serde, use hive-bridge to get splits
        Map<String, String> tblParameters = new HashMap<>();
        tableScan.getParametersList().forEach(p -> {
          String s = tblParameters.put(p.getKey(), p.getValue());
        });
        tableScan.getSd().getSerdeInfo().getParametersList().forEach(p -> {
          String s = tblParameters.put(p.getKey(), p.getValue());
        });

        List<String> jarPaths = HiveBridgeSplitUtils.getUserSerdeResourcesJarPaths(planSettings, tblParameters);
        LOG.info("check user define resources in applyHiveBridge, jarPaths size: " + jarPaths.size());
        // When user jars exist but odps.ext.user.split.hive.bridge is not true, this branch falls
        // through to the final false.
        if (!jarPaths.isEmpty()) {
          if (Boolean.parseBoolean(planSettings.getOrDefault("odps.ext.user.split.hive.bridge", "false"))) {
            if (!tblParameters.containsKey("storage_handler")) {
              LOG.info("apply hive-bridge for oss location without storage_handler");
              return true;
            }
            // add the hive-bridge jar so that HiveStorageHandler can be loaded
            String hiveBridgeJar = Paths.get(System.getProperty("user.dir"), "ctasker.odps", "lib", "odps-hive-bridge.jar").toString();
            LOG.info("Hive-bridge jar path: " + hiveBridgeJar);
            jarPaths.add(hiveBridgeJar);
            try {
              // check user input class is in the path user provide
              Class userHandlerClass = HiveBridgeSplitUtils.loadClassFromJar(tblParameters.get("storage_handler"), jarPaths);
              try {
                // check storage_handler class is Hive.bridge compatible
                Class hiveStorageHandlerClass =
                        HiveBridgeSplitUtils.loadClassFromJar("org.apache.hadoop.hive.ql.metadata.HiveStorageHandler", jarPaths);
                // A handler that does not implement HiveStorageHandler gives false, which leaves
                // the oss location to the OSS check that follows.
                if (!hiveStorageHandlerClass.isAssignableFrom(userHandlerClass)) {
                  LOG.info(tblParameters.get("storage_handler") + " is not derived from " + "org.apache.hadoop.hive.ql.metadata.HiveStorageHandler");
                  return false;
                }
              } catch (IOException e) {
                throw new RuntimeException("Can't find jar resources in " + hiveBridgeJar);
              } catch (ClassNotFoundException e) {
                throw new RuntimeException("Can't find hive-bridge class org.apache.hadoop.hive.ql.metadata.HiveStorageHandler");
              }
            } catch (IOException e) {
              throw new RuntimeException("Can't find jar resources for " + tblParameters.get("storage_handler") + " in RESOURCES directory");
            } catch (ClassNotFoundException e) {
              throw new RuntimeException("Can't find user define class " + tblParameters.get("storage_handler"));
            }

            LOG.info("Get splits of oss file system through hive-bridge because here contains user define hive storage handler");
            return true;
          }
        } else {
          // without user resources: built-in IO formats, built-in storage handlers or header/footer skipping
          if (tableScan.getSd().hasInputFormat()
                  && HiveBridgeSplitUtils.HIVE_BRIDGE_INPUT_OUTPUT_FORMAT_PAIR.containsKey(tableScan.getSd().getInputFormat())
                  && tableScan.getSd().hasOutputFormat()
                  && tableScan
                  .getSd()
                  .getOutputFormat()
                  .equals(HiveBridgeSplitUtils.HIVE_BRIDGE_INPUT_OUTPUT_FORMAT_PAIR.get(tableScan.getSd().getInputFormat()))) {
            LOG.info("oss location with built-in IO format, apply hive-bridge");
            return true;
          } else if (tblParameters.containsKey("storage_handler")
                  && HiveBridgeSplitUtils.HIVE_BRIDGE_STORAGE_HANDLER.contains(tblParameters.get("storage_handler"))) {
            LOG.info("oss location with built-in storage handler: " + tblParameters.get("storage_handler") + ", apply hive-bridge");
            return true;
          } else if (HiveBridgeSplitUtils.shouldSkipHeaderFooter(tblParameters)) {
            LOG.info("oss locations with header or footer");
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * For an unpartitioned table, the table location must start with "pangu" and the scan must have
   * no bucket infos. For a partitioned table, every listed partition must be on pangu without
   * buckets, so a partitioned scan that lists no partitions returns true.
   */
  private boolean isPangu(Tablescan.TableScan tableScan, SplittingLogger logger) {
    String project = tableScan.getProject();
    String table = tableScan.getTable();
    if (tableScan.getPartitionKeysCount() == 0) {
      if (!tableScan.getSd().getLocation().startsWith("pangu")) {
        return false;
      } else {
        if (tableScan.hasBucketInfos()) {
          LOG.warn(project + "." + table + " does NOT be supported with " + "bucket infos.");
          return false;
        }
      }
    } else {
      for (int i = 0; i < tableScan.getPartitionsCount(); i++) {
        PartitionSpecProtos.PartitionSpec part = tableScan.getPartitions(i);
        if (!part.getSd().getLocation().startsWith("pangu")) {
          return false;
        } else {
          if (part.hasBuckets()) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * True if any table parameter in_memory has the value true in any letter case, such as "TRUE".
   */
  private boolean isMemoryTable(Tablescan.TableScan tableScan) {
    if (tableScan
        .getParametersList()
        .stream()
        .anyMatch(kv -> kv.getKey().equals("in_memory") && kv.getValue().equalsIgnoreCase("true"))) {
      return true;
    }
    return false;
  }

  /**
   * Looks at the data source itself rather than its table scan, and is the last check in the
   * chain.
   */
  private boolean isJdyTable(DataSourceProtos.DataSource dataSource) {
    if (dataSource.hasJdySource()) {
      return true;
    }
    return false;
  }

  /**
   * Takes one of two paths. With the delivered trait set and a storage descriptor, it reads
   * odps.cluster.type from the table descriptor, or from the descriptor of the single partition,
   * and returns true for hash or range. Without the trait, it returns true if any partition has
   * buckets, or, for an unpartitioned table, if the scan has bucket infos.
   */
  private boolean isClusterTable(Tablescan.TableScan tableScan, SplittingLogger logger) {
    if (tableScan.hasDeliveredTrait() && tableScan.getDeliveredTrait() && tableScan.hasSd()) {
      StorageDescriptorProtos.StorageDescriptor sd = tableScan.getSd();
      if (tableScan.getPartitionsCount() > 0) {
        // With the trait set, more than one partition, or one partition whose descriptor has no
        // bucket count, throws instead of returning false.
        if (tableScan.getPartitionsCount() != 1
            || !tableScan.getPartitions(0).hasSd()
            || !tableScan.getPartitions(0).getSd().hasNumBuckets()) {
          throw new RuntimeException("Invalid partition storage descriptor.");
        }
        sd = tableScan.getPartitions(0).getSd();
      }
      for (KeyValuePropertyProtos.KeyValueProperty p : sd.getParametersList()) {
        if ("odps.cluster.type".equals(p.getKey())
            && ("hash".equals(p.getValue()) || "range".equals(p.getValue()))) {
          logger.info(
              "Cluster delivered trait",
              tableScan.getProject() + "." + tableScan.getTable(),
              "Path",
              sd.getLocation());
          return true;
        }
      }
    } else {
      boolean is = false;
      String partStr = "";
      if (tableScan.getPartitionKeysCount() != 0) {
        for (PartitionSpecProtos.PartitionSpec pt : tableScan.getPartitionsList()) {
          if (pt.hasBuckets()) {
            is = true;
            // The partition items are flattened onto one line so the log entry stays on a single
            // line.
            partStr =
              pt.getItemsList().toString().replace(System.getProperty("line.separator"), " ");
            break;
          }
        }
      } else {
        is = tableScan.hasBucketInfos();
      }
      if (is) {
        logger.info(
            "Cluster without delivered trait",
            tableScan.getProject() + "." + tableScan.getTable(),
            "Part",
            partStr);
        return true;
      }
    }
    return false;
  }

  /**
   * Only the presence of the userTblProps key matters; its value is just logged.
   */
  private boolean isFileProvider(DataSourceProtos.DataSource ds, SplittingLogger logger) {
    Tablescan.TableScan ts = ds.getTableScan();
    for (KeyValuePropertyProtos.KeyValueProperty kv : ts.getParametersList()) {
      if (kv.getKey().equals("userTblProps")) {
        logger.info("TableScan:" + ds.getId() + " has FileProvider:" + kv.getValue());
        return true;
      }
    }
    return false;
  }
}
