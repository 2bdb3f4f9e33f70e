/*
 * Reads records from a RecordReader and writes them as comma-separated text files through FsTool,
 * either plainly or with encryption. call() picks the path. When the constructor received an
 * EncryptLoadRequest, encryptLoad() writes an output file (id string, running index, send columns)
 * and an init file (index, plain ids, append columns), reporting progress at each ten-point step.
 * Otherwise commonLoad() writes only the id columns. Both paths close the reader and writers when
 * done and return the number of records read.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.loader.executor.LoadContext;
import com.alibaba.dt.wuliang.core.request.EncryptLoadRequest;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Common2LocalLoadExecutor extends BaseEncryptLoadExecutor {

    private final static Logger LOG = LoggerFactory.getLogger(Common2LocalLoadExecutor.class);
    private final static Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());
    /**
     * True only when the request was an EncryptLoadRequest; encryptUtil and methodName are then
     * set, and call() takes the encrypted path.
     */
    private boolean encryptLoad = false;
    private EncryptUtil encryptUtil;
    private String methodName;
    private LoadContext loadContext;
    private Integer threadNum;
    /**
     * Expected record count from LoadContext.getCount(), as a double; null turns progress
     * reporting off.
     */
    private Double total = null;

    private RecordReader recordReader;
    private InputRead inputRead;
    private InputSplit inputSplit;
    private FsTool fsTool;

    /**
     * Buffer of 5 MiB (5 × 1024 × 1024 bytes) handed to FsTool for every output writer.
     */
    private static final Integer BUFFER_BYTE_SIZE = 5 * 1024 * 1024;

    /**
     * No InputRead or split is given here, so the supplied recordReader is the only source and
     * threadNum falls back to 1.
     */
    public Common2LocalLoadExecutor(LoadRequest loadRequest, FsTool fsTool, RecordReader recordReader, LoadContext loadContext) throws WuliangException {
        this(loadRequest, fsTool, recordReader, null, loadContext, null);
    }

    public Common2LocalLoadExecutor(LoadRequest loadRequest, FsTool fsTool, RecordReader recordReader, LoadContext loadContext, InputSplit inputSplit) throws WuliangException {
        this(loadRequest, fsTool, recordReader, null, loadContext, inputSplit);
    }

    /**
     * loadContext must be non-null, because getCount is read on it unconditionally below.
     */
    public Common2LocalLoadExecutor(LoadRequest loadRequest, FsTool fsTool, RecordReader recordReader, InputRead inputRead, LoadContext loadContext, InputSplit inputSplit) throws WuliangException {
        super(fsTool);
        this.inputRead = inputRead;
        this.fsTool = fsTool;
        this.recordReader = recordReader;
        this.loadContext = loadContext;
        this.inputSplit = inputSplit;
        if (fsTool == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Loader init failed for fs tool null");
        }
        // Later divides each progress delta; for example, a split with 4 threads gives 4, and no
        // split gives 1.
        threadNum = inputSplit != null && inputSplit.getThreadNum() != null ? inputSplit.getThreadNum().intValue() : 1;
        if (loadContext.getCount() != null) {
            total = loadContext.getCount().doubleValue();
        }
        if (loadRequest instanceof EncryptLoadRequest) {
            this.encryptLoad = true;
            EncryptLoadRequest encryptLoadRequest = (EncryptLoadRequest) loadRequest;
            ProtocolType protocolType = encryptLoadRequest.getProtocolType();
            this.methodName = encryptLoadRequest.getMethodName();
            Spec spec = encryptLoadRequest.getSpec();
            // Any failure while building the encryptor is logged and rethrown as a
            // WuliangException, so construction fails instead of leaving encryptUtil null.
            try {
                this.encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec, this.methodName);
            } catch (Exception e) {
                LOG.error("Error create method ", e);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Build downLoad thread error!");
            }
        }
        // These fill the inherited fields that updateTaskStepPercent checks; if they stay unset,
        // progress is only logged, not sent.
        if (loadContext.getTaskCallBackService() != null) {
            this.taskCallBackService = loadContext.getTaskCallBackService();
        }
        if (loadContext.getTaskName() != null) {
            this.taskName = loadContext.getTaskName();
        }
        if (loadContext.getCurrentStep() != null) {
            this.currentStep = loadContext.getCurrentStep();
        }
        LOG.info("Init with load context {} {} {} total {} threadNum {} input {} ", loadContext, taskName, currentStep, total, threadNum, inputSplit);
    }
    /**
     * Builds one init-file row: the index, then the joined plain id values, then each extend
     * column prefixed by a comma, where an empty value leaves just the comma. For example, index
     * 7, ids "a,b" and extend value "x" give "7,a,b,x". The builder must be empty on entry because
     * its whole content is returned.
     */
    public String handlerInit(StringBuilder result, String indexId, String index, String mappingStr, List<String> extendColumns, Record record) throws WuliangException {
        if (indexId != null) {
            result.append(index);
            result.append(",");
        }
        if (mappingStr != null) {
            result.append(mappingStr);
        }
        if (extendColumns != null) {
            for (String appendKey : extendColumns) {
                result.append(",");
                String val = record.getString(appendKey);
                if (StringUtils.isNotEmpty(val)) {
                    result.append(val);
                }

            }
        }
        result.append(System.lineSeparator());
        return result.toString();
    }
    /**
     * Builds one output row in buildHeader's order: the id string (encrypted with methodName when
     * encryptLoad is set), the index, then each send column value, each followed by a comma. An
     * empty send value still writes its comma, so the columns stay aligned with the header.
     */
    public String handler(StringBuilder result, String mappingId, String indexId, String index, String mappingStr, List<String> sendColumns, Record record) throws WuliangException {
        if (mappingId != null) {
            if (this.encryptLoad) {
                result.append(encryptUtil.encrypt(mappingStr, this.methodName));
            } else {
                result.append(mappingStr);
            }
            result.append(",");
        }
        if (indexId != null) {
            result.append(index);
            result.append(",");
        }
        if (sendColumns != null) {
            for (String appendKey : sendColumns) {
                String val = record.getString(appendKey);
                if (StringUtils.isNotEmpty(val)) {
                    result.append(val);
                }
                result.append(",");
            }
        }
        result.append(System.lineSeparator());
        return result.toString();
    }

    /**
     * Streams every record into the output file and the init file, which carry the same index for
     * a given row. Returns index - start, which counts each record read, including rows skipped
     * for empty ids. Any failure is logged to both loggers and rethrown wrapped in a plain
     * Exception.
     */
    public Long encryptLoad() throws Exception {
        String outputFileName = loadContext.getOutputPath();
        int splitCount = this.inputSplit == null ? 1 : this.inputSplit.getSplitCount().intValue();
        String initFile = loadContext.getInitPath();
        String outputMapping = loadContext.getMappingName();
        String outputIndex = loadContext.getIndexName();
        List<String> columns = new ArrayList<>(Arrays.asList(outputMapping));
        if (outputIndex != null) {
            columns.add(outputIndex);
        }
        Long start = loadContext.getStart();
        List<String> idColumns = loadContext.getIdColumns();
        List<String> extendColumns = loadContext.getAppendColumns();
        List<String> sendColumns = loadContext.getSendColumns();
        BufferedWriter bw = null;
        BufferedWriter iniBw = null;
        try {
            bw = fsTool.createOutputWriter(outputFileName, BUFFER_BYTE_SIZE);
            iniBw = fsTool.createOutputWriter(initFile, BUFFER_BYTE_SIZE);
            Long index = start;
            Double last = 0D;
            // Headers are written before any row, and each matches the field order that handler
            // and handlerInit produce.
            bw.write(this.buildHeader(outputMapping, outputIndex, idColumns, sendColumns));
            iniBw.write(this.buildInitHeader(outputMapping, outputIndex, idColumns, extendColumns));
            LOG.info("Start load data {} {} {} {} {} with index {}", outputMapping, outputIndex, idColumns, extendColumns, sendColumns, index);
            StringBuilder result = new StringBuilder(128);
            // When no reader was supplied, one is opened from inputRead for this split.
            if (recordReader == null) {
                recordReader = inputRead.createRecordReader(inputSplit);
            }
            Record r;
            boolean demo = true;
            while ((r = recordReader.next()) != null) {
                String mappingStr = "";
                Boolean isEmpty = true;
                int i = 0;
                // Joins the id values with commas. For example, ids [a,b] with values "x" and ""
                // give "x,", and the row counts as non-empty because one value has text.
                for (String id : idColumns) {
                    String mappingId = r.getString(id);
                    mappingStr += mappingId;
                    if (StringUtils.isNotEmpty(mappingId)) {
                        isEmpty = false;
                    }
                    if (i < idColumns.size() - 1) {
                        mappingStr += ",";
                    }
                    i++;
                }
                Long l = index;
                // index moves before the row is written, so the first written row carries start +
                // 1.
                index++;
                // rows whose id columns are all empty still consume an index
                if (isEmpty) {
                    continue;
                }
                // Only the first kept row's id string is logged, as a sample.
                if (demo) {
                    LOG.info("Get demo mapping str {} ", mappingStr);
                    demo = false;
                }
                bw.write(handler(result, outputMapping, outputIndex, index.toString(), mappingStr, sendColumns, r));
                // Clearing after each write is needed because handler returns the whole builder
                // content; without it, earlier rows would be written again.
                result.setLength(0);
                iniBw.write(handlerInit(result, outputIndex, index.toString(), mappingStr, extendColumns, r));
                result.setLength(0);
                // Progress is sent only once it rises by more than ten points since the last
                // report. For example, with total 1000 and threadNum 2, after 101 records current
                // is 10.1 > 10, so 10.1 / 2 = 5.05 is sent and last becomes 10.1.
                if (total != null) {
                    Double current = (index - start) * 100 / total;
                    if (current.compareTo(last + 10) > 0) {
                        updateTaskStepPercent((current - last) / threadNum.intValue());
                        last = current;
                    }
                }
            }
            LOG.info("Total load line {}", index - start);
            return index - start;
        } catch (Exception e) {
            LOG.error("Error handler ", e);
            FORWARD_LOG.error("Error handler ", e);
            throw new Exception(e);
        } finally {
            // Runs on both success and failure. The writers are flushed before closing, and a
            // close error is only logged, so it neither replaces the return value nor the
            // exception.
            try {
                if (recordReader != null) {
                    recordReader.close();
                }
                if (inputRead != null) {
                    inputRead.close();
                }
                if (bw != null) {
                    bw.flush();
                    bw.close();
                }
                if (iniBw != null) {
                    iniBw.flush();
                    iniBw.close();
                }

            } catch (Exception e) {
                LOG.error("Error close ", e);
            }
        }

    }

    /*
    按照id 直接输出
    * */
    public Long commonLoad() {
        // Writes the id column names as a header, then one row of raw id values per record, with
        // no index, encryption or progress. Any exception is logged and swallowed, so the method
        // returns 0 instead of a count.
        String outputFileName = loadContext.getOutputPath();
        Long start = loadContext.getStart();
        List<String> idColumns = loadContext.getIdColumns();
        BufferedWriter bw = null;
        try {
            bw = fsTool.createOutputWriter(outputFileName, BUFFER_BYTE_SIZE);
            Long index = start;
            bw.write(String.join(",", idColumns));
            bw.write(System.lineSeparator());

            LOG.info("Start load data {} outputFileName {} ", idColumns, outputFileName);
            StringBuilder result = new StringBuilder(128);

            Record r;
            while ((r = recordReader.next()) != null) {
                bw.write(handler(result, r, idColumns));
                result.setLength(0);
                index++;
            }
            LOG.info("Total load line {} length {}", index - start, fsTool.getFileSize(outputFileName));
            return index - start;
        } catch (Exception e) {
            LOG.error("Error handler ", e);
        } finally {
            try {
                if (recordReader != null) {
                    recordReader.close();
                }
                if (bw != null) {
                    bw.flush();
                    bw.close();
                }
            } catch (Exception e) {
                LOG.error("Error close ", e);
            }
        }
        return 0L;
    }

    /**
     * Joins values with commas and, unlike the other handler, no trailing comma, matching the
     * String.join header; for example, values x and y give "x,y". A null value is appended as the
     * text "null".
     */
    private String handler(StringBuilder result, Record record, List<String> idColumns) throws WuliangException {
        boolean first = true;
        if (idColumns != null) {
            for (String key : idColumns) {
                if (first) {
                    first = false;
                } else {
                    result.append(",");
                }
                result.append(record.getString(key));
            }
        }
        result.append(System.lineSeparator());
        return result.toString();
    }

    @Override
    public Long call() throws Exception {
        if (encryptLoad) {
            return encryptLoad();
        } else {
            // Clears indexName on the caller's LoadContext object; commonLoad never reads it, but
            // the change persists on that shared context.
            loadContext.setIndexName(null);
            return commonLoad();
        }

    }
}
