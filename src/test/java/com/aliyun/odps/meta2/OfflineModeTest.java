/*
 * Builds a gzip Kryo snapshot from a LOCAL-mode wrapper, then opens an OFFLINE store over that
 * snapshot followed by a legacy JSON file. The test checks that tables, partitions, record counts,
 * shards and functions of meta_test come from the snapshot, and that project legacy_prj comes from
 * the JSON file. The MetadataServers rule is started once for the class and supplies the LOCAL
 * settings and the folders.
 */
package com.aliyun.odps.meta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.metadata.client.MetadataServers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * OFFLINE mode reads each preload file as a Kryo snapshot of the meta model first and as the
 * legacy JSON store when that fails; earlier files win.
 */
public class OfflineModeTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  /**
   * Loads what the snapshot shall hold through LOCAL mode and writes the model out (gzip).
   */
  private static File snapshot() throws Exception {
    // Each lookup below loads an object into the live wrapper before write is called: the sales
    // partitions, the dim table and the my_lower function.
    OdpsWrapper live = OdpsProvider.provide(servers.localMode());
    File snap = new File(servers.newFolder("snapshot"), "metadata.gz");
    try {
      Project project = live.getProjects().get("meta_test");
      Table sales = project.getTables().get("sales");
      // The partitions are listed, and then fetched again by their own spec strings.
      sales.getPartitionsByNames(ServerModeTest.specs(sales.getPartitions()));
      project.getTables().get("dim");
      project.getFunctions().get("my_lower");
      // The gzip stream is closed before live.close runs in finally, so the file is complete by
      // the time snapshot returns.
      try (OutputStream out = new GZIPOutputStream(new FileOutputStream(snap))) {
        live.write(out);
      }
    } finally {
      live.close();
    }
    return snap;
  }

  @Test
  public void readsTheKryoSnapshotThenTheLegacyJsonStore() throws Exception {
    File snap = snapshot();
    File legacy = new File(MetadataServers.class.getResource("/metadata/legacy_store.json").toURI());
    Properties p = new Properties();
    p.setProperty("meta.mode", "OFFLINE");
    // The two files are passed as one comma-separated list with the snapshot first, so the
    // snapshot wins wherever both files hold an entry.
    p.setProperty("meta.metastore.preload.file", snap.getPath() + "," + legacy.getPath());
    OdpsWrapper odps = OdpsProvider.provide(p);

    Table sales = odps.getProjects().get("meta_test").getTables().get("sales");
    assertEquals("t_sales", sales.getTableId());
    assertEquals(Arrays.asList("ds=20240101", "ds=20240102", "ds=20240103"),
                 ServerModeTest.specs(sales.getPartitions()));
    // A range from the second partition to the third returns only the second, so the upper bound
    // is excluded.
    assertEquals(Arrays.asList("ds=20240102"),
                 ServerModeTest.specs(sales.getPartitionsByRange("ds=20240102", "ds=20240103")));
    Partition p2 = sales.getPartitionsByNames(Arrays.asList("ds=20240102")).iterator().next();
    assertEquals(Long.valueOf(2), p2.getMetaData().getRecordNumber());
    // The table-level record count is 6, while the single partition above holds 2.
    assertEquals(Long.valueOf(6), sales.getMetaData().getRecordNumber());
    assertEquals(4, odps.getProjects().get("meta_test").getTables().get("dim").getShard().getShardNum());
    assertEquals("com.example.udf.Lower",
                 odps.getProjects().get("meta_test").getFunctions().get("my_lower").getClassPath());

    // not in the snapshot: found in the legacy JSON store
    Table orders = odps.getProjects().get("legacy_prj").getTables().get("orders");
    assertNotNull(orders);
    assertEquals(Arrays.asList("dt=1", "dt=2"), ServerModeTest.specs(orders.getPartitions()));
    assertEquals(Long.valueOf(20),
                 orders.getPartitionsByNames(Arrays.asList("dt=2")).iterator().next()
                     .getMetaData().getRecordNumber());
    // An unknown table reads as null and does not throw.
    assertNull(odps.getProjects().get("meta_test").getTables().get("no_such_table"));
  }
}
