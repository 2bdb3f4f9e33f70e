/*
 * Declares a function type by its parameter type list and its return type, both fixed at
 * construction. They are stored directly in final fields rather than through setChild, so they are
 * not registered through replaceChild. For parameter declarations a and b and return r, toString
 * prints "FUNCTION (a, b) RETURNS r". The parentheses are empty when the parameter list is null.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class FunctionTypeDeclaration extends TypeDeclaration {
  private final SyntaxTreeNodeList<TypeDeclaration> parameterTypes;
  private final TypeDeclaration returnType;

  FunctionTypeDeclaration(ParseTreeInfo pt, SyntaxTreeNodeList<TypeDeclaration> parameterTypes, TypeDeclaration returnType) {
    super(pt);
    this.parameterTypes = parameterTypes;
    this.returnType = returnType;
  }

  public SyntaxTreeNodeList<TypeDeclaration> getParameterTypes() {
    return parameterTypes;
  }

  public TypeDeclaration getReturnType() {
    return returnType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FunctionTypeDeclaration that = (FunctionTypeDeclaration) o;
    return Objects.equals(parameterTypes, that.parameterTypes) &&
      Objects.equals(returnType, that.returnType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(parameterTypes, returnType);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("FUNCTION (");
    if (parameterTypes != null) {
      appendList(sb, parameterTypes, ", ");
    }
    return sb.append(") RETURNS ").append(returnType).toString();
  }
}
