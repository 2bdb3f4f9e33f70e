/*
 * Decides whether a filter guarantees that an expression is not null by scanning for an IS NOT
 * NULL test on it, or for IS NULL under an odd number of NOTs. Results of child nodes are combined
 * with OR, so one qualifying conjunct suffices.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.operator.OperatorType;

public class NotNullDetector extends TreeScanner<Boolean, Void> {

    private Expression notNullExp;
    /**
     * True while under an odd number of NOT operators; each NOT flips it on entry and again on
     * exit.
     */
    private boolean not = false;
    /**
     * Once set, every later visit returns false.
     */
    private boolean invalid = false;

    static boolean test(Expression expression, Expression filter) {
        // A non-null literal needs no filter to prove it.
        if (expression instanceof Literal && !(expression instanceof Null)) {
            return true;
        }
        if (filter == null) {
            return false;
        }
        return new NotNullDetector(expression).scan(filter, null);
    }

    private NotNullDetector(Expression expression) {
        notNullExp = expression;
    }

    @Override public Boolean visit(IsNull t, Void v) {
        return !invalid && (not && !t.isNot() && t.getExpression().equals(notNullExp)
            || !not && t.isNot() && t.getExpression().equals(notNullExp));
    }

    @Override public Boolean visit(UnaryExpression t, Void v) {
        if (invalid || t.getOperator().type() == OperatorType.NEG) {
            return false;
        }
        if (t.getOperator().type() == OperatorType.NOT) {
            not = !not;
        } else if (!not && t.getOperator().type() == OperatorType.IS_NOT_NULL) {
            if (t.getExpression().equals(notNullExp)) {
                return true;
            }
        } else if (not && t.getOperator().type() == OperatorType.IS_NULL) {
            if (t.getExpression().equals(notNullExp)) {
                return true;
            }
        }
        Boolean ok = super.visit(t, v);
        if (t.getOperator().type() == OperatorType.NOT) {
            not = !not;
        }
        return !invalid && ok != null && ok;
    }

    @Override public Boolean visit(BinaryExpression t, Void v) {
        if (!invalid && (t.getOperator().type() == OperatorType.OR
                         || t.getOperator().type() == OperatorType.AND)) {
            if (!not && t.getOperator().type() == OperatorType.OR) {
                invalid = true;
                return false;
            }
            // By De Morgan, an AND under NOT acts as an OR and gives no proof. An OR under NOT
            // acts as an AND, so NOT (x IS NULL OR y = 1) still proves x not null.
            if (not && t.getOperator().type() == OperatorType.AND) {
                invalid = true;
                return false;
            }
            return super.visit(t, null);
        }
        // Other binary operators, such as comparisons, are not scanned and prove nothing.
        return false;
    }

    @Override
    protected Boolean scan(SyntaxTreeNode t, Void v) {
        Boolean ret = super.scan(t, v);
        // Turns a missing result into false, so reduce never unboxes null.
        return ret == null ? false : ret;
    }

    @Override
    public Boolean reduce(Boolean r1, Boolean r2) {
        return r1 || r2;
    }
}
