package com.aliyun.odps.lot.cbo.plan.splitting.impl.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LruCache
 */
public class LruCache<K, V> {

  private static final Log LOG = LogFactory.getLog(LruCache.class);
  private Long MAX_SIZE = 256 * 1024 * 1024L;
  private Long totalSize = 0L;
  private LinkedHashMap map;
  private Map<K, Long> sizes = new HashMap<>();
  private ReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * LruCache constructor
   * @param max
   * @param initCap
   */
  public LruCache(long max, int initCap) {
    MAX_SIZE = max;
    map = new LinkedHashMap<K, V>(initCap, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Evicts at most one eldest entry per put, and only once totalSize has reached MAX_SIZE;
        // the evicted entry's size is subtracted from totalSize.
        if (totalSize >= MAX_SIZE) {
          Long evicted = sizes.remove(eldest.getKey());
          if (evicted != null) {
            totalSize -= evicted;
          }
          return true;
        }
        return false;
      }
    };
  }

  /**
   * put (k, v ,size) to cache
   * @param k
   * @param v
   * @param size
   */
  public void put(K k, V v, Long size) {
    lock.writeLock().lock();
    map.put(k, v);
    // Size is added after the put, so the eviction check in put sees the total before this entry.
    totalSize += size;
    Long old = sizes.put(k, size);
    if (old != null) {
      totalSize -= old;
    }
    lock.writeLock().unlock();
  }

  /**
   * get cache
   * @param k
   * @return
   */
  public V get(K k) {
    lock.writeLock().lock();
    // Takes the write lock, since an access-ordered LinkedHashMap reorders entries on get, so
    // each get mutates the map.
    V val = (V)map.getOrDefault(k, null);
    lock.writeLock().unlock();
    return val;
  }

  /**
   * check for key in cache
   * @param k
   * @return
   */
  public boolean containsKey(K k) {
    lock.readLock().lock();
    boolean isContainer = map.containsKey(k);
    lock.readLock().unlock();
    return isContainer;
  }

  /**
   * remove by giving key
   * @param k
   */
  public void remove(K k) {
    lock.writeLock().lock();
    // Removing an entry does not subtract its size from totalSize.
    map.remove(k);
    sizes.remove(k);
    lock.writeLock().unlock();
  }

  /**
   * get cache size
   * @return
   */
  public Long size() {
    return totalSize;
  }

  /**
   * clear all cache
   */
  public void clear() {
    lock.writeLock().lock();
    map.clear();
    sizes.clear();
    totalSize = 0L;
    lock.writeLock().unlock();
  }

  /**
   * get keys in cache
   * @return keys
   */
  public Set<String> getKeySet() {
    // Takes the write lock, so key listing excludes all readers while it runs.
    lock.writeLock().lock();
    Set<String> ret = new HashSet<>();
    map.keySet().forEach(p -> ret.add(p.toString()));
    lock.writeLock().unlock();
    return ret;
  }

}
