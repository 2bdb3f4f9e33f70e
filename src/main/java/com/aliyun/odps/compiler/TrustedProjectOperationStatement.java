/*
 * Authorization statement that adds, removes or lists trusted projects, keeping the kind and
 * project name in plain fields that toString turns back into SQL text.
 */
package com.aliyun.odps.compiler;

/**
 * 一种授权专用语法，拆为专门的 Statement 类
 */
public class TrustedProjectOperationStatement extends AuthorizationStatement {

  Type type;
  Identifier projectName;

  public TrustedProjectOperationStatement(ParseTreeInfo pt, Type type, Identifier projectName) {
    super(pt);
    this.type = type;
    this.projectName = projectName;
  }

  enum Type {
    ADD, REMOVE, LIST
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // LIST prints the plural keyword and ignores projectName. ADD and REMOVE print the enum name,
    // e.g. ADD TRUSTEDPROJECT p;
    if (type == Type.LIST) {
      return "LIST TRUSTEDPROJECTS;";
    } else {
      return String.format("%s TRUSTEDPROJECT %s;", type, projectName);
    }
  }
}
