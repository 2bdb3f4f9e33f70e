/*
 * Converts a physical table sink into a DataSink operator that wraps a TableSink proto, then
 * registers it with the conversion context. The TableSink is filled in step by step: target names,
 * static and dynamic partitions, storage descriptor and partition keys. Next come table
 * properties, filtered through compression-strategy resolution, and flag parameters for
 * delete/update streams, statistics, in-memory caches and origin id. Last are the statistic
 * counters. Side effects land on the query context (sink column ids, VPC and network settings).
 * When the sink writes the pending CTAS table and no DDL exists yet, a CREATE TABLE AS DDL is also
 * stored on the context. Local mode is cleared at the end.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.pot.CreateTableAsProtos;
import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.MaterializedViewProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.Tablesink;

import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.LocationUtils;
import com.aliyun.odps.lot.cbo.freeride.LogicalStatistics;
import com.aliyun.odps.lot.cbo.freeride.LogicalStatisticsBuilder;
import com.aliyun.odps.lot.cbo.plan.CreateTableAs;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.type.OdpsCache;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.utils.IsolationNetUtil;
import com.aliyun.odps.lot.cbo.utils.VpcUtil;
import com.aliyun.odps.optimizer.GsonUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexInputRef;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableSinkToPot implements PotConverter.ConvertFunction<OdpsPhysicalTableSink> {
  private static final Log LOG = LogFactory.getLog(TableSinkToPot.class);

  @Override
  public void apply(OdpsPhysicalTableSink node, int ordinal, RelNode parent,
                    PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    assert !node.getInputs().isEmpty() : "Data sink have multiple input which is not expected.";
    // The upstream link is the target id of the first input only; further inputs are ignored.
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));

    OdpsRelOptTable relOptTable = (OdpsRelOptTable) node.getTable();
    OdpsTable odpsTable = relOptTable.getTable();

    SchemaProtos.Schema schema = Schemas.schema(parent, node, ctx);
    DataSinkProtos.DataSink.Builder ds = DataSinkProtos.DataSink.newBuilder()
        .setId(opId)
        .setParentId(parentId)
        .setSchema(schema);

    // Names are lower-cased here, and the sink-column-id key built further down reuses these
    // lower-cased values.
    Tablesink.TableSink.Builder ts = Tablesink.TableSink.newBuilder()
        .setIsOverwrite(node.isOverwrite())
        .setProject(odpsTable.getProject().toLowerCase())
        .setTable(odpsTable.getName().toLowerCase());

    // Static and dynamic partition specs are handled independently, and each only when non-empty,
    // so a sink may carry either, both or neither.
    if (node.getPartition() != null) {
      if (node.getPartition().getStaticPartitionSpec().size() > 0) {
        ts.setPartition(ConvertUtils.convertPartition(
            odpsTable,
            node.getPartition(),
            ctx));
      }
      if (node.getPartition().getDynamicPartitionSpec().size() > 0) {
        ts.setDynamicPartition(
            ProtoExpressions.convertDynamicPartition(
                node,
                node.getPartition().getDynamicPartitionSpec(),
                ctx));

        // The sink's collation trait gives the field indices the rows arrive sorted on; they
        // decide whether dynamic partition values come in order.
        RelCollation collation =
            node.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
        Set<Integer> sortedColumns = Sets.newHashSet();
        collation.getFieldCollations().forEach(o -> sortedColumns.add(o.getFieldIndex()));

        // 检查 dynamic partition 是否能保证有序
        RelNode input = node.getInput();
        boolean isDynamicPartitionKeySorted = true;
        // Every dynamic partition value is expected to be an input ref. A key counts as ordered if
        // its index is a sorted field, or if the input is a project whose expression at that index
        // is a literal. For example, with sorting on field 2 and partition refs 2 and 3, the
        // result is true if project expression 3 is a literal and false if it is a column ref. The
        // first unordered key stops the scan.
        for (Object value : node.getPartition().getDynamicPartitionSpec().values()) {
          assert value instanceof RexInputRef;
          int index = ((RexInputRef) value).getIndex();
          if (!sortedColumns.contains(index)) {
            // 除了排序字段本身, 常量也有序
            if (!(input instanceof OdpsPhysicalProject) ||
                !(((OdpsPhysicalProject) input).getProjects().get(index) instanceof OdpsRexLiteral)) {
              isDynamicPartitionKeySorted = false;
              break;
            }
          }
        }
        // The outcome travels as the string "true" or "false" under this key.
        ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("dynamic_partition_order")
            .setValue(String.valueOf(isDynamicPartitionKeySorted))
        );
      }
    }

    StorageDescriptor sd = odpsTable.getStorageDescriptor();
    if (sd != null) {
      StorageDescriptorProtos.StorageDescriptor.Builder builder =
          SdToPot.buildTableStorageDescriptor(sd);
      // A non-empty external write location, after OSS normalization, replaces whatever location
      // the descriptor produced; an empty or null one keeps the descriptor's own.
      if (odpsTable.getTableInternal() != null) {
        String location4write = odpsTable.getTableInternal().getExternalTableLocation4Write();
        location4write = LocationUtils.normalizeOSSLocation(location4write, ctx.getOdpsRelContext().getConfig());
        LOG.info("getExternalTableLocation4Write: " + location4write);
        if (!StringUtils.isNullOrEmpty(location4write)) {
          builder.setLocation(location4write);
        }
      }
      ts.setSd(builder);
    }

    List<String> partitionkeys = odpsTable.getPartitionColumnNames();
    List<RelDataType> partTypes = odpsTable.getPartitionColumnTypes();
    // Partition keys are added only when the name list is non-null, paired with the type list by
    // position.
    if (partitionkeys != null) {
      ts.addAllPartitionKeys(SdToPot.buildColumns(partitionkeys, partTypes));
    }
    Map<String, String> properties = odpsTable.getProperties();
    OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(node.getCluster());
    OptimizerConfig config = odpsRelContext.getConfig();
    // Table properties are forwarded as parameters here, apart from the compression keys, which
    // are resolved into their own parameters.
    setCompressionStrategy(ts, properties, config);
    if (relOptTable.isDeleteStream()) {
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
          .setKey("originalStatement")
          .setValue("delete"));
    }
    if (relOptTable.isUpdateStream()) {
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
          .setKey("transactionDescId")
          .setValue(relOptTable.getTransactionDescId().toString()));
    }

    // Statistics collection is opt-in (default false); deduction is told whether a CTAS is in
    // progress.
    if (odpsRelContext.getConfig()
        .getBool("odps.optimizer.stat.collect.auto", false)) {
      RelMetadataQuery mq = node.getCluster().getMetadataQuery();
      LogicalStatistics ls =
          OdpsRelMdUtils.deduceStatistics(mq, node,
              odpsRelContext.getCtas() != null);

      // The statistics are attached only if at least one of density, lower bound or upper bound is
      // non-empty, serialized as JSON of their proto form.
      if (ls != null && ((ls.getDensity() != null && !ls.getDensity().isEmpty())
          || (ls.getLowerBound() != null && !ls.getLowerBound().isEmpty())
          || (ls.getUpperBound() != null && !ls.getUpperBound().isEmpty()))) {
        ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("odps.optimizer.logical.statistics")
            .setValue(GsonUtils.toJson(LogicalStatisticsBuilder.toPb(ls)))
        );
      }
    }

    if (odpsTable.isMemory()) {
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
          .setKey("in_memory")
          .setValue("true"));
      String cacheStatRouter = OdpsRelOptUtils.getStatRouter(node);
      if (cacheStatRouter != null) {
        ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("cache_stat")
            .setValue(cacheStatRouter));
      }
      // A memory table is cast to OdpsCache, so every table reporting isMemory must be an
      // OdpsCache; an empty variable name adds no parameter.
      String variableName = ((OdpsCache) odpsTable).getVariableName();
      if (variableName != null && variableName.length() > 0) {
        ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
                .setKey("cache_variable_name")
                .setValue(variableName));
      }
    }

    if (odpsTable.isExternal()) {
      // These calls update the query context and config rather than the TableSink proto.
      VpcUtil.appendVpcConfigFromTable(odpsTable, odpsRelContext.getQueryContext(),
          odpsRelContext.getConfig());
      IsolationNetUtil.appendNetWhiteList(odpsTable, OdpsRelContext.getInstance(node.getCluster()).getConfig());
    }

    if (node.getOriginId() != null) {
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
          .setKey("origin_id")
          .setValue(node.getOriginId().toString()));
    }

    if (odpsTable.getTableInternal() != null) {
      // Column ids of the target table are recorded under "project.table", built from the
      // lower-cased names.
      List<String> ids = odpsTable.getTableInternal().getSchema().getColumns().stream().
          map(c -> c.getId()).collect(Collectors.toList());
      odpsRelContext.getQueryContext().getTableSinkColumnIds().put(ts.getProject()+"."+ts.getTable(), ids);
    }

    if (node.getStats() != null && (!node.getStats().isEmpty())) {
      // Each counter id must parse as a long, otherwise NumberFormatException escapes. The
      // predicate becomes an optional filter over the counter's expressions.
      for (TableSink.StatisticEntry e : node.getStats()) {
        List<Expression.ScalarExpression> exprs = e.getExpressions().stream()
            .map(n -> ProtoExpressions.convertRexNode2ScalarExpr(n, node, ctx))
            .collect(Collectors.toList());

        Tablesink.StatisticCounter.Builder stats = Tablesink.StatisticCounter.newBuilder()
            .setId(Long.parseLong(e.getId()))
            .setName(e.getName())
            .addAllExprs(exprs);

        if (e.getPredicate() != null) {
          stats.setFilter(
              ProtoExpressions.convertRexNode2ScalarExpr(e.getPredicate(), node, ctx));
        }
        ts.addCounters(stats);
      }
    }
    ds.setTableSink(ts);

    // The data sink is registered before the CTAS check, so it exists in the plan whether or not
    // DDL is produced.
    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setDataSink(ds), ds.getId(), node);

    CreateTableAs createTableAs = odpsRelContext.getCtas();
    // The DDL is built only once (hasDdl guards repeats), and only for the sink whose project and
    // table names equal the CTAS target exactly, case included.
    if (odpsRelContext.hasCtas() && !ctx.hasDdl()
        && (odpsTable.getProject().equals(createTableAs.getProjectName()))
        && (odpsTable.getName().equals(createTableAs.getTableName()))) {
      List<CreateTableAsProtos.CreateTableAs.Columns> columns = Lists.newArrayList();
      // Every column of the table is listed with both type encodings that ConvertUtils produces.
      for (int i = 0; i < odpsTable.numColumns(); i++) {
        columns.add(CreateTableAsProtos.CreateTableAs.Columns.newBuilder()
            .setName(odpsTable.getFieldName(i))
            .setType(ConvertUtils.convertType(odpsTable.getDataType(i)))
            .setTypeInfo(ConvertUtils.convertType2(odpsTable.getDataType(i)))
            .build()
        );
      }

      List<CreateTableAsProtos.CreateTableAs.Properties> prop = Lists.newArrayList();
      for (java.util.Map.Entry<String, String> e : createTableAs.getProperties().entrySet()) {
        prop.add(CreateTableAsProtos.CreateTableAs.Properties.newBuilder()
            .setKey(e.getKey())
            .setValue(e.getValue())
            .build()
        );
      }

      CreateTableAsProtos.CreateTableAs.Builder ctasBuilder =
          CreateTableAsProtos.CreateTableAs.newBuilder();
      ctasBuilder.setProject(odpsTable.getProject());
      ctasBuilder.setTable(odpsTable.getName());
      ctasBuilder.addAllColumns(columns);
      ctasBuilder.addAllProperties(prop);

      // View details are attached only for a materialized-view CTAS; the query texts are copied as
      // given.
      if (createTableAs.isMaterializedView()) {
        MaterializedViewProtos.MaterializedView.Builder mvBuilder =
            MaterializedViewProtos.MaterializedView.newBuilder();
        mvBuilder.setRewriteEnabled(createTableAs.isRewriteEnabled());
        mvBuilder.setQueryText(createTableAs.getQueryText());
        mvBuilder.setExpandedQueryText(createTableAs.getExpandedQueryText());
        ctasBuilder.setMaterializedView(mvBuilder.build());
      }

      ctx.setDdl(
          CreateTableAsProtos.DDL.newBuilder()
              .setCreateTableAs(ctasBuilder.build())
              .build());
    }
    // 如果是本地回退模式, 生成完PhysicalOperator后设置为false
    if (ctx.getOdpsRelContext().isLocalMode()) {
      ctx.getOdpsRelContext().setLocalMode(false);
    }
  }

  /**
   * These keys are intercepted from table properties instead of being forwarded. DEFAULT is a
   * sentinel meaning no compression parameter is written.
   */
  private final String FPGA_ENABLE = "fpgacompression";
  private final String FPGA_COMPRESSION = "fpgacompressionstrategy";
  private final String STORAGE_PROPS = "compressstrategy";
  private final String COMPRESSION = "compressionstrategy";
  private final String DEFAULT = "DEFAULT";
  /**
   * Property values longer than 10240 characters are dropped entirely: neither forwarded nor used
   * for compression. The four compression keys are captured, every other property is forwarded
   * unchanged, and the captured values are then resolved and written. The fpga flag uses
   * parseBoolean, so any value other than "true" (any case) counts as false.
   */
  private void setCompressionStrategy(Tablesink.TableSink.Builder ts,
                                      Map<String, String> properties,
                                      OptimizerConfig config) {
    String storagePropsStrategy = null;
    String userDefinedStrategy = null;
    boolean fpgaCompression = false;
    String fpgaCompressionStrategy = null;
    if (properties != null) {
      for (Map.Entry<String, String> prop : properties.entrySet()) {
        if (prop.getValue().toString().length() > 10240) {
          continue;
        }
        if (prop.getKey().toString().equals(FPGA_ENABLE)) {
          fpgaCompression = Boolean.parseBoolean(prop.getValue());
          continue;
        }
        if (prop.getKey().toString().equals(FPGA_COMPRESSION)) {
          fpgaCompressionStrategy = prop.getValue();
          continue;
        }
        if (prop.getKey().toString().equals(STORAGE_PROPS)) {
          storagePropsStrategy = prop.getValue();
          continue;
        }
        if (prop.getKey().toString().equals(COMPRESSION)) {
          userDefinedStrategy = prop.getValue();
          continue;
        }
        ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey(prop.getKey())
            .setValue(prop.getValue()));
      }
    }
    Triple<Boolean,String,String> res = getCompressionStrategy(
            storagePropsStrategy, userDefinedStrategy,
            fpgaCompressionStrategy, fpgaCompression,
            config);
    setCompressionParameters(ts,res.getLeft(),res.getMiddle(),res.getRight());
  }

  private void setCompressionParameters(Tablesink.TableSink.Builder ts,
                                        boolean fpgaCompression,String fpgaCompressionStrategy,
                                        String compressionStrategy) {
    // The fpga pair is written together and only when fpga stays enabled after resolution.
    if (fpgaCompression) {
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
              .setKey(FPGA_ENABLE)
              .setValue(String.valueOf(true)));
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
              .setKey(FPGA_COMPRESSION)
              .setValue(fpgaCompressionStrategy));
    }
    if (!DEFAULT.equals(compressionStrategy)) {
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
              .setKey(COMPRESSION)
              .setValue(compressionStrategy));
    }
  }

  /**
   * Returns (fpga enabled, fpga strategy, compression strategy), both strategies upper-cased. Any
   * source that fixes the compression strategy switches fpga off, except a project-level strategy
   * that ranks no higher than the fpga strategy.
   */
  private Triple<Boolean,String,String> getCompressionStrategy(
          String storagePropsStrategy, String userDefinedStrategy,String fpgaCompressionStrategy,
          boolean fpgaCompression, OptimizerConfig config) {
    String strategy = DEFAULT;
    String FpgaStrategy = DEFAULT;
    /**
     * 优先级:
     * 1. odps.compression.strategy.normal/high/extreme 配置
     * 2. storage props中设置的压缩策略
     * 3. 表属性中的压缩策略
     * 4. 项目配置的压缩策略
     * 5. fpga压缩策略
     */
    boolean flagFpgaEnable = Boolean.parseBoolean(config.get("odps.sql.tablesink.fpga.compression","false"));
    // The config flag forces fpga on and takes the strategy from config, overriding table
    // properties.
    if(flagFpgaEnable){
      fpgaCompression = true;
      fpgaCompressionStrategy =  config.get("odps.sql.tablesink.fpga.compressionstrategy").toUpperCase();
    }
    boolean isFpgaEnable = fpgaCompression;
    //关闭fpga压缩
    boolean flagFpgaDisable = Boolean.parseBoolean(config.get("odps.sql.tablesink.fpga.compression.disable","false"));
    // The disable flag is checked after the enable flag, so it wins when both are set.
    if(flagFpgaDisable){
      isFpgaEnable = false;
      fpgaCompressionStrategy = null;
    }
    // Only the first of normal, high and extreme that is set applies; the key's value is not read,
    // only its presence.
    if (config.get("odps.compression.strategy.normal") != null) {
      strategy = "NORMAL";
      isFpgaEnable = false;
    } else if (config.get("odps.compression.strategy.high") != null) {
      strategy = "HIGH";
      isFpgaEnable = false;
    } else if (config.get("odps.compression.strategy.extreme") != null) {
      strategy = "EXTREME";
      isFpgaEnable = false;
    } else {
      if (storagePropsStrategy != null) {
        strategy = storagePropsStrategy;
        isFpgaEnable = false;
      } else if (userDefinedStrategy != null) {
        strategy = userDefinedStrategy;
        isFpgaEnable = false;
      } else if (config.get("odps.storage.compression.strategy") != null) {
        String userDefinedProjectStrategy = config.get("odps.storage.compression.strategy");
        // Ranking follows CompressionStrategy declaration order, and a name outside it makes
        // valueOf throw. Project NORMAL with fpga HIGH keeps fpga HIGH and strategy NORMAL.
        // Project EXTREME with fpga HIGH drops fpga and uses EXTREME.
        if ((fpgaCompressionStrategy != null)
                && CompressionStrategy.valueOf(userDefinedProjectStrategy.toUpperCase()).compareTo(
                CompressionStrategy.valueOf(fpgaCompressionStrategy.toUpperCase())) <= 0) {
          FpgaStrategy = fpgaCompressionStrategy;
          strategy = userDefinedProjectStrategy;
        } else {
          strategy = userDefinedProjectStrategy;
          isFpgaEnable = false;
        }
      } else {
        // With no strategy source at all, the compression strategy stays DEFAULT, so no
        // compression parameter is written, and fpga survives only if it has a strategy.
        if (fpgaCompressionStrategy != null) {
          FpgaStrategy = fpgaCompressionStrategy;
        } else {
          isFpgaEnable = false;
        }
      }
    }
    return Triple.of(isFpgaEnable,FpgaStrategy.toUpperCase(),strategy.toUpperCase());
  }

  /**
   * Declaration order is the strength ranking used in the comparison above, from NONE lowest to
   * EXTREME highest.
   */
  enum CompressionStrategy{
    NONE,LEGACY,NORMAL,HIGH,EXTREME;
  }
}
