/*
 * Represents an ADD, REMOVE or LIST operation on a group or tenant group, and prints it back as
 * statement text.
 */
package com.aliyun.odps.compiler;

public class GroupOperationStatement extends PrincipleOperationStatment {

  final Type opType;
  final Identifier name;
  final StringLiteral comment;
  final Identifier user;

  public enum Type { ADD, REMOVE, LIST }

  GroupOperationStatement(
      ParseTreeInfo pt,
      Type opType,
      Identifier name,
      StringLiteral comment,
      Identifier user,
      boolean isTenant) {
    super(pt, isTenant);
    this.opType = opType;
    this.name = name;
    this.comment = comment;
    this.user = user;
  }

  @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // ADD appends " COMMENT " and the comment when one is present, and REMOVE prints just the
    // name. The default branch handles LIST by adding "S" to the type, giving "LIST GROUPS;", or
    // "LIST TENANT GROUPS FOR USER u;" when a user is set.
    switch (opType) {
      case ADD:
        return String.format("ADD %s %s%s;", getPrincipleType(), name.name(),
            comment == null ? "" : " COMMENT " + comment);
      case REMOVE:
        return String.format("REMOVE %s %s;", getPrincipleType(), name.name());
      default:
        return String.format("LIST %sS%s;", getPrincipleType(),
            user != null ? " FOR USER " + user.name() : "");
    }
  }

  private String getPrincipleType() {
    // isTenant is set by the superclass constructor.
    if (isTenant) {
      return "TENANT GROUP";
    } else {
      return "GROUP";
    }
  }
}
