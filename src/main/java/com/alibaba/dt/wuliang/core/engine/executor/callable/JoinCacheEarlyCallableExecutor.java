/*
 * Runs the eight-argument FsTool.fileJoin as a task that returns true on success and false on any
 * exception. Unlike the shorter join calls, it passes separate mapping keys for the cache side and
 * the join side. It also passes an explicit array of cache columns with the output header, output
 * file and split.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinCacheEarlyCallableExecutor extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(JoinCacheEarlyCallableExecutor.class);


    private String filterFile;

    private String diskFile;

    private String cacheMappingKey;

    private String joinMappingKey;

    private String outputHeader;

    /**
     * The array is stored by reference, so changes the caller makes before call runs are seen by
     * the join.
     */
    private String[] cacheColumns;

    private String outputFile;

    private String split;

    public JoinCacheEarlyCallableExecutor(FsTool fsTool,
                                          String cacheFiles,
                                          String joinFiles,
                                          String cacheMappingKey,
                                          String joinMappingKey,
                                          String outputHeader,
                                          String[] cacheColumns,
                                          String outputFile,
                                          String split) {
        super(fsTool);
        // Parameters are renamed when stored: joinFiles becomes filterFile and cacheFiles becomes
        // diskFile, so the cache file is the one passed first to fileJoin below.
        this.filterFile = joinFiles;
        this.diskFile = cacheFiles;
        this.split = split;
        this.cacheMappingKey = cacheMappingKey;
        this.outputFile = outputFile;
        this.joinMappingKey = joinMappingKey;
        this.outputHeader = outputHeader;
        this.cacheColumns = cacheColumns;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            // Five of the six arguments after the lists are Strings, so swapping two of them would
            // still compile but exchange their roles; keep the order matched to the parameters.
            fsTool.fileJoin(Arrays.asList(this.diskFile),
                    Arrays.asList(this.filterFile),
                    this.cacheMappingKey,
                    this.joinMappingKey,
                    this.outputHeader,
                    this.cacheColumns,
                    this.outputFile,
                    this.split
            );
            LOG.info("Handler file {} and file {} header {} output {}",
                    this.filterFile, this.diskFile, this.outputHeader, this.outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
