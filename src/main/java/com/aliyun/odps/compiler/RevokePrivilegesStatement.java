/*
 * A syntax-tree node for REVOKE, which can carry the SUPER flag, several privileges, an optional
 * target object, several principals and optional properties. toString renders the statement as SQL
 * text. flatten splits a revoke aimed at several principals into one statement per principal.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class RevokePrivilegesStatement extends AuthorizationStatement {
  boolean isSuper;
  SyntaxTreeNodeList<Privilege> privileges;
  PrivilegeObject privObject;
  SyntaxTreeNodeList<PrivilegePrincipal> principals;
  SyntaxTreeNodeList<KeyValueProperty> properties;

  public RevokePrivilegesStatement(ParseTreeInfo pt, boolean isSuper,
      SyntaxTreeNodeList<Privilege> privileges, PrivilegeObject privObject,
      SyntaxTreeNodeList<PrivilegePrincipal> principals,
      SyntaxTreeNodeList<KeyValueProperty> properties) {
    super(pt);
    this.isSuper = isSuper;
    this.privileges = privileges;
    this.privObject = privObject;
    this.principals = principals;
    this.properties = properties;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("REVOKE ");
    if (isSuper) {
      sb.append("SUPER ");
    }
    appendList(sb, privileges, ", ");
    if (privObject != null) {
      sb.append(" ON ").append(privObject);
    }
    sb.append(" FROM ");
    appendList(sb, principals, ", ");
    if (properties != null) {
      sb.append(" PRIVILEGEPROPERTIES (").append(list2Str(properties, ", ")).append(")");
    }
    return sb.append(";").toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Splits a multi-principal revoke into one statement per principal, each keeping this
   * statement's isSuper; null means no split is needed.
   */
  @Override
  public List<Statement> flatten() {
    // A revoke with one principal, or with none, returns null and is left as it is.
    if (principals.size() > 1) {
      List<Statement> result = new ArrayList<Statement>(principals.size());
      for (PrivilegePrincipal principal : principals) {
        // Every split statement reuses the same privileges, object and properties instances and
        // the same parse position; only the one-element principal list is new.
        result.add(new RevokePrivilegesStatement(pt, isSuper, privileges, privObject,
            new SyntaxTreeNodeList<PrivilegePrincipal>(new PrivilegePrincipal[]{principal}), properties));
      }
      return result;
    }
    return null;
  }
}
