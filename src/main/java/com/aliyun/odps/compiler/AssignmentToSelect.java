/*
 * Rewrites table-typed assignments whose right-hand side is a bare variable, visiting every
 * assignment in a compound statement.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

// Replaces the right-hand side of a table-typed assignment that is a plain
// variable with a Select of all the table's columns from that variable.
class AssignmentToSelect extends TreeScanner<Void, Void> {
    public static void transform(CompoundStatement s) {
        new AssignmentToSelect().scan(s, null);
    }

    @Override
    public Void visit(AssignmentStatement t, Void v) {
        // Children are visited first, so nested assignments are rewritten before this one is
        // checked.
        super.visit(t, v);
        if (!(t.getRHS() instanceof VariableFactor)) return null;
        Type lhsType = TreeExt.type(t.getLHS());
        // The variable must already carry a type. Non-table types are left unchanged.
        if (!(lhsType instanceof TableType)) return null;

        // Every new node reuses the original right-hand side's position. The Select has no
        // WHERE-style parts, only a FROM over the variable and the column list.
        t.setRHS(new Select(t.getRHS().pt, new From(t.getRHS().pt,
            new TableVariableRef(((VariableFactor) t.getRHS()).getVariable()), null), null,
            new SelectClause(t.getRHS().pt, false, null,
                generateColumnList((TableType) lhsType)), null));
        return null;
    }

    /**
     * Emits one unqualified column reference per column, in the table type's column order. An
     * empty column list yields an empty list.
     */
    static SyntaxTreeNodeList<ColumnSpec> generateColumnList(TableType type) {
        int numOfColumns = type.columnTypes.size();
        SyntaxTreeNodeList<ColumnSpec> columns =
            new SyntaxTreeNodeList<ColumnSpec>(numOfColumns);
        for (ColumnType colType : type.columnTypes) {
            ExpressionColumnSpec columnSpec = new ExpressionColumnSpec(
                new ColumnVariableFactor((Identifier) null,
                    new Identifier(Token.EOF, colType.columnName)));
            columns.add(columnSpec);
        }
        return columns;
    }
}
