package com.aliyun.odps.meta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.openservices.ots.OTSClientAsync;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RowPutChange;
import com.aliyun.openservices.ots.model.TableMeta;
import com.aliyun.openservices.ots.server.TableStoreServer;
import org.junit.Test;

/**
 * GlobalMeta.init is never called in the tree; this plays its caller. The cache heuristics are
 * written into the table-store replacement on 127.0.0.1 and GlobalMeta reads them through OTSClient.
 */
public class GlobalMetaOtsTest {

  private static RowPutChange heuristic(String key, String columns, String descriptors, String patterns) {
    RowPutChange row = new RowPutChange();
    row.addPrimaryKey("cluster_project_table_name", PrimaryKeyValue.fromString(key));
    row.addAttributeColumn("partition_columns", ColumnValue.fromString(columns));
    row.addAttributeColumn("partition_descriptors", ColumnValue.fromString(descriptors));
    row.addAttributeColumn("match_patterns", ColumnValue.fromString(patterns));
    return row;
  }

  @Test
  public void readsTheCacheHeuristicsThroughOtsClient() throws Exception {
    try (TableStoreServer server = new TableStoreServer(0, "meta-id", "meta-secret")) {
      // GlobalMeta names the instance after the first label of the host: "127" for 127.0.0.1
      OTSClientAsync writer = new OTSClientAsync(server.getEndpoint(), "meta-id", "meta-secret", "127");
      TableMeta table = new TableMeta("CACHE_HEURISTIC_test");
      table.addPrimaryKey("cluster_project_table_name", PrimaryKeyType.STRING);
      writer.createTable(table).get();
      writer.putRow(table.getTableName(), heuristic("c1#p1#whole", "", "", ""), null).get();
      writer.putRow(table.getTableName(), heuristic("c1#p1#parted", "ds", "[explicit]", "20240101"), null).get();
      writer.shutdown();

      GlobalMeta.init(server.getEndpoint(), "meta-id", "meta-secret", "test");

      GlobalMeta meta = GlobalMeta.getInstance();
      assertTrue(meta.needCache("c1", "p1", "whole", null));
      assertFalse(meta.needCache("c1", "p1", "other", null));
      // a partitioned table needs a partition to match
      assertFalse(meta.needCache("c1", "p1", "parted", null));
    }
  }
}
