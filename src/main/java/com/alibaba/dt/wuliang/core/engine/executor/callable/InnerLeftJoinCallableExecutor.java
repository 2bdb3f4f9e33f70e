/*
 * Runs one left-join step as a task for the parent executor. It stores single left and right file
 * paths and splits the join-key map into two matching key lists. On call it passes them, with the
 * attribute lists, name mapping, loadRight flag and optional encryption settings, to
 * LocalOperator.fileLeftJoin. The result is true on success; any exception is printed, logged and
 * reported as false.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.core.common.EncryptInst;
import com.alibaba.dt.wuliang.core.common.OperatorNameMapping;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//TODO 这里实际上是一个本地算子，需要被抽象出来
public class InnerLeftJoinCallableExecutor extends CallableExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(InnerLeftJoinCallableExecutor.class);
    private String leftFile;
    private String rightFile;
    private OperatorNameMapping nameMapping;
    private List<String> leftAttrs;
    private List<String> rightAttrs;
    private String outputFile;
    private Boolean loadRight;
    private List<String> leftJoinKeys;
    private List<String> rightJoinKeys;
    private EncryptInst encryptInst;

    public InnerLeftJoinCallableExecutor(FsTool fsTool,
                                         String leftFile,
                                         String rightFile,
                                         String outputFile,
                                         Boolean loadRight,
                                         OperatorNameMapping nameMapping,
                                         List<String> leftAttrs,
                                         List<String> rightAttrs,
                                         Map<String, String> joinKeys,
                                         EncryptInst encryptInst) {
        super(fsTool);
        this.leftFile = leftFile;
        this.rightFile = rightFile;
        this.outputFile = outputFile;
        this.leftAttrs = leftAttrs;
        this.nameMapping = nameMapping;
        this.rightAttrs = rightAttrs;
        // Splits the map into parallel lists so the i-th left key pairs with the i-th right key.
        // Both come from one pass over the entries, so the pairing holds whatever order the map
        // iterates in. Example: {uid: user_id} gives left [uid] and right [user_id]. A null map
        // throws here, before any file work.
        this.leftJoinKeys = new ArrayList<>(joinKeys.size());
        this.rightJoinKeys = new ArrayList<>(joinKeys.size());
        for (Map.Entry<String, String> entry : joinKeys.entrySet()) {
            leftJoinKeys.add(entry.getKey());
            rightJoinKeys.add(entry.getValue());
        }
        this.encryptInst = encryptInst;
        this.loadRight = loadRight;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            LocalOperator localOperator = new LocalOperator(fsTool);
            // The argument order differs from the constructor: loadRight comes right after
            // outputFile, and nulls fill the first and sixth positions.
            localOperator.fileLeftJoin(null, Arrays.asList(leftFile), Arrays.asList(rightFile),
                    outputFile, loadRight, null, nameMapping, leftAttrs, rightAttrs,
                    leftJoinKeys, rightJoinKeys, encryptInst);
            LOG.info("Handler leftFiles {}, rightFiles{} left join keys {} right join keys {} output {}",
                    leftFile, rightFile, leftJoinKeys, rightJoinKeys, outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error file join for {}", e);
            return false;
        }
    }
}
