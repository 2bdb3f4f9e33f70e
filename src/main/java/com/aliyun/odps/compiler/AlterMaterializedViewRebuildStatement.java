/*
 * REBUILD form of ALTER MATERIALIZED VIEW, carrying a function definition that starts as null when
 * the two-argument constructor is used. Unlike its DDL parent it reports DML, and its text form
 * leaves out the function definition.
 */
package com.aliyun.odps.compiler;

public class AlterMaterializedViewRebuildStatement extends
                                                   AlterMaterializedViewStatement {

  private FunctionDefinition functionDefinition;

  AlterMaterializedViewRebuildStatement(ParseTreeInfo pt, TableNameRef name) {
    super(pt, name);
    this.functionDefinition = null;
  }

  AlterMaterializedViewRebuildStatement(
      ParseTreeInfo pt,
      TableNameRef name,
      FunctionDefinition functionDefinition) {
    super(pt, name);
    this.functionDefinition = functionDefinition;
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder();
    ret.append("ALTER MATERIALIZED VIEW ");
    ret.append(getName());
    ret.append(" REBUILD");
    return ret.toString();
  }

  public FunctionDefinition getFunctionDefinition() {
    return functionDefinition;
  }

  public void setFunctionDefinition(FunctionDefinition functionDefinition) {
    this.functionDefinition = functionDefinition;
  }

  /**
   * Overrides the parent's DDL category, so callers that branch on category treat a rebuild as a
   * data change.
   */
  @Override
  public Category getCategory() {
    return Category.DML;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
      return v.visit(this, p);
  }
}
