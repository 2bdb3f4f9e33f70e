/*
 * A name reference to a function, printed as "project:name" when a project name is present and as
 * the bare name otherwise.
 */
package com.aliyun.odps.compiler;

public class FunctionNameReference extends NameReference {
  FunctionNameReference(ParseTreeInfo pt, QualifiedName name) {
    super(pt, name);
  }

  @Override
  public String toString() {
    return getName().getProjectName() != null ? getName().getProjectName() + ":" + getName().getName().toString() :
      getName().getName().toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
