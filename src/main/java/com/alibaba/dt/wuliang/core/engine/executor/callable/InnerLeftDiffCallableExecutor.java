/*
 * Runs one left-diff step as a task for the parent executor. It wraps the single left and right
 * file paths into one-element lists. It then hands them, with the name mapping, attribute list,
 * loadRight and isShuffle flags and optional encryption settings, to
 * LocalOperator.fileLeftJoinDiff. Success gives true; any exception is printed, logged and turned
 * into false, so callers must check the returned value rather than expect an exception.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.common.EncryptInst;
import com.alibaba.dt.wuliang.core.common.OperatorNameMapping;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//TODO 这里实际上是一个本地算子，需要被抽象出来
public class InnerLeftDiffCallableExecutor extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(InnerLeftDiffCallableExecutor.class);
    private String leftFile;
    private String rightFile;
    private OperatorNameMapping nameMapping;
    private List<String> attrList;
    private String outputFile;
    private boolean loadRight;
    private boolean isShuffle;

    private EncryptInst encryptInst;

    /**
     * Only stores the arguments; no file is touched until call runs.
     */
    public InnerLeftDiffCallableExecutor(FsTool fsTool,
                                         String leftFile, String rightFile, String outputFile, OperatorNameMapping nameMapping,
                                         List<String> attrList, boolean loadRight, boolean isShuffle, EncryptInst encryptInst) {
        super(fsTool);
        this.leftFile = leftFile;
        this.rightFile = rightFile;
        this.outputFile = outputFile;
        this.attrList = attrList;
        this.nameMapping = nameMapping;
        this.loadRight = loadRight;
        this.isShuffle = isShuffle;
        this.encryptInst = encryptInst;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            LocalOperator localOperator = new LocalOperator(fsTool);
            // The two null arguments are passed as they are, and loadRight and isShuffle reach the
            // operator unchanged.
            localOperator.fileLeftJoinDiff(null, Arrays.asList(leftFile), Arrays.asList(rightFile),
                    outputFile, null, nameMapping, attrList, loadRight, isShuffle, encryptInst);
            // Logged only after the operator returns without throwing. nameMapping must be
            // non-null here, or this line throws and the catch turns the result into false.
            LOG.info("Handler leftFiles {}, rightFiles{} mapping key {} output {}",
                    leftFile, rightFile, nameMapping.getLeftMappingName(), outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }

}
