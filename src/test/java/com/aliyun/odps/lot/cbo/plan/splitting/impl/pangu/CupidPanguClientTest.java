/*
 * Checks CupidPanguClient.list against a stubbed Cupid file system. getFs is overridden to return
 * a CupidPanguFileSystem whose listStatus yields one file. Listing a directory event must then add
 * exactly one DataInfo with that file's path and size to the output list.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEventFactory;
import com.aliyun.odps.meta.client.FileSystem;
import com.aliyun.odps.meta.client.cupid.CupidPanguFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CupidPanguClientTest {

  /** With the default batch size and no token, a directory is listed through the Cupid file system. */
  @Test
  public void listingGoesThroughTheCupidFileSystem() throws IOException {
    FileSystem fs = new CupidPanguFileSystem() {
      @Override
      public FileStatus[] listStatus(Path path) {
        // The stub returns this same single entry for any path; the 7 passed here shows up below
        // as the listed file's size.
        return new FileStatus[] {new FileStatus(7, false, 0, 0, 0, new Path("pangu://cluster/demo/t1/part-0"))};
      }
    };
    CupidPanguClient client = new CupidPanguClient() {
      @Override
      protected FileSystem getFs() {
        return fs;
      }
    };
    PathEvent dir = PathEventFactory.INSTANCE.newInstance();
    dir.setPath("pangu://cluster/demo/t1/");
    List<DataInfo> files = new ArrayList<>();
    // The first list collects the files found; the second list is passed empty and is not checked.
    client.list(dir, files, new ArrayList<>());
    assertEquals(1, files.size());
    // The URI and the size are joined so that one assertion checks both.
    assertEquals("pangu://cluster/demo/t1/part-0 7", files.get(0).getUri() + " " + files.get(0).getSize());
  }
}
