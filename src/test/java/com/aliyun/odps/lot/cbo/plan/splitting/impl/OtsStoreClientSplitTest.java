package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import static org.junit.Assert.assertEquals;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;
import com.aliyun.odps.compiler.ConsoleLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.OtsDataSourceAnalyzer;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.openservices.ots.OTSClientAsync;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.MultiPutRowItem;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RowPutChange;
import com.aliyun.openservices.ots.model.TableMeta;
import com.aliyun.openservices.ots.server.TableStoreServer;
import com.google.common.collect.ImmutableMap;
import com.mivano.openservices.tablestore.SyncClient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * OtsStoreClient, reached through its analyzer, asks the table store for size-based splits of a
 * table held by the replacement on 127.0.0.1 and turns each into a key-range URI.
 */
public class OtsStoreClientSplitTest {

  @Test
  public void splitsATableBySize() throws Exception {
    try (TableStoreServer server = new TableStoreServer(0, "split-id", "split-secret")) {
      OTSClientAsync ots = new OTSClientAsync(server.getEndpoint(), "split-id", "split-secret", "inst");
      TableMeta meta = new TableMeta("orders");
      meta.addPrimaryKey("shop", PrimaryKeyType.STRING);
      meta.addPrimaryKey("id", PrimaryKeyType.INTEGER);
      ots.createTable(meta).get();
      // 2,500 rows of 1,011 bytes (3-byte shop, 8-byte id, 1,000-byte pad)
      char[] pad = new char[1000];
      Arrays.fill(pad, 'x');
      for (int batch = 0; batch < 25; batch++) {
        List<MultiPutRowItem> items = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
          RowPutChange row = new RowPutChange();
          row.addPrimaryKey("shop", PrimaryKeyValue.fromString(batch < 12 ? "a|1" : "b;2"));
          row.addPrimaryKey("id", PrimaryKeyValue.fromLong(batch * 100 + i));
          row.addAttributeColumn("pad", ColumnValue.fromString(new String(pad)));
          items.add(new MultiPutRowItem("orders", row));
        }
        ots.multiPutRow(items).get();
      }
      ots.shutdown();

      DataSourceProtos.DataSource source = DataSourceProtos.DataSource.newBuilder().setId("1")
          .setTableScan(Tablescan.TableScan.newBuilder().setProject("p").setTable("orders")
              .setSd(StorageDescriptorProtos.StorageDescriptor.newBuilder().setSerdeInfo(
                  StorageDescriptorProtos.SerDeInfo.newBuilder().addParameters(
                      KeyValuePropertyProtos.KeyValueProperty.newBuilder()
                          .setKey("tablestore.table.name").setValue("orders")))))
          .build();
      OtsDataSourceAnalyzer analyzer = new OtsDataSourceAnalyzer(
          ImmutableMap.of("odps.sql.mapper.split.size", "1"), Pot.Task.newBuilder().setId("M1").build(),
          source, "", new SplittingLogger("", new ConsoleLogger()));

      System.setProperty(SyncClient.ENDPOINT_PROPERTY, server.getEndpoint());
      List<DataInfo> infos = new ArrayList<>();
      try {
        PathEvent path = new PathEvent();
        path.setPath("tablestore://split-id:split-secret@inst.tablestore.example");
        analyzer.getDataClient().list(path, infos, new ArrayList<>());
      } finally {
        System.clearProperty(SyncClient.ENDPOINT_PROPERTY);
      }

      // 1 MiB splits of 1,011-byte rows: 1,038 rows each; whole keys as bounds, separators escaped,
      // open bounds empty
      assertEquals(3, infos.size());
      assertEquals("|;a\\|1|1038;0", infos.get(0).getUri());
      assertEquals("a\\|1|1038;b\\;2|2076;0", infos.get(1).getUri());
      assertEquals("b\\;2|2076;|;0", infos.get(2).getUri());
      assertEquals(1L, infos.get(2).getSize());
    }
  }
}
