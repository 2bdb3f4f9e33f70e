package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.optimizer.ExstorePartitionDetail;
import com.google.common.collect.ImmutableMap;

import java.util.List;

/**
 * 用于分析一个任务中的一个数据源，对于不同的数据源，可以继承该抽象类，
 * 并实现getDataClient()来提供不同的数据访问client
 */
public abstract class DataSourceAnalyzer {
  // 用于获取splitting需要的配置参数
  protected final ImmutableMap<String, String> planSettings;
  protected final Pot.Task task;
  protected final DataSourceProtos.DataSource dataSource;
  protected final String dumpDir;
  protected final SplittingLogger logger;
  /**
   * A value of -1 means there is no row count limit; subclasses set a positive value.
   */
  protected Long rowCntLimit = -1L;

  public DataSourceAnalyzer(ImmutableMap<String, String> planSettings,
                            Pot.Task task, DataSourceProtos.DataSource dataSource, String dumpDir, SplittingLogger log) {
    this.planSettings = planSettings;
    this.task = task;
    this.dataSource = dataSource;
    this.dumpDir = dumpDir;
    this.logger = log;
  }

  /**
   * 获取对应的客户端，用于获取该数据源(路径)下的资源
   */
  public abstract DataClient getDataClient();

  public abstract ImmutableMap<String, String> getSettings();

  public abstract SplitWriter getSplitWriter();

  public abstract List<DataSourceDesc> getDataSourceDescs();

  public abstract List<Integer> getNeededColumnIndex();

  // required by auto mapper parallel which is decided by the used columns and total columns
  public int getColsCount() { return -1; }

  // whether need treat whole data source's data as one tha do split
  public boolean getSingletonMap() { return false; }

  /**
   * A null return means the analyzer does not track exstore partitions.
   */
  public List<ExstorePartitionDetail> getExstorePartitionPaths() { return null; }

  // each analyzer may have a row count limit
  public Long getRowCountLimit() { return rowCntLimit; };

  public boolean hasCid() {
    // Without a table scan or storage descriptor, the data source reports no cids instead of
    // reading default protobuf values.
    if (!dataSource.hasTableScan() || !dataSource.getTableScan().hasSd()) {
      return false;
    }

    List<Long> cids = dataSource.getTableScan().getSd().getCidsList();
    return (cids != null && !cids.isEmpty());
  }

  /* whether the current datasource we support to auto mapper parallelism*/
  public boolean autoMapParallelized() { return false; }
}
