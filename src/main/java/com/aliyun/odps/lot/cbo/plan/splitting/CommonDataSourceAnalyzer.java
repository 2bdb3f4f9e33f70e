/*
 * Analyzes one table-scan data source of a task for splitting. The constructor derives partition
 * combining, a singleton mapper, a row count limit and an auto map parallelism context from plan
 * settings and the task, then builds the data client. getDataSourceDescFromDataSource turns the
 * table, or each partition, into DataSourceDesc entries. It expands exstore partitions into their
 * physical parts and records an ExstorePartitionDetail per exstore partition. When combining is
 * on, all entries merge into one desc rooted at the table location. getSettings and
 * getUnstructureSettings produce mapper split-size settings.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.AutoMapParallelismContext;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.UsedColInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu.CupidPanguClient;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriterFactory;
import com.aliyun.odps.lot.cbo.planner.ModifySettingException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.util.ExpressionUtil;
import com.aliyun.odps.optimizer.ExstorePartitionDetail;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonDataSourceAnalyzer extends DataSourceAnalyzer {
  private static final Log LOG = LogFactory.getLog(CommonDataSourceAnalyzer.class);

  // 内置的 storagehandler，直接放形如包名.类名的字符串
  static final Set<String> BUILTIN_STORAGE_HANDLERS = new HashSet<>(Arrays.asList
      ("com.aliyun.odps.OrcStorageHandler",
       "com.aliyun.odps.TableStoreStorageHandler",
       "com.aliyun.odps.LightningStoreStorageHandler"));

  private DataClient client = null;
  protected boolean partitionSplitCombine = false; // whether this ds could combine splitgroups into one
  /**
   * Set only by setSingletonMap, when the task enforces parallelism 1; that also forces
   * partitionSplitCombine on.
   */
  protected boolean singleton = false;
  /**
   * Appended to on each call of getDataSourceDescFromDataSource, one entry per exstore partition,
   * and never cleared in this class.
   */
  protected List<ExstorePartitionDetail> exDetails = new ArrayList<>();
  /**
   * Partition spec strings of physical parts already emitted, used to drop duplicates across
   * exstore partitions.
   */
  protected Set<String> exPhyPart =  new HashSet<>();
  /**
   * Non-null only when setAutoMapParallelism enables auto map parallelism; it is handed to the
   * basic client.
   */
  protected AutoMapParallelismContext ctx = null;

  public CommonDataSourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                                  DataSourceProtos.DataSource dataSource, String dumpDir, SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
    setPartitionCombined(); // 必须最先调用，后面的地方可能需要依赖partitionCombined这个变量
    // Must follow setPartitionCombined, because an enforced parallelism of 1 overrides the combine
    // flag to true.
    setSingletonMap();
    // The boolean result is unused; only the side effect on rowCntLimit matters, which stays -1
    // when the limit is disabled.
    hasRowCountLimit(dataSource.getTableScan());
    // Runs after setSingletonMap because a singleton source gets no context, and before the client
    // is built because ctx is passed to it.
    setAutoMapParallelism();
    client = SplittingUtils.getBasicClient(planSettings, dataSource, log, ctx);
    logger.info("Common data source",
        task.getId() + "." + dataSource.getId(),
        "Table", dataSource.getTableScan().getProject() + "."
                 + dataSource.getTableScan().getTable(),
        "PartitionCombined", partitionSplitCombine,
        "SingletonMap", singleton,
        "RowLimit", rowCntLimit);
  }

  @Override
  public DataClient getDataClient() {
    String apiRunMode="api";
    // The run mode defaults to local, so the shared Pangu client replaces the basic client only
    // when the setting is api (case-insensitive).
    if (apiRunMode.equalsIgnoreCase(
        planSettings.getOrDefault("odps.compiler.runmode", "local"))) {
      return CupidPanguClient.INSTANCE;
    }
    return client;
  }


  @Override
  public ImmutableMap<String, String> getSettings() {
    ImmutableMap.Builder builder = ImmutableMap.builder();
    // set singleton mapper info
    if (singleton) {
      // A singleton source disables both size-based split settings with -1; otherwise the task's
      // ideal data size is passed on only when present and positive.
      builder.put("odps.sql.mapper.ideal.data.size", "-1");
      builder.put("odps.sql.mapper.split.size", "-1");
    } else if (task.hasIdealDataSize() && task.getIdealDataSize() > 0){
      builder.put("odps.sql.mapper.ideal.data.size",
          String.valueOf(task.getIdealDataSize()));
    }
    return builder.build();
  }

  /**
   * Split size precedence is mapper.split.size, then mapper.ideal.data.size, then 256, and
   * unstructured.data.split.size overrides all only when single file split is enabled. Example:
   * ideal size 512 with no split size gives 512; with single file split on and an unstructured
   * split size of 64, the result is 64.
   */
  protected ImmutableMap<String, String> getUnstructureSettings() {
    ImmutableMap.Builder builder = ImmutableMap.builder();
    // If user set all mapper-level splitsize, we reset to the final settings
    String splitSize = planSettings.getOrDefault
        ("odps.sql.mapper.ideal.data.size",
            "256");
    splitSize = planSettings.getOrDefault
        ("odps.sql.mapper.split.size", splitSize);
    // A missing key, or any value other than true (case-insensitive per Boolean.parseBoolean),
    // leaves single file split off.
    boolean enableUnstructureSplit = planSettings.containsKey(
        "odps.sql.unstructured.data.single.file.split.enabled")
        && Boolean.parseBoolean(planSettings.get(
        "odps.sql.unstructured.data.single.file.split.enabled"));
    splitSize = enableUnstructureSplit ?
        planSettings.getOrDefault(
            "odps.sql.unstructured.data.split.size", splitSize) : splitSize;
    builder.put("odps.sql.mapper.split.size", splitSize);

    // user-defined storage handlers read whole files unless single file split is enabled
    if (isUserDefinedStorageHandler() && !enableUnstructureSplit) {
      SplittingUtils.addFileNotSplittable(builder);
    }
    String maxFilesStr = planSettings.getOrDefault(
        "odps.sql.unstructured.data.instance.max.file.num", "");
    // An absent or empty value adds no file count limit.
    if (!maxFilesStr.isEmpty()) {
      builder.put("odps.input.file.num.limit", maxFilesStr);
    }
    return builder.build();
  }

  @Override
  public SplitWriter getSplitWriter() {
    try {
      // The scheme comes from the table-level storage location; FileNotFoundException is rethrown
      // unchecked because the override declares no checked exception.
      return SplitWriterFactory.create(task.getId(), dataSource.getId(),
          dumpDir, SplittingUtils.getSchemeOfLocation(dataSource
              .getTableScan().getSd().getLocation()));
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs() {
    return getDataSourceDescFromDataSource(dataSource);
  }

  public List<DataSourceDesc> getDataSourceDescFromDataSource(DataSourceProtos.DataSource dataSource) {
    // Clearing first means duplicates are filtered only among the partitions of this call.
    exPhyPart.clear();
    Tablescan.TableScan tableScan = dataSource.getTableScan();
    ImmutableList.Builder dataSourceBuilder = ImmutableList.builder();
    if (tableScan.getPartitionKeysCount() == 0) {
      // 非分区表的情况，每个data source只有一个路径，且该路径就是表路径
      dataSourceBuilder.add(SplittingUtils.analyzeTable(tableScan));
    } else {
      // 分区表的情况，有多少分区就有多少路径，每个分区一个
      // 这里一次处理一个任务中对应的一个数据源
      for (int i = 0; i < tableScan.getPartitionsCount(); i++) {
        // An exstore partition maps to several physical partitions, and each one becomes its own
        // desc.
        if (PartitionUtils.isExstore(tableScan.getPartitions(i))) {
          List<Partition> exparts = SplittingUtils.getExstorePartitionLocation(
              tableScan.getProject(), tableScan.getTable(), tableScan.getPartitions(i));
          Iterator<Partition> it = exparts.iterator();
          List<String> vals = new ArrayList<>();
          // Partition values are converted to strings once and recorded with every physical part
          // in the detail.
          tableScan.getPartitions(i).getItemsList().forEach(p -> vals.add(
              ExpressionUtil.convertConstant(p.getValue()).toString()));
          ExstorePartitionDetail detail = new ExstorePartitionDetail(tableScan.getPartitions(i).getSd().getLocation());
          // filter duplicated partitions
          while (it.hasNext()) {
            Partition part = it.next();
            // The detail records every physical part, including those removed below as duplicates,
            // so the detail and the desc list can differ.
            detail.addPhysicalPart(part.getLocation4Read(), vals);
            String p = part.getPartSpecStr();
            // A spec already seen in an earlier exstore partition is removed from exparts, so it
            // yields no second desc.
            if (exPhyPart.contains(p)) {
              it.remove();
            } else {
              exPhyPart.add(p);
            }
          }
          dataSourceBuilder.addAll(analyzePart(exparts));
          exDetails.add(detail);
        } else {
          dataSourceBuilder.add(SplittingUtils.analyzePart(tableScan.getPartitions(i)));
        }
      }
    }

    List<DataSourceDesc> descList = dataSourceBuilder.build();
    // With combining on, for example, three partition descs become a single desc at the table
    // location; an empty list is returned unchanged.
    if (partitionSplitCombine && !descList.isEmpty()) {
      // 将所有分区对应的PathInfo合并，再生成一个对应的DataSourceDesc
      return Arrays.asList(DataSourceDesc.create(descList, tableScan.getSd().getLocation()));
    }
    return descList;
  }

  /**
   * Builds one desc per physical part from its scheme, spec string and read location. Properties
   * merge partition parameters, then storage descriptor parameters, then serde parameters, and the
   * last two are skipped when null. A key repeated across layers makes ImmutableMap build fail
   * with IllegalArgumentException.
   */
  private List<DataSourceDesc> analyzePart(List<Partition> exParts) {
    List<DataSourceDesc> descList = new ArrayList<>();
    for(Partition part : exParts) {
      DataSourceDesc.Scheme schema = SplittingUtils.getSchemeOfLocation(part.getLocation4Read());
      ImmutableMap.Builder propertyBuilder = ImmutableMap.builder();
      part.getParameters().entrySet().forEach(p -> propertyBuilder.put(p.getKey(), p.getValue()));
      if (part.getStorageDescriptor().getParameters() != null) {
        part.getStorageDescriptor().getParameters().entrySet().forEach(
            p -> propertyBuilder.put(p.getKey(), p.getValue()));
      }
      if (part.getStorageDescriptor().getSerDeInfo().getParameters()!=null) {
        part.getStorageDescriptor().getSerDeInfo().getParameters().entrySet().forEach(
            p -> propertyBuilder.put(p.getKey(), p.getValue()));
      }

      descList.add(DataSourceDesc.create(schema, part.getPartSpecStr(),
          part.getLocation4Read(), propertyBuilder.build()));
    }

    return descList;
  }

  protected boolean isUserDefinedStorageHandler() {
    // Get input data source
    String storageHandler = "";

    // Takes the first storage_handler key, matched case-insensitively; the handler value itself is
    // compared exactly against the built-in set.
    for (KeyValuePropertyProtos.KeyValueProperty kv : dataSource.getTableScan().getParametersList()) {
      if (kv.getKey().equalsIgnoreCase("storage_handler")) {
        storageHandler = kv.getValue();
        break;
      }
    }

    if (storageHandler.isEmpty() || BUILTIN_STORAGE_HANDLERS.contains(storageHandler)) {
      return false;
    }

    // user-defined
    return true;
  }

  @Override
  public List<Integer> getNeededColumnIndex()  {
    return dataSource.getTableScan().getNeededIndexesList();
  }

  @Override
  public int getColsCount()  {
    return dataSource.getTableScan().getSd().getColsCount();
  }

  protected void setSingletonMap() {
    // With no task or no enforced parallelism, the flags are left as set by setPartitionCombined.
    if (task == null || !task.hasEnforcedParallelism())  {
      return;
    }

    if (task.getEnforcedParallelism() != 1) {
      // Any enforced value other than 1 throws, carrying the override
      // odps.optimizer.singleton.threshold=-1.
      throw new ModifySettingException(
          ImmutableMap.of("odps.optimizer.singleton.threshold", "-1"),
          "Invalid enforce parallelism:" + task.getEnforcedParallelism() + " for task:" + task.getId());
    }

    // Singleton forces combining, so all partitions are read as one desc.
    partitionSplitCombine = true;
    singleton = true;
    logger.info("set singleton map", singleton);
    return;
  }

  private void setPartitionCombined() {
    // Combining is on when the source is not from MR and the flag is anything but off; in strict
    // mode, user code also turns it off. Example: flag strict, from.mr false and has.user.code
    // true give false, while flag on with the same inputs gives true.
    String flag = planSettings.getOrDefault(
        "odps.sql.split.group.combine", "off");
    partitionSplitCombine =
        !Boolean.valueOf(planSettings.getOrDefault
            ("odps.sql.from.mr", "false"))
        & !flag.equalsIgnoreCase("off");

    boolean hasUserCode = Boolean.valueOf(planSettings.getOrDefault(
        "odps.compiler.has.user.code", "false"));
    if (flag.equalsIgnoreCase("strict")) {
      partitionSplitCombine &= !hasUserCode;
    }
    logger.info("partition combine flag", flag,
        "has user code", hasUserCode, "result", partitionSplitCombine);
  }

  @Override
  public List<ExstorePartitionDetail> getExstorePartitionPaths() {
    return exDetails;
  }

  @Override
  public boolean getSingletonMap() { return singleton; }

  @Override
  public Long getRowCountLimit() { return rowCntLimit; };

  // 同时配置与后续假设都基于 tablescan 与 partition 两个层次
  private boolean hasRowCountLimit(Tablescan.TableScan ts) {
    // everything that may change the row count (or shards count) disables the limit
    // 1. exstore table
    if (ts.getPartitionsList().stream().anyMatch(p -> PartitionUtils.isExstore(p))) {
      return false;
    }

    // 2. transactional table
    if (ts.getParametersList().stream().anyMatch(
        p-> p.getKey().equalsIgnoreCase("transactional") && Boolean.valueOf(p.getValue()))) {
      return false;
    }

    // 3. transactional partition
    if (ts.getPartitionsCount() > 0) {
      for(PartitionSpecProtos.PartitionSpec part : ts.getPartitionsList()) {
        if (part.getPropertiesList().stream().anyMatch(p->p.getKey().equalsIgnoreCase("transactional")
            && Boolean.valueOf(p.getValue()))) {
          return false;
        }
      }
    }

    // Only a positive limit is recorded; otherwise rowCntLimit keeps -1.
    if (ts.hasRowCountLimit() && (ts.getRowCountLimit() > 0)) {
      rowCntLimit = ts.getRowCountLimit();
      return true;
    }

    return false;
  }

  /**
   * enable ctx if:
   * 1) auto map parallelism enabled
   * 2) this data source is not singleton
   */
  private void setAutoMapParallelism() {
    if (singleton) {
      return;
    }

    List<Integer> neededColumnIndex = getNeededColumnIndex();
    int colsCount = getColsCount();
    // The ratio of needed to total columns, for example 3 of 12 gives 0.25; -1.0 marks it unknown
    // when the index list is null or empty or the column count is not positive.
    UsedColInfo info = new UsedColInfo(neededColumnIndex,
        neededColumnIndex != null && !neededColumnIndex.isEmpty() && colsCount > 0 ?
            neededColumnIndex.size() * 1.0 / colsCount : -1.0, hasCid());
    // ctx stays null unless the settings enable it for this info, which keeps autoMapParallelized
    // false.
    if (SplittingUtils.enableAutoMapParallelism(info, planSettings)) {
      ctx = AutoMapParallelismContext.create(true, SplittingUtils.getBaseSplitSize(planSettings),
          SplittingUtils.getMinSplitSize(planSettings), SplittingUtils.getMaxSplitSize(planSettings),
          info);
    }
  }

  @Override
  public boolean autoMapParallelized() {
    return ctx != null && ctx.enableAutoMapParallelism();
  }
}
