/*
 * Copies records from a split RecordReader into one block of an ODPS tunnel upload session. Each
 * map key names the field read from the source record, and its value names the target column. A
 * running smpc_index_uid, counted from offset, is added to each row. After the reader is drained,
 * the block writer and reader are closed and the session is committed. call returns false on
 * TunnelException, IOException or WuliangException, and true otherwise.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.tunnel.TableTunnel;
import com.aliyun.odps.tunnel.TunnelException;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsWriterLoadExecutor extends BaseEncryptLoadExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsWriterLoadExecutor.class);

    private RecordReader recordReader;
    private TableTunnel.UploadSession uploadSession;
    private long blockId;
    private Map<String, String> columns;
    private Long offset;
    private Map<String, String> columnTypes;

    public OdpsWriterLoadExecutor(final RecordReader recordReader,
                                  final TableTunnel.UploadSession uploadSession,
                                  final long blockId,
                                  final Map<String, String> columns,
                                  final Long offset
    ) {
        super(null);
        this.recordReader = recordReader;
        this.uploadSession = uploadSession;
        this.blockId = blockId;
        this.columns = columns;
        this.offset = offset;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            RecordWriter writer = uploadSession.openRecordWriter(blockId);
            Record record;
            // Row numbers start at offset and advance once per record: offset 200 gives rows 200,
            // 201, 202, each stored as a string.
            Long startIndex = offset;
            while ((record = recordReader.next()) != null) {
                com.aliyun.odps.data.Record writeRecord = uploadSession.newRecord();
                Record finalRecord = record;
                columns.entrySet().stream().forEach(elem -> {
                    try {
                        // A WuliangException from reading a field is wrapped in
                        // IllegalStateException, which the catch blocks below do not handle, so it
                        // propagates out of call.
                        writeRecord.set(elem.getValue(), finalRecord.getObject(elem.getKey()));
                    } catch (WuliangException wuliangException1) {
                        throw new IllegalStateException(wuliangException1);
                    }
                });
                // sequential row index
                writeRecord.set("smpc_index_uid", String.valueOf(startIndex++));
                writer.write(writeRecord);
            }
            // The block writer is closed before the session is committed, so the rows written
            // through it are part of the commit.
            writer.close();
            recordReader.close();
            uploadSession.commit();
        } catch (TunnelException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (WuliangException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
