/*
 * Drives the Hive metastore client against local metastore servers. Looking up a missing
 * partition, function or shard fails with a MetastoreServerException whose error code is the
 * matching ResponseCode value. A connected client keeps working after its server is stopped and a
 * new one is started on the same port.
 */
package com.aliyun.odps.metadata.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aliyun.alsario.odps.metastore.server.LocalMetastoreServer;
import com.aliyun.odps.metadata.common.MetastoreServerException;

import org.apache.hadoop.hive.metastore.api.ResponseCode;
import org.junit.ClassRule;
import org.junit.Test;

public class HiveMetastoreClientTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  /**
   * A retry limit of two and an interval of 10 keep failing calls short. connect is called before
   * the client is returned, so every test starts with a connected client.
   */
  private static HiveMetastoreClient client(int port) throws Exception {
    HiveMetastoreClient c = new HiveMetastoreClient.Builder("127.0.0.1", port)
        .setMaxRetryTimes(2).setRetryInterval(10).build();
    c.connect();
    return c;
  }

  @Test
  public void missingObjectsComeBackWithTheirResponseCodes() throws Exception {
    HiveMetastoreClient c = client(servers.getMetastorePort());
    try {
      c.getPartitionWithStat("meta_test", "sales", "ds=19990101");
      fail();
    } catch (MetastoreServerException e) {
      assertEquals(ResponseCode.NoSuchObjectException.getValue(), e.getErrorCode());
    }
    try {
      c.getFunction("meta_test", "nope");
      fail();
    } catch (MetastoreServerException e) {
      assertEquals(ResponseCode.NoSuchFunctionException.getValue(), e.getErrorCode());
    }
    try {
      c.getShard("meta_test", "sales");
      fail();
    } catch (MetastoreServerException e) {
      assertEquals(ResponseCode.NoSuchShardException.getValue(), e.getErrorCode());
    }
    // close is reached only when all three lookups threw as expected.
    c.close();
  }

  /**
   * The connection is kept between calls; after the server went away and came back the next call
   * connects again.
   */
  @Test
  public void reconnectsAfterTheServerRestarts() throws Exception {
    // A separate server over the rule's catalog directory is used so it can be stopped without
    // touching the shared one. start(0) picks a free port, which the restart then reuses.
    LocalMetastoreServer server = new LocalMetastoreServer(servers.getCatalogDir());
    int port = server.start(0);
    HiveMetastoreClient c = client(port);
    assertEquals(3, c.getPartitionNames("meta_test", "sales").size());
    server.close();
    LocalMetastoreServer again = new LocalMetastoreServer(servers.getCatalogDir());
    // Starting on the same port lets the existing client reach the new server without being
    // rebuilt.
    again.start(port);
    try {
      assertEquals("t_sales", c.getTableWithStat("meta_test", "sales").getTableId());
    } finally {
      c.close();
      again.close();
    }
  }
}
