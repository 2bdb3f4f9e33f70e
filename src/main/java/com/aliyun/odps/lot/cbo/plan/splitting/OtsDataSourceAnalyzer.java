/*
 * Plans splits for OTS-backed unstructured tables: it uses the unstructured settings, reports no
 * needed columns, and passes itself to each new OtsStoreClient. getDataSource exposes the data
 * source protobuf to callers.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.plan.splitting.impl.OtsStoreClient;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

public class OtsDataSourceAnalyzer extends CommonDataSourceAnalyzer {

  public OtsDataSourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                               DataSourceProtos.DataSource dataSource, String dumpDir, SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
  }

  @Override
  public ImmutableMap<String, String> getSettings() {
    return getUnstructureSettings();
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    return new ArrayList<>();
  }

  @Override
  public DataClient getDataClient() {
    return new OtsStoreClient(this);
  }

  public DataSourceProtos.DataSource getDataSource() {
    return this.dataSource;
  }
}
