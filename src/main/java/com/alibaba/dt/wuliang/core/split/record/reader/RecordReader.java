/*
 * Defines the reader contract. A reader is built for an InputSplit, prepared with init(), pulled
 * with next() until null, and released through Closeable.close().
 */
package com.alibaba.dt.wuliang.core.split.record.reader;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.Record;

import java.io.Closeable;

public abstract class RecordReader implements Closeable {
    /**
     * May be null for the JDBC readers created from a connection.
     */
    protected InputSplit inputSplit;

    public RecordReader(InputSplit inputSplit) {
        this.inputSplit = inputSplit;
    }

    public abstract Record next() throws WuliangException;

    public abstract void init() throws WuliangException;

}
