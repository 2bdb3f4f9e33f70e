/*
 * Syntax tree node for CREATE MATERIALIZED VIEW. Name, comment and table properties are tree
 * children in slots 0 to 2 and are set through setChild. The function definition, query text,
 * flags and data source are plain fields that never pass through replaceChild. toString rebuilds
 * the statement from the name, flags, comment and properties, and uses the raw query text rather
 * than the dataSource expression. The node reports its category as DML.
 */
package com.aliyun.odps.compiler;

/**
 * 表示创建物化视图的语句
 */
public class CreateMaterializedViewStatement extends Statement {
    private TableNameRef name;
    private StringLiteral comment;
    private SyntaxTreeNodeList<KeyValueProperty> tblProperties;
    /**
     * Set only by the constructor; the class has no setter for it.
     */
    private FunctionDefinition funDef;
    /**
     * Raw text of the AS query, which toString prints as it is.
     */
    private String queryText;
    private boolean ifNotExists;
    private boolean rewriteEnabled;
    /**
     * Plain field, not registered as a tree child.
     */
    private TableExpression dataSource;

    /**
     * 创建物化视图语句的构造函数
     * @param pt 语法树信息
     * @param ifNotExists 是否存在IF NOT EXISTS子句
     * @param name 表的名称
     * @param comment 表的注释
     * @param tblProperties 表的属性列表
     * @param funDef 函数定义
     * @param queryText 查询文本
     * @param rewriteEnabled 是否允许重写
     * @param dataSource 数据源
     */
    public CreateMaterializedViewStatement(ParseTreeInfo pt,
                                           boolean ifNotExists,
                                           TableNameRef name,
                                           StringLiteral comment,
                                           SyntaxTreeNodeList<KeyValueProperty> tblProperties,
                                           FunctionDefinition funDef,
                                           String queryText,
                                           boolean rewriteEnabled,
                                           TableExpression dataSource) {
        // The superclass is set up first, and then the child slots are filled through their
        // setters.
        super(pt);

        this.ifNotExists = ifNotExists;
        this.setName(name);
        this.setComment(comment);
        this.setTblProperties(tblProperties);
        // These three values are assigned directly and bypass replaceChild, unlike name, comment
        // and tblProperties.
        this.funDef = funDef;
        this.queryText = queryText;
        this.rewriteEnabled = rewriteEnabled;
        this.dataSource = dataSource;
    }

    /**
     * 获取表的名称
     * @return 表的名称对象
     */
    public TableNameRef getName() {
        return this.name;
    }
    /**
     * 设置表的名称
     * @param name 表的名称对象
     */
    public void setName(TableNameRef name) {
        this.setChild(0, name);
    }

    /**
     * 获取表的注释
     * @return 表的注释对象
     */
    public StringLiteral getComment() {
        return this.comment;
    }

    /**
     * 设置表的注释
     * @param comment 表的注释对象
     */
    public void setComment(StringLiteral comment) {
        this.setChild(1, comment);
    }

    /**
     * 设置表的属性
     * @param tblProperties 表的属性列表对象
     */
    public void setTblProperties(SyntaxTreeNodeList<KeyValueProperty> tblProperties) {
        this.setChild(2, tblProperties);
    }

    /**
     * 获取查询文本
     * @return 查询文本
     */
    public String getQueryText() {
        return this.queryText;
    }

    /**
     * 设置查询文本
     * @param queryText 查询文本
     */
    public void setQueryText(String queryText) {
        // Changes only what toString prints after AS; dataSource is left untouched.
        this.queryText = queryText;
    }

    /**
     * 判断是否存在IF NOT EXISTS
     * @return 若存在IF NOT EXISTS子句，返回true；否则返回false
     */
    public boolean isIfNotExists() {
        return this.ifNotExists;
    }

    /**
     * 设置是否存在IF NOT EXISTS
     * @param ifNotExists 是否存在IF NOT EXISTS子句
     */
    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    /**
     * 获取数据源对象
     * @return 数据源对象
     */
    public TableExpression getDataSource() {
        return this.dataSource;
    }

    /**
     * 设置数据源对象
     * @param dataSource 数据源对象
     */
    public void setDataSource(TableExpression dataSource) {
        // Direct assignment, so the data source does not pass through setChild or replaceChild.
        this.dataSource =dataSource;
    }

    /**
     * 获取函数定义
     * @return 函数定义对象
     */
    public FunctionDefinition getFunDef() {
        return funDef;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Slots 0, 1 and 2 map to name, comment and table properties; any other id is handed to the
     * superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.name = replaceChild(id, this.name, (TableNameRef)child);
                break;
            case 1:
                this.comment = replaceChild(id, this.comment, (StringLiteral)child);
                break;
            case 2:
                this.tblProperties =replaceChild(id, this.tblProperties, (SyntaxTreeNodeList<KeyValueProperty>)child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public Category getCategory() {
        return Category.DML;
    }

    public SyntaxTreeNodeList<KeyValueProperty> getTblProperties() {
        return this.tblProperties;
    }

    public boolean isRewriteEnabled() {
        return this.rewriteEnabled;
    }

    /**
     * With ifNotExists set, rewriting disabled, name mv, a comment and one property, the output is
     * "CREATE MATERIALIZED VIEW IF NOT EXISTS mv DISABLE REWRITE COMMENT <comment> TBLPROPERTIES
     * (<property>) AS <queryText>;".
     */
    StringBuilder toString(StringBuilder buf) {
        buf.append("CREATE MATERIALIZED VIEW ");
        if (this.ifNotExists) {
            buf.append("IF NOT EXISTS ");
        }
        // The name is appended through its string form, and a null name prints as "null".
        buf.append(this.name);

        // The clause appears only when rewriting is off; an enabled rewrite adds no text.
        if (!this.rewriteEnabled) {
            buf.append(" DISABLE REWRITE");
        }

        if (this.comment != null) {
            buf.append(" COMMENT ").append(comment);
        }
        // A null property list leaves out the whole clause, while an empty list gives
        // "TBLPROPERTIES ()".
        if (this.tblProperties != null) {
            buf.append(" TBLPROPERTIES (");
            appendList(buf, this.tblProperties, ", ");
            buf.append(")");
        }

        buf.append(" AS ");
        // The query text is copied verbatim and followed by a semicolon; a null text prints as
        // "null".
        buf.append(queryText).append(';');
        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

}
