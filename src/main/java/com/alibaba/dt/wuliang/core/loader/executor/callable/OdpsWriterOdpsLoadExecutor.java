/*
 * Copies a slice of an ODPS table from a tunnel download session into one block of an upload
 * session. It opens a reader over count rows starting at start. For each row, it sets every target
 * column named by a map value to the string of the source field named by its key. Unless
 * writeResult is true, each row also gets smpc_index_uid numbered from start. Any exception is
 * logged and yields false. call only closes its reader and block writer; it does not commit the
 * upload session.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.aliyun.odps.Column;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordReader;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.tunnel.TableTunnel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsWriterOdpsLoadExecutor extends BaseEncryptLoadExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsWriterOdpsLoadExecutor.class);

    private TableTunnel.DownloadSession downloadSession;
    private long start;
    private long count;
    private TableTunnel.UploadSession uploadSession;
    private long blockId;
    Map<String, String> columns;
    private boolean writeResult;

    public OdpsWriterOdpsLoadExecutor(final TableTunnel.DownloadSession downloadSession, long start, long count,
                                      final TableTunnel.UploadSession uploadSession,
                                      final long blockId,
                                      final Map<String, String> columns,
                                      final boolean writeResult
    ) {
        super(null);
        this.downloadSession = downloadSession;
        this.start = start;
        this.count = count;
        this.uploadSession = uploadSession;
        this.blockId = blockId;
        this.columns = columns;
        this.writeResult = writeResult;
    }

    @Override
    public Boolean call() throws Exception {
        Long startIndex = start;
        LOG.info("Get block id {} start {} line {} mapping {} ", blockId, start, count, columns);
        try {
            // start and count pick the slice of the downloaded table, so several tasks can split
            // one download session across blocks.
            RecordReader reader = downloadSession.openRecordReader(start, count);
            RecordWriter writer = uploadSession.openRecordWriter(blockId);
            Record record;
            while ((record = reader.read()) != null) {
                com.aliyun.odps.data.Record writeRecord = uploadSession.newRecord();
                List<String> readerColumns = Arrays.stream(record.getColumns()).map(Column::getName).collect(Collectors.toList());
                List<String> writerColumns = Arrays.stream(writeRecord.getColumns()).map(Column::getName).collect(Collectors.toList());
                for (String inputKey : columns.keySet()) {
                    // Every value is read with getString and set as a String, whatever the source
                    // column type.
                    String value = record.getString(inputKey);
                    writeRecord.set(columns.get(inputKey), value);
                }
                if (!writeResult) {
                    // The number is the row's position in the downloaded table: start 1000 gives
                    // 1000, 1001, and so on.
                    writeRecord.set("smpc_index_uid", String.valueOf(startIndex++));
                }
                writer.write(writeRecord);
            }
            // startIndex only advances when writeResult is false, so with writeResult true both
            // logged numbers equal start.
            LOG.info("After load thread {} upload count {}-{}", Thread.currentThread().getName(), start, startIndex);
            writer.close();
            reader.close();
        } catch (Exception e) {
            LOG.error("Error load {}", e);
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
