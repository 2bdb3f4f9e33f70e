/*
 * Describes a Jdy table source for split planning. It reads the service address and the table
 * parameters from the data source's key/value list, builds one ListJdyPartitionsRequest from them,
 * and hands both to a new JdyDataClient on each getDataClient call. The rest is fixed for this
 * scheme: one desc carrying the master address, a JDY split writer in the dump directory, and
 * sequential, single-file-per-split settings. No columns are reported as needed.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.jdy.proto.OdpsJdy;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.QueryableTableScanToPot;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriterFactory;
import com.aliyun.odps.meta.util.JsonUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JdySourceAnalyzer extends DataSourceAnalyzer {

  private static final Log LOG = LogFactory.getLog(JdySourceAnalyzer.class);

  private String masterAddress;
  private List<DataSourceDesc> descs;
  private OdpsJdy.ListJdyPartitionsRequest request;

  public JdySourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                           DataSourceProtos.DataSource dataSource,
                           String dumpDir, SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
    // If several parameters carry the service address key, the last one wins. With none,
    // masterAddress stays null and is passed on as null to the desc and to every data client.
    for (KeyValuePropertyProtos.KeyValueProperty kv : dataSource.getJdySource().getParametersList()) {
      if (kv.getKey().equals("odps.jdy.service.address")) {
        masterAddress = kv.getValue();
      }
    }
    descs = Lists.newArrayList();
    descs.add(DataSourceDesc.create(DataSourceDesc.Scheme.JDY, null, masterAddress, null));
    // The request is built once here, and the same instance is shared by every client that
    // getDataClient returns.
    request = constructRequest(dataSource);
  }

  /**
   * Copies the recognized parameter keys onto the request builder; other keys are ignored. A
   * repeated key overwrites the earlier value, except partitionInfos, whose partitions are
   * appended each time. A non-numeric splitSize throws NumberFormatException.
   */
  private OdpsJdy.ListJdyPartitionsRequest constructRequest(DataSourceProtos.DataSource dataSource) {
    assert dataSource.hasJdySource();
    OdpsJdy.ListJdyPartitionsRequest.Builder builder = OdpsJdy.ListJdyPartitionsRequest.newBuilder();
    for (KeyValuePropertyProtos.KeyValueProperty kv : dataSource.getJdySource().getParametersList()) {
      if (kv.getKey().equals("projectName")) {
        builder.setOdpsProject(kv.getValue());
      } else if (kv.getKey().equals("tableName")) {
        builder.setOdpsTable(kv.getValue());
      } else if (kv.getKey().equals("schema")) {
        builder.setSchema(kv.getValue());
      } else if (kv.getKey().equals("splitSize")) {
        builder.setSplitSize(Long.valueOf(kv.getValue()));
      } else if (kv.getKey().equals("tableVersion")) {
        builder.setOdpsTableVersion(kv.getValue());
      } else if (kv.getKey().equals("tableLocation")) {
        builder.setOdpsTableLocation(kv.getValue());
      } else if (kv.getKey().equals("partitionInfos")) {
        // The value is decoded from JSON into PartitionInfos, and every entry becomes one
        // OdpsPartition with its spec, version and location.
        QueryableTableScanToPot.PartitionInfos partitionInfos =
                JsonUtils.fromJson(kv.getValue(), QueryableTableScanToPot.PartitionInfos.class);
        for (QueryableTableScanToPot.PartitionInfos.PartitionInfo info: partitionInfos.getPartitionInfoList()) {
          builder.addOdpsPartitions(OdpsJdy.OdpsPartition.newBuilder()
                  .setSpec(info.spec).setVersion(info.version).setLocation(info.location).build());
        }
      }
    }
    return builder.build();
  }


  @Override
  public DataClient getDataClient() {
    return new JdyDataClient(masterAddress, request);
  }

  @Override
  public ImmutableMap<String, String> getSettings() {
    // The settings do not depend on the plan settings: only the sequential-process and
    // single-file-in-single-split entries are added.
    ImmutableMap.Builder<String, String> settingBuilder
            = ImmutableMap.builder();
    SplittingUtils.addSequentialProcessSettings(settingBuilder);
    SplittingUtils.addSingleFileInSingleSplitSettings(settingBuilder);
    return settingBuilder.build();
  }


  @Override
  public SplitWriter getSplitWriter() {
    // A FileNotFoundException raised while creating the writer is rethrown unchecked.
    try {
      return SplitWriterFactory.create(task.getId(), dataSource.getId(), dumpDir,
              DataSourceDesc.Scheme.JDY);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs(){
    return descs;
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    return  new ArrayList<>();
  }
}
