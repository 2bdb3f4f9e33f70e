/*
 * Adapts a RecordPuller into an Iterator and treats a null pull as the end of input. hasNext pulls
 * one record ahead and caches it; next hands out the cached record and clears the cache. Calling
 * hasNext several times in a row therefore skips no records.
 */
package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.runtime.interaction.RecordPuller;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RecordIterator implements Iterator<Record> {
  
  private Record nextRecord = null;
  private RecordPuller puller;

  public RecordIterator(RecordPuller puller) {
    if (puller == null)
      throw new RuntimeException("no valid puller provided.");
    this.puller = puller;
  }

  @Override
  public boolean hasNext() {
    // Once the puller has returned null, every later hasNext call pulls again.
    if (nextRecord==null){
      nextRecord = puller.pull();
      if (nextRecord==null)
        return false;
    }
    return true;
  }

  @Override
  public Record next() {
    // If hasNext was not called first, next does the pull itself; at the end of input it throws
    // NoSuchElementException.
    if (nextRecord==null && !hasNext() )
      throw new NoSuchElementException("No more record.");
    Record current = nextRecord;
    nextRecord = null;
    return current;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException(
        "remove not implemented for RecordIterator");
  }
}
