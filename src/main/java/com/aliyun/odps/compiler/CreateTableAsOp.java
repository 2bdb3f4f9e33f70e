/*
 * Unary table operation that creates a table, or a materialized view, from the result of a wrapped
 * DataOp. It stores the target project, table name and DDL options as package-visible fields.
 * columns returns null because the operation yields no result rows. toString renders a
 * statement-like header, then "<-", then the source operation's own text.
 */
package com.aliyun.odps.compiler;

import java.util.List;

class CreateTableAsOp extends UnaryTableOp {

  String project;
  String tableName;
  boolean ifNotExists;
  Long lifecycle;
  DataOp dataSource;
  String comment;
  boolean isMaterializedView;
  String queryText;
  String expandedQueryText;
    boolean rewriteEnabled;

  CreateTableAsOp(
      ParseTreeInfo pt,
      String project,
      String tableName,
      boolean ifNotExists,
      Long lifecycle,
      String comment,
      DataOp dataSource,
      boolean isMaterializedView,
      boolean rewriteEnabled,
      String queryText,
      String expandedQueryText) {
    super(pt, dataSource);
    this.project = project;
    this.tableName = tableName;
    this.ifNotExists = ifNotExists;
    this.lifecycle = lifecycle;
    this.comment = comment;
    // The source is passed to the superclass and also kept here, and toString reads this copy.
    this.dataSource = dataSource;
    this.isMaterializedView = isMaterializedView;
    this.rewriteEnabled = rewriteEnabled;
    this.queryText = queryText;
    this.expandedQueryText = expandedQueryText;
  }

  @Override
  public List<ColumnInfo> columns() {
    // no result returned
    return null;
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
    if (isMaterializedView) {
        buf.append("CREATE MATERIALIZED VIEW ");
    } else {
        buf.append("CREATE TABLE ");
    }
    if (ifNotExists) {
        buf.append("IF NOT EXISTS ");
    }
    buf.append(project).append('.').append(tableName);
    // DISABLE REWRITE is written only for materialized views with rewrite turned off, and plain
    // tables ignore rewriteEnabled.
    if (isMaterializedView && !rewriteEnabled) {
        buf.append(" DISABLE REWRITE ");
    }

    if (lifecycle != null) {
        buf.append(" LIFECYCLE ").append(lifecycle).append(' ');
    }
    if (comment != null) {
        buf.append(" COMMENT ");
        StringLiteral.toLiteralString(buf, comment);
    }
    // For example, a plain table with ifNotExists and lifecycle 7 renders as "CREATE TABLE IF NOT
    // EXISTS p.t LIFECYCLE 7 <-" followed by the source.
    buf.append("<-");
    return dataSource.toString(buf);
  }

}
