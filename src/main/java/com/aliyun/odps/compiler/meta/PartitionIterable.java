/*
 * A lazy, filtered and wrapped view over another Iterable of partitions. Each iterator pulls from
 * the source, holds the first partition the filter accepts in nextPartition, and applies the
 * wrapper only when next() hands that partition out. The filter therefore sees unwrapped
 * partitions. The two-argument constructor uses an identity wrapper.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PartitionIterable implements Iterable<Partition> {

  private Iterable<Partition> iterable;
  private PartitionFilter filter;
  private PartitionWrapper wrapper;

  public PartitionIterable(Iterable<Partition> iterable, PartitionFilter filter) {
    this(iterable, filter, a -> a);
  }

  public PartitionIterable(Iterable<Partition> iterable, PartitionFilter filter, PartitionWrapper wrapper) {
    this.iterable = iterable;
    this.filter = filter;
    this.wrapper = wrapper;
  }

  @Override
  public Iterator<Partition> iterator() {
    return new Iterator<Partition>() {

      // Each call to iterator() gets its own cursor over the source, so iterators do not share
      // progress.
      private Iterator<Partition> all = iterable.iterator();

      private Partition nextPartition = null;

      @Override
      public boolean hasNext() {
        // When a partition is already buffered, hasNext returns true without advancing, so
        // repeated calls skip nothing.
        if (nextPartition != null) {
          return true;
        } else {
          while (all.hasNext()) {
            Partition next = all.next();
            // Rejected partitions are consumed and dropped. For example, with source [p1,p2,p3]
            // and a filter that accepts only p2, the first hasNext reads p1 and p2 and buffers p2,
            // and the next search after that reads p3 and returns false.
            if (filter.filter(next)) {
              nextPartition = next;
              break;
            }
          }
          return nextPartition != null;
        }
      }

      @Override
      public Partition next() {
        // If nothing is buffered, hasNext is run to search ahead, and the method throws only when
        // no accepted partition remains.
        if (nextPartition == null && !hasNext()) {
          throw new NoSuchElementException();
        } else {
          Partition next = nextPartition;
          nextPartition = null;
          // The buffer is cleared before returning so that the next hasNext searches further in
          // the source instead of returning the same partition again.
          return wrapper.wrap(next);
        }
      }
    };
  }


  public interface PartitionFilter {
    boolean filter(Partition value);
  }

  public interface PartitionWrapper {
    Partition wrap(Partition partition);
  }
}
