/*
 * Builds the output schema of a projection over one operand. The constructor fills two
 * index-aligned lists: exps holds the expression for each output column and columns holds the
 * matching ColumnInfo. When inheritParent is set it first copies every operand column, then it
 * appends the given column specs. Names are made unique without regard to case by appending the
 * current column index, and resolveColumns then runs against the operand over all collected
 * expressions. The shorter constructors fix inheritParent and the hints, and toString prints each
 * expression with its name and type.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectOp extends UnaryTableOp {
    SyntaxTreeNodeList<ExpressionColumnSpec> exps;
    List<ColumnInfo> columns;
    SyntaxTreeNodeList<Hint> hints;

    public SelectOp(ParseTreeInfo pt, DataOp operand, boolean inheritParent,
                    SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs, SyntaxTreeNodeList<Hint> hints) {
        super(pt, operand);
        this.hints = hints;
        // index is both the position of the next output column and the suffix used to make a
        // clashing name unique.
        int index = 0;
        exps = new SyntaxTreeNodeList<>();
        // Holds the lowercased names already taken, so "A" and "a" clash.
        HashSet<String> names = new HashSet<>();
        columns = new ArrayList<>();
        if (inheritParent) {
            for (ColumnInfo c : operand.columns()) {
                String name = c.name;
                // Each inherited column gets a column reference built with an EOF token, the
                // operand column's type attached directly, and an alias equal to its original
                // name.
                ColumnVariableFactor colVar = new ColumnVariableFactor(Token.EOF, c.tableName, name);
                ExpressionColumnSpec colSpec = new ExpressionColumnSpec(colVar, new SyntaxTreeNodeList<>(new Identifier(name)));
                TreeExt.setType(colVar, c.type);
                exps.add(colSpec);
                String uniqueName = name;
                // Example: for operand columns x then X, x is added at index 0; at index 1 X
                // lowercases to the taken x, so it becomes X1. If X1 were also taken it would
                // become X11, because the suffix is appended to the already suffixed name.
                while (!names.add(uniqueName.toLowerCase())) {
                    uniqueName = uniqueName + index;
                }
                // The ColumnInfo keeps the original name as well as the uniquified one.
                ColumnInfo colInfo = new ColumnInfo(this, index, c.tableName, name, uniqueName, c.type);
                columns.add(colInfo);
                index++;
            }
        }

        if (columnSpecs != null && !columnSpecs.isEmpty())
            for (ExpressionColumnSpec c : columnSpecs) {
                // Only the first alias names the column, so every spec must carry at least one
                // alias.
                String name = c.getAliases().get(0).name();
                String uniqueName = name;
                while (!names.add(uniqueName.toLowerCase())) {
                    uniqueName = uniqueName + index;
                }
                String tableName = null;
                if (c.getExpression() instanceof ColumnVariableFactor) {
                    ColumnVariableFactor colVar = (ColumnVariableFactor) c.getExpression();
                    String colVarName = colVar.getName().name();
                    // The table qualifier is kept only when the spec is a bare column reference
                    // whose alias matches its column name, ignoring case. For example, t.a AS a
                    // keeps t, but t.a AS b gets no table name.
                    if (name.equalsIgnoreCase(colVarName)) {
                        // if it has table name, get it
                        tableName = colVar.getTableName() == null ? null : colVar.getTableName().name();
                    }
                }
                ColumnInfo col = new ColumnInfo(this, index, tableName, name,
                                                uniqueName, TreeExt.type(c.getExpression()));
                columns.add(col);
                exps.add(c);
                index++;
            }
        assert exps.size() == columns.size();
        // Runs only after both lists are complete, over every expression, inherited ones included.
        resolveColumns(operand, exps);
    }

    public SelectOp(ParseTreeInfo pt, DataOp operand, boolean inheritParent,
                    SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs) {
        this(pt, operand, inheritParent, columnSpecs, null);
    }

    public SelectOp(ParseTreeInfo pt, DataOp operand, SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs) {
        this(pt, operand, false, columnSpecs, null);
    }

    public SelectOp(ParseTreeInfo pt, DataOp operand) {
        // Passes every operand column through, with no extra specs.
        this(pt, operand, true, null, null);
    }

    @Override
    public List<ColumnInfo> columns() {
        return columns;
    }

    List<ExpressionColumnSpec> expressions() {
        return exps;
    }

    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        buf.append("SELECT ");
        boolean first = true;
        int numOfColumns = columns.size();
        // Entry i of columns and entry i of exps describe the same output column.
        assert numOfColumns == exps.size();
        for (int i = 0; i < numOfColumns; i++) {
            if (first) {
                first = false;
            } else {
                buf.append(", ");
            }
            ColumnInfo col = columns.get(i);
            ExpressionColumnSpec exp = exps.get(i);
            // Each column prints as the expression, a space, the output name, a colon and the
            // type; the operand follows in parentheses after FROM.
            buf.append(exp.getExpression().toString())
                    .append(' ')
                    .append(col.name)
                    .append(':')
                    .append(col.type);
        }
        buf.append(" FROM (").append(getOperand().toString()).append(')');
        return buf;
    }
}
