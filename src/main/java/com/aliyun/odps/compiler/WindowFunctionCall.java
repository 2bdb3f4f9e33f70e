/*
 * Function call node extended with an OVER window specification. It keeps the superclass's
 * function name, parameters and distinct and star flags, and adds the spec in child slot 2.
 * setChild handles only that slot and forwards every other id to FunctionCall. Printing, equality
 * and hashing all start from the superclass result and then add the spec, so the text is the call
 * followed by " OVER " and the spec's parenthesized form.
 */
package com.aliyun.odps.compiler;

/**
 * A function call with OVER clause.
 */
public final class WindowFunctionCall extends FunctionCall {

    private static final int CHILD_ID = 2;

    private WindowSpec windowSpec;

    public WindowFunctionCall(ParseTreeInfo pt, QualifiedName functionName,
                              boolean isDistinct, boolean isStar,
                              SyntaxTreeNodeList<Expression> params,
                              WindowSpec windowSpec) {
        super(pt, functionName, params, isDistinct, isStar);
        setWindowSpec(windowSpec);
    }

    public WindowSpec getWindowSpec() {
        return windowSpec;
    }

    public void setWindowSpec(WindowSpec windowSpec) {
        // Null is rejected by assertion, which is what lets equals and hashCode dereference
        // windowSpec directly.
        assert windowSpec != null;
        setChild(2, windowSpec);
    }

    @Override
    void setChild(int childId, SyntaxTreeNode child) {
        switch (childId) {
            case 2:
                this.windowSpec = replaceChild(childId, this.windowSpec, child);
                break;
            default:
                super.setChild(childId, child);
                break;
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Appends " OVER " after the superclass output and then the spec's own text, which already
        // includes its parentheses.
        super.toString(buf).append(" OVER ");
        if (windowSpec != null) {
            windowSpec.toString(buf);
        }
        return buf;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // super.equals runs after the class check, so the inherited call parts are only compared
        // between two WindowFunctionCall objects.
        if (!super.equals(o)) {
            return false;
        }

        WindowFunctionCall that = (WindowFunctionCall) o;

        return windowSpec.equals(that.windowSpec);
    }

    @Override
    public int hashCode() {
        // Starts from the inherited call hash and folds in the spec with multiplier 31, consistent
        // with equals.
        int result = super.hashCode();
        result = 31 * result + windowSpec.hashCode();
        return result;
    }
}
