/*
 * Keeps the record reader, table name and column map given at construction for a load task run as
 * a callable whose Long result comes back null; like the other executors it passes null to the
 * base constructor.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;

import java.util.Map;

public class LocalFileWriteLoadExecutor extends BaseEncryptLoadExecutor {
    private RecordReader recordReader;
    private String table;
    private Map<String, String> columns;

    public LocalFileWriteLoadExecutor(RecordReader recordReader,
                                      String table,
                                      Map<String, String> columns) {
        super(null);
        this.recordReader = recordReader;
        this.table = table;
        this.columns = columns;
    }

    @Override
    public Long call() throws Exception {
        return null;
    }
}
