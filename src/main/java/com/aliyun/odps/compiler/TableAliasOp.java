/*
 * Data operator that gives its operand a new table qualifier. At construction it copies each of
 * the operand's columns with the alias as table name, keeping source, index, name, unique name and
 * type, and it serves that fixed list from then on.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * TableAlias 算子.
 */
public final
class TableAliasOp extends UnaryTableOp {

    final String alias;
    List<ColumnInfo> columns;


    TableAliasOp(ParseTreeInfo pt, DataOp operand, String alias) {
        super(pt, operand);
        assert alias != null;
        assert operand != null;
        this.alias = alias;
        columns = new ArrayList<>(operand.columns().size());
        // The column list is a snapshot; later changes to the operand's columns are not reflected.
        for (ColumnInfo c : operand.columns()) {
            columns.add(new ColumnInfo(
                c.from, c.index, alias, c.name, c.uniqueName, c.type));
        }
    }

    @Override
    public List<ColumnInfo> columns() {
        return columns;
    }

    @Override
    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Prints the operand in parentheses followed by the alias, e.g. "(<operand>) a".
        return getOperand().toString(buf.append('(')).append(") ").append(alias);
    }
}
