/*
 * Walks one directory level per call for the splitting planner. list(PathEvent, ...) fetches the
 * entries for the event's path, resuming from its token when one is set. Data files go into infos,
 * while child directories and continuation tokens become follow-up events in subDirs. The
 * protected list overloads are the listing back end that subclasses replace, and relativeId and
 * batchSize are passed through to the native calls.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu;

import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEventFactory;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.PathFilter;
import com.aliyun.odps.utils.StringUtils;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PanguClient implements DataClient {

  protected String relativeId = "";
  /**
   * Entries per paged listing; with this default the token-based call is always taken, and only a
   * value of zero or below together with an empty token selects the unpaged listing.
   */
  protected int batchSize = 4096;

  private final static Log LOG = LogFactory.getLog(PanguClient.class);

  protected SplittingLogger logger;
  private PathFilter pathFilter = new PathFilter();

  public PanguClient() {
  }

  public PanguClient(String relativeId, SplittingLogger log) {
    this.relativeId = relativeId;
    this.logger = log;
  }

  protected EntryStatus[] list(String dir) throws IOException {
    return JniSwiftPanguClient.getInstance().list(dir, relativeId);
  }

  protected EntryStatus[] list(String dir, String token) throws IOException {
    return JniSwiftPanguClient.getInstance()
        .listWithToken(dir, relativeId, token, batchSize);
  }

  protected EntryStatus[] batchList(List<String> dirs) throws IOException {
    String str = StringUtils.join(dirs.toArray(), ";");
    return JniSwiftPanguClient.getInstance().batchList(str, relativeId, batchSize);
  }

  @Override
  public void list(PathEvent dir, List<DataInfo> infos, List<PathEvent> subDirs)
      throws IOException {
    EntryStatus[] entries = null;
    // Example: token "" with batchSize 0 calls list(dir), while token "" with batchSize 4096 calls
    // list(dir, "").
    if (dir.getToken().isEmpty() && batchSize <= 0) {
      entries = list(dir.getPath());
    } else {
      entries = list(dir.getPath(), dir.getToken());
    }
    // A null listing is treated as an error rather than an empty directory; an empty array simply
    // produces no output.
    if (entries == null) {
      LOG.warn("Path '" + dir.getPath() + "' has no entry status.");
      throw new IOException("Path '" + dir.getPath() + "' has no entry status.");
    }
    String token = "";
    for (EntryStatus entryStatus : entries) {
      final String name = entryStatus.getName();
      // The name is appended with no separator, so the event path is expected to end with one
      // already.
      final String path = dir.getPath() + name;
      if (entryStatus.isDir()) {
        if (pathFilter.isValidDirectory(name)) {
          PathEvent subdir = PathEventFactory.INSTANCE.newInstance();
          // Child events inherit the parent's group.
          subdir.setGroup(dir.getGroup());
          subdir.setPath(path);
          subDirs.add(subdir);
        }
      } else if (!entryStatus.isDir() &&
          entryStatus.getByteSize() < 0) { // Append token as sub dir.
        // A non-directory with a negative size is a continuation marker: the same directory is
        // queued again with this name as its token, so a later call resumes the listing where this
        // batch ended.
        PathEvent event = PathEventFactory.INSTANCE.newInstance();
        event.setGroup(dir.getGroup());
        event.setPath(dir.getPath());
        event.setToken(name);
        subDirs.add(event);
        token = name;
      } else { // file
        // Files and directories rejected by PathFilter are dropped without any log entry.
        if (pathFilter.isValidFile(name)) {
          infos.add(new DataInfo(path, entryStatus.getByteSize()));
        }
      }
    }
  }

  public void setRelativeId(String rid) {
    relativeId = rid;
  }

  public String getRelativeId() {
    return relativeId;
  }

  public void setBatchSize(int batch) {
    batchSize = batch;
  }

  public int getBatchSize() {
    return batchSize;
  }
}
