/*
 * Common base for expression nodes in the syntax tree; it adds nothing beyond the parse-info
 * constructor.
 */
package com.aliyun.odps.compiler;

public abstract class Expression extends SyntaxTreeNode {
  public Expression(ParseTreeInfo parseTreeInfo) {
    super(parseTreeInfo);
  }
}
