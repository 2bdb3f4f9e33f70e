/*
 * Scans a syntax subtree and reports whether any call in it resolves to an aggregation function; a
 * one-element boolean array is the shared flag that the visits set.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;

public class ExpressionContainsAggregation extends TreeScanner<Void, boolean[]> {
    /**
     * Returns false when no aggregate call is found, including when the tree has no function calls
     * at all.
     */
    public static Boolean test(SyntaxTreeNode t) {
        boolean[] result = new boolean[1];
        t.accept(new ExpressionContainsAggregation(), result);
        return result[0];
    }

    @Override
    public Void visit(FunctionCall t, boolean[] booleans) {
        ResolvedFunctionSignature sig = TreeExt.sig(t);
        // Once an aggregate is found, its arguments are not scanned; calls without a resolved
        // signature, and calls to non-aggregates, are scanned further.
        if (sig != null && sig.getTarget() instanceof AggregationFunction) {
            booleans[0] = true;
            // Also check GroupFunction? e.g. GROUPING
            return null;
        }
        else {
            return super.visit(t, booleans);
        }
    }
}
