package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.HiveBridgeClient;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriterFactory;
import com.google.common.collect.ImmutableMap;

import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HiveBridgeDataSourceAnalyzer extends CommonDataSourceAnalyzer {
  public static final String HIVE_BUILTIN_PARQUET_INPUT_FORMAT =
      "org.apache.hadoop.hive.ql.io.parquet.MapredParquetInputFormat";
  public static final String HIVE_BUILTIN_ORC_INPUT_FORMAT =
      "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat";
  public static final String HIVE_BUILTIN_TEXT_INPUT_FORMAT =
      "org.apache.hadoop.mapred.TextInputFormat";
  public static final String ATTRIBUTE_INPUT_FORMAT = "__Attribute_INPUT_FORMAT";
  public static final String ATTRIBUTE_OUTPUT_FORMAT = "__Attribute_OUTPUT_FORMAT";
  public static final String ATTRIBUTE_SERIALIZATION_LIB = "__Attribute_SERIALIZATION_LIB";

  ImmutableMap<String, String> tableProperties;
  /**
   * Set only in the constructor; it decides both the native flag in tableProperties and the scheme
   * chosen by getDsScheme.
   */
  private boolean enableNativeHdfs = false;

  public HiveBridgeDataSourceAnalyzer(
      ImmutableMap<String, String> planSettings,
      Pot.Task task,
      DataSourceProtos.DataSource dataSource,
      String dumpDir,
      SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);

    Tablescan.TableScan tableScan = dataSource.getTableScan();

    // A key that appears in more than one of the table, storage or serde parameter lists keeps
    // the value put last.
    Map<String, String> propertyBuilder = new LinkedHashMap<>();
    tableScan
        .getParametersList()
        .forEach(p -> propertyBuilder.put(p.getKey(), p.getValue()));
    tableScan
        .getSd()
        .getParametersList()
        .forEach(p -> propertyBuilder.put(p.getKey(), p.getValue()));
    tableScan
        .getSd()
        .getSerdeInfo()
        .getParametersList()
        .forEach(p -> propertyBuilder.put(p.getKey(), p.getValue()));
    // The storage attributes go under reserved __Attribute_ keys so they reach the client in the
    // same map as the parameters.
    if (tableScan.getSd().hasInputFormat()) {
      propertyBuilder.put(ATTRIBUTE_INPUT_FORMAT, tableScan.getSd().getInputFormat());
    }
    if (tableScan.getSd().hasOutputFormat()) {
      propertyBuilder.put(ATTRIBUTE_OUTPUT_FORMAT, tableScan.getSd().getOutputFormat());
    }
    if (tableScan.getSd().hasSerdeInfo() && tableScan.getSd().getSerdeInfo().hasSerializationLib()) {
      propertyBuilder.put(ATTRIBUTE_SERIALIZATION_LIB, tableScan.getSd().getSerdeInfo().getSerializationLib());
    }

    if ("true".equals(planSettings.getOrDefault("odps.ext.hdfs.native", "false")) &&
      hasHdfs(tableScan) &&
      tableScan.getSd().hasInputFormat() &&
      tableScan.getSd().hasSerdeInfo() &&
      tableScan.getSd().getSerdeInfo().hasSerializationLib() &&
      checkNativeFormatAndFlags(tableScan.getSd().getInputFormat(),
        tableScan.getSd().getSerdeInfo().getSerializationLib(),
        planSettings)
    ) {
      // Put after all parameters, so it overrides any table parameter with the same key.
      propertyBuilder.put("odps.ext.hdfs.native", "true");
      enableNativeHdfs = true;
    }

    logger.info("enableNativeHdfs", enableNativeHdfs);
    // The copy keeps the insertion order of the LinkedHashMap.
    tableProperties = ImmutableMap.copyOf(propertyBuilder);
  }

  @Override
  public DataClient getDataClient() {
    return new HiveBridgeClient(task, dataSource, dumpDir, planSettings, tableProperties);
  }

  @Override
  public SplitWriter getSplitWriter() {
    try {
      return SplitWriterFactory.create(task.getId(), dataSource.getId(), dumpDir, getDsScheme());
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs() {
    List<DataSourceDesc> descs = super.getDataSourceDescs();
    if (dataSource.getTableScan().getSd().getLocation().startsWith("oss://")) {
      descs = OssDataSourceAnalyzer.fillDescWithRamAuthInfo(dataSource.getTableScan(), descs);
    }
    return descs;
  }

  /**
   * Text needs LazySimpleSerDe and an opt-in that defaults to false, while ORC and Parquet are on
   * unless turned off, and their serde is not checked. For example, ORC with no setting gives
   * true, and any other format gives false.
   */
  private boolean checkNativeFormatAndFlags(String format, String serde, ImmutableMap<String, String> planSettings) {
    if (HIVE_BUILTIN_TEXT_INPUT_FORMAT.equals(format) &&
      "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe".equals(serde)
    ) {
      return Boolean.parseBoolean(planSettings.getOrDefault("odps.ext.hive.lazy.simple.serde.native",
        "false"));
    } else if (HIVE_BUILTIN_ORC_INPUT_FORMAT.equals(format)) {
      return Boolean.parseBoolean(planSettings.getOrDefault("odps.ext.oss.orc.native", "true"));
    } else if (HIVE_BUILTIN_PARQUET_INPUT_FORMAT.equals(format)) {
      return Boolean.parseBoolean(planSettings.getOrDefault("odps.ext.parquet.native", "true"));
    } else {
      return false;
    }
  }

  private boolean hasHdfs(Tablescan.TableScan tableScan) {
    if (tableScan.getSd().hasLocation() && tableScan.getSd().getLocation().startsWith("hdfs://")) {
      return true;
    }
    // Partition locations are examined only for partitioned tables.
    if (tableScan.getPartitionKeysCount() == 0) {
      return false;
    }

    for (int i = 0; i < tableScan.getPartitionsCount(); i++) {
      PartitionSpecProtos.PartitionSpec partition = tableScan.getPartitions(i);
      if (partition.hasSd() && partition.getSd().hasLocation() && partition.getSd().getLocation().startsWith("hdfs://")) {
        return true;
      }
    }
    return false;
  }

  private DataSourceDesc.Scheme getDsScheme() {
    if (enableNativeHdfs) {
      return DataSourceDesc.Scheme.DUMMY;
    } else if (dataSource.getTableScan().getSd().getLocation().startsWith("oss://")) {
      return DataSourceDesc.Scheme.MCFED;
    } else {
      return SplittingUtils.getSchemeOfLocation(dataSource.getTableScan().getSd().getLocation());
    }
  }
}
