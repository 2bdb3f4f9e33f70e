/*
 * Wraps metaserver listing with a process-wide LRU cache keyed by directory path. A listing is
 * served from the cache when the cached last-modified time is at least the one on the request.
 * Otherwise the directory is listed again through the test client or MetaClient. A listing with no
 * sub-directories and no more than batchSize files is stored as file names and sizes with an
 * estimated byte cost. The cache is created by the first constructor call only.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.meta;

import com.aliyun.odps.fs.Path;
import com.aliyun.odps.compiler.ConsoleLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.cache.FileMeta;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.cache.LruCache;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Metacache client
 */
public class MetaCacheClient extends MetaClient {

  private static final Log LOG = LogFactory.getLog(MetaCacheClient.class);

  /**
   * Static and volatile, so every instance shares one cache and the double-checked creation in
   * initCache sees a fully built object.
   */
  private static volatile LruCache<String, CachedFileMeta> cache;
  /**
   * Byte budget handed to LruCache, which only counts if this instance is the one that creates the
   * cache.
   */
  private int cacheSize = 256 * 1024 * 1024;
  private int timeout = 15 * 60;
  private int capacity = 128;
  private DataClient testClient;
  // shared by all instances, since the cache is static
  private static final Object locker = new Object();

  /**
   * CachedFileMeta
   */
  class CachedFileMeta  {

    /**
     * Defaults to -1, so any request time of zero or more counts as fresh for an entry without a
     * recorded time.
     */
    public int lastModifiedTime = -1;
    public List<FileMeta> metas;

    CachedFileMeta(int time, List<FileMeta> m) {
      lastModifiedTime = time;
      metas = m;
    }
  }

  /**
   * construct metacache client
   * @param parallel
   * @param relativeId
   * @param log
   */
  public MetaCacheClient(boolean parallel,
                         String relativeId,
                         SplittingLogger log) {
    // Passes forceUseMeta as false, so only directories carrying the cluster meta property are
    // listed through the metaserver.
    super(parallel, relativeId, log, false);
    initCache();
  }

  /**
   * for test case
   * @param c
   * @param cacheSize
   * @param capacity
   */
  @VisibleForTesting
  public MetaCacheClient(DataClient c, int cacheSize, int capacity) {
    super(false, "", new SplittingLogger("", new ConsoleLogger()), false);
    testClient = c;
    this.cacheSize = cacheSize;
    this.capacity = capacity;
    initCache();
  }

  /**
   * init lru cache
   */
  private void initCache() {
    // Lock-free fast path once the cache exists; the check inside the lock stops two racing
    // constructors from both creating it.
    if (cache != null) {
      return;
    }
    synchronized (locker) {
      if (cache == null) {
        cache = new LruCache<>(cacheSize, capacity);
      }
    }
  }

  /**
   * get current cache size in byte
   * @return
   */
  public long getCacheSize() {
    return cache.size();
  }

  @Override
  public void list(PathEvent dir, List<DataInfo> infos, List<PathEvent> subDirs) throws IOException {
    String key = dir.getPath();
    // A missing property map or key counts as time 0, and a non-numeric value throws
    // NumberFormatException.
    int time = dir.getProperties() == null ? 0 :
               Integer.valueOf(dir.getProperties().getOrDefault("last_modified_time", "0"));
    CachedFileMeta items = cache.get(key);
    // An entry cached at time 100 answers requests with time 100 or less; a request with time 101
    // misses and triggers a fresh listing.
    if (items != null && time <= items.lastModifiedTime) {
      logger.info("CacheClient hit for key:" + key + ", item size:" + items.metas.size());
      infos.clear();
      for (FileMeta meta : items.metas) {
        // Rebuilds each URI by appending the cached file name to the directory path.
        infos.add(new DataInfo(dir.getPath() + meta.getName(), meta.getFileSize()));
      }
    } else {
      //if enable local test
      if (testClient != null) {
        // The test client is called without clearing infos first, so it appends to whatever infos
        // already holds.
        testClient.list(dir, infos, subDirs);
      } else {
        infos.clear();
        super.list(dir, infos, subDirs);
      }
      //not add subdir to cache case
      boolean hasSub = infos.stream().anyMatch(p -> p.getUri().contains("/subdata_"))
                       || !subDirs.isEmpty();
      //not add subdir to cache
      if (!hasSub && infos.size() <= batchSize) {
        // Costs each file as its name length plus 8. For example, files "a" and "bc" give
        // (1+8)+(2+8)=19, and the entry is stored as 23 after the 4 added below.
        List<FileMeta> metas = new ArrayList<>();
        Long totalSize = 0L;
        for (int i = 0; i < infos.size(); i++) {
          String name = new Path(infos.get(i).getUri()).getName();
          metas.add(new FileMeta(name, infos.get(i).getSize()));
          totalSize += metas.get(i).size();
        }
        // Putting the same key again replaces the old size in LruCache's total instead of adding
        // to it.
        cache.put(key, new CachedFileMeta(time, metas), totalSize + 4L);
        logger.info("CacheClient miss for key", key, "put cache size", totalSize,
                    "curr total cache size", cache.size());
      } else {
        logger.info("CacheClient miss for key", key, "has sub dir", hasSub);
      }
    }
  }

  /**
   * for test use
   * @return
   */
  @VisibleForTesting
  public LruCache getCache() {
    return cache;
  }
}
