package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t MERGE SMALLFILES: merges the small files of a whole table.
 */
public class AlterTableMergeFiles extends AlterTableStatement {

  AlterTableMergeFiles(ParseTreeInfo pt, TableRef table) {
    super(pt, table);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Same suffix as the partition variant; only the base text differs.
    return super.toString() + " MERGE SMALLFILES;";
  }
}
