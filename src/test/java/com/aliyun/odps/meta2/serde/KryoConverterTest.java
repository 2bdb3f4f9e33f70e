/*
 * Builds a metadata model from the local metastore through a live wrapper, then runs the
 * converter's main over a directory tree. It checks that an old-format snapshot is rewritten so
 * the current deserializer reads the expected table id and record count, and that a JSON snapshot
 * keeps its exact bytes. The model helper needs the servers of the class rule, so it can only run
 * while that rule is active.
 */
package com.aliyun.odps.meta2.serde;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta2.OdpsProvider;
import com.aliyun.odps.meta2.OdpsWrapper;
import com.aliyun.odps.meta2.model.OdpsModel;
import com.aliyun.odps.metadata.client.MetadataServers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

public class KryoConverterTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  /**
   * Writes the live wrapper out and reads it back through SerDeUtil.deserialize, so the returned
   * model no longer depends on the wrapper. The finally block closes the wrapper even when loading
   * or writing fails.
   */
  private static OdpsModel model() {
    OdpsWrapper live = OdpsProvider.provide(servers.localMode());
    try {
      Project project = live.getProjects().get("meta_test");
      // Calls getMetaData on every partition and discards the result, so the partition metadata
      // has been read before the wrapper is written.
      project.getTables().get("sales").getPartitions().forEach(x -> x.getMetaData());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      live.write(out);
      return SerDeUtil.deserialize(new ByteArrayInputStream(out.toByteArray()));
    } finally {
      live.close();
    }
  }

  /**
   * Old plain-Kryo files named "metadata" below the given directory are rewritten in place in
   * the compatible format; JSON files are left as they are.
   */
  @Test
  public void rewritesOldSnapshotsInPlace() throws Exception {
    File root = servers.newFolder("snapshots");
    File old = new File(new File(root, "a/b"), "metadata");
    old.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(old)) {
      KryoConverter.oldSerialize(model(), out);
    }
    File json = new File(new File(root, "c"), "metadata");
    json.getParentFile().mkdirs();
    byte[] jsonBytes = "{\"tableStore\":{}}".getBytes(StandardCharsets.UTF_8);
    Files.write(json.toPath(), jsonBytes);

    // Only the root is passed, so the converter has to find both snapshots itself, one two levels
    // down and one a single level down.
    KryoConverter.main(new String[]{root.getPath()});

    OdpsModel converted;
    try (InputStream in = new FileInputStream(old)) {
      converted = SerDeUtil.deserialize(in);
    }
    Table sales = converted.getProjects().get("meta_test").getTables().get("sales");
    assertEquals("t_sales", sales.getTableId());
    assertEquals(Long.valueOf(6), sales.getMetaData().getRecordNumber());
    // The JSON file must come back byte for byte as written.
    assertArrayEquals(jsonBytes, Files.readAllBytes(json.toPath()));
  }
}
