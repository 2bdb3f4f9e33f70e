/*
 * Represents one select-list item: an expression with an optional list of aliases. Both are held
 * as children 0 and 1 of the syntax tree, so the setters and later replacements go through
 * setChild and replaceChild. toString renders SQL and leaves out implicit aliases that only repeat
 * a column name. equals and hashCode compare the expression and the aliases.
 */
package com.aliyun.odps.compiler;

public class ExpressionColumnSpec extends ColumnSpec {
    private Expression expression;
    // CONSIDER: do Hive SELECT TRANSFORM support multiple columns in one ColumnSpec?
    private SyntaxTreeNodeList<Identifier> aliases;

    public ExpressionColumnSpec(Expression exp, SyntaxTreeNodeList<Identifier> alias) {
        // The node takes its position from the expression's parse info.
        this(exp.pt, exp, alias);
    }

    ExpressionColumnSpec(ParseTreeInfo pt, Expression exp, SyntaxTreeNodeList<Identifier> alias) {
        super(pt);
        assert exp != null;
        // Goes through setChild, so the field is updated through replaceChild like any later
        // replacement.
        setExpression(exp);
        setAliases(alias);
    }

    ExpressionColumnSpec(Expression exp) {
        this(exp, null);
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        setChild(0, expression);
    }

    public SyntaxTreeNodeList<Identifier> getAliases() {
        return aliases;
    }

    public void setAliases(SyntaxTreeNodeList<Identifier> alias) {
        setChild(1, alias);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                expression = replaceChild(id, expression, child);
                break;
            case 1:
                aliases = replaceChild(id, aliases, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf;
        boolean first;

        buf = new StringBuilder(expression.toString());
        if (aliases != null) {
            if (aliases.size() == 1) {
                Identifier alias = aliases.get(0);
                String aliasName = alias.name();

                // CONSIDER: print implicit alias as explicit?
                if (alias.pt == Token.EOF && expression instanceof ColumnVariableFactor) {
                    ColumnVariableFactor columnVar = (ColumnVariableFactor) expression;
                    String columnName = columnVar.getName().name();
                    if (!aliasName.equalsIgnoreCase(columnName)) {
                        buf.append(" AS ");
                        alias.toString(buf);
                    }
                }
                else {
                    buf.append(" AS ");
                    alias.toString(buf);
                }
            }
            else {
                // Several aliases print as a parenthesised list, for example "x AS (p,q)".
                buf.append(" AS (");
                first = true;
                for (int i = 0; i < aliases.size(); i++) {
                    if (first) {
                        first = false;
                    }
                    else {
                        buf.append(',');
                    }
                    buf.append(aliases.get(i));
                }
                buf.append(')');
            }
        }

        return buf.toString();

    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpressionColumnSpec that = (ExpressionColumnSpec) o;

        // The expression is never null here, because the constructor asserts it.
        if (!expression.equals(that.expression)) return false;
        return aliases != null ? aliases.equals(that.aliases) : that.aliases == null;
    }

    @Override
    public int hashCode() {
        int result = expression.hashCode();
        result = 31 * result + (aliases != null ? aliases.hashCode() : 0);
        return result;
    }
}
