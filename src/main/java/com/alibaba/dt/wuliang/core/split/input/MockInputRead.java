/*
 * Returns fixed values instead of reading a source: a record count of 100, a split array with only
 * its first slot filled, and readers built by MockRecordReader from whatever split is passed in.
 * The connection, table, partition and split size are all ignored.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.reader.MockRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MockInputRead implements InputRead {


    /**
     * Fixed value returned by the no-argument getRecordCount.
     */
    private int recordCount = 100;

    public MockInputRead(Connection connection) {
    }

    @Override
    public void initReadTable(String tableName, String partitionSpec) {

    }

    @Override
    public Long getRecordCount() {
        return Long.valueOf(recordCount);
    }

    @Override
    public Long getRecordCount(String tableName, String partitionSpec) throws WuliangException {
        // Counting a named table returns null, not a number.
        return null;
    }

    @Override
    public void setMinSplitSize( Integer splitSize   ) {

    }

    @Override
    public InputSplit[] createInputSplit(Integer splitNumber) {
        // The array has splitNumber slots, but only slot 0 is filled (offset 0, count 10), so
        // later slots stay null and a splitNumber of 0 throws ArrayIndexOutOfBoundsException.
        InputSplit[] spilits = new InputSplit[splitNumber];
        InputSplit inputSplit = new InputSplit();
        inputSplit.setOffset(0L);
        inputSplit.setCount(10L);
        spilits[0] = inputSplit;

        return spilits;

    }

    @Override
    public RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException {
        MockRecordReader mockRecordReader = new MockRecordReader(inputSplit);
        return mockRecordReader;

    }

    @Override
    public RecordReader createOnlineRecordReader(List<String> ids, String userIdColumn)
            throws WuliangException {
        // Online reads always fail, with UnsupportedOperationException as the cause.
        throw new WuliangException(new UnsupportedOperationException("不支持的在线数据源类型"));
    }

    @Override
    public void close() {

    }

}
