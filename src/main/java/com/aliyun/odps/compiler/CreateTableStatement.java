/*
 * Statement node for CREATE [EXTERNAL] TABLE. It holds the name, column and partition schemas,
 * table properties, comment, lifecycle, shard and changelog settings, clustering, data format
 * description, out-of-line constraints and an optional source query. Every child setter funnels
 * into setChild with a slot id counted from CHILD_START, and the constructors pass each child
 * through those setters, so each value goes through replaceChild. The row format, file format,
 * stored-by, location and resources accessors read through dataFormatDesc. toString rebuilds the
 * statement in a fixed clause order.
 */
package com.aliyun.odps.compiler;

public class CreateTableStatement extends Statement {
    /**
     * Slot ids used here are CHILD_START through CHILD_START+10, then CHILD_START+15 for
     * constraints and CHILD_START+16 for the source. Ids 11 to 14 fall through to the superclass.
     */
    static final int CHILD_START = 0;
    private TableNameRef name;
    private TableTypeDeclaration columnSchema;
    private TableTypeDeclaration partitionSchema;
    private SyntaxTreeNodeList<KeyValueProperty> tblProperties;
    private StringLiteral comment;
    private LifecycleClause lifecycle;
    private BigintLiteral shards;
    private BigintLiteral hubLifecycle;
    private BigintLiteral changeLogs;
    private ClusteredByClause clusteredBy;
    private DataFormatDesc dataFormatDesc;
    private ConstraintsSpec outOfLineConstraints;
    private TableExpression dataSource;
    private boolean isExternal;

    boolean checkExists;

    /**
     * Delegates with isExternal false and with clusteredBy, dataFormatDesc and constraints all
     * null.
     */
    CreateTableStatement(ParseTreeInfo pt, TableNameRef name, boolean checkExists,
                         TableTypeDeclaration columnSchema, TableTypeDeclaration partitionSchema,
                         StringLiteral comment, LifecycleClause lifecycle, SyntaxTreeNodeList<KeyValueProperty> tblProperties,
                         BigintLiteral shards, BigintLiteral hubLifecycle, BigintLiteral changeLogs, TableExpression dataSource) {
        this(pt, name, false, checkExists, columnSchema, partitionSchema, comment,
                lifecycle, tblProperties, shards, hubLifecycle, changeLogs, null, null, null, dataSource);
    }

    /**
     * isExternal and checkExists are plain flags. Every other argument passes through its setter,
     * so a null argument is also routed through replaceChild.
     */
    CreateTableStatement(ParseTreeInfo pt, TableNameRef name, boolean isExternal, boolean checkExists,
                         TableTypeDeclaration columnSchema, TableTypeDeclaration partitionSchema,
                         StringLiteral comment, LifecycleClause lifecycle, SyntaxTreeNodeList<KeyValueProperty> tblProperties,
                         BigintLiteral shards, BigintLiteral hubLifecycle, BigintLiteral changeLogs,
                         ClusteredByClause clusteredBy, DataFormatDesc dataFormatDesc,
                         ConstraintsSpec outOfLinePrimaryKey, TableExpression dataSource) {
        super(pt);

        setName(name);
        this.isExternal = isExternal;
        this.checkExists = checkExists;
        setColumnSchema(columnSchema);
        setPartitionSchema(partitionSchema);
        setComment(comment);
        setLifecycle(lifecycle);
        setTblProperties(tblProperties);
        setClusteredBy(clusteredBy);
        setShards(shards);
        setHubLifecycle(hubLifecycle);
        setChangeLogs(changeLogs);
        setDataFormatDesc(dataFormatDesc);
        setOutOfLineConstraints(outOfLinePrimaryKey);
        setDataSource(dataSource);
    }

    @Override
    public Category getCategory() {
        return Category.DDL;
    }

    public TableNameRef getName() {
        return name;
    }

    public void setName(TableNameRef name) {
        setChild(CHILD_START, name);
    }

    public TableTypeDeclaration getColumnSchema() {
        return columnSchema;
    }

    public void setColumnSchema(TableTypeDeclaration columnSchema) {
        setChild(CHILD_START + 1, columnSchema);
    }

    public TableTypeDeclaration getPartitionSchema() {
        return partitionSchema;
    }

    public void setPartitionSchema(TableTypeDeclaration partitionSchema) {
        setChild(CHILD_START + 2, partitionSchema);
    }

    public SyntaxTreeNodeList<KeyValueProperty> getTblProperties() {
        return tblProperties;
    }

    public void setTblProperties(SyntaxTreeNodeList<KeyValueProperty> tblProperties) {
        setChild(CHILD_START + 3, tblProperties);
    }

    public StringLiteral getComment() {
        return comment;
    }

    public void setComment(StringLiteral comment) {
        setChild(CHILD_START + 4, comment);
    }

    public LifecycleClause getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(LifecycleClause lifecycle) {
        setChild(CHILD_START + 5, lifecycle);
    }

    public BigintLiteral getShards() {
        return shards;
    }

    public void setShards(BigintLiteral shards) {
        setChild(CHILD_START + 6, shards);
    }

    public BigintLiteral getHubLifecycle() {
        return hubLifecycle;
    }

    public void setHubLifecycle(BigintLiteral hubLifecycle) {
        setChild(CHILD_START + 7, hubLifecycle);
    }

    public BigintLiteral getChangeLogs() {
        return changeLogs;
    }

    public void setChangeLogs(BigintLiteral changeLogs) {
        setChild(CHILD_START + 8, changeLogs);
    }

    public boolean isExternal() {
        return isExternal;
    }

    public ClusteredByClause getClusteredBy() {
        return clusteredBy;
    }

