/*
 * Adapts the native columnar evaluator to the executor interface, both for reducing constant calls
 * and for creating batch evaluators. set must supply the context before any other method is
 * called, because the support checks and evaluator creation read its config. The evaluator is
 * built on first use and then shared until close.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.List;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

public class JNIColumnarExecutor implements OdpsExecutor, AutoCloseable {
    private OdpsRelContext ctx;
    private JNIColumnarEvaluator evaluator;

    @Override
    public boolean supports(RexCall call) {
        // The call is supported only when the config switch is on and the native function list
        // contains the call.
        return ctx.getConfig().enableJNIColumnarExecutor() && JNIColumnarEvaluator.supports(call);
    }

    @Override
    public boolean supportsBatch(RexCall call) {
        return supports(call);
    }

    @Override
    public BatchFunctionEvaluator createBatchReducer(RexCall call, int batchSize) {
        // Built on first use, so an executor that never evaluates anything never allocates a
        // native context.
        if (evaluator == null) {
            evaluator = JNIColumnarEvaluator.create(ctx);
        }
        return evaluator.createFunctionEvaluator(call, batchSize);
    }

    @Override
    public void set(OdpsRelContext c) {
        this.ctx = c;
    }

    @Override
    public void reduce(RexBuilder rexBuilder, List<RexNode> constExps, List<RexNode> reducedValues)
    {
        if (evaluator == null) {
            evaluator = JNIColumnarEvaluator.create(ctx);
        }

        // Each constant call runs as a one-row batch, and its result becomes a literal of the
        // call's type, appended in the same order as constExps.
        for (RexNode exp : constExps) {
            final RexCall call = (RexCall)exp;
            Object[] args = new Object[call.getOperands().size()];
            int i = 0;
            for (RexNode arg : call.getOperands()) {
                try {
                    args[i] = OdpsRelOptUtils.getJavaLiteral(arg);
                    i++;
                } catch (UnsupportedOperationException uoe) {
                    // An operand that can't become a Java literal ends the whole reduction; values
                    // already appended stay in reducedValues.
                    return;
                }
            }
            JNIFunctionColumnarEvaluator functionEvaluator = evaluator.createFunctionEvaluator(call, 1);
            final Object ret = functionEvaluator.evaluateOneRow(args);
            reducedValues.add(ExecutorUtils.makeLiteral(rexBuilder, call.getType(), ret));
        }
    }

    @Override
    public void close() throws Exception {
        // Clearing the field lets a later createBatchReducer or reduce build a fresh evaluator.
        if (evaluator != null) {
            evaluator.close();
            evaluator = null;
        }
    }
}
