/*
 * DROP TABLE node: it fixes the keyword to TABLE, passes the purge flag through, and dispatches
 * visitors to their table overload.
 */
package com.aliyun.odps.compiler;

public final class DropTableStatement extends DropStatement {
  DropTableStatement(ParseTreeInfo pt, QualifiedName tableName, boolean checkExists, boolean purge) {
    super(pt, "TABLE", tableName, checkExists, purge);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
