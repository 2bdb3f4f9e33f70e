/*
 * Lists directories through a lazily created file system rather than the native library. Each file
 * status becomes a name, directory flag and length entry for the inherited list(PathEvent, ...)
 * traversal.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu;

import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.meta.client.FileSystem;
import com.aliyun.odps.meta.client.cupid.CupidPanguFileSystem;

import java.io.IOException;

public class CupidPanguClient extends PanguClient {

  public static final DataClient INSTANCE = new CupidPanguClient();

  private FileSystem cupidFs;

  /**
   * Double-checked creation: the file system is built once, on first use, under a lock on this
   * client.
   */
  protected FileSystem getFs() {
    if (cupidFs == null) {
      synchronized (this) {
        if (cupidFs == null) {
          cupidFs = new CupidPanguFileSystem();
        }
      }
    }
    return cupidFs;
  }

  @Override
  protected EntryStatus[] list(String dir) throws IOException {
    EntryStatus[] entryStatuses = null;
    FileStatus[] fileStatus = getFs().listStatus(new Path(dir));
    // A null listing leaves the result null, which the inherited traversal turns into an
    // IOException.
    if (fileStatus != null) {
      entryStatuses = new EntryStatus[fileStatus.length];
      for (int i = 0; i < fileStatus.length; i++) {
        final FileStatus file = fileStatus[i];
        entryStatuses[i] = new EntryStatus(file.getPath().getName(), file.isDir(), file.getLen());
      }
    }
    return entryStatuses;
  }

  @Override
  protected EntryStatus[] list(String dir, String token) throws IOException {
    // The token is ignored, so every call returns the whole directory in one listing.
    return list(dir);
  }
}
