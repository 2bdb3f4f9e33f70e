package com.aliyun.odps.udf.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aliyun.odps.util.VolumeDesc;
import com.aliyun.odps.util.VolumeUtils;
import com.aliyun.odps.volume.FSDataInputStream;
import com.aliyun.odps.volume.FSDataOutputStream;
import com.aliyun.odps.volume.FileStatus;
import com.aliyun.odps.volume.FileSystem;
import com.aliyun.odps.volume.Path;

/**
 * The files user code writes through its execution context: temporary files and volume files both
 * live in the distributed file system (its native library, libodps_mapreduce, over the local
 * directory ${odps.pangu.root}; needs -Djava.library.path).
 */
public class UserFilesJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void root() {
    System.setProperty("odps.pangu.root", tmp.getRoot().getPath());
  }

  @After
  public void clear() {
    System.clearProperty("odps.pangu.root");
  }

  private List<String> filesUnder(String dir) throws IOException {
    try (Stream<java.nio.file.Path> s = Files.walk(new File(tmp.getRoot(), dir).toPath())) {
      return s.filter(Files::isRegularFile).map(p -> tmp.getRoot().toPath().relativize(p).toString())
          .collect(Collectors.toList());
    }
  }

  @Test
  public void tempFilesAreTheTaskFileGroupAndGoAtTearDown() throws Exception {
    EngineHost.initContext("J3", "");
    FileSystem temp = NativeExecutionContext.get().getTempFileSystem();
    try (FSDataOutputStream out = temp.create(new Path("/d/x.txt"), true)) {
      out.writeUTF("hello");
    }
    assertEquals(7, temp.getFileStatus(new Path("/d/x.txt")).getLen());
    try (FSDataInputStream in = temp.open(new Path("/d/x.txt"))) {
      assertEquals("hello", in.readUTF());
    }
    List<String> files = filesUnder("localcluster/fuxi/job/Odps");
    assertEquals(1, files.size());
    assertTrue(files.get(0), files.get(0).matches("localcluster/fuxi/job/Odps/SQL_demo_inst1_J3_.*/user/d/x\\.txt"));

    NativeExecutionContext.get().tearDown();
    assertTrue(filesUnder("localcluster/fuxi/job/Odps").isEmpty());
  }

  @Test
  public void volumeFilesAreBelowTheLocationAndInputVolumesAreReadOnly() throws IOException {
    String json = "[{\"label\": \"__default__\", \"projectName\": \"p1\", \"volumeName\": \"v1\","
        + " \"partitionSpec\": \"pt1\", \"location\": \"pangu://localcluster/volumes/p1/v1/pt1\"}]";
    FileSystem output = VolumeUtils.getVolumeDesc(
        new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), false).get(0).getFileSystem();
    try (FSDataOutputStream out = output.create(new Path("a/b.txt"), false)) {
      out.write("vol".getBytes(StandardCharsets.UTF_8));
    }
    try (FSDataOutputStream out = output.append(new Path("/a/b.txt"))) {
      out.write("ume".getBytes(StandardCharsets.UTF_8));
    }
    try {
      output.create(new Path("/a/b.txt"), false);
      fail("an existing file is not overwritten");
    } catch (IOException expected) {
    }
    assertEquals("[localcluster/volumes/p1/v1/pt1/a/b.txt]", filesUnder("localcluster").toString());
    FileStatus[] listed = output.listStatus(new Path("/a"));
    assertEquals(new Path("/a/b.txt"), listed[0].getPath());
    assertEquals(6, listed[0].getLen());

    List<VolumeDesc> inputs = VolumeUtils.getVolumeDesc(
        new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), true);
    FileSystem input = inputs.get(0).getFileSystem();
    byte[] b = new byte[6];
    try (FSDataInputStream in = input.open(new Path("/a/b.txt"))) {
      in.readFully(b);
    }
    assertArrayEquals("volume".getBytes(StandardCharsets.UTF_8), b);
    try {
      input.delete(new Path("/a"), true);
      fail("an input volume is read-only");
    } catch (IOException expected) {
    }
    assertTrue(output.delete(new Path("/a"), true));
    assertFalse(new File(tmp.getRoot(), "localcluster/volumes/p1/v1/pt1/a").exists());
  }
}
