/*
 * Wraps one seven-argument FsTool.fileJoin call as a task that reports success as a Boolean. The
 * disk file and filter file, each in a one-element list, are joined on mappingKey with the given
 * header and split. The result goes to outputFile, and mappingOutputSmall is passed along too.
 * Exceptions are caught, printed, logged and turned into false, so a caller must check the
 * returned value rather than wait for an exception.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinCacheCallableExecutor extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(JoinCacheCallableExecutor.class);

    private String filterFile;

    private String diskFile;

    private String mappingKey;

    private String header;

    private String split;

    private String outputFile;

    private String mappingOutputSmall;

    public JoinCacheCallableExecutor(FsTool fsTool,
                                     String filterFile,
                                     String diskFile,
                                     String mappingKey,
                                     String header,
                                     String split,
                                     String outputFile,
                                     String mappingOutputSmall) {
        super(fsTool);
        this.mappingOutputSmall = mappingOutputSmall;
        this.split = split;
        this.header = header;
        this.outputFile = outputFile;
        this.mappingKey = mappingKey;
        this.filterFile = filterFile;
        this.diskFile = diskFile;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            // The disk file goes first and the filter file second, the reverse of the
            // constructor's order, so keep that order when changing this call.
            fsTool.fileJoin(Arrays.asList(this.diskFile),
                    Arrays.asList(this.filterFile),
                    this.mappingKey,
                    this.header,
                    this.split,
                    this.outputFile,
                    this.mappingOutputSmall);
            // This log line runs only after fileJoin returns, so seeing it means the join
            // completed.
            LOG.info("Handler file {} and file {} mapping key {} header {} output {}",
                    this.filterFile,
                    this.diskFile,
                    this.mappingKey,
                    this.header,
                    this.outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
