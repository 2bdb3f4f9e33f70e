/*
 * Prepares a table scan over a bucketed table for splitting. The constructor first registers
 * pruned bucket file paths with a ClusterClient. It marks the client non-splittable when the scan
 * has the delivered trait. It then derives the data-source descriptions, enforced parallelism,
 * bucket count and hash flag. These values drive the ClusterSplitWriter from getSplitWriter,
 * including whether instances extend to the bucket count and whether mappers may be pruned.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;
import alsario.odps.pot.Tablesink;

import com.aliyun.odps.lot.cbo.plan.splitting.impl.ClusterClient;
import com.aliyun.odps.lot.cbo.plan.splitting.io.ClusterSplitWriter;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterDataSourceAnalyzer extends CommonDataSourceAnalyzer {
  private static final Log LOG = LogFactory.getLog(ClusterDataSourceAnalyzer.class);
  /**
   * Holds -1 when the task sets no enforced parallelism; it is filled in by
   * getDataSourceDescInternal.
   */
  private int enforcedParallelism = -1;
  /**
   * Holds -1 when the storage descriptor has no bucket count; for a partitioned scan, the last
   * listed partition's value remains.
   */
  private int bucketNum = -1;
  /**
   * True only for a delivered scan whose storage descriptor sets odps.cluster.type to hash.
   */
  private boolean isHash = false;
  boolean isDelivered = false;

  private ClusterClient client;
  private ImmutableList<DataSourceDesc> descs;

  public ClusterDataSourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                                   DataSourceProtos.DataSource dataSource, String dumpDir, SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
    logger.info("Task", task.getId(), "Scan", dataSource.getId(), "Table",
        dataSource.getTableScan().getProject() + dataSource.getTableScan().getTable());
    client = new ClusterClient(planSettings, dataSource, log, ctx);
    getValidBuckets(dataSource.getTableScan());
    Tablescan.TableScan ts = dataSource.getTableScan();
    if (ts.hasDeliveredTrait() && ts.getDeliveredTrait()) {
      isDelivered = true;
    }

    if (isDelivered) {
      client.setSplittable(false);
    }
    // This must run after isDelivered is set, because isHash is computed from it.
    getDataSourceDescInternal();
  }

  @Override
  public ImmutableMap<String, String> getSettings(){

    // The task's ideal data size is passed on only when it is set and positive; the shared
    // sequential-processing settings are always added.
    ImmutableMap.Builder builder = ImmutableMap.<String, String>builder();
    if (task.hasIdealDataSize() && task.getIdealDataSize() > 0) {
      builder.put("odps.sql.mapper.ideal.data.size", String.valueOf(task.getIdealDataSize()));
    }
    SplittingUtils.addSequentialProcessSettings(builder);
    return builder.build();
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs() {
    return descs;
  }

  public static int getEnforcedParallelism(Pot.Task task) {
    return task.hasEnforcedParallelism() ? task.getEnforcedParallelism() : -1;
  }

  public static int getBucketNum(StorageDescriptorProtos.StorageDescriptor sd) {
    return sd.hasNumBuckets() ? sd.getNumBuckets() : -1;
  }

  @Override
  public DataClient getDataClient() {
    return client;
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    return new ArrayList<>();
  }

  /**
   * For a table without partition keys, bucket paths come from the scan's own bucket info. For a
   * partitioned table, they come from each listed partition that carries buckets.
   */
  public void getValidBuckets(Tablescan.TableScan tableScan) {
    if (tableScan.getPartitionKeysCount() == 0 && tableScan.hasBucketInfos()) {
      logger.info("Pruned cluster table" , tableScan.getProject() + "." + tableScan.getTable(),
          "Path", tableScan.getSd().getLocation(), "Size", tableScan.getBucketInfos()
          .getFilePathsList().size());
      client.addBucketInfo(tableScan.getSd().getLocation(), tableScan.getBucketInfos().getFilePathsList());
    }
    for (PartitionSpecProtos.PartitionSpec spec : tableScan.getPartitionsList()) {
      if (spec.hasBuckets()){
        client.addBucketInfo(spec.getSd().getLocation(), spec.getBuckets().getFilePathsList());
      }
    }
    if (!client.getBucketInfos().isEmpty() ) {
      logger.info("Pruned cluster part" , tableScan.getProject() + "." + tableScan.getTable(),
          "PartNum", client.getBucketInfos().size());
    }
  }

  /**
   * This tests the partition count, not the partition-key count, so a partitioned scan with no
   * listed partitions falls back to table-level bucket info.
   */
  private boolean hasBucketInfo(Tablescan.TableScan tableScan) {
    if (tableScan.getPartitionsCount() == 0) {
      return tableScan.hasBucketInfos();
    } else {
      for (PartitionSpecProtos.PartitionSpec spec: tableScan.getPartitionsList()) {
        if (spec.hasBuckets()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public SplitWriter getSplitWriter() {
    // This relies on isHash, bucketNum and enforcedParallelism, which the constructor has already
    // set.
    boolean needExtend = needExtendToBucketNum();
    ClusterSplitWriter writer = new ClusterSplitWriter(enforcedParallelism, bucketNum,
        isHash, needExtend, task.getId(), dataSource.getId(), dumpDir);
    if (dataSource.getTableScan().hasRangeDescFile()) {
      writer.setRangeAlignFile(dataSource.getTableScan().getRangeDescFile());
    }
    setMapperPruned(writer);
    return writer;
  }

  // Extends when parallelism is a multiple of the bucket num, or with several sources or a hash sink
  protected boolean needExtendToBucketNum() {
    // Non-hash scans never extend. With bucketNum 4, parallelism 4 or 8 returns true at once.
    // Parallelism -1 falls through to counting readers and hash sinks.
    if (!isHash) return false;
    if (bucketNum > 0 && (enforcedParallelism >= bucketNum) && (enforcedParallelism % bucketNum == 0)) {
      return true;
    } else {
      int num = 0;
      boolean hasHashSink = false;
      for (Pot.PhysicalOperator op : task.getOperatorTreeList()) {
        if (op.hasDataSource() || op.hasStreamlineRead()) num++;

        if (op.hasDataSink() && op.getDataSink().hasTableSink()) {
          Tablesink.TableSink sink = op.getDataSink().getTableSink();
          StorageDescriptorProtos.StorageDescriptor sd = sink.getSd();
          // A partitioned sink's own storage descriptor takes precedence over the table's.
          if (sink.hasPartition() && sink.getPartition().hasSd() ) {
            sd = sink.getPartition().getSd();
          }
          if (sd.hasNumBuckets() && isHash) {
            // A bucketed sink must have exactly the enforced parallelism as its bucket count, or
            // the task fails. With parallelism -1, a positive bucket count always throws.
            if (sd.getNumBuckets() != enforcedParallelism) {
              throw new RuntimeException("Task:" + task.getId() + ", enforce parallelism:" +
                  enforcedParallelism + ", sink buckets:" + sd.getNumBuckets());
            }
            hasHashSink = true;
          }
        }
      }

      // Extending happens when more than one operator reads data or a hash sink exists.
      if (num > 1 || hasHashSink) {
        logger.info("Extend mode", "true", "SourceOp", num, "HashHashSink", hasHashSink);
        return true;
      }
    }
    return false;
  }

  /**
   * Uses the first parameter whose key equals odps.cluster.type, ignoring case. It returns true
   * only if that value is "hash" in any case, and false when the key is absent.
   */
  protected boolean isHashCluster(StorageDescriptorProtos.StorageDescriptor sd) { // use string search right now
    for (KeyValuePropertyProtos.KeyValueProperty kv : sd.getParametersList()) {
      if (kv.getKey().equalsIgnoreCase("odps.cluster.type")) {
        return kv.getValue().equalsIgnoreCase("hash");
      }
    }
    return false;
  }

  @Override
  protected void setSingletonMap() {
    // Only enforced parallelism of exactly 1 over pruned bucket info sets the inherited combine
    // and singleton flags.
    if (task.hasEnforcedParallelism() && task.getEnforcedParallelism() == 1 &&
        hasBucketInfo(dataSource.getTableScan())) {
      LOG.warn("Pruned cluster table with enforce:" + task.getEnforcedParallelism());
      partitionSplitCombine = true;
      singleton = true;
    }
  }

  private void getDataSourceDescInternal()  {
    Tablescan.TableScan tableScan = dataSource.getTableScan();
    ImmutableList.Builder<DataSourceDesc> dataSourceBuilder = ImmutableList.builder();
    enforcedParallelism = getEnforcedParallelism(task);
    if (tableScan.getPartitionKeysCount() == 0) {
      dataSourceBuilder.add(SplittingUtils.analyzeTable(tableScan));
      bucketNum = getBucketNum(tableScan.getSd());
      // Both sides of & are always evaluated, but the result matches &&: a scan that is not
      // delivered is never hash.
      isHash = isDelivered & isHashCluster(tableScan.getSd());
    } else {
      // With enforced parallelism only one partition is allowed, so bucketNum and isHash describe
      // that partition. Without it, the loop leaves the last partition's values.
      if (enforcedParallelism != -1 && tableScan.getPartitionsCount() > 1) {
        throw new RuntimeException("It does NOT support multi-partitions in the cluster dataSource.");
      }
      for (PartitionSpecProtos.PartitionSpec spec : tableScan.getPartitionsList()) {
        dataSourceBuilder.add(SplittingUtils.analyzePart(spec));
        bucketNum = getBucketNum(spec.getSd());
        isHash = isDelivered & isHashCluster(spec.getSd());
      }
    }

    // Rejects parallelism that can't map onto buckets. With bucketNum 4, parallelism 6 (not a
    // multiple) or 2 (below the bucket count) throws; 4, 8 or -1 pass.
    if (isHash && ((enforcedParallelism > bucketNum && enforcedParallelism % bucketNum !=0) ||
        (enforcedParallelism > 0 && enforcedParallelism < bucketNum))) {
      throw new RuntimeException("Task:" + task.getId() + ", enforceParallelism:" +
          enforcedParallelism + ", and need extend inst count to " + bucketNum);
    }

    descs = dataSourceBuilder.build();
    logger.info("Hash cluster", isHash, "EnforceParallelism",
        enforcedParallelism, "BucketNum", bucketNum, "Splitable", client.getSplittable());
  }

  /**
   * Only hash scans qualify. The plan setting odps.sql.dynamic.data.pruning.tasks is parsed by
   * Gson as a JSON array, and the writer is marked pruned when that array contains this task's id.
   */
  public void setMapperPruned(ClusterSplitWriter writer) {
    if (!isHash) {
      return;
    }
    if (planSettings.containsKey("odps.sql.dynamic.data.pruning.tasks")) {
      Gson gson = new Gson();
      String str = planSettings.get("odps.sql.dynamic.data.pruning.tasks");
      ArrayList<String> array = gson.fromJson(str, ArrayList.class);
      if (array.contains(task.getId())) {
        writer.setMapperPruned(true);
        logger.info(task.getId() + ":" + dataSource.getId() + " can be mapper pruned.");
      }
    }
  }

}
