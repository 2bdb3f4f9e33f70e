/*
 * Runs the first join of the intersection flow as a task. It calls FsTool.joinFileMapIntoMemory
 * with the local and remote files, each in a one-element list, plus the memory keys and join key
 * from InterSectionOutput, and writes to tmpOutputFile. Any failure is printed, logged and
 * rethrown as a WuliangException with INTERNAL_ERROR_FOR, so callers handle one error type rather
 * than the file tool's own exceptions.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterSectionStep1JoinExecutor extends CallableExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(InterSectionCallableExecutor.class);

    private String localFile;

    private String remoteFile;

    private InterSectionOutput interSectionOutput;

    private String tmpOutputFile;

    private String outputHeader;

    private static final Integer BUFFER_FLUSH_SIZE = 5 * 1024 * 1024;

    public InterSectionStep1JoinExecutor(FsTool fsTool,
                                         String localFile,
                                         String remoteFile,
                                         InterSectionOutput interSectionOutput,
                                         String tmpOutputFile,
                                         String outputHeader) {
        super(fsTool);
        this.localFile = localFile;
        this.remoteFile = remoteFile;
        this.interSectionOutput = interSectionOutput;
        this.tmpOutputFile = tmpOutputFile;
        this.outputHeader = outputHeader;
    }

    @Override
    public String call() throws Exception {
        try {
            fsTool.joinFileMapIntoMemory(Arrays.asList(this.localFile),
                    Arrays.asList(this.remoteFile),
                    interSectionOutput.getMemoryKeys(),
                    interSectionOutput.getJoinKey(),
                    tmpOutputFile);
            // Returns the temporary path so the caller can pass it to a later step as input.
            return tmpOutputFile;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error flush file {}", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "InterSection first join  error");
        }

    }
}
