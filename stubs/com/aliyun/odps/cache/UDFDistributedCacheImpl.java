// Stand-in for the compute-service SDK's table-resource reader of the batch UDF runtime (outside
// code): rows of a table resource (see DistributedCacheImpl) as string arrays.
package com.aliyun.odps.cache;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import com.aliyun.odps.udf.TableRecordReader;

public class UDFDistributedCacheImpl {

  private UDFDistributedCacheImpl() {
  }

  public static Iterable<Object[]> readCacheTable(String resourceName) throws IOException {
    final List<String[]> rows = new DistributedCacheImpl().readCacheTableRows(resourceName);
    return new Iterable<Object[]>() {
      @Override
      public Iterator<Object[]> iterator() {
        final Iterator<String[]> it = rows.iterator();
        return new Iterator<Object[]>() {
          @Override
          public boolean hasNext() {
            return it.hasNext();
          }

          @Override
          public Object[] next() {
            return it.next().clone();
          }
        };
      }
    };
  }

  public static TableRecordReader getResourceTableReader(String resourceName) throws IOException {
    final Iterator<Object[]> it = readCacheTable(resourceName).iterator();
    return new TableRecordReader() {
      @Override
      public Object[] read() {
        return it.hasNext() ? it.next() : null;
      }

      @Override
      public void close() {
      }
    };
  }
}
