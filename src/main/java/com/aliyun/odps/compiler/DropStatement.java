/*
 * Base syntax node for DROP statements. It holds the entity keyword, the target name as child slot
 * 0, and the IF EXISTS and PURGE flags, and prints them back as SQL text. Subclasses supply the
 * keyword and the visitor dispatch.
 */
package com.aliyun.odps.compiler;

public abstract class DropStatement extends Statement {
  private final String entityType;
  private QualifiedName name; // namespace?.name
  private boolean checkExists; // ifExists
  private boolean purge;

  DropStatement(ParseTreeInfo pt, String entityType, QualifiedName name, boolean checkExists, boolean purge) {
    super(pt);
    this.entityType = entityType;
    // The name goes through setChild slot 0 rather than a direct field write, so replaceChild
    // stores it the same way as any other child.
    setName(name);
    this.checkExists = checkExists;
    this.purge = purge;
  }

  public QualifiedName getName() {
    return name;
  }

  public void setName(QualifiedName name) {
    setChild(0, name);
  }

  public boolean isCheckExists() {
    return checkExists;
  }

  public void setCheckExists(boolean checkExists) {
    this.checkExists = checkExists;
  }

  public boolean isPurge() {
    return purge;
  }

  public void setPurge(boolean purge) {
    this.purge = purge;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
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
  public String toString() {
    // With checkExists and purge set, a TABLE drop of a name that prints as t yields "DROP TABLE
    // IF EXISTS t PURGE;".
    StringBuilder buf = new StringBuilder("DROP ");
    buf.append(entityType).append(' ');
    if (checkExists) {
      buf.append("IF EXISTS ");
    }
    buf.append(name);
    if (purge) {
      buf.append(" PURGE");
    }
    buf.append(';');
    return buf.toString();
  }
}
