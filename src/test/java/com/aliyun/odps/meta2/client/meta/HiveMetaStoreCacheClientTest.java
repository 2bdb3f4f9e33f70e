/*
 * Runs the metastore clients against the metastore server that the MetadataServers rule starts for
 * the class. One test runs HiveMetaStoreClientPerfTest.main with the host and port set as system
 * properties, captures what it prints and checks the counts. The other test fetches one partition
 * so that it is cached, then asks for three names, one of them cached, and checks that the result
 * keeps the requested order.
 */
package com.aliyun.odps.meta2.client.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.odps.metadata.client.HiveMetastoreClient;
import com.aliyun.odps.metadata.client.MetadataServers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.SearchMode;
import org.junit.ClassRule;
import org.junit.Test;

public class HiveMetaStoreCacheClientTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  /**
   * The timing program runs against the metastore replacement; the settings point its fixed
   * address at 127.0.0.1.
   */
  @Test
  public void perfProgramRunsAgainstTheReplacement() throws Exception {
    // The properties are set before main runs and cleared in finally, together with restoring
    // System.out, so later tests see neither the properties nor the redirected stream.
    System.setProperty(MetaHiveClient.METASERVICE_METASTORE_HOST, "127.0.0.1");
    System.setProperty(MetaHiveClient.METASERVICE_METASTORE_PORT,
                       String.valueOf(servers.getMetastorePort()));
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Output is captured with autoflush in UTF-8 and decoded below with the same charset.
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      HiveMetaStoreClientPerfTest.main(new String[0]);
    } finally {
      System.setOut(out);
      System.clearProperty(MetaHiveClient.METASERVICE_METASTORE_HOST);
      System.clearProperty(MetaHiveClient.METASERVICE_METASTORE_PORT);
    }
    String printed = buf.toString("UTF-8");
    // Each check passes the whole output as its message, so a failure shows what was printed. 4 is
    // the count each of the three steps must report.
    assertTrue(printed, printed.contains("cache client get partNames number:4 "));
    assertTrue(printed, printed.contains("direct client get partitions number:4 "));
    assertTrue(printed, printed.contains("cache client get partitions from cache number:4 "));
  }

  /**
   * Partitions come back in the order asked for, whether they are served from the cache or not.
   */
  @Test
  public void partitionsByNamesKeepTheRequestedOrderAcrossCacheHits() throws Exception {
    HiveMetastoreClient.Builder builder =
        new HiveMetastoreClient.Builder("127.0.0.1", servers.getMetastorePort());
    HiveMetaStoreCacheClient client = new HiveMetaStoreCacheClient(builder);
    client.connect();
    String p = "tpcds_1t_20N_partition";
    // Fetching this partition first puts it in the cache, so the batch below has a cache hit
    // between two names that must be fetched.
    client.getPartitionWithStat(p, "store_sales", "ss_sold_date_sk=2450817");
    List<String> names = Arrays.asList("ss_sold_date_sk=2450818", "ss_sold_date_sk=2450817",
                                       "ss_sold_date_sk=2450815");
    // The names are asked for out of sorted order, with the cached one in the middle, so a result
    // sorted or grouped by cache state would fail the loop below.
    List<Partition> parts = client.getPartitionsByNames(p, "store_sales", names, false, SearchMode.SEEK);
    assertEquals(3, parts.size());
    for (int i = 0; i < names.size(); i++) {
      assertEquals(names.get(i), parts.get(i).getPartitionName());
    }
    // The range request is capped at 10 partitions, which is more than the 2 expected.
    List<Partition> range = client.getPartitionsByRange(p, "store_sales", "ss_sold_date_sk=2450816",
                                                        "ss_sold_date_sk=2450818", (short) 10, true);
    assertEquals(2, range.size());
    client.close();
  }
}
