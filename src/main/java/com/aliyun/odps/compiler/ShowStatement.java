/*
 * Represents one general SHOW statement whose kind is an enum value, with an optional table
 * partition, column list, job name, FROM and TO bounds and a limit. The three shorter constructors
 * chain into the eight-argument one and pass null for every part they lack. Each setter except
 * setType writes through setChild using a fixed slot from 0 to 5. toString writes SHOW and the
 * enum name, then each non-null part in a fixed order, and ends with ';'.
 */
package com.aliyun.odps.compiler;

public final class ShowStatement extends Statement {

    /**
     * Package-private, so only code in this package can name a kind; toString prints the constant
     * names exactly as declared.
     */
    enum Type {
        SECURITYCONFIGURATION,
        FLAGS,
        P,
        JOB,
        STATISTIC_LIST,
        STATISTIC,
        FUNCTIONS,
        SERVERS,
    }

    private Type type;

    private TablePartition tablePartition;

    private StringLiteral jobName;

    private StringLiteral from;

    private StringLiteral to;

    private BigintLiteral limit;

    private SyntaxTreeNodeList<Identifier> columns;

    /**
     * Form that holds only the kind, with every part null.
     */
    ShowStatement(ParseTreeInfo pt, Type type) {
        this(pt, type, null, null);
    }

    /**
     * Form that holds a table partition and a column list.
     */
    ShowStatement(ParseTreeInfo pt, Type type, TablePartition tp, SyntaxTreeNodeList<Identifier> columns) {
        this(pt, type, tp, columns, null, null, null, null);
    }

    /**
     * Form that holds a job name, a FROM and TO range and a limit, with no partition or columns.
     */
    public ShowStatement(ParseTreeInfo pt, Type type, StringLiteral name, StringLiteral from,
            StringLiteral to, BigintLiteral number) {
        this(pt, type, null, null, name, from, to, number);
    }

    ShowStatement(ParseTreeInfo pt, Type type, TablePartition tp, SyntaxTreeNodeList<Identifier> columns,
            StringLiteral name, StringLiteral from, StringLiteral to, BigintLiteral number) {
        super(pt);
        // The type is stored directly; the six nullable parts then go through their setters, and
        // so through setChild.
        setType(type);
        setTablePartition(tp);
        setJobName(name);
        setFrom(from);
        setTo(to);
        setLimit(number);
        setColumns(columns);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public TablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(TablePartition tablePartition) {
        setChild(0, tablePartition);
    }

    public StringLiteral getJobName() {
        return jobName;
    }

    public void setJobName(StringLiteral jobName) {
        setChild(1, jobName);
    }

    public StringLiteral getFrom() {
        return from;
    }

    public void setFrom(StringLiteral from) {
        setChild(2, from);
    }

    public StringLiteral getTo() {
        return to;
    }

    public void setTo(StringLiteral to) {
        setChild(3, to);
    }

    public BigintLiteral getLimit() {
        return limit;
    }

    public void setLimit(BigintLiteral limit) {
        setChild(4, limit);
    }

    public SyntaxTreeNodeList<Identifier> getColumns() {
        return columns;
    }

    public void setColumns(SyntaxTreeNodeList<Identifier> columns) {
        setChild(5, columns);
    }

    /**
     * Slots: 0 table partition, 1 job name, 2 from, 3 to, 4 limit, 5 columns; any other index goes
     * to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0:
            tablePartition = replaceChild(id, tablePartition, child);
            break;
        case 1:
            jobName = replaceChild(id, jobName, child);
            break;
        case 2:
            from = replaceChild(id, from, child);
            break;
        case 3:
            to = replaceChild(id, to, child);
            break;
        case 4:
            limit = replaceChild(id, limit, child);
            break;
        case 5:
            columns = replaceChild(id, columns, child);
            break;
        default:
            super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // Uses the constant name verbatim, so STATISTIC_LIST prints as SHOW STATISTIC_LIST,
        // underscore included.
        StringBuilder sb = new StringBuilder("SHOW ").append(type.name());
        if (tablePartition != null) {
            sb.append(' ').append(tablePartition);
        }
        // A present but empty column list still writes the COLUMNS keyword with its trailing space
        // and no parentheses.
        if (columns != null) {
            sb.append(" COLUMNS ");
            if (!columns.isEmpty())
                sb.append("(").append(columns).append(")");
        }
        // The job name and the limit are appended through their own toString, while FROM and TO
        // below use the raw value field.
        if (jobName != null) {
            sb.append(' ').append(jobName);
        }
        if (from != null) {
            // The raw value is wrapped in single quotes; a from value of x gives " FROM 'x'".
            sb.append(" FROM '").append(from.value).append('\'');
        }
        if (to != null) {
            sb.append(" TO '").append(to.value).append('\'');
        }
        if (limit != null) {
            sb.append(' ').append(limit);
        }
        return sb.append(';').toString();
    }

}
