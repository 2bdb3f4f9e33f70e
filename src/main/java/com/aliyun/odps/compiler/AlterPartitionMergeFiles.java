package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t PARTITION (...) MERGE SMALLFILES: merges the small files of one partition.
 */
public class AlterPartitionMergeFiles extends AlterPartitionStatement {

  AlterPartitionMergeFiles(ParseTreeInfo pt, TablePartition tablePartition) {
    super(pt, tablePartition);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Appends the operation and the closing semicolon to the base statement text.
    return super.toString() + " MERGE SMALLFILES;";
  }
}
