/*
 * Holds one argument of a skewjoin hint: a table name, its key columns and a list of value tuples.
 * toString renders the name, then the columns in parentheses, then the tuples, dropping the column
 * part or the value part when that list is empty. equals and hashCode both use all three fields.
 */
package com.aliyun.odps.compiler;

import java.util.Iterator;
import java.util.Objects;

/**
 * An arg of SkewJoinHint.
 * <P>
 * It can be the following format:
 * <ul>
 * <li>table_name(skew_key1, skew_key2, ...) (skew_distribution_value1, skew_distribution_value2,
 * ...)
 * <li>table_name(skew_key1, skew_key2, ...) (skew_distribution_value1, skew_distribution_value2,
 * ...), (skew_distribution_value1, skew_distribution_value2, ...)
 * </ul>
 * <P>
 * table_name : the name of table where the skewed data located
 * <P>
 * skew_key : the columns where the skewed data located
 * <p>
 * skew_distribution_value : the distribution values of the skewed data in the skew_key columns
 */
public class SkewJoinHintArgs extends SyntaxTreeNode {
    /**
     * Only its name field is used in toString, not its full text.
     */
    Identifier tableName;
    SyntaxTreeNodeList<Identifier> columns;
    /**
     * One inner list per tuple; the list is not checked to match the column count.
     */
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values;

    public SkewJoinHintArgs(ParseTreeInfo parseTreeInfo,
                            Identifier tableName,
                            SyntaxTreeNodeList<Identifier> columns,
                            SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values) {
        super(parseTreeInfo);
        this.tableName = tableName;
        this.columns = columns;
        this.values = values;
    }

    public Identifier getTableName() {
        return tableName;
    }

    public SyntaxTreeNodeList<Identifier> getColumns() {
        return columns;
    }

    public SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(tableName.name);
        // columns and values must be non-null here, since isEmpty is called on both with no null
        // check.
        if (!columns.isEmpty()) {
            builder.append("(");
            Iterator<Identifier> columnsIter = columns.iterator();
            while (columnsIter.hasNext()) {
                builder.append(columnsIter.next());
                if (columnsIter.hasNext()) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }
        // The tuples get an extra outer pair of parentheses: table t, columns (a,b) and values
        // [[1,2],[3,4]] give t(a,b)((1,2),(3,4)).
        if (!values.isEmpty()) {
            builder.append("(");
            Iterator<SyntaxTreeNodeList<Expression>> valuesOuterIter = values.iterator();
            while(valuesOuterIter.hasNext()) {
                builder.append("(");
                SyntaxTreeNodeList<Expression> value = valuesOuterIter.next();
                Iterator<Expression> valuesInnerIter = value.iterator();
                while (valuesInnerIter.hasNext()) {
                    builder.append(valuesInnerIter.next());
                    if (valuesInnerIter.hasNext()) {
                        builder.append(",");
                    }
                }
                builder.append(")");
                if (valuesOuterIter.hasNext()) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }
        return builder.toString();
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a SkewJoinHintArgs, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        SkewJoinHintArgs args = (SkewJoinHintArgs) o;
        return Objects.equals(tableName, args.tableName) &&
                Objects.equals(columns, args.columns) &&
                Objects.equals(values, args.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, columns, values);
    }
}
