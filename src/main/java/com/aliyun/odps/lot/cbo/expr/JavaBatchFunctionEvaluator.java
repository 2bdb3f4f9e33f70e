/*
 * Evaluates one OdpsRexCall row by row over a column batch, using the call's Java evaluator. The
 * constructor pre-fills a reusable argument array with the call's literal operands. evaluate
 * overwrites only the positions whose column array is non-null, applies the evaluator, and writes
 * each row's value into the caller's results array.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.function.Function;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;

final class JavaBatchFunctionEvaluator implements BatchFunctionEvaluator {

    private Function<Object[], Object> evaluator;
    /**
     * Shared per-row argument array. Literal slots are set once in the constructor and kept
     * whenever args[j] is null; other slots are overwritten each row.
     */
    private final Object[] oneRowArgs;

    JavaBatchFunctionEvaluator(RexCall call, OdpsRelContext ctx) {
        if (call instanceof OdpsRexCall) {
            OdpsRexCall odpsCall = (OdpsRexCall) call;
            evaluator = odpsCall.getEvaluator();
        }

        // Throws when the call is not an OdpsRexCall or carries no evaluator.
        if (evaluator == null) {
            throw new UnsupportedOperationException();
        }

        int argCount = call.getOperands().size();
        oneRowArgs = new Object[argCount];

        for (int i = 0; i < argCount; i++) {
            RexNode operand = call.getOperands().get(i);
            if (operand.getKind() == SqlKind.LITERAL) {
                oneRowArgs[i] = OdpsRelOptUtils.getJavaLiteral(operand);
            }
        }
    }

    @Override
    public Object[] evaluate(
            int startIndex, int endIndex, boolean[] mask, Object[][] args, Object[] results
    ) {
        int argCount = oneRowArgs.length;

        // Rows run from startIndex inclusive to endIndex exclusive. With a mask, rows whose mask
        // entry is false are skipped, and their results entries are left unchanged.
        if (mask == null) {
            for (int i = startIndex; i < endIndex; i++) {
                for (int j = 0; j < argCount; j++) {
                    if (args[j] != null) {
                        oneRowArgs[j] = args[j][i];
                    }
                }
                // The same oneRowArgs array is passed for every row, so its contents change after
                // apply returns.
                results[i] = evaluator.apply(oneRowArgs);
            }
        } else {
            for (int i = startIndex; i < endIndex; i++) {
                if (mask[i]) {
                    for (int j = 0; j < argCount; j++) {
                        if (args[j] != null) {
                            oneRowArgs[j] = args[j][i];
                        }
                    }
                    results[i] = evaluator.apply(oneRowArgs);
                }
            }
        }
        return results;
    }
}
