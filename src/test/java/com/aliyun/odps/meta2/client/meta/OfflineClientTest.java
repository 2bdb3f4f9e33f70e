/*
 * Writes two small legacy JSON stores, each holding one function under project prj, and opens an
 * OfflineClient over both. The test checks that a batched lookup finds a function held only in the
 * second file.
 */
package com.aliyun.odps.meta2.client.meta;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.compiler.meta.Function;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OfflineClientTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes a functionStore with one entry keyed prj.<func>, whose class path is
   * com.example.<func>; for f2 that gives com.example.f2.
   */
  private File store(String name, String func) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), ("{\"functionStore\": {\"prj." + func + "\": {\"project\": \"prj\", \"name\": \""
        + func + "\", \"clazz\": \"com.example." + func + "\"}}}").getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /**
   * Functions found only in the second metadata file are returned by the batched lookup.
   */
  @Test
  public void functionsByNamesAreFoundInALaterFile() throws Exception {
    File first = store("first.json", "f1");
    File second = store("second.json", "f2");
    // Both files are passed as one comma-separated list, first before second.
    OfflineClient client = new OfflineClient(first.getPath() + "," + second.getPath(), new Properties());
    Map<String, Iterable<Function>> ret = client.getFunctionsByNames(
        Collections.singletonMap("prj", Arrays.asList("f2")), true);
    Iterator<Function> it = ret.get("prj").iterator();
    assertEquals("com.example.f2", it.next().getClassPath());
  }
}
