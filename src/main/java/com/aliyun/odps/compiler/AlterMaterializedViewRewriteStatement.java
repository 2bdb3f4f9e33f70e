/*
 * Enables or disables query rewrite for a materialized view; the flag is fixed at construction and
 * picks the lowercase suffix in toString, e.g. ALTER MATERIALIZED VIEW v enable rewrite.
 */
package com.aliyun.odps.compiler;

public class AlterMaterializedViewRewriteStatement extends AlterMaterializedViewStatement {

  private boolean rewriteEnabled;

  AlterMaterializedViewRewriteStatement(
      ParseTreeInfo pt,
      TableNameRef name,
      boolean rewriteEnabled) {
    super(pt, name);
    this.rewriteEnabled = rewriteEnabled;
  }

  public boolean isRewriteEnabled() {
    return rewriteEnabled;
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder();
    ret.append("ALTER MATERIALIZED VIEW ");
    ret.append(getName());
    ret.append(rewriteEnabled ? " enable rewrite" : " disable rewrite");
    return ret.toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
      return v.visit(this, p);
  }
  
}
