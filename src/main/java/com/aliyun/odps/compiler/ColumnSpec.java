/*
 * Abstract base for syntax tree nodes that describe a column.
 */
package com.aliyun.odps.compiler;

public abstract class ColumnSpec extends SyntaxTreeNode {

  ColumnSpec(ParseTreeInfo pt) {
    super(pt);
  }

}
