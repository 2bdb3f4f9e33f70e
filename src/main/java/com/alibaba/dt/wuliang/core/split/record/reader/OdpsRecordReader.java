/*
 * Reads one split of a table through a caller-supplied tunnel download session. init() must run
 * before next() or close(), because only init() creates recordReader. next() reads one tunnel
 * record per call and wraps it in OdpsRecord, returning null when the tunnel reader returns null.
 * close() closes the tunnel reader and leaves the session to its owner.
 */
package com.alibaba.dt.wuliang.core.split.record.reader;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.OdpsRecord;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.aliyun.odps.tunnel.TableTunnel;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsRecordReader extends RecordReader {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsRecordReader.class);
    private TableTunnel.DownloadSession downloadSession;
    /**
     * Stays null until init() opens it over this reader's split.
     */
    private com.aliyun.odps.data.RecordReader recordReader;


    public OdpsRecordReader(InputSplit inputSplit, TableTunnel.DownloadSession downloadSession) {
        super(inputSplit);
        this.downloadSession = downloadSession;
    }

    @Override
    public Record next() throws WuliangException {
        com.aliyun.odps.data.Record record = null;
        try {
            // An IOException from the tunnel is logged and replaced by a WuliangException; the
            // original exception is not attached.
            record = recordReader.read();
        } catch (IOException e) {
            LOG.error("Read from odps record error ", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "读取odps数据异常");
        }

        if (record != null) {
            OdpsRecord odpsRecord = new OdpsRecord(record);
            return odpsRecord;
        } else {
            return null;
        }
    }

    @Override
    public void init() throws WuliangException {
        try {
            // The split's offset and count choose which rows of the session this reader sees. Any
            // failure while opening is reported as a WuliangException.
            this.recordReader = downloadSession.openRecordReader(inputSplit.getOffset(), inputSplit.getCount());
        } catch (Exception e) {
            LOG.error("Init odps record reader error ", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "创建odps链接异常");
        }
    }

    @Override
    public void close() throws IOException {
        recordReader.close();
    }
}
