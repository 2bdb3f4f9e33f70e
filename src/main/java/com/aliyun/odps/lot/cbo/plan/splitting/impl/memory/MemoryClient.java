/*
 * Lists in-memory cache files for one path event, whose path text is a JSON array of URI strings.
 * Each URI becomes a DataInfo carrying the event's group and a size of zero. No subdirectories are
 * ever added, so the listing ends at this level.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.memory;

import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * Memory client
 */
public class MemoryClient implements DataClient {

  public static final MemoryClient INSTANCE = new MemoryClient();

  private MemoryClient() {
  }

  @Override
  public void list(PathEvent path, List<DataInfo> infos, List<PathEvent> paths) throws IOException {
    // Parses the path text itself as the URI list rather than treating it as a location, so a path
    // that is not a JSON array fails here.
    List<String> files = new Gson().fromJson(path.getPath(), new TypeToken<List>() {
    }.getType());
    assert !files.isEmpty();
    for (String uri : files) {
      DataInfo dataInfo = new DataInfo();
      dataInfo.setUri(uri);
      // A null group on the event leaves every produced DataInfo ungrouped.
      dataInfo.setGroup(path.getGroup() != null ? path.getGroup().getGroup() : null);
      // No size is known for cached pages, so each entry reports zero.
      dataInfo.setSize(0L);
      infos.add(dataInfo);
    }
  }
}
