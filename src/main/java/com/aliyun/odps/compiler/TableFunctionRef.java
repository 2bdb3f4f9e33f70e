/*
 * Table reference whose rows come from a function call held in child slot 0. Its name, equality
 * and hash are taken from the call. A call with no arguments is printed as its bare qualified
 * name, any other call in full.
 */
package com.aliyun.odps.compiler;

/**
 * A table reference to a table valued function (TVF).
 */
public final class TableFunctionRef extends TableRef {

    private FunctionCall function;

    TableFunctionRef(ParseTreeInfo pt, FunctionCall function) {
        super(pt);
        setFunction(function);
    }

    /**
     * Returns the table function.
     */
    public FunctionCall getFunction() {
        return function;
    }

    public void setFunction(FunctionCall function) {
        setChild(0, function);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                function = replaceChild(id, function, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public StringBuilder toString(StringBuilder buf) {
        // A null or empty argument list prints only the name, so a call f() appears as f; a call
        // with arguments prints the whole call text.
        if (function.getArguments() == null || function.getArguments().isEmpty()) {
            return function.getName().toString(buf);
        } else {
            return function.toString(buf);
        }
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableFunctionRef that = (TableFunctionRef) o;

        // Equality and hash depend only on the call.
        return function.equals(that.function);
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }

    @Override
    public QualifiedName getName() {
        // Reports the function's qualified name as the table name, so the call can be named like
        // an ordinary table.
        return function.getName();
    }
}
