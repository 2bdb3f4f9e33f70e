/*
 * Runs FsTool.fileShuffle on one input file as a task, passing the mapping key, the attribute list
 * and a fixed false flag, and writing to outputFile. It returns true when the shuffle completes
 * and false on any exception. That exception is printed and logged under the same "Error file
 * join" message the join tasks use.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShuffleCallableExecutor extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(ShuffleCallableExecutor.class);

    private String inputFile;

    /**
     * The list is kept by reference, so edits the caller makes before call runs reach the shuffle.
     */
    private List<String> attrList;

    private String outputFile;

    private String mappingKey;

    public ShuffleCallableExecutor(FsTool fsTool,
                                   String inputFile,
                                   String outputFile,
                                   String mappingKey,
                                   List<String> attrList) {
        super(fsTool);
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.attrList = attrList;
        this.mappingKey = mappingKey;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            // The last argument is always false here, so this task never picks whatever
            // fileShuffle does when that flag is true.
            fsTool.fileShuffle(Arrays.asList(this.inputFile), this.outputFile, this.mappingKey, this.attrList, false);
            LOG.info("Handler file {} mapping key {} output {}",
                    this.inputFile, this.mappingKey, this.outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
