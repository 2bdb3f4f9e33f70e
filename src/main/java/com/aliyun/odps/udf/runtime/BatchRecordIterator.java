/*
 * Walks a fixed array of records in order, handing out each one once; hasNext and next share a
 * single index that only moves forward.
 */
package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.data.Record;

import java.util.Iterator;

public class BatchRecordIterator implements Iterator<Record>{
    private Record[] records;
    private int idx;
    
    public BatchRecordIterator(Record[] recs) {
        this.records = recs;
        idx = 0;
    }
    
    public boolean hasNext() {
        if(idx < records.length)
            return true;
        return false;
    }

    public Record next() {
        if(idx < records.length){
            return records[idx++];
        }
        // Past the end this returns null rather than throwing NoSuchElementException.
        return null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(
                "remove not implemented for BatchRecordIterator");
    }

}
