/*
 * Runs one select-and-encrypt step as a task for the parent executor. It wraps the single input
 * path into a one-element list and passes it, with the output path, column mapping, attribute list
 * and optional encryption settings, to LocalOperator.fileSelectAndEnc. True means the operator
 * finished; any exception is printed, logged and returned as false.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.common.EncryptInst;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerUnionCallableExecutor extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(InnerLeftDiffCallableExecutor.class);
    private String inFileName;
    private String outFileName;
    private Map<String, String> mapping;
    private List<String> attrList;
    private EncryptInst encryptInst;

    public InnerUnionCallableExecutor(FsTool fsTool, String inFileName, String outFileName, Map<String, String> mapping, List<String> attrList, EncryptInst encryptInst) {
        super(fsTool);
        this.inFileName = inFileName;
        this.outFileName = outFileName;
        this.attrList = attrList;
        this.mapping = mapping;
        this.encryptInst = encryptInst;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            LocalOperator localOperator = new LocalOperator(fsTool);
            // Nulls fill the first and fourth positions. A null encryptInst is passed through, and
            // the log below reports it as isEncrypt false.
            localOperator.fileSelectAndEnc(null, Arrays.asList(inFileName),
                    outFileName, null, mapping, attrList, encryptInst);
            LOG.info("Handler inFile {}, outFile{} mapping key {} attrList {} isEncrypt{}",
                    inFileName, outFileName, mapping, attrList, encryptInst != null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