    public void setClusteredBy(ClusteredByClause clusteredBy) {
        setChild(CHILD_START + 9, clusteredBy);
    }

    public DataFormatDesc getDataFormatDesc() {
        return dataFormatDesc;
    }

    /**
     * The format accessors here and below return null when dataFormatDesc is absent instead of
     * dereferencing it.
     */
    public TableRowFormat getRowFormat() {
        return dataFormatDesc == null ? null : dataFormatDesc.getRowFormat();
    }

    public TableFileFormat getFileFormat() {
        return dataFormatDesc == null ? null : dataFormatDesc.getFileFormat();
    }

    public StoredByClause getStoredBy() {
        return dataFormatDesc == null ? null : dataFormatDesc.getStoredBy();
    }

    public StringLiteral getLocation() {
        return dataFormatDesc == null ? null : dataFormatDesc.getLocation();
    }

    public StringLiteral getResources() {
        return dataFormatDesc == null ? null : dataFormatDesc.getResources();
    }

    public void setDataFormatDesc(DataFormatDesc dataFormatDesc) {
        setChild(CHILD_START + 10, dataFormatDesc);
    }

    public TableExpression getDataSource() {
        return dataSource;
    }

    public void setDataSource(TableExpression dataSource) {
        // CHILD_START + 11 + 5 is 16, which must match the case in setChild.
        setChild(CHILD_START + 11 + 5, dataSource);
    }

    public ConstraintsSpec getOutOfLineConstraints() {
        return outOfLineConstraints;
    }

    public void setOutOfLineConstraints(ConstraintsSpec outOfLineConstraints) {
        // CHILD_START + 11 + 4 is 15, which must match the case in setChild.
        setChild(CHILD_START + 11 + 4, outOfLineConstraints);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Each case stores the value returned by replaceChild in the matching field. An unmatched
        // id is handed to the superclass.
        switch (id) {
            case CHILD_START:
                name = replaceChild(id, name, child);
                break;
            case CHILD_START + 1:
                columnSchema = replaceChild(id, columnSchema, child);
                break;
            case CHILD_START + 2:
                partitionSchema = replaceChild(id, partitionSchema, child);
                break;
            case CHILD_START + 3:
                tblProperties = replaceChild(id, tblProperties, child);
                break;
            case CHILD_START + 4:
                comment = replaceChild(id, comment, child);
                break;
            case CHILD_START + 5:
                lifecycle = replaceChild(id, lifecycle, child);
                break;
            case CHILD_START + 6:
                shards = replaceChild(id, shards, child);
                break;
            case CHILD_START + 7:
                hubLifecycle = replaceChild(id, hubLifecycle, child);
                break;
            case CHILD_START + 8:
                changeLogs = replaceChild(id, changeLogs, child);
                break;
            case CHILD_START + 9:
                clusteredBy = replaceChild(id, clusteredBy, child);
                break;
            case CHILD_START + 10:
                dataFormatDesc = replaceChild(id, dataFormatDesc, child);
                break;
            case CHILD_START + 11 + 4:
                outOfLineConstraints = replaceChild(id, outOfLineConstraints, child);
                break;
            case CHILD_START + 11 + 5:
                dataSource = replaceChild(id, dataSource, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // The clauses are emitted as follows: CREATE, optional EXTERNAL, TABLE, optional IF NOT
        // EXISTS, name, columns, COMMENT, PARTITIONED BY, clustering, format, TBLPROPERTIES,
        // lifecycle, shards, CHANGELOGS, AS source and a final semicolon.
        StringBuilder buf = new StringBuilder("CREATE ");
        if (isExternal) {
            buf.append("EXTERNAL ");
        }
        buf.append("TABLE ");
        if (checkExists) {
            buf.append("IF NOT EXISTS ");
        }
        name.toString(buf);

        // The parenthesised part appears only when columnSchema is set. Out-of-line constraints
        // follow the columns inside the same parentheses, so they are not printed when there is no
        // column schema. For example, columns a and b with a constraint c give "(a,b,c)".
        if (columnSchema != null) {
            buf.append("(");
            appendList(buf, columnSchema.getColumns(), ",");
            if (outOfLineConstraints != null) {
                buf.append(",").append(outOfLineConstraints);
            }
            buf.append(")");
        }

        if (comment != null) {
            buf.append(" COMMENT ").append(comment);
        }
        if (partitionSchema != null) {
            // The partition schema is rendered with its short form rather than its full toString.
            buf.append(" PARTITIONED BY ").append(partitionSchema.toShortString());
        }
        if (clusteredBy != null) {
            buf.append(' ');
            clusteredBy.toString(buf);
        }

        if (dataFormatDesc != null) {
            // The format description's text is appended as is, and no separator is added here.
            buf.append(dataFormatDesc.toString());
        }
        if (tblProperties != null) {
            buf.append(" TBLPROPERTIES (");
            // Properties are separated by ", ", while columns use "," with no space.
            appendList(buf, tblProperties, ", ");
            buf.append(")");
        }
        if (lifecycle != null) {
            buf.append(' ').append(lifecycle);
        }

        // Shards print only when the value is positive. HUBLIFECYCLE is nested inside, so it is
        // omitted whenever shards is null or zero, even if hubLifecycle is set.
        if (shards != null && shards.value > 0) {
            buf.append(" INTO ").append(shards).append(" SHARDS");
            if (hubLifecycle != null)
                buf.append(" HUBLIFECYCLE ").append(hubLifecycle);
        }

        if (changeLogs != null) {
            buf.append(" CHANGELOGS ").append(changeLogs);
        }

        if (dataSource != null) {
            // The source query follows AS on a new line.
            buf.append(" AS \n").append(dataSource);
        }
        buf.append(';');
        return buf.toString();
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

}
