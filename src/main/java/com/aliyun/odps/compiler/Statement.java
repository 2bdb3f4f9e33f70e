/*
 * Base syntax node for statements; the category is OTHER unless a subclass overrides getCategory.
 */
package com.aliyun.odps.compiler;

public abstract class Statement extends SyntaxTreeNode {

  Statement(ParseTreeInfo pt) {
    super(pt);
  }

  public enum Category {
    DDL, DML, CONTROL, OTHER
  }

  public Category getCategory() {
    return Category.OTHER;
  }

}
