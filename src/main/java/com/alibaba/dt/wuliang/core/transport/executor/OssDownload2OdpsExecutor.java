/*
 * Loads one OSS text object into an ODPS tunnel block. The first line is read as a comma-separated
 * header, and each later line is split and written as a record through a RecordWriter on the given
 * block. A failure while reading or writing retries the whole object from the start, up to
 * MAX_RETRY_TIME attempts. The writer is closed after the loop, and the line count of the
 * successful attempt is returned. Progress is the share of characters read against the object
 * size, divided by objectCount.
 */
package com.alibaba.dt.wuliang.core.transport.executor;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.transport.TransportRunTimeConfig;
import com.alibaba.dt.wuliang.core.tool.external.OssTool;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.tunnel.TableTunnel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oss To Odps 下载上传线程
 */
public class OssDownload2OdpsExecutor extends BaseTransportExecutor {

    public static final Logger LOG = LoggerFactory.getLogger(OssDownload2OdpsExecutor.class);

    /**
     * Odps 上传
     */
    private TableTunnel.UploadSession rUploadSession;

    /**
     * block Id
     */
    private Long blockId;

    /**
     * object  name
     */
    private String object;

    /**
     * oss bucket name
     */
    private String oBucketName;

    /**
     * outputTable
     */
    private String outputTable;

    /**
     * outputColumn
     */
    private List<String> columns;

    /**
     * object count
     */
    private int objectCount;

    /**
     * OssTool
     */
    private OssTool transportTool;

    /**
     * TransportRunTimeConfig
     */
    private TransportRunTimeConfig transportRunTimeConfig;

    /**
     * Construct
     */
    public OssDownload2OdpsExecutor(TableTunnel.UploadSession rUploadSession, Long blockId, String object,
                                    String oBucketName, String outputTable, List<String> columns, int objectCount,
                                    OssTool transportTool, TransportRunTimeConfig transportRunTimeConfig) {
        super(null);
        this.rUploadSession = rUploadSession;
        this.blockId = blockId;
        this.object = object;
        this.oBucketName = oBucketName;
        this.outputTable = outputTable;
        this.columns = columns;
        this.objectCount = objectCount;
        this.transportTool = transportTool;
        this.transportRunTimeConfig = transportRunTimeConfig;
    }

    @Override
    public Long call() throws Exception {
        // With no object, the task returns 0 without opening a writer.
        if (object == null) {
            return 0L;
        }
        LOG.info("At thread {} start download files {} blockId {}", Thread.currentThread().getName(), object, blockId);

        Long totalLines = 0L;
        Long totalSize = 0L;
        Double last = 0.0;
        RecordWriter rWriter = null;
        Record rRecord = null;
        int retryTime = 0;
        // Each attempt reopens the writer on the same blockId and rereads the object from its
        // first byte.
        while (retryTime < MAX_RETRY_TIME) {
            try {
                // A failure to open the writer or create a record ends the task at once instead of
                // using a retry.
                rWriter = rUploadSession.openRecordWriter(blockId);
                rRecord = rUploadSession.newRecord();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Open write error {}", e);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "打开上传链接对象异常");
            }

            InputStream oInputStream = transportTool.getObject(oBucketName, object);
            Long total = transportTool.getObjectSize(oBucketName, object);
            BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(oInputStream));
            try {
                // will parse schema
                String header = oBufferedReader.readLine();
                LOG.info("Start download file {} to set {} header {} with columns {}", object, outputTable, header,
                    columns);
                // Header names map to their column positions. If a name appears twice, the later
                // position wins.
                String[] headers = header.split(",");
                Map<String, Integer> headerKeys = new HashMap<>();
                for (int i = 0; i < headers.length; i++) {
                    headerKeys.put(headers[i], i);
                }

                String line;
                // totalLines and totalSize restart with each attempt, so the count covers only
                // the attempt that succeeds.
                totalLines = 0L;
                totalSize = 0L;
                while ((line = oBufferedReader.readLine()) != null) {
                    totalLines++;
                    if (total != null) {
                        // line.length() counts characters without the line terminator, measured
                        // against the object size, so the percentage is approximate. Example: size
                        // 1000, after 100 characters it is 10%, which is ≥ 0 + 10, so 10 /
                        // objectCount is reported.
                        totalSize += line.length();
                        Double totalPercent = totalSize * 100.0 / total;
                        if (totalPercent.compareTo(last + 10.0) >= 0) {
                            updateTaskStepPercent((totalPercent - last) / objectCount);
                            last = totalPercent;
                        }
                    }
                    // Limit -1 keeps trailing empty fields, so "a,," yields three values.
                    String[] values = line.split(",", -1);
                    rRecord = rUploadSession.newRecord();
                    // Index i selects the target column name, but the value is read from that
                    // name's header position, not from position i. Values beyond the column list
                    // are ignored, and columns beyond the row's field count are left unset.
                    for (int i = 0; i < values.length; i++) {
                        if (columns.size() > i) {
                            String keyName = columns.get(i);
                            if (!headerKeys.containsKey(keyName)) {
                                // This exception, like an index past the row's fields, is caught
                                // below and counts as a failed attempt.
                                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                                    "Unknown column name " + keyName);
                            } else {
                                rRecord.set(keyName, values[headerKeys.get(keyName)]);
                            }
                        }
                    }
                    rWriter.write(rRecord);
                    // The commit size only controls how often progress is logged. Nothing is
                    // committed here.
                    if (totalLines % transportRunTimeConfig.getCommitSize() == 0) {
                        // 当前进度
                        LOG.info("Has download total line {}", totalLines);
                    }
                }
                LOG.info("total lines: {}, object: {} is over", totalLines, object);
                // The break skips the retry increment, so retryTime counts only failed attempts.
                break;
            } catch (Exception e) {
                // 失败处理 整体重试
                e.printStackTrace();
                LOG.error("load data from oss to odps exception {}", e.getLocalizedMessage());
            } finally {
                // The reader is closed after every attempt, whether it succeeded or failed.
                try {
                    LOG.info("Object {} is down {} blockId {}", object, totalLines, blockId);
                    if (oBufferedReader != null) {
                        oBufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.warn("Close stream error {}", e);
                }
            }
            retryTime++;
            LOG.info("Start {} ' retry failed!", retryTime);
        }
        // This only logs; the loading path does not change.
        if (retryTime >= CHANGE_MODE_LEVEL) {
            LOG.info("Change to download local file mode...");
        }

        // Reached only when every attempt failed.
        if (retryTime >= MAX_RETRY_TIME) {
            LOG.error("Download object error: {}", object);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "OSS文件下载上传失败");
        }

        try {
            if (rWriter != null) {
                // Closing the writer commits the block; a close error fails the task.
                rWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.warn("Close stream error {}", e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Close record writer failed");
        }
        LOG.info("At thread {} download  file {} total {}", Thread.currentThread().getName(), object, totalLines);
        // The count comes from the last attempt, which is the one that succeeded.
        return totalLines;
    }

}
