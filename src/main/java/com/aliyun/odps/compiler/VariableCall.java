/*
 * Represents a call made through a variable, built as a FunctionCall whose qualified name comes
 * from the variable's position and name; the variable itself is kept in a final field outside the
 * child list.
 */
package com.aliyun.odps.compiler;

public class VariableCall extends FunctionCall {

    private final Variable var;

    public VariableCall(ParseTreeInfo pt, Variable var, SyntaxTreeNodeList<Expression> params) {
        super(pt, new QualifiedName(var.pt, var.name), params, false, false);
        this.var = var;
    }

    public Variable getVariable() {
        return var;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

}
