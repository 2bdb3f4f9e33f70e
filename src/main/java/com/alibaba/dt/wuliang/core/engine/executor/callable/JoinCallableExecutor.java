/*
 * Runs the five-argument FsTool.fileJoin as a task. It joins the disk file with the filter file on
 * mappingKey under the given header and writes to outputFile. Success returns true. Any exception
 * is printed, logged and turned into false, so the caller learns of failure only through the
 * return value.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinCallableExecutor  extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(JoinCallableExecutor.class);

    private String filterFile;

    private String diskFile;

    private String header;

    private String outputFile;

    private String mappingKey;

    public JoinCallableExecutor(FsTool fsTool,
                                String filterFile,
                                String diskFile,
                                String header,
                                String outputFile,
                                String mappingKey){
        super(fsTool);
        this.filterFile = filterFile;
        this.diskFile = diskFile;
        this.header = header;
        this.outputFile = outputFile;
        this.mappingKey = mappingKey;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            // The disk file is passed before the filter file, the reverse of the constructor's
            // order; each path is wrapped in a one-element list.
            fsTool.fileJoin(Arrays.asList(this.diskFile), Arrays.asList(this.filterFile),
                    this.mappingKey, this.header, this.outputFile);
            LOG.info("Handler file {} and file {} mapping key {} header {} output {}",
                    this.filterFile, this.diskFile, this.mappingKey, this.header, this.outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
