package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataGroup;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.google.common.collect.ImmutableMap;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OssStoreClient over the object-store stand-in (bucket "b" in a temporary directory): partition
 * directories found the way a load of a partitioned table finds them, and the file listing of an
 * external table with its ".odps/.meta" filter.
 */
public class OssStoreClientTest {

  private static final String LOCATION = "oss://id:key@oss.example/b/t/";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private OssStoreClient client;

  @Before
  public void fillBucket() throws Exception {
    System.setProperty("oss.standin.root", tmp.getRoot().getPath());
    put("t/a=1/b=x/f1", "1");
    put("t/a=1/b=y/f2", "22");
    put("t/a=2/b=x/f3.gz", "333");
    put("t/a=2/empty", "");
    put("t/.odps/.meta", "{\"dirs\": [\"i1\"]}");
    put("t/.odps/i1/f4", "4444");
    put("t/.odps/i2/f5", "55555");
    client = new OssStoreClient(ImmutableMap.of());
  }

  @After
  public void close() {
    client.close();
    System.clearProperty("oss.standin.root");
  }

  private void put(String key, String data) throws Exception {
    Path file = tmp.getRoot().toPath().resolve("b").resolve(key);
    Files.createDirectories(file.getParent());
    Files.write(file, data.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void listsDirectoriesAtPartitionDepth() {
    List<String> dirs = new ArrayList<>();
    for (Iterator<String> it = client.listAllDirs(LOCATION, 2); it.hasNext(); ) {
      dirs.add(it.next());
    }
    assertEquals(Arrays.asList("t/.odps/i1/", "t/.odps/i2/", "t/a=1/b=x/", "t/a=1/b=y/", "t/a=2/b=x/"), dirs);
  }

  @Test
  public void listsNonEmptyFilesKeptByTheMetaFilter() throws Exception {
    PathEvent path = new PathEvent();
    path.setPath(LOCATION);
    List<DataInfo> infos = new ArrayList<>();
    client.list(path, infos, new ArrayList<>());
    String base = "oss://id:key@oss.example/b/";
    assertEquals(Arrays.asList(base + "t/.odps/i1/f4", base + "t/a=1/b=x/f1", base + "t/a=1/b=y/f2",
        base + "t/a=2/b=x/f3.gz"), infos.stream().map(DataInfo::getUri).collect(Collectors.toList()));
    assertEquals(4L, infos.get(0).getSize());
    assertFalse(infos.get(3).isSplittable());
  }

  @Test
  public void batchListingReadsEveryFileOfTheLastPath() throws Exception {
    put("t/a=2/b=y/f6", "6");
    put("t/a=2/b=z/f7", "7");
    client = new OssStoreClient(ImmutableMap.of("odps.sql.unstructured.oss.client.batch.list.size", "1"));
    PathEvent path = new PathEvent();
    path.setPath("[\"" + LOCATION + "a=1/\", \"" + LOCATION + "a=2/\"]");
    path.setGroup(new DataGroup(LOCATION));
    List<DataInfo> infos = new ArrayList<>();
    client.list(path, infos, new ArrayList<>());
    String base = "oss://id:key@oss.example/b/";
    assertEquals(Arrays.asList(base + "t/a=1/b=x/f1", base + "t/a=1/b=y/f2", base + "t/a=2/b=x/f3.gz",
        base + "t/a=2/b=y/f6", base + "t/a=2/b=z/f7"),
        infos.stream().map(DataInfo::getUri).collect(Collectors.toList()));
  }

  @Test
  public void filesListedWithATokenCarryIt() throws Exception {
    PathEvent path = new PathEvent();
    path.setPath("oss://STS.id:key@oss.example/b/t/a=1/?security_token=tok");
    List<DataInfo> infos = new ArrayList<>();
    client.list(path, infos, new ArrayList<>());
    String base = "oss://STS.id:key@oss.example/b/";
    assertEquals(Arrays.asList(base + "t/a=1/b=x/f1?security_token=tok", base + "t/a=1/b=y/f2?security_token=tok"),
        infos.stream().map(DataInfo::getUri).collect(Collectors.toList()));
  }
}
