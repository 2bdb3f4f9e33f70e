/*
 * Exercises the catalog client and the combined metadata client against the servers started by the
 * class rule. Counting stats for a table and for one partition returns string maps keyed by
 * file_num, record_num and size. A count on an unknown table surfaces as a DDLException carrying
 * the DDL-task-failed code. Polling an unknown task ends by throwing once the deadline has passed.
 * Each call builds a fresh client on the catalog port that the rule picked.
 */
package com.aliyun.odps.metadata.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aliyun.odps.metadata.common.DDLException;
import com.aliyun.odps.metadata.common.DeadlineExceededException;
import com.aliyun.odps.metadata.common.EnvContext;
import com.aliyun.odps.metadata.common.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.Table;
import org.junit.ClassRule;
import org.junit.Test;

public class CatalogClientTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  private static CatalogClient client() {
    return new CatalogClient.Builder("127.0.0.1", servers.getCatalogPort()).build();
  }

  @Test
  public void countsTableAndPartitionStats() throws Exception {
    // Values in the returned map are strings, so the expectations compare against "4", "7" and
    // "77" rather than numbers.
    Map<String, String> table = client().countTableStats(new EnvContext(), "meta_test", "sales",
                                                         false, new HashMap<>());
    assertEquals("4", table.get("file_num"));
    assertEquals("7", table.get("record_num"));
    assertEquals("77", table.get("size"));

    // The partition is named in key=value form; its 3 records are part of the table's 7.
    Map<String, String> part = client().countPartitionStats(new EnvContext(), "meta_test", "sales",
                                                            "ds=20240103", false, new HashMap<>());
    assertEquals("1", part.get("file_num"));
    assertEquals("3", part.get("record_num"));
  }

  @Test
  public void aFailedCountIsThrownWithItsCode() throws Exception {
    try {
      client().countTableStats(new EnvContext(), "meta_test", "nope", false, new HashMap<>());
      fail();
    } catch (DDLException e) {
      assertEquals(ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code(), e.getErrorCode());
    }
  }

  /** Polling the status of a task the server does not know ends at the caller's deadline. */
  @Test(timeout = 30000)
  public void statusOfAnUnknownTaskEndsAtTheDeadline() throws Exception {
    try {
      // The last argument is an absolute time in milliseconds, three seconds ahead. The 30-second
      // JUnit timeout turns a poll that never stops into a failure rather than a hang.
      client().getTaskStatus("no_such_task", 1000, System.currentTimeMillis() + 3000);
      fail();
    } catch (DeadlineExceededException e) {
      // expected
    }
  }

  /**
   * MetadataClient finds both servers through the naming lookups and returns the re-read object
   * with the counted stats.
   */
  @Test
  public void metadataClientCountsThenRereadsTheStats() throws Exception {
    // The endpoints are set as system properties before getClient so the client can reach both
    // local ports. The finally block clears them so later tests in the same JVM do not see them.
    System.setProperty("odps.nuwa.catalog.endpoints", "tcp://127.0.0.1:" + servers.getCatalogPort());
    System.setProperty("odps.nuwa.metastore.endpoints",
                       "tcp://127.0.0.1:" + servers.getMetastorePort());
    try {
      MetadataClient mc = MetadataClient.getClient("metadata/metadata_test.conf");
      Table t = mc.getTableStats("meta_test", "sales");
      assertEquals("7", t.getParameters().get("record_num"));
      // The counted stats are read from the parameters map of the returned objects, under the same
      // keys the catalog client returns.
      Partition p = mc.getPartitionStats("meta_test", "sales", "ds=20240102");
      assertEquals("2", p.getParameters().get("file_num"));
      assertEquals("2", p.getParameters().get("record_num"));
    } finally {
      System.clearProperty("odps.nuwa.catalog.endpoints");
      System.clearProperty("odps.nuwa.metastore.endpoints");
    }
  }
}
