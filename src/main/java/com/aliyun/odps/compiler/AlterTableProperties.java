/*
 * Represents setting one or more table attributes in a single statement: properties, lifecycle,
 * comment, changelog count and hub lifecycle, in slots 1 to 5. Each part is optional and is stored
 * through setChild, so the constructor and the setters use the same slot numbers. toString emits a
 * SET clause for each non-null part in slot order. Several parts therefore print one after another
 * in the same statement.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t SET TBLPROPERTIES / LIFECYCLE / COMMENT / CHANGELOGS / HUBLIFECYCLE. Each part
 * may be absent. Slots: properties 1, lifecycle 2, comment 3, changelogs 4, hub lifecycle 5.
 */
public class AlterTableProperties extends AlterTableStatement {
  /**
   * Any of these five fields may be null, and toString reads null as "not set".
   */
  private SyntaxTreeNodeList<KeyValueProperty> properties;
  private LifecycleClause lifecycleClause;
  private StringLiteral comment;
  private BigintLiteral changeLogs;
  private BigintLiteral hubLifecycle;

  AlterTableProperties(ParseTreeInfo pt, TableRef table, SyntaxTreeNodeList<KeyValueProperty> properties,
                       LifecycleClause lifecycleClause, StringLiteral comment, BigintLiteral changeLogs,
                       BigintLiteral hubLifecycle) {
    super(pt, table);
    setProperties(properties);
    setLifecycleClause(lifecycleClause);
    setComment(comment);
    setChangeLogs(changeLogs);
    setHubLifecycle(hubLifecycle);
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
    return properties;
  }

  public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    setChild(1, properties);
  }

  public LifecycleClause getLifecycleClause() {
    return lifecycleClause;
  }

  public void setLifecycleClause(LifecycleClause lifecycleClause) {
    setChild(2, lifecycleClause);
  }

  public StringLiteral getComment() {
    return comment;
  }

  public void setComment(StringLiteral comment) {
    setChild(3, comment);
  }

  public BigintLiteral getChangeLogs() {
    return changeLogs;
  }

  public void setChangeLogs(BigintLiteral changeLogs) {
    setChild(4, changeLogs);
  }

  public BigintLiteral getHubLifecycle() {
    return hubLifecycle;
  }

  public void setHubLifecycle(BigintLiteral hubLifecycle) {
    setChild(5, hubLifecycle);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        properties = replaceChild(id, properties, child);
        break;
      case 2:
        lifecycleClause = replaceChild(id, lifecycleClause, child);
        break;
      case 3:
        comment = replaceChild(id, comment, child);
        break;
      case 4:
        changeLogs = replaceChild(id, changeLogs, child);
        break;
      case 5:
        hubLifecycle = replaceChild(id, hubLifecycle, child);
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
    StringBuilder buf = new StringBuilder(super.toString());
    // The order of these checks fixes the printed order. For example, properties and a comment
    // both set give ALTER TABLE t SET TBLPROPERTIES (...) SET COMMENT ...;
    if (properties != null) {
      buf.append(" SET TBLPROPERTIES (");
      // Key-value pairs are joined by ', ' inside the parentheses.
      appendList(buf, properties, ", ");
      buf.append(')');
    }
    if (lifecycleClause != null) {
      // Only ' SET ' is written here; the rest of the clause is LifecycleClause's own text.
      buf.append(" SET ").append(lifecycleClause);
    }
    if (comment != null) {
      buf.append(" SET COMMENT ").append(comment);
    }
    if (changeLogs != null) {
      buf.append(" SET CHANGELOGS ").append(changeLogs);
    }
    if (hubLifecycle != null) {
      buf.append(" SET HUBLIFECYCLE ").append(hubLifecycle);
    }
    // With every part null, the result is just ALTER TABLE name;
    return buf.append(';').toString();
  }
}
