/*
 * Wraps another analyzer so that listing goes through a customized file provider built over the
 * inner analyzer's data client. Settings, the split writer, needed columns and descs are delegated
 * to the inner analyzer, after rejecting more than one partition. getColsCount, getSingletonMap,
 * getExstorePartitionPaths, getRowCountLimit and autoMapParallelized are not delegated, so the
 * base defaults and this instance's own rowCntLimit apply.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.pot.Tablescan;

import com.aliyun.odps.lot.cbo.FailFastException;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.CustomizedFileProvider;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public class CustomedFileProviderAnalyzer extends DataSourceAnalyzer {
  DataSourceAnalyzer innerAnalyzer;
  public CustomedFileProviderAnalyzer(DataSourceAnalyzer analyzer) {
    // Shares the inner analyzer's settings, task, source, dump dir and logger, so base-class
    // checks such as hasCid see the same source.
    super(analyzer.planSettings, analyzer.task, analyzer.dataSource, analyzer.dumpDir,
        analyzer.logger);
    innerAnalyzer = analyzer;
  }

  @Override
  public DataClient getDataClient() {
    DataClient client = CustomizedFileProvider.create(dataSource, innerAnalyzer.getDataClient());
    // A null provider fails fast instead of falling back to the inner client.
    if (client == null) {
      throw new FailFastException("Invalid data client for data source:" + dataSource.getId());
    }
    return client;
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs() {
    // validate
    Tablescan.TableScan ts = dataSource.getTableScan();
    // Zero or one partition is accepted.
    if (ts.getPartitionsCount() > 1) {
      throw new FailFastException("Customed file provider with multi partitions is invalid"
          + " for data source:" + dataSource.getId());
    }
    return innerAnalyzer.getDataSourceDescs();
  }

  @Override
  public ImmutableMap<String, String> getSettings() {
    return innerAnalyzer.getSettings();
  }

  @Override
  public SplitWriter getSplitWriter() {
    return innerAnalyzer.getSplitWriter();
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    return innerAnalyzer.getNeededColumnIndex();
  }
}
