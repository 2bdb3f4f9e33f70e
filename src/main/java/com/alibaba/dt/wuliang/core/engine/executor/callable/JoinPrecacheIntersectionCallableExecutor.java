/*
 * Runs FsTool.fileJoinWithPrecacheIntersection as a task. The cache file and the join file, each
 * in a one-element list, are joined using the join and local mapping keys with the header and
 * split. Results go to two paths, outputFile and joinOutput. Neither path is returned: the Boolean
 * only tells success from failure, and any exception is printed, logged and mapped to false.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinPrecacheIntersectionCallableExecutor  extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(JoinPrecacheIntersectionCallableExecutor.class);

    private String filterFile;

    private String diskFile;

    private String joinMappingKey;

    private String localMappingKey;

    private String header;

    private String split;

    private String outputFile;

    private String joinOutput;

    public JoinPrecacheIntersectionCallableExecutor(FsTool fsTool,
                                                    String cacheFiles,
                                                    String joinFiles,
                                                    String joinMappingKey,
                                                    String localMappingKey,
                                                    String header,
                                                    String split,
                                                    String outputFile,
                                                    String joinOutput) {
        super(fsTool);
        // joinFiles is kept as filterFile and cacheFiles as diskFile, and diskFile is the one
        // passed first to the file tool.
        this.filterFile = joinFiles;
        this.diskFile = cacheFiles;
        this.split = split;
        this.outputFile = outputFile;
        this.joinMappingKey = joinMappingKey;
        this.localMappingKey = localMappingKey;
        this.joinOutput = joinOutput;
        this.header = header;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            fsTool.fileJoinWithPrecacheIntersection(Arrays.asList(this.diskFile),
                    Arrays.asList(this.filterFile),
                    this.joinMappingKey,
                    this.localMappingKey,
                    this.header,
                    this.split,
                    this.outputFile,
                    this.joinOutput
            );
            // The message logs outputFile only; joinOutput is not included.
            LOG.info("Handler file {} and file {} header {} output {}",
                    this.filterFile, this.diskFile, this.header, this.outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
