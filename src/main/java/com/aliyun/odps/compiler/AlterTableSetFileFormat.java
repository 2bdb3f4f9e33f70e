/*
 * Represents a change of a table's storage format. The TableFileFormat node in slot 1 may print
 * with a leading STORED AS, so toString reshapes its text into the SET FILEFORMAT form.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t SET FILEFORMAT fmt. Slot 1 holds the new file format.
 */
public class AlterTableSetFileFormat extends AlterTableStatement {
  /**
   * Package-private, so classes in this package can read it without the getter.
   */
  TableFileFormat toFileFormat;

  AlterTableSetFileFormat(ParseTreeInfo pt, TableRef table, TableFileFormat toFileFormat) {
    super(pt, table);
    setToFileFormat(toFileFormat);
  }

  public TableFileFormat getToFileFormat() {
    return toFileFormat;
  }

  public void setToFileFormat(TableFileFormat toFileFormat) {
    setChild(1, toFileFormat);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        toFileFormat = replaceChild(id, toFileFormat, child);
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
    // The format text is trimmed. If it starts with STORED AS in any letter case, that prefix is
    // cut, so 'STORED AS ORC' becomes 'ORC' and prints as SET FILEFORMAT ORC.
    String format = toFileFormat.toString().trim();
    if (format.toUpperCase().startsWith("STORED AS ")) {
      format = format.substring("STORED AS ".length());
    }
    return super.toString() + " SET FILEFORMAT " + format + ';';
  }
}
