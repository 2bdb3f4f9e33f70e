/*
 * Abstract base for ALTER VIEW statement nodes. It keeps the view name in child slot 0, puts every
 * subclass in the DDL category, and supplies the "ALTER VIEW <name>" prefix that subclass toString
 * methods extend. Subclasses handle slots from 1 upward and pass unknown ids here, and this class
 * passes any id other than 0 on to Statement.
 */
package com.aliyun.odps.compiler;

public abstract class AlterViewStatement extends Statement {
  static final int CHILD_COUNT = 1;

  private QualifiedName view;

  AlterViewStatement(ParseTreeInfo pt, QualifiedName viewName) {
    super(pt);
    setView(viewName);
  }

  public QualifiedName getView() {
    return view;
  }

  public void setView(QualifiedName view) {
    setChild(0, view);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.view = replaceChild(id, this.view, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Statement.Category getCategory() {
    return Statement.Category.DDL;
  }

  @Override
  public String toString() {
    return "ALTER VIEW " + view;
  }

}
