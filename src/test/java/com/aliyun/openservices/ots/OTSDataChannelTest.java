package com.aliyun.openservices.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.aliyun.openservices.ots.datachannel.OTSDataChannel;
import com.aliyun.openservices.ots.datachannel.OTSWriter;
import com.aliyun.openservices.ots.datachannel.wrapper.model.DataTransferConfig;
import com.aliyun.openservices.ots.datachannel.wrapper.model.ParameterInvalidException;
import com.aliyun.openservices.ots.datachannel.wrapper.model.RowsNotSortedException;
import com.aliyun.openservices.ots.internal.datachannel.BulkExportDataBlockReader;
import com.aliyun.openservices.ots.model.ColumnType;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyRange;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RangeRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.TableMeta;
import com.aliyun.openservices.ots.model.datachannel.DataTransferStatus;
import com.aliyun.openservices.ots.model.datachannel.DataTransferType;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;
import com.aliyun.openservices.ots.server.TableStoreServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Bulk import through the data-channel writer and bulk export through OTSClientAsync, against the
 * table-store replacement on 127.0.0.1.
 */
public class OTSDataChannelTest {

  private TableStoreServer server;
  private OTSClientAsync ots;
  private DenseRowSchema schema;
  private PartitionDescriptor partition;
  private DataTransferConfig config;

  @Before
  public void start() throws Exception {
    server = new TableStoreServer(0, "test-id", "test-secret");
    ots = new OTSClientAsync(server.getEndpoint(), "test-id", "test-secret", "inst");
    TableMeta meta = new TableMeta("events");
    meta.addPrimaryKey("id", PrimaryKeyType.INTEGER);
    ots.createTable(meta).get();
    schema = new DenseRowSchema();
    schema.addPrimaryKey("id", PrimaryKeyType.INTEGER);
    schema.addColumn("msg", ColumnType.STRING);
    schema.addColumn("weight", ColumnType.DOUBLE);
    // The writer and the exporter both work on the first partition of the table.
    partition = ots.getPartitions("events").get().getPartitions().get(0);
    config = new DataTransferConfig(server.getEndpoint(), "test-id", "test-secret", "inst");
    // The small limits make 250 rows span several blocks and sessions on import.
    config.setMaxDataSizePerBlock(400);
    config.setMaxDataSizePerSession(2000);
    config.setRetryInterval(10);
  }

  @After
  public void stop() {
    ots.shutdown();
    server.close();
  }

  private static DenseRow row(long id, String msg, Double weight) {
    DenseRow row = new DenseRow();
    row.addPrimaryKey("id", PrimaryKeyValue.fromLong(id));
    row.addColumn("msg", ColumnValue.fromString(msg));
    // A null weight adds the column with a null value instead of leaving it out. Export keeps its
    // position, as index 1 with a null value.
    row.addColumn("weight", weight == null ? null : ColumnValue.fromDouble(weight));
    return row;
  }

  @Test
  public void importsAndExportsInBulk() throws Exception {
    OTSWriter writer = OTSDataChannel.createWriter("events", schema, partition, config);
    for (long id = 0; id < 250; id++) {
      writer.writeRow(row(id, "first-" + id, id * 0.5));
      // a row with the same key replaces the one before it
      writer.writeRow(row(id, "m" + id, id % 10 == 0 ? null : id * 0.5));
    }
    writer.finish();
    // The writer counts distinct rows: 250, not 500.
    assertEquals(250, writer.getTotalRowsCount());

    OTSClient sync = new OTSClient(server.getEndpoint(), "test-id", "test-secret", "inst");
    RangeRowQueryCriteria all = new RangeRowQueryCriteria("events");
    all.setRange("id", PrimaryKeyRange.INF_MIN, PrimaryKeyRange.INF_MAX);
    List<Row> rows = sync.getRowsByRange(all, "");
    sync.shutdown();
    assertEquals(250, rows.size());
    assertEquals("m249", rows.get(249).getColumns().get("msg").getValue());
    // Row 10 was written with a null weight, so a get omits the column entirely.
    assertFalse(rows.get(10).getColumns().containsKey("weight"));

    String session = ots.openSession("events", partition, DataTransferType.EXPORT).get();
    String token = null;
    int read = 0;
    int blocks = 0;
    // Each call returns one block. Tokens are followed until none is returned.
    do {
      BulkExportDataBlockReader reader =
          ots.bulkExportData("events", partition.getPartitionID(), session, token).get();
      blocks++;
      for (DenseRow row = reader.readRow(); row != null; row = reader.readRow()) {
        // Export yields rows in key order, so the running count is also the expected id.
        assertEquals(read, row.getPrimaryKeys().get(0).value.toLong());
        assertEquals("m" + read, row.getColumns().get(0).value.toString());
        if (read % 10 == 0) {
          // Rows 0, 10, 20 and so on carry a null weight.
          assertNull(row.getColumns().get(1).value);
        } else {
          assertEquals(read * 0.5, row.getColumns().get(1).value.toDouble(), 0);
        }
        read++;
      }
      token = reader.getNextToken();
    } while (token != null);
    assertEquals(250, read);
    assertEquals(3, blocks);
    ots.closeSession("events", session, partition.getPartitionID()).get();
    DataTransferStatus status = ots.getSessionStatus("events", session, partition.getPartitionID()).get();
    assertEquals("CLOSED", status.getStatus());
  }

  @Test
  public void refusesRowsOutOfOrderOrOutsideThePartition() {
    OTSWriter writer = OTSDataChannel.createWriter("events", schema, partition, config);
    writer.writeRow(row(5, "a", 1.0));
    try {
      writer.writeRow(row(4, "b", 1.0));
      fail("accepted a smaller key");
    } catch (RowsNotSortedException expected) {
      // keys must come in ascending order
    }
    try {
      // the partition covers [Long.MIN_VALUE, Long.MAX_VALUE)
      writer.writeRow(row(Long.MAX_VALUE, "c", 1.0));
      fail("accepted a key past the partition");
    } catch (ParameterInvalidException expected) {
      // the end of the range is outside it
    }
    DenseRow wrongName = new DenseRow();
    wrongName.addPrimaryKey("id", PrimaryKeyValue.fromLong(9));
    wrongName.addColumn("text", ColumnValue.fromString("x"));
    wrongName.addColumn("weight", ColumnValue.fromDouble(1.0));
    // This write is accepted because the writer holds the latest row until a larger key arrives.
    // The schema error surfaces on the next write.
    writer.writeRow(wrongName);
    try {
      // the held row goes to the block writer once a larger key comes
      writer.writeRow(row(10, "d", 1.0));
      fail("accepted a row that does not fit the schema");
    } catch (ParameterInvalidException expected) {
      // column names are matched by position
    }
  }
}
