/*
 * Runs MetaStoreGenerator's main in a child JVM, then reads the dump it writes through
 * OdpsProvider in OFFLINE mode and checks the shape of the sample model. The child uses this JVM's
 * java binary and class path, and its working directory is the temporary folder, so the dump lands
 * there. The store is opened only after the process has exited with status 0 and the file exists.
 */
package com.aliyun.odps.meta.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta2.OdpsProvider;
import com.aliyun.odps.meta2.OdpsWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaStoreGeneratorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The generator writes metadata.dump.json into its working directory; OFFLINE mode reads it as
   * a legacy JSON store.
   */
  @Test
  public void generatedSampleIsReadInOfflineMode() throws Exception {
    File dir = folder.getRoot();
    // Both output streams are merged into one log file, so no pipe is left for the child to fill
    // and block on.
    Process p = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), MetaStoreGenerator.class.getName())
        .directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "generator.log")).start();
    // waitFor returns false if the 120-second limit passes first, which fails the test before
    // exitValue could throw on a process that is still running.
    assertTrue(p.waitFor(120, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    File dump = new File(dir, "metadata.dump.json");
    assertTrue(dump.isFile());

    Properties props = new Properties();
    props.setProperty("meta.mode", "OFFLINE");
    // The dump is handed to OFFLINE mode as its preload file.
    props.setProperty("meta.metastore.preload.file", dump.getPath());
    OdpsWrapper odps = OdpsProvider.provide(props);
    Table t = odps.getProjects().get("project_0").getTables().get("table_0");
    assertEquals(5, t.getSchema().getColumns().size());
    List<Partition> parts = new ArrayList<>();
    t.getPartitions().forEach(parts::add);
    assertEquals(6, parts.size());
    assertEquals(Long.valueOf(100), parts.get(0).getMetaData().getRecordNumber());
    assertEquals(Double.valueOf(10.0),
                 parts.get(0).getMetaData().getColumnMetaData("col_0_string").getAvgLength());
    // the partitions are keyed by the table's own partition columns
    List<String> keys = new ArrayList<>(parts.get(0).getPartitionSpec().keys());
    for (int i = 0; i < 2; i++) {
      Column c = t.getSchema().getPartitionColumns().get(i);
      assertEquals(keys.get(i), c.getName());
      assertEquals(i == 0 ? "STRING" : "BIGINT", c.getType().toString());
    }
    List<Partition> selected = new ArrayList<>();
    // Filtering on the first partition key equal to '1' selects 3 of the 6 partitions.
    t.getPartitions(new PartitionSpec(keys.get(0) + "='1'")).forEach(selected::add);
    assertEquals(3, selected.size());
  }
}
