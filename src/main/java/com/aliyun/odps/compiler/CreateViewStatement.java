/*
 * Syntax tree node for CREATE VIEW, covering plain views and parameterized views whose
 * FunctionDefinition supplies parameters, a return variable and a return type. The constructor
 * sends name, columns, comment, properties and query through setChild, while queryText and the
 * replace, ifNotExists and isPlainOldView flags are plain fields. toString rebuilds the statement
 * text and uses isPlainOldView to choose both the header form and how the body is printed.
 */
package com.aliyun.odps.compiler;

/**
 * CREATE [OR REPLACE] VIEW [IF NOT EXISTS] [db_name.]view_name [(column, ...)] AS SELECT ... FROM ...;
 */
public class CreateViewStatement extends Statement {
    private TableNameRef                      name;
    private SyntaxTreeNodeList<NameType>      columns;
    private StringLiteral                     comment;
    private SyntaxTreeNodeList<KeyValueProperty>       tblProperties;
    private SyntaxTreeNodeList<StringLiteral>     resources;
    private FunctionDefinition                         query;
    private String                            queryText;
    boolean                                   replace;
    boolean                                   ifNotExists;
    /**
     * When true, toString prints a column list and only the right-hand side of the body's first
     * statement; when false, it prints a parameter list, RETURNS and the whole body.
     */
    boolean                   isPlainOldView;

    public CreateViewStatement(ParseTreeInfo pt, boolean replace, boolean ifNotExists,
                               TableNameRef name, SyntaxTreeNodeList<NameType> columns,
                               StringLiteral comment, SyntaxTreeNodeList<KeyValueProperty> tblProperties,
                               String queryText, FunctionDefinition query,
                               SyntaxTreeNodeList<StringLiteral> resources,boolean isPlainOldView) {
        super(pt);
        this.replace = replace;
        this.ifNotExists = ifNotExists;
        setName(name);
        setColumns(columns);
        setComment(comment);
        setTblProperties(tblProperties);
        setQuery(query);
        // queryText is stored as given; toString prints from the query tree, not from this text.
        this.queryText = queryText;
        this.resources = resources;
        this.isPlainOldView = isPlainOldView;
    }

    public TableNameRef getName() {
        return name;
    }

    public void setName(TableNameRef name) {
        setChild(0, name);
    }

    public SyntaxTreeNodeList<NameType> getColumns() {
        return columns;
    }

    public void setColumns(SyntaxTreeNodeList<NameType> columns) {
        setChild(1, columns);
    }

    public StringLiteral getComment() {
        return comment;
    }

    public void setComment(StringLiteral comment) {
        setChild(2, comment);
    }

    public void setTblProperties(SyntaxTreeNodeList<KeyValueProperty> tblProperties) {
        setChild(3, tblProperties);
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
        return isPlainOldView;
    }

    public void setPlainOldView(boolean plainOldView) {
        isPlainOldView = plainOldView;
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

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.name = replaceChild(id, this.name, child);
                break;
            case 1:
                this.columns = replaceChild(id, this.columns, child);
                break;
            case 2:
                this.comment = replaceChild(id, this.comment, child);
                break;
            case 3:
                this.tblProperties = replaceChild(id, this.tblProperties, child);
                break;
            case 4:
                this.query = replaceChild(id, this.query, child);
                break;
            case 5:
                this.resources = replaceChild(id,this.resources,child);
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public Category getCategory() {
        return Category.DDL;
    }

    public SyntaxTreeNodeList<KeyValueProperty> getTblProperties() {
        return tblProperties;
    }

    StringBuilder toString(StringBuilder buf) {
        buf.append("CREATE ");
        if (replace) {
            buf.append("OR REPLACE ");
        }
        buf.append("VIEW ");
        if (ifNotExists) {
            buf.append("IF NOT EXISTS ");
        }
        // The name is written through its own string form.
        buf.append(name);

        // parameterized view: (args) RETURNS <var> <type>
        if (!isPlainOldView && query.getParameters() != null) {
            buf.append('(');
            for (int i = 0; i < query.getParameters().size(); ++i) {
                buf.append(query.getParameters().get(i));
                if (i < query.getParameters().size() - 1) {
                    buf.append(',');
                }
            }
            buf.append(')');
            if (query.getReturnVariable() != null) {
                buf.append(" RETURNS ").append(query.getReturnVariable());
                // A return type is printed only when a return variable exists.
                if (query.getReturnType() != null) {
                    buf.append(' ').append(query.getReturnType());
                }
            }
        } else if (columns != null) {
            buf.append('(');
            for (int i=0; i < columns.size(); ++i) {
                // Columns are separated by commas without spaces, and only names and comments are
                // printed, not types.
                if (i != 0) {
                    buf.append(',');
                }
                buf.append(columns.get(i).getName());
                if (columns.get(i).getComment() != null) {
                    buf.append(" COMMENT ").append(columns.get(i).getComment());
                }
            }
            buf.append(')');
        }

        if (comment != null) {
            buf.append(" COMMENT ").append(comment);
        }
        if (resources != null) {
            // resources is appended through the list's own string form, unlike tblProperties,
            // which is joined with ", " inside parentheses.
            buf.append(" RESOURCES ").append(resources);
        }

        if (tblProperties != null) {
            buf.append(" TBLPROPERTIES (");
            appendList(buf, tblProperties, ", ");
            buf.append(")");
        }
        buf.append(" AS ");

        // A plain view requires the body's first statement to be an AssignmentStatement and prints
        // only its right-hand side; any other first statement throws ClassCastException.
        if (!isPlainOldView) {
            buf.append(query.getBody()).append(';');
        } else {
            buf.append(((AssignmentStatement)query.getBody().getStatements().get(0)).getRHS()).append(';');
        }
        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
}
