package com.aliyun.odps.lot.cbo.plan.splitting.io;

import static org.junit.Assert.assertEquals;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataBlock;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.FileDataBlock;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClusterSplitWriterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static InputSplit split(String path, int bucket) {
    DataInfo file = new DataInfo(Clusterdescription.FileMeta.newBuilder().setPath(path).setSize(10)
        .setBucketId(bucket).build());
    return new InputSplit(new DataBlock[] {new FileDataBlock(file, 0, 10)});
  }

  /**
   * A hash clustered table of three buckets whose middle bucket has no data: each bucket is read by
   * the instance of its own index, and the empty one by a dummy split.
   */
  @Test
  public void emptyBucketBeforeTheLastGetsTheDummySplitAtItsOwnInstance() throws IOException {
    File dir = tmp.newFolder();
    ClusterSplitWriter writer = new ClusterSplitWriter(3, 3, true, false, "M1", "TableScan1",
        dir.getPath());
    writer.write(split("pangu://c/t/b0", 0));
    writer.write(split("pangu://c/t/b2", 2));
    writer.close();
    assertEquals("pangu://c/t/b0;pangu://dummy_input;pangu://c/t/b2", new String(
        Files.readAllBytes(new File(dir, "M1_TableScan1_inputsplit_pattern").toPath())));
  }
}
