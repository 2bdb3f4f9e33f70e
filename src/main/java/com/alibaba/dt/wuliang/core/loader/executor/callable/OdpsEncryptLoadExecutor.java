/*
 * Reads ODPS records through a tunnel RecordReader and writes them as comma-separated lines to a
 * local UTF-8 file whose path comes from the LoadContext. The constructor builds the EncryptUtil
 * from the request's protocol type and spec, and fails with a WuliangException if that throws.
 * call writes the header from buildHeader, then passes each record to handler, which formats one
 * line into a shared StringBuilder. Lines are numbered from the context's start value, and call
 * returns how many lines were written. In its finally block, call closes the reader and closes the
 * writer.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.loader.executor.LoadContext;
import com.alibaba.dt.wuliang.core.request.EncryptLoadRequest;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;
import com.aliyun.odps.Column;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordReader;
import com.aliyun.odps.type.TypeInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsEncryptLoadExecutor extends BaseEncryptLoadExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsEncryptLoadExecutor.class);


    private EncryptLoadRequest encryptLoadRequest;
    private EncryptUtil encryptUtil;
    private String methodName;
    private LoadContext loadContext;
    private RecordReader recordReader;

    public OdpsEncryptLoadExecutor(EncryptLoadRequest encryptLoadRequest, RecordReader recordReader, LoadContext loadContext) throws WuliangException {
        super(null);
        this.encryptLoadRequest = encryptLoadRequest;
        this.recordReader = recordReader;
        this.loadContext = loadContext;
        ProtocolType protocolType = encryptLoadRequest.getProtocolType();
        final String methodName = encryptLoadRequest.getMethodName();
        this.methodName = methodName;

        Spec spec = encryptLoadRequest.getSpec();
        try {

            this.encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec);

        } catch (Exception e) {
            LOG.error("Error create method {}", e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Build downLoad thread error!");
        }
        LOG.info("Init with load context {}", loadContext);
    }


    /**
     * Appends one line to result and returns the whole buffer as a string, so the caller must
     * clear result between records. Every field is followed by a comma, so each line ends with a
     * trailing comma before the line separator.
     */
    public String handler(final StringBuilder result,
                          final String mappingId,
                          final String indexId,
                          final String index,
                          final List<String> idKey,
                          final List<String> append,
                          Record record) throws InvocationTargetException, IllegalAccessException {
        // column name -> column type
        Map<String, TypeInfo> typeMap = Arrays.stream(record.getColumns()).collect(Collectors.toMap(Column::getName, Column::getTypeInfo));
        String mappingStr = "";
        // The id fields are concatenated with no separator before encryption: ids 12 and 3 give
        // the plaintext 123, the same as 1 and 23. A null field adds the text null.
        if (mappingId != null && idKey != null) {
            for (String id : idKey) {
                mappingStr += record.getString(id);
            }
            result.append(encryptUtil.encrypt(mappingStr, methodName));
            result.append(",");
        }
        // The row number is written only when an index column name is configured.
        if (indexId != null) {
            result.append(index);
            result.append(",");
        }
        if (append != null) {
            for (String appendKey : append) {
                // The column type comes from the record's own schema; a name absent from it gives
                // null, which convert handles.
                result.append(convert(record, appendKey, typeMap.get(appendKey)));
                result.append(",");
            }
        }
        result.append(System.lineSeparator());
        return result.toString();
    }

    /**
     * A null record or key gives an empty string, and a missing TypeInfo falls back to
     * String.valueOf of the raw value. STRING uses getString, and every other type uses
     * String.valueOf, which renders a null value as the text null.
     */
    public String convert(final Record value, final String key, final TypeInfo typeInfo) {
        if (value == null || key == null) {
            return "";
        }
        if (typeInfo == null) {
            return String.valueOf(value.get(key));
        }
        switch (typeInfo.getOdpsType()) {
            case STRING:
                return value.getString(key);
            case INT:
            case BIGINT:
            case DOUBLE:
            case FLOAT:
                return String.valueOf(value.get(key));
            default:
                return String.valueOf(value.get(key));
        }

    }

    @Override
    public Long call() throws Exception {
        String outputFileName = loadContext.getOutputPath();
        File file = new File(outputFileName);
        final String outputMapping = loadContext.getMappingName();
        final String outputIndex = loadContext.getIndexName();
        List<String> columns = new ArrayList<>(Arrays.asList(outputMapping));
        if (outputIndex != null) {
            columns.add(outputIndex);
        }
        Long start = loadContext.getStart();
        final List<String> idColumns = loadContext.getIdColumns();
        final List<String> extendColumns = loadContext.getAppendColumns();
        BufferedWriter bw = null;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The buffer holds 10 * 1024 * 1024 chars, so many lines are collected before each
            // write to the file.
            bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 10 * 1024 * 1024);
            // index starts at the context's start, so index - start is the number of records
            // written: start 100 with 3 records ends at 103 and returns 3.
            Long index = start;
            bw.write(buildHeader(outputMapping, outputIndex, idColumns, extendColumns));
            LOG.info("Start load data {} {} {} {} start {}", outputMapping, outputIndex, idColumns, extendColumns, start);
            // A single builder is reused for every line; without the truncation below, each string
            // returned by handler would repeat all earlier lines.
            final StringBuilder result = new StringBuilder(128);
            Record r;
            while ((r = recordReader.read()) != null) {
                bw.write(handler(result, outputMapping, outputIndex, index.toString(), idColumns, extendColumns, r));
                index++;
                // reset for next line
                result.setLength(0);
            }
            LOG.info("Total load line {}", index - start);
            return index - start;
        } catch (Exception e) {
            LOG.error("Error handler ", e);
            // The exception is logged and rethrown, so a failure surfaces from call instead of a
            // count.
            throw e;
        } finally {
            // Cleanup runs on both paths: the reader closes first, then the writer is flushed and
            // closed. An error here is only logged, so it cannot replace the returned count or the
            // exception from the try.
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
    }
}
