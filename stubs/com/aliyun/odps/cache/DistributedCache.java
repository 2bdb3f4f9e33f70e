// Stand-in for the compute-service SDK's static entry to the job's cached resources (outside
// code); init() gives the implementation that does the reading.
package com.aliyun.odps.cache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.aliyun.odps.Record;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;

/**
 * Passes every read to the implementation given to init(), and a read before init() throws
 * IOException. readCacheTable turns each text row into a Record whose fields are Text or
 * NullWritable.
 */
public class DistributedCache {

  private static volatile DistributedCacheImpl impl;

  private DistributedCache() {
  }

  public static void init(DistributedCacheImpl cacheImpl) {
    impl = cacheImpl;
  }

  private static DistributedCacheImpl impl() throws IOException {
    DistributedCacheImpl i = impl;
    if (i == null) {
      throw new IOException("DistributedCache is not initialized");
    }
    return i;
  }

  public static byte[] readCacheFile(String resourceName) throws IOException {
    return impl().readCacheFile(resourceName);
  }

  public static BufferedInputStream readCacheFileAsStream(String resourceName) throws IOException {
    return impl().readCacheFileAsStream(resourceName);
  }

  public static Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName)
      throws IOException {
    return impl().readCacheArchiveAsStream(resourceName, null);
  }

  public static Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName,
                                                                       String relativePath)
      throws IOException {
    return impl().readCacheArchiveAsStream(resourceName, relativePath);
  }

  /** The rows of a table resource, each field a Text (NullWritable for null). */
  public static Iterable<Record> readCacheTable(String resourceName) throws IOException {
    List<Record> records = new ArrayList<Record>();
    for (String[] row : impl().readCacheTableRows(resourceName)) {
      final Writable[] values = new Writable[row.length];
      for (int i = 0; i < row.length; i++) {
        values[i] = row[i] == null ? NullWritable.get() : new Text(row[i]);
      }
      records.add(new Record() {
        @Override
        public Object[] getAll() {
          return values;
        }
      });
    }
    return records;
  }
}
