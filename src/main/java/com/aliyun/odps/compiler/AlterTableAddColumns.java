/*
 * Adds columns to a table, storing the column descriptions as child slot 1 next to the table held
 * by the parent. toString appends ADD COLUMNS with the descriptions joined and a closing ");".
 */
package com.aliyun.odps.compiler;

public class AlterTableAddColumns extends AlterTableStatement {

  private SyntaxTreeNodeList<ColumnOperationDesc> columnsSchema;

  AlterTableAddColumns(ParseTreeInfo pt, TableRef table,
                           SyntaxTreeNodeList<ColumnOperationDesc> columnsSchema) {
    super(pt, table);
    setColumnsSchema(columnsSchema);
  }

  public SyntaxTreeNodeList<ColumnOperationDesc> getColumnsSchema() {
    return columnsSchema;
  }

  public void setColumnsSchema(SyntaxTreeNodeList<ColumnOperationDesc> columnsSchema) {
    setChild(1, columnsSchema);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        columnsSchema = replaceChild(id, columnsSchema, child);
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
    StringBuilder buf = new StringBuilder();
    buf.append(super.toString()).append(" ADD COLUMNS (");
    // The separator here is the single char ',', so the descriptions are joined by a bare comma,
    // e.g. (x,y).
    appendList(buf, columnsSchema, ',');
    buf.append(");");
    return buf.toString();
  }
}
