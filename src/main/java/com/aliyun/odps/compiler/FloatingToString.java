/*
 * Marks SELECT output columns whose text comes from a floating-point value: a cast of a float to a
 * string type, or a plain column already marked in an input. The map supplies columns taken
 * directly from inputs, which a cast of such a column does not count.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.FloatingPointType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class FloatingToString extends ColumnAnalysisScanner {

    Map<DataOp, Set<ColumnKey>> op2DirectFromInputCols;

    FloatingToString(Map<DataOp, Set<ColumnKey>> op2DirectFromInputCols) {
        this.op2DirectFromInputCols = op2DirectFromInputCols;
    }

    /**
     * Inputs are analyzed first by super.visit; expressions and columns are walked in step, so
     * their counts must match.
     */
    @Override
    public Void visit(SelectOp t, Void p) {
        super.visit(t, p);

        Iterator<ExpressionColumnSpec> colSpecIt = t.expressions().iterator();
        for (ColumnInfo c : t.columns) {
            if (test(colSpecIt.next(), t)) {
                add(t, c);
            }
        }
        return null;
    }

    /**
     * A column is marked when either side of a merge is marked.
     */
    @Override
    boolean union(boolean l, boolean r) {
        return l || r;
    }

    @Override
    boolean test(SyntaxTreeNode exp, DataOp currentOp) {
        if (!(exp instanceof ExpressionColumnSpec)) {
            return false;
        }

        exp = ((ExpressionColumnSpec) exp).getExpression();
        if (exp instanceof CastFunction) {
            CastFunction castFun = (CastFunction) exp;
            if (TreeExt.type(castFun.getExpression()) instanceof FloatingPointType
                    && TreeExt.type(exp) instanceof AbstractStringType) {
                // A cast of any computed expression counts at once.
                if (!(castFun.getExpression() instanceof ColumnVariableFactor)) {
                    return true;
                }

                // The operand is a column of an input, so it is looked up in the inputs' sets.
                Set<ColumnKey> fromInputCols = new HashSet<ColumnKey>();
                for (DataOp operand : currentOp.operands()) {
                    fromInputCols.addAll(op2DirectFromInputCols.getOrDefault(operand, Collections.<ColumnKey>emptySet()));
                }
                // A cast of an input column counts only when that column is not in the
                // direct-from-input sets of the operator's operands.
                if (!fromInputCols.contains(TreeExt.colRef((ColumnVariableFactor) castFun.getExpression()))) {
                    return true;
                }
            }
        } else if (exp instanceof ColumnVariableFactor) {
            Set<ColumnKey> input = input(currentOp);
            if (input.contains(TreeExt.colRef((ColumnVariableFactor) exp))) {
                return true;
            }
        }
        return false;
    }
}
