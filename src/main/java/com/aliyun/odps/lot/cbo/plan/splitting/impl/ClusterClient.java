/*
 * Lists files under table locations through a basic data client and filters the result in place.
 * Locations registered with bucket info keep only files whose URI contains one of the bucket
 * strings, and they must end with exactly one file per bucket entry; other locations keep the
 * files that PathFilter accepts. In both branches a listing that returns subdirectories throws.
 * Each kept file takes its splittable and mergeable flags from isSplittable, so setSplittable and
 * addBucketInfo must be called before list.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import alsario.odps.pot.DataSourceProtos;

import com.aliyun.odps.fs.Path;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.AutoMapParallelismContext;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu.PanguClient;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterClient implements DataClient {

  private static final Log LOG = LogFactory.getLog(ClusterClient.class);

  private DataClient client;
  private boolean isSplittable = true;
  /**
   * Keys always end with "/" because addBucketInfo appends it, while list looks up dir.getPath()
   * verbatim, so a directory path without the trailing slash falls to the PathFilter branch.
   */
  private Map<String, Collection<String>> buckets = new HashMap<>();

  public ClusterClient(ImmutableMap<String, String> settings, DataSourceProtos.DataSource ds,
      SplittingLogger log, AutoMapParallelismContext ctx) {
    client = SplittingUtils.getBasicClient(settings, ds, log, ctx);
    if (client instanceof PanguClient) {
      ((PanguClient) client).setBatchSize(-1);
    }
  }

  public ClusterClient(ImmutableMap<String, String> settings, DataSourceProtos.DataSource ds,
      SplittingLogger log) {
    // Wraps a second ClusterClient built with a null context. Bucket info and the splittable flag
    // set on this instance are applied here, after the inner instance, whose bucket map is empty,
    // has already filtered through its PathFilter branch.
    this.client = new ClusterClient(settings, ds, log, null);
  }

  public ClusterClient() {
  }

  public void addBucketInfo(String location, Collection<String> info) {
    // Example: "a/t/p1" is stored as "a/t/p1/", and registering it again, with or without the
    // slash, throws.
    if (!location.endsWith("/")) {
      location = location + "/";
    }
    if (buckets.containsKey(location)) {
      throw new RuntimeException("Bucket info for " + location + " is already exists.");
    }
    buckets.put(location, info);
  }

  public void setSplittable(boolean splittable) {
    isSplittable = splittable;
  }

  public boolean getSplittable() {
    return isSplittable;
  }

  public Map<String, Collection<String>> getBucketInfos() {
    return buckets;
  }

  @Override
  public void list(PathEvent dir, List<DataInfo> infos, List<PathEvent> subDirs)
      throws IOException {
    if (buckets.containsKey(dir.getPath())) {
      client.list(dir, infos, subDirs);
      if (!subDirs.isEmpty()) {
        throw new RuntimeException("Clustered path:" + dir.getPath() + " should not has sub dir");
      }
      Collection<String> info = buckets.get(dir.getPath());

      // Removes entries from the caller's list, so files under a bucketed location that match no
      // bucket string never reach the caller.
      Iterator<DataInfo> iter = infos.iterator();
      while (iter.hasNext()) {
        DataInfo file = iter.next();
        if (info.stream().anyMatch(p -> file.getUri().contains(p))) {
          file.setSplittable(isSplittable);
          file.setMergeable(isSplittable);
        } else {
          iter.remove();
        }
      }

      LOG.info("List pangu with bucket info for " + dir.getPath() + ", ResSize:" + infos.size()
          + ", BucketSize:" + info.size());
      // Example: three bucket entries and three matching files pass, but if one entry matches no
      // file, two files remain and the call throws.
      if (info.size() != infos.size()) {
        throw new RuntimeException(
            "ListPanguWithBucket failed. BucketSize:" + info.size() + ", ResultSize:" + infos
                .size());
      }
      if (infos.size() <= 10) {
        List<String> res = new ArrayList<>();
        infos.forEach(p -> res.add(p.getUri() + ":" + p.getSize()));
        LOG.info("Result:" + res.toString());
      }
    } else {
      client.list(dir, infos, subDirs);
      if (!subDirs.isEmpty()) {
        throw new RuntimeException(
            "Unexpected subdirs in the cluster location:" + dir.getPath());
      }
      PathFilter filter = new PathFilter();
      Iterator<DataInfo> iter = infos.iterator();
      while (iter.hasNext()) {
        DataInfo file = iter.next();
        // Only the last path component is tested, and files that PathFilter rejects are dropped
        // from infos.
        if (filter.isValidFile(new Path(file.getUri()).getName())) {
          file.setSplittable(isSplittable);
          file.setMergeable(isSplittable);
        } else {
          iter.remove();
        }
      }
    }
  }
}
