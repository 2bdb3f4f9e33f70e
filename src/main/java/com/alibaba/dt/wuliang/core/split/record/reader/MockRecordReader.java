/*
 * Serves a fixed, finite run of MockRecord objects without any data source. Each record gets the
 * current index and the constant change value, and there is nothing to open or release.
 */
package com.alibaba.dt.wuliang.core.split.record.reader;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.MockRecord;
import com.alibaba.dt.wuliang.core.split.record.Record;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockRecordReader extends RecordReader {
    private static final Logger LOG = LoggerFactory.getLogger(MockRecordReader.class);

    private int current = 0;
    private int change = 7;
    private int max = 10;

    public MockRecordReader(InputSplit inputSplit) {
        super(inputSplit);
    }


    @Override
    public Record next() throws WuliangException {
        // With current starting at 0 and max at 10, calls return records for indices 0 to 9. Every
        // later call returns null.
        if (current >= max) {

            return null;
        } else {

            MockRecord mockRecord = new MockRecord(current, change);
            current++;

            return mockRecord;
        }
    }

    @Override
    public void init() throws WuliangException {

    }

    @Override
    public void close() throws IOException {

    }
}
