/*
 * Copies one input split to OSS. Each record is rendered as a delimited text line, and lines are
 * buffered and appended to an OSS object in chunks. call() builds the object path and writes a
 * header line. Each append returns the next append offset, which call() carries into the following
 * append. When the offset passes a configured maximum, output rolls over to a new numbered object
 * with its own header. With an AesEncryptHook, the header is put into the buffer and no chunked
 * flush happens, so everything goes out in one append at the end. The result is the number of data
 * lines written.
 */
package com.alibaba.dt.wuliang.core.transport.executor;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.transport.OssTransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportRunTimeConfig;
import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.OssTool;
import com.alibaba.dt.wuliang.core.transport.hook.impl.AesEncryptHook;
import com.aliyun.odps.PartitionSpec;
import com.google.common.base.Strings;

import java.sql.JDBCType;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsUpload2OssExecutor extends BaseTransportExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsUpload2OssExecutor.class);

    private InputSplit inputSplit;

    private InputRead inputRead;

    private OssTransportConfig ossTransportConfig;

    private TransportRunTimeConfig transportRunTimeConfig;

    private String oFilePath;

    private String outputTable;

    private PreUploadHook preUploadHook = null;

    /**
     * inputTable columns 字段 ,element -> type
     */
    private Map<String, JDBCType> columnType;

    private List<String> columns;

    private PartitionSpec partitionSpec;

    private String oBucketName;

    private OssTool ossTool;

    protected static final Long DEFAULT_START_POSITION = 0L;

    public OdpsUpload2OssExecutor(InputSplit inputSplit, InputRead inputRead, OssTransportConfig ossTransportConfig,
        TransportRunTimeConfig transportRunTimeConfig, String oFilePath, String outputTable,
        Map<String, JDBCType> columnType, List<String> columns, PartitionSpec partitionSpec, String oBucketName,
        OssTool ossTool) {
        super(null);
        this.inputSplit = inputSplit;
        this.inputRead = inputRead;
        this.ossTransportConfig = ossTransportConfig;
        this.transportRunTimeConfig = transportRunTimeConfig;
        this.oFilePath = oFilePath;
        this.outputTable = outputTable;
        this.columnType = columnType;
        this.columns = columns;
        this.partitionSpec = partitionSpec;
        this.oBucketName = oBucketName;
        this.ossTool = ossTool;
    }

    /**
     * 构造新全路径
     *
     * @param oFilePath
     * @param threadId
     * @param outputTable
     * @return
     */
    protected String buildFullPath(String oFilePath, Integer threadId, String outputTable) {
        // The path is oFilePath, then the trailing digits of the current epoch millis, then the
        // two-digit thread id, then "/" and the table. For example, millis 1712345678901 with path
        // length 7 gives "678901"; with thread 3, base "data/" and table "t", the path is
        // "data/67890103/t". No separator is added after oFilePath.
        String pathFormat = "%s%s/%s";
        String threadIdStr = String.valueOf(threadId);
        // Ids below 10 get a leading zero so every thread suffix is at least two digits.
        if (threadId < 10) {
            threadIdStr = "0" + threadIdStr;
        }
        Long current = System.currentTimeMillis();
        StringBuffer stringBuffer = new StringBuffer(current.toString());
        String uploadPath = stringBuffer.substring(transportRunTimeConfig.getPathLength());
        String fullPath = String.format(pathFormat, oFilePath, uploadPath + threadIdStr, outputTable);
        return fullPath;
    }

    /**
     * Build Oss table schema .
     *
     * @param columns
     * @return
     */
    private String buildHeader(List<String> columns) {
        // Joins the names with commas and ends the line with "\n". For example, [a, b] gives
        // "a,b\n", and an empty list gives just "\n".
        StringBuilder tableSchema = new StringBuilder();
        boolean isNotFirst = false;
        for (String elem : columns) {
            if (isNotFirst) {
                tableSchema.append(DEFAULT_DELIMITER);
            }
            isNotFirst = true;
            tableSchema.append(elem);
        }
        tableSchema.append("\n");
        return tableSchema.toString();
    }

    /**
     * 在object头部添加header,便于之后追加数据
     *
     * @param ossFile
     */
    public Long addHeader(String bucketName, String ossFile, List<String> columns) {
        // With no columns, bucket or file, nothing is written and 0 is returned, so the first data
        // append also starts at offset 0.
        if (CollectionUtils.isEmpty(columns) || bucketName == null || ossFile == null) {
            LOG.warn("Add column {} bucket {} file {} error", columns, bucketName, ossFile);
            return DEFAULT_START_POSITION;
        }

        String tableSchema = buildHeader(columns);
        LOG.info("Add table schema {}", tableSchema);

        // The header is appended at offset 0, which starts the object. The returned value is the
        // offset call() uses for its next append.
        return ossTool.appendObject(bucketName, ossFile, tableSchema.getBytes(), DEFAULT_START_POSITION);
    }

    /**
     * 构建write line 方法(OSS)
     *
     * @param record
     * @param columns
     * @param columnType
     * @param partitionSpec
     * @param dataString
     * @throws WuliangException
     */
    protected void handlerUploadLine(Record record, List<String> columns, Map<String, JDBCType> columnType,
        PartitionSpec partitionSpec, StringBuilder dataString) throws WuliangException {
        Object value;
        for (int i = 0; i < columns.size(); i++) {
            String key = columns.get(i);
            JDBCType odpsType = columnType.get(key);
            // Partition key columns take their value from the partition spec, not from the record,
            // so each line repeats the partition value.
            if (partitionSpec != null && partitionSpec.keys().contains(key)) {
                value = partitionSpec.get(key);
            } else {
                // The column type picks the typed getter. FLOAT and DOUBLE share getDouble, TIME
                // and DATE share getDateTime, and any other type is read as a string.
                switch (odpsType) {
                    case BIGINT:
                        value = record.getLong(key);
                        break;
                    case FLOAT:
                    case DOUBLE:
                        value = record.getDouble(key);
                        break;
                    case DECIMAL:
                        value = record.getBigDecimal(key);
                        break;
                    case TIME:
                    case DATE:
                        value = record.getDateTime(key);
                        break;
                    default:
                        value = record.getString(key);
                        break;
                }
            }
            if (preUploadHook == null) {
                // StringBuilder.append(Object) writes a null value as the text "null".
                dataString.append(value);
            } else {
                dataString.append(preUploadHook.handler(key, value));
            }
            // The separator goes between values only, never after the last one. A hook supplies
            // its own splitter in place of the comma.
            if (i < columns.size() - 1) {
                if (preUploadHook == null) {
                    dataString.append(DEFAULT_DELIMITER);
                } else {
                    dataString.append(preUploadHook.getSplitter());
                }
            }
        }
    }

    @Override
    public Long call() throws Exception {
        Boolean needFormatPath = ossTransportConfig.getNeedFormatPath();
        int threadId = inputSplit.getSplitId();
        RecordReader recordReader = inputRead.createRecordReader(inputSplit);
        Record record;
        // If the split has no count, the total becomes Long.MAX_VALUE. The percentage then stays
        // near zero, so no progress is reported.
        long total = inputSplit.getCount() == null ? Long.MAX_VALUE : inputSplit.getCount();
        Double lastPercent = 0.0;
        int threadCount = inputSplit.getSplitCount() == null ? 1 : inputSplit.getSplitCount();
        long lines = 0;
        StringBuilder dataString = new StringBuilder();

        // When formatting, objects are named base_0, base_1, and so on, with originFullPath
        // keeping the base for later rollovers. Without formatting, the first object is oFilePath
        // itself, but a rollover still appends "_" and a number to it.
        String fullPath = needFormatPath ? buildFullPath(oFilePath, threadId, outputTable) : oFilePath;
        String originFullPath = fullPath;
        int fileCount = 0;
        fullPath = needFormatPath ? fullPath + "_" + fileCount++ : fullPath;
        LOG.info("FullPath is : {}", fullPath);
        // A hook's schema, when it has one, replaces the columns for both the header and the line
        // rendering.
        if (preUploadHook != null) {
            List<String> schemas = preUploadHook.tableSchema();
            if (schemas != null) {
                columns = schemas;
            }
        }
        long startPosition = DEFAULT_START_POSITION;
        // 加解密 不做头合并
        if (preUploadHook != null && preUploadHook instanceof AesEncryptHook) {
            dataString.append(buildHeader(columns));
        } else {
            startPosition = addHeader(oBucketName, fullPath, columns);
        }

        LOG.info("Thread {} start consumer data from {} to {} with columns {} ", threadId, inputSplit.getOffset(),
            inputSplit.getCount(), columns);
        while ((record = recordReader.next()) != null) {
            handlerUploadLine(record, columns, columnType, partitionSpec, dataString);
            dataString.append("\n");
            lines++;
            Double currentPercent = lines * 100.0 / total;
            // 状态上报步长
            if (currentPercent.compareTo(lastPercent + 10.0) > 0) {
                updateTaskStepPercent((currentPercent - lastPercent) / threadCount);
                lastPercent = currentPercent;
            }
            // Flushes once the buffer passes the configured limit. The buffer is then reset, and
            // the returned offset feeds the next append.
            if (dataString.length() > transportRunTimeConfig.getOssBufferLimit()
                && !(preUploadHook instanceof AesEncryptHook)) {
                LOG.info("load data from odps to oss: bucket={}, file={}, lines={}", oBucketName, fullPath, lines);
                startPosition = ossTool.appendObject(oBucketName, fullPath, dataString.toString().getBytes(),
                    startPosition);
                dataString = new StringBuilder();
                // The check runs after a flush, so an object can grow past the maximum by up to
                // one buffer before output moves to the next numbered object.
                if (startPosition > transportRunTimeConfig.getPerOssMaxLength()) {
                    fullPath = originFullPath + "_" + fileCount++;
                    LOG.info("Last file is too big ,change another file {}", fullPath);
                    startPosition = addHeader(oBucketName, fullPath, columns);
                }
            }
        }

        // This sends whatever is left after the loop. Its returned offset is not needed because no
        // append follows.
        if (!Strings.isNullOrEmpty(dataString.toString())) {
            LOG.info("load data from odps to oss: bucket={}, file={}, lines={}", oBucketName, fullPath, lines);
            ossTool.appendObject(oBucketName, fullPath, dataString.toString().getBytes(), startPosition);
        }
        // The count covers data lines only; header lines are not included.
        return lines;
    }
}
