/*
 * Reduces and batch-evaluates Odps calls by running the Java evaluator attached to each
 * OdpsRexCall. supports decides eligibility through ExecutorUtils, using the context given to set,
 * and caches the answer on ExecuteRexCall nodes. createBatchReducer hands the work to
 * JavaBatchFunctionEvaluator, and reduce folds a single all-literal call into a literal.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.List;
import java.util.function.Function;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaExecutor implements OdpsExecutor {

    private static final Log LOG = LogFactory.getLog(JavaExecutor.class);

    /**
     * Assigned only by set; supports and createBatchReducer read whatever set last stored.
     */
    private OdpsRelContext ctx;

    @Override
    public boolean supports(RexCall call) {
        // ExecuteRexCall keeps an answer per executor, keyed by this instance, so the availability
        // check runs once per node; other calls are checked every time.
        if (call instanceof OdpsExecutorImpl.ExecuteRexCall) {
            Boolean executable = ((OdpsExecutorImpl.ExecuteRexCall) call).getExecutable(this);
            if (executable == null) {
                executable = ExecutorUtils.isJavaExecutorAvailable(call, ctx);
                ((OdpsExecutorImpl.ExecuteRexCall) call).setExecutable(this, executable);
            }
            return executable;
        } else {
            return ExecutorUtils.isJavaExecutorAvailable(call, ctx);
        }
    }

    @Override
    public boolean supportsBatch(RexCall n) {
        return supports(n);
    }

    @Override
    public BatchFunctionEvaluator createBatchReducer(RexCall node, int batchSize) {
        return new JavaBatchFunctionEvaluator(node, ctx);
    }

    @Override
    public void reduce(RexBuilder rexBuilder, List<RexNode> constExps, List<RexNode> reducedValues) {
        // Expects exactly one expression and converts every operand with getJavaLiteral, so all
        // operands must be literals.
        assert constExps.size() == 1;
        RexCall call = (RexCall) constExps.get(0);
        LOG.info("Reduce expression: " + call.toString());
        // If the call is not an OdpsRexCall, has no evaluator, or its evaluator throws
        // UnsupportedOperationException, nothing is added to reducedValues.
        if (call instanceof OdpsRexCall) {
            OdpsRexCall odpsCall = (OdpsRexCall) constExps.get(0);
            Function<Object[], Object> evaluator = odpsCall.getEvaluator();
            if (evaluator != null) {
                try {
                    //execute
                    // assume all operands are literals
                    int argCount = call.getOperands().size();
                    Object[] args = new Object[argCount];
                    for (int i = 0; i < argCount; i++) {
                        args[i] = OdpsRelOptUtils.getJavaLiteral(call.getOperands().get(i));
                    }
                    Object javaResult = evaluator.apply(args);
                    reducedValues.add(ExecutorUtils.makeLiteral(rexBuilder, call.getType(), javaResult));
                } catch (UnsupportedOperationException uoe) {
                    LOG.warn("Unsupported expression: "  + call.toString() + "\n" + ExceptionUtils.getFullStackTrace(uoe));
                }
            }
        }

    }

    @Override
    public void set(OdpsRelContext c) {
        this.ctx = c;
    }
}
