/*
 * A statement with no operands; visitors dispatch on it, and it prints as a fixed keyword.
 */
package com.aliyun.odps.compiler;

/**
 * WHOAMI: shows the current account.
 */
public class WhoAmIStatement extends Statement {

  WhoAmIStatement(ParseTreeInfo pt) {
    super(pt);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return "WHOAMI;";
  }
}
