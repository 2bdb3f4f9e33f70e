/*
 * Makes a PullerAdapterForEE usable as an Iterator of Records. hasNext asks the puller, and next
 * wraps each pulled Object[] row in a new ArrayRecord of the fixed schema. A null row throws
 * NoSuchElementException, and remove is unsupported.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.Column;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.impl.batch.PullerAdapterForEE;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the rows pulled from a {@link PullerAdapterForEE},
 * wrapping each row in a {@link Record} of the given schema.
 */
class PullerRecordIterator implements Iterator<Record> {
    private PullerAdapterForEE puller;
    private Column[] schema;

    PullerRecordIterator(PullerAdapterForEE puller, Column[] schema) {
        this.puller = puller;
        this.schema = schema;
    }

    @Override
    public boolean hasNext() {
        return puller.hasNext();
    }

    @Override
    public Record next() {
        Object[] row = puller.getNextRow();
        if (row == null)
            throw new NoSuchElementException();

        // Each call builds a new record, so a record that was already returned is not changed by
        // later calls.
        Record record = new ArrayRecord(schema);
        record.set(row);
        return record;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
