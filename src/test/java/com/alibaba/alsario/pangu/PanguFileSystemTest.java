package com.alibaba.alsario.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.odps.conf.Configuration;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The distributed file system facade over its native library (the JNI stand-in keeps
 * pangu://cluster/path in ${odps.pangu.root}/cluster/path); needs -Djava.library.path with
 * libodps_mapreduce.
 */
public class PanguFileSystemTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PanguFileSystem fs;

  @Before
  public void open() throws IOException {
    // Set before the file system is built; the direct disk read of localcluster/job/out/part-0
    // relies on pangu paths landing under this folder.
    System.setProperty("odps.pangu.root", tmp.getRoot().getPath());
    fs = new PanguFileSystem(new Configuration(false), "pangu://localcluster");
  }

  @After
  public void clear() {
    // Cleared so the property does not carry over to other tests in the same JVM.
    System.clearProperty("odps.pangu.root");
  }

  private void write(String path, String data, boolean append) throws IOException {
    PanguDataOutputStream out = append ? fs.append(new PanguPath(path)) : fs.create(new PanguPath(path), true);
    out.write(data.getBytes(StandardCharsets.UTF_8));
    out.sync();
    out.close();
  }

  private String read(String path) throws IOException {
    try (PanguDataInputStream in = fs.open(new PanguPath(path))) {
      // The buffer is sized from the static getFileLength on the path string, so readFully fills
      // exactly the file; the int cast limits this helper to files under 2 GiB.
      byte[] b = new byte[(int) PanguFileSystem.getFileLength(path)];
      in.readFully(b);
      return new String(b, StandardCharsets.UTF_8);
    }
  }

  @Test
  public void writesListsRenamesAndDeletes() throws IOException {
    write("pangu://localcluster/job/out/part-0", "row1\n", false);
    write("pangu://localcluster/job/out/part-0", "row2\n", true);
    write("pangu://localcluster/job/out/part-1", "x", false);
    assertEquals("row1\nrow2\n",
        new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("localcluster/job/out/part-0")),
            StandardCharsets.UTF_8));

    PanguFileStatus[] listed = fs.listStatus(new PanguPath("pangu://localcluster/job/out"));
    assertEquals(Arrays.asList("pangu://localcluster/job/out/part-0", "pangu://localcluster/job/out/part-1"),
        Arrays.stream(listed).map(s -> s.getPath().toString()).collect(Collectors.toList()));
    // "row1\n" (5 bytes) plus the appended "row2\n" (5 bytes) gives 10, so append extended the
    // file rather than replacing it.
    assertEquals(10L, listed[0].getFileLength());
    // job was never made directly; writing job/out/part-0 is expected to have created it as a
    // directory.
    assertTrue(fs.getFileStatus(new PanguPath("pangu://localcluster/job")).isDir());

    // Renaming the directory moves its files with it, as the read from done/out below checks.
    assertTrue(fs.rename(new PanguPath("pangu://localcluster/job/out"), new PanguPath("pangu://localcluster/done/out")));
    assertFalse(fs.exists(new PanguPath("pangu://localcluster/job/out")));
    assertEquals("row1\nrow2\n", read("pangu://localcluster/done/out/part-0"));

    assertTrue(fs.delete(new PanguPath("pangu://localcluster/done")));
    assertFalse(fs.exists(new PanguPath("pangu://localcluster/done")));
  }

  @Test
  public void refusesWhatTheFileSystemRules() throws IOException {
    assertTrue(fs.mkdirs(new PanguPath("pangu://localcluster/d/e")));
    write("pangu://localcluster/d/e/f", "1", false);
    try {
      // Without recursion, a directory still holding e/f must throw, with the message "<path> is
      // non empty".
      fs.delete(new PanguPath("pangu://localcluster/d"), false);
      fail("a non-empty directory was deleted without recursion");
    } catch (IOException expected) {
      assertEquals("pangu://localcluster/d is non empty", expected.getMessage());
    }
    assertTrue(fs.exists(new PanguPath("pangu://localcluster/d/e/f")));
    // an empty directory goes without recursion; a missing path deletes nothing
    assertTrue(fs.mkdirs(new PanguPath("pangu://localcluster/d/empty")));
    assertTrue(fs.delete(new PanguPath("pangu://localcluster/d/empty"), false));
    assertFalse(fs.delete(new PanguPath("pangu://localcluster/d/missing"), false));

    // a missing path is listed as null
    assertNull(fs.listStatus(new PanguPath("pangu://localcluster/missing/dir/")));
  }
}
