/*
 * Type declaration node for error cases. ERROR_TYPE_DECL is a shared instance built from the EOF
 * token rather than from a parse tree.
 */
package com.aliyun.odps.compiler;

public class ErrorTypeDeclaration extends TypeDeclaration {
  static ErrorTypeDeclaration ERROR_TYPE_DECL = new ErrorTypeDeclaration();

  ErrorTypeDeclaration() {
    super(Token.EOF);
  }

  ErrorTypeDeclaration(ParseTreeInfo pt) {
    super(pt);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
