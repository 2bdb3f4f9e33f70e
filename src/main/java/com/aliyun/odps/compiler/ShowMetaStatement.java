/*
 * Models a metadata SHOW statement (tables, extended table, partitions, changelogs or recycle bin)
 * as a syntax tree node. The constructor stores the kind directly and routes each optional part
 * through its setter, which goes through setChild, so every field write passes through
 * replaceChild. toString rebuilds the statement text by kind, appending only the parts that are
 * present and ending with ';'. accept hands the node to a TreeVisitor.
 */
package com.aliyun.odps.compiler;

public class ShowMetaStatement extends Statement {

    public enum Type {
        TABLES,
        TABLE_EXTENDED,
        PARTITIONS,
        CHANGELOGS,
        RECYCLEBIN,
    }

    /**
     * Package-private and set only by the constructor; it is not a setChild slot, and it alone
     * picks the branch toString takes.
     */
    Type type;

    private Identifier projectName;

    private TablePartition tp;

    private StringLiteral pattern;

    private Identifier changelogId;

    ShowMetaStatement(ParseTreeInfo pt, Type type, Identifier projectName, TablePartition tp,
            StringLiteral pattern, Identifier changeLogId) {
        super(pt);
        this.type = type;
        setProjectName(projectName);
        setTablePartition(tp);
        setPattern(pattern);
        setChangelogId(changeLogId);
    }

    public Identifier getProjectName() {
        return projectName;
    }

    public void setProjectName(Identifier projectName) {
        setChild(0, projectName);
    }

    public TablePartition getTablePartition() {
        return tp;
    }

    public void setTablePartition(TablePartition tp) {
        setChild(1, tp);
    }

    public StringLiteral getPattern() {
        return pattern;
    }

    public void setPattern(StringLiteral pattern) {
        setChild(2, pattern);
    }

    public Identifier getChangelogId() {
        return changelogId;
    }

    public void setChangelogId(Identifier changelogId) {
        setChild(3, changelogId);
    }

    /**
     * Slot 0 is the project, 1 the table partition, 2 the pattern and 3 the changelog id; the
     * setters and the constructor all write through here, and any other index is passed to the
     * superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0:
            projectName = replaceChild(id, projectName, child);
            break;
        case 1:
            tp = replaceChild(id, tp, child);
            break;
        case 2:
            pattern = replaceChild(id, pattern, child);
            break;
        case 3:
            changelogId = replaceChild(id, changelogId, child);
            break;
        default:
            super.setChild(id, child);
        }
    }

    @Override
    public Category getCategory() {
        return Category.DDL;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SHOW ");
        switch (type) {
        case TABLES:
        case TABLE_EXTENDED:
            // TABLES and TABLE_EXTENDED share one branch and differ only in the keyword written
            // here.
            if (type == Type.TABLES) {
                sb.append("TABLES");
            } else {
                sb.append("TABLE EXTENDED");
            }

            // Optional parts are appended in the order IN, pattern LIKE, partition LIKE; for
            // example TABLES with only a project gives SHOW TABLES IN, then the project's text,
            // then ';'.
            if (projectName != null) {
                sb.append(" IN ").append(projectName);
            }

            if (pattern != null) {
                sb.append(" LIKE ").append(pattern);
            }

            // The partition form writes LIKE with the bare table name in single quotes, followed
            // by TablePartition's partition spec string.
            if (tp != null) {    // table partition
                sb.append(" LIKE '").append(tp.getTable().getName().getName()).append("'")
                  .append(tp.getPartitionSpecStr());
            }
            break;
        case PARTITIONS:
            // PARTITIONS and CHANGELOGS append tp's own text with no null check.
            sb.append("PARTITIONS ").append(tp);
            break;
        case CHANGELOGS:
            sb.append("CHANGELOGS FOR TABLE ").append(tp);
            if (changelogId != null)
            {
                // Appends the identifier's raw name field rather than its toString output.
                sb.append(" ").append(changelogId.name);
            }
            break;
        default:
            // RECYCLEBIN
            sb.append("RECYCLEBIN");
            // RECYCLEBIN, like the table kinds, accepts an optional IN project clause.
            if (projectName != null) {
                sb.append(" IN ").append(projectName);
            }
            break;
        }
        return sb.append(";").toString();
    }
}
