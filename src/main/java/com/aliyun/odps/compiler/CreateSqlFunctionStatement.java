/*
 * Syntax tree node for a statement that defines a SQL function from a name, an optional comment,
 * an optional resource list and a FunctionDefinition that holds the parameters, return variable
 * and type, and body. The name, comment, query and resources setters all route through setChild
 * with fixed slot ids, so those children pass through replaceChild. queryText and the replace and
 * ifNotExists flags are plain fields. toString rebuilds statement text from these parts, and
 * getCategory reports the statement as DDL.
 */
package com.aliyun.odps.compiler;

public class CreateSqlFunctionStatement extends CreateFunctionStatement {
    private QualifiedName name;
    private StringLiteral comment;
    private SyntaxTreeNodeList<StringLiteral> resources;
    private FunctionDefinition query;
    private String queryText;
    boolean replace;
    boolean ifNotExists;


    /**
     * Name, comment and query go through their setters and so through setChild. queryText and
     * resources are stored directly on the fields.
     */
    public CreateSqlFunctionStatement(ParseTreeInfo pt, boolean replace, boolean ifNotExists,
                                      QualifiedName name, StringLiteral comment, String queryText, FunctionDefinition query,
                                      SyntaxTreeNodeList<StringLiteral> resources) {
        super(pt);
        this.replace = replace;
        this.ifNotExists = ifNotExists;
        setName(name);
        setComment(comment);
        setQuery(query);
        this.queryText = queryText;
        this.resources = resources;
    }

    public QualifiedName getName() {
        return name;
    }

    public void setName(QualifiedName name) {
        setChild(0, name);
    }

    public StringLiteral getComment() {
        return comment;
    }

    public void setComment(StringLiteral comment) {
        setChild(2, comment);
    }

    public FunctionDefinition getQuery() {
        return query;
    }

    public void setQuery(FunctionDefinition query) {
        setChild(4, query);
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public boolean isReplace() {
        return replace;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;

    }

    public boolean isPlainOldView() {
        return false;
    }

    public SyntaxTreeNodeList<StringLiteral> getResources() {
        return resources;
    }

    public void setResources(SyntaxTreeNodeList<StringLiteral> resources) {
        setChild(5, resources);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Slot ids are 0 name, 2 comment, 4 query and 5 resources. Ids 1 and 3 are accepted and change
     * nothing, and any other id is passed to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                name = replaceChild(id, name, child);
                break;
            case 1:
            case 3:
                break;
            case 2:
                comment = replaceChild(id, comment, child);
                break;
            case 4:
                query = replaceChild(id, query, child);
                break;
            case 5:
                resources = replaceChild(id, resources, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public Category getCategory() {
        return Category.DDL;
    }

    /**
     * Clauses are appended in a fixed order: CREATE, optional OR REPLACE, SQL FUNCTION, optional
     * IF NOT EXISTS, then name, signature, COMMENT, RESOURCES and AS body. For example, with
     * replace set and two parameters, the output reads "CREATE OR REPLACE SQL FUNCTION f(p1,p2)
     * ... AS body;".
     */
    StringBuilder toString(StringBuilder buf) {
        buf.append("CREATE ");
        if (replace) {
            buf.append("OR REPLACE ");
        }
        buf.append("SQL FUNCTION ");
        if (ifNotExists) {
            buf.append("IF NOT EXISTS ");
        }
        buf.append(name);
        // query must be non-null here because its parameters are read without a check. The
        // parenthesised list and the RETURNS clause appear only when parameters is non-null, and
        // an empty list prints as "()".
        if (query.getParameters() != null) {
            buf.append('(');
            for (int i = 0; i < query.getParameters().size(); i++) {
                buf.append(query.getParameters().get(i));
                // A comma with no space goes between parameters but not after the last one.
                if (i < query.getParameters().size() - 1) {
                    buf.append(',');
                }
            }
            buf.append(')');
            // The return type is printed only when a return variable exists, so a type without a
            // variable is dropped.
            if (query.getReturnVariable() != null) {
                buf.append(" RETURNS ").append(query.getReturnVariable());
                if (query.getReturnType() != null) {
                    buf.append(' ').append(query.getReturnType());
                }
            }
        }
        if (comment != null) {
            buf.append(" COMMENT ").append(comment);
        }
        if (resources != null) {
            buf.append(" RESOURCES ").append(resources);
        }
        buf.append(" AS ");
        // The body is always emitted after AS, and the statement text ends with a semicolon.
        buf.append(query.getBody()).append(';');
        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
}
