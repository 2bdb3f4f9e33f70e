/*
 * Expression node for a column reference, optionally qualified by a table name. The qualifier and
 * name are tree children held in slots 0 and 1 and set only through setChild.
 */
package com.aliyun.odps.compiler;

public class ColumnVariableFactor extends Factor {
  private QualifiedName qualifiedName;
  private Identifier name;

  public ColumnVariableFactor(ParseTreeInfo pt, Identifier name) {
    this(pt, (Identifier) null, name);
  }

  public ColumnVariableFactor(ParseTreeInfo pt, Identifier tableName, Identifier name) {
    this(pt, tableName == null ? null : new QualifiedName(tableName), name);
  }

  public ColumnVariableFactor(ParseTreeInfo pt, QualifiedName qualifiedName, Identifier name) {
    super(pt);
    setQualifiedName(qualifiedName);
    setName(name);
  }

  /**
   * The position comes from the table identifier when present, otherwise from the column
   * identifier, so at least one must be non-null.
   */
  public ColumnVariableFactor(Identifier tableRefName, Identifier columnName) {
    this((tableRefName != null ? tableRefName : columnName).pt, tableRefName, columnName);
  }

  public ColumnVariableFactor(ParseTreeInfo pt, String tableName, String columnName) {
    this(pt,
         tableName == null ? null : new QualifiedName(pt, tableName),
         new Identifier(pt, columnName));
  }

  /**
   * Returns null for an unqualified reference.
   */
  public Identifier getTableName() {
    return qualifiedName == null ? null : qualifiedName.getName();
  }

  public QualifiedName getQualifiedName() {
    return qualifiedName;
  }

  public void setQualifiedName(QualifiedName qualifiedName) {
    setChild(0, qualifiedName);
  }

  public void setTableName(Identifier tableName) {
    setQualifiedName(tableName == null ? null : new QualifiedName(tableName.pt, tableName));
  }

  public Identifier getName() {
    return name;
  }

  public void setName(Identifier name) {
    setChild(1, name);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        qualifiedName = replaceChild(id, qualifiedName, child);
        break;
      case 1:
        name = replaceChild(id, name, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ColumnVariableFactor that = (ColumnVariableFactor) o;

    if (qualifiedName != null ? !qualifiedName.equals(that.qualifiedName) : that.qualifiedName != null) {
      return false;
    }
    return name.equals(that.name);

  }

  @Override
  public int hashCode() {
    int result = qualifiedName != null ? qualifiedName.hashCode() : 0;
    result = 31 * result + name.hashCode();
    return result;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return (qualifiedName == null ? "" : (qualifiedName.toString() + '.')) + name;
  }
}
