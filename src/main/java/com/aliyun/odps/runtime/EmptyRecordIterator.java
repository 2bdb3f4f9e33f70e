/*
 * Iterator over no records: hasNext always returns false, and next always throws
 * NoSuchElementException.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.data.Record;

import java.util.Iterator;
import java.util.NoSuchElementException;

class EmptyRecordIterator implements Iterator<Record> {

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public Record next() {
    throw new NoSuchElementException();
  }

}
