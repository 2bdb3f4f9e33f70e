/*
 * Plans a data source that is read through two back ends at once. A plain CommonDataSourceAnalyzer
 * and a HiveBridgeDataSourceAnalyzer are built from the same settings, task, source and dump
 * directory, and their data clients are wrapped together in one MixedDataClient. Splits go through
 * the mixed split writer, and everything else is inherited from CommonDataSourceAnalyzer.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.plan.splitting.impl.MixedDataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriterFactory;
import com.google.common.collect.ImmutableMap;

import java.io.FileNotFoundException;

public class MixedDataSourceAnalyzer extends CommonDataSourceAnalyzer {
  CommonDataSourceAnalyzer panguDataSourceAnalyzer;
  HiveBridgeDataSourceAnalyzer hiveBridgeDataSourceAnalyzer;

  public MixedDataSourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task, DataSourceProtos.DataSource dataSource, String dumpDir, SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
    panguDataSourceAnalyzer = new CommonDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, log);
    hiveBridgeDataSourceAnalyzer = new HiveBridgeDataSourceAnalyzer(planSettings, task, dataSource, dumpDir, log);
  }

  @Override
  public DataClient getDataClient() {
    return new MixedDataClient(panguDataSourceAnalyzer.getDataClient(),
      hiveBridgeDataSourceAnalyzer.getDataClient());
  }

  @Override
  public SplitWriter getSplitWriter() {
    try {
      // A FileNotFoundException raised while creating the writer is rethrown unchecked.
      return SplitWriterFactory.createMixedSplitWriter(task.getId(),
        dataSource.getId(), dumpDir);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }
}
