/*
 * Lists the input splits under a directory through a Hive bridge and expands each split into
 * DataInfo entries. The constructor builds the VPC mapping file path from the task id and adds the
 * table scan location to the table properties when one is present. list chooses either the
 * HiveBridgeWrapper2 made in the constructor or a fresh legacy HiveBridgeWrapper, based on a plan
 * setting. close releases the pod of that HiveBridgeWrapper2 instance.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HiveBridgeClient implements DataClient {
  private static final Log LOG = LogFactory.getLog(HiveBridgeClient.class);

  private final ImmutableMap<String, String> planSettings;
  private final ImmutableMap<String, String> tableProperties;
  private final String dumpDir;
  private final DataSourceProtos.DataSource dataSource;
  private final Pot.Task task;
  private final String dumpFilePrefix;
  private final String vpcMappingFile;
  private final HiveBridgeWrapper2 hiveBridgeWrapper;

  public HiveBridgeClient(
      Pot.Task task,
      DataSourceProtos.DataSource dataSource,
      String dumpDir,
      ImmutableMap<String, String> planSettings,
      ImmutableMap<String, String> tableProperties) {
    this.task = task;
    this.dataSource = dataSource;
    // For example, task "t" and data source "s" give "t_s".
    this.dumpFilePrefix = String.format("%s_%s", this.task.getId(), this.dataSource.getId());
    // For example, dumpDir "/d" and task "t" give "/d/t_vpc_mapping.txt".
    this.vpcMappingFile = String.format("%s/%s_%s", dumpDir, this.task.getId(), "vpc_mapping.txt");
    this.dumpDir = dumpDir;
    this.planSettings = planSettings;
    ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
    propertyBuilder.putAll(tableProperties);
    // The location is added only when the whole chain of table scan, storage descriptor and
    // location is present; if tableProperties already holds this key, build() rejects the
    // duplicate.
    if (dataSource.hasTableScan() && dataSource.getTableScan().hasSd() &&
        dataSource.getTableScan().getSd().hasLocation()) {
      propertyBuilder.put("mcfed.table.original.path",
          dataSource.getTableScan().getSd().getLocation());
    }
    this.tableProperties = propertyBuilder.build();
    this.hiveBridgeWrapper = new HiveBridgeWrapper2(this.vpcMappingFile, this.tableProperties, planSettings);
  }

  @Override
  public void list(PathEvent dir, List<DataInfo> infos, List<PathEvent> subDirs) throws IOException {
    List<HiveBridgeSplit> splits = null;
    // An exception from either wrapper is rethrown as an unchecked RuntimeException, not as an
    // IOException.
    try {
      if (applyBridgeWrapper2(planSettings)) {
        splits = hiveBridgeWrapper.getInputSplits(dir.getPath());
      } else {
        splits = new HiveBridgeWrapper().getInputSplits(planSettings, tableProperties, dir.getPath());
      }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    generateDataInfoList(splits, infos);
  }

  private boolean applyBridgeWrapper2(ImmutableMap<String, String> params) {
    // A missing setting defaults to wrapper2; any other value than "true", in any letter case,
    // selects the legacy wrapper.
    return params.getOrDefault("odps.hive.bridge.wrapper2", "true").equalsIgnoreCase("true");
  }

  private void generateDataInfoList(List<HiveBridgeSplit> splits, List<DataInfo> infos) {
    // subDirs is never filled, so listing does not descend further.
    for (HiveBridgeSplit split : splits) {
      infos.addAll(split.generateDataInfoList());
    }
  }

  @Override
  public void close() {
    this.hiveBridgeWrapper.releasePod();
  }
}
