/*
 * Syntax node for the target of a privilege: an object type, an optional name and an optional
 * column list. The fields are assigned directly, not through setChild. toString renders text such
 * as "TABLE t(a, b)".
 */
package com.aliyun.odps.compiler;

public class PrivilegeObject extends SyntaxTreeNode {

  ObjectType       type;
  Identifier       name;
  SyntaxTreeNodeList<Identifier> columns;

  public PrivilegeObject(ParseTreeInfo pt,ObjectType type, Identifier name,
                         SyntaxTreeNodeList<Identifier> columns) {
    super(pt);
    this.type = type;
    this.name = name;
    this.columns = columns;
  }

  public enum ObjectType {

    TENANT, DATABASE, SCHEMA, PROJECT, TABLE, JOB, VOLUME, BACKUP, INSTANCE, FUNCTION,
    RESOURCE, PACKAGE, ONLINEMODEL, OFFLINEMODEL, TOPOLOGY, MATRIX, XFLOW, STREAMJOB,
    CONFIGURATION, USER, GROUP, ROLE, PROPERTY, URI, SERVER
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // DATABASE objects print as PROJECT.
    if (type == ObjectType.DATABASE) {
      sb.append("PROJECT");
    } else {
      // Apart from DATABASE, which is printed as PROJECT above, the enum constant's name is
      // printed.
      sb.append(type);
    }
    if (name != null) {
      sb.append(" ");
      // A name of "*" is printed as a bare asterisk; any other name uses the Identifier's own
      // toString.
      if (name.name().equals("*")) {
        sb.append("*");
      } else {
        sb.append(name);
      }
    }
    // The column list is printed in parentheses, separated by ", ".
    if (columns != null) {
      sb.append("(");
      appendList(sb, columns, ", ");
      sb.append(")");
    }
    return sb.toString();
  }

  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
