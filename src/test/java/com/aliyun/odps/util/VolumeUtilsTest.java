/*
 * Checks VolumeUtils: main prints the default file system, and getVolumeDesc reads a JSON array of
 * volume entries into VolumeDesc objects.
 */
package com.aliyun.odps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class VolumeUtilsTest {

  @Test
  public void mainPrintsTheDefaultFileSystem() {
    // System.out is swapped for a capturing stream and put back in finally, even if main throws.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      VolumeUtils.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    // trim drops the line break after the printed value.
    assertEquals("pangu://localcluster", out.toString().trim());
  }

  /**
   * The volume descriptor a job hands to the user-code runtime (JobData/job.volume.input.desc):
   * one descriptor per entry, each with a file system opened on its location (this loads the
   * distributed file system's native library, libodps_mapreduce); an empty list gives null.
   */
  @Test
  public void readsTheVolumeDescriptors() throws IOException {
    String json = "[{\"label\": \"__default__\", \"projectName\": \"p1\", \"volumeName\": \"v1\","
        + " \"partitionSpec\": \"pt1\", \"location\": \"pangu://localcluster/volumes/p1/v1/pt1\"},"
        + " {\"label\": \"dict\", \"projectName\": \"p1\", \"volumeName\": \"v2\","
        + " \"partitionSpec\": \"pt2\", \"location\": \"pangu://localcluster/volumes/p1/v2/pt2\"}]";
    List<VolumeDesc> volumes = VolumeUtils.getVolumeDesc(
        new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), true);
    assertEquals(2, volumes.size());
    VolumeDesc dict = volumes.get(1);
    assertEquals("dict", dict.getLabel());
    assertEquals("pangu://localcluster/volumes/p1/v2/pt2", dict.getLocation());
    // The getters are named getmProjectName and the like, and are used as named.
    assertEquals("p1", dict.getVolumeInfo().getmProjectName());
    assertEquals("v2", dict.getVolumeInfo().getmVolumeName());
    assertEquals("pt2", dict.getVolumeInfo().getmPartitionSpec());
    assertNotNull(dict.getFileSystem());
    assertEquals("__default__", volumes.get(0).getLabel());

    // An empty JSON array gives null, not an empty list.
    assertNull(VolumeUtils.getVolumeDesc(new ByteArrayInputStream("[]".getBytes(StandardCharsets.UTF_8)), false));
  }
}
