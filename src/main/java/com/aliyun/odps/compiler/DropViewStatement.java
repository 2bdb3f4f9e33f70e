/*
 * DROP VIEW node with the keyword VIEW, built with purge false because its constructor takes no
 * purge argument.
 */
package com.aliyun.odps.compiler;

public final class DropViewStatement extends DropStatement {
  public DropViewStatement(ParseTreeInfo pt, QualifiedName name, boolean checkExists) {
    super(pt, "VIEW", name, checkExists, false);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
