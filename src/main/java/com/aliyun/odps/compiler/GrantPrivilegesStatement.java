/*
 * Holds a GRANT privileges statement: an optional SUPER flag, the privileges, a target object, the
 * principals and optional properties. It prints itself back as GRANT text and can split a grant
 * with several principals into one statement per principal.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class GrantPrivilegesStatement extends AuthorizationStatement {
  private boolean isSuper;
  private SyntaxTreeNodeList<Privilege> privileges;
  private PrivilegeObject object;
  private SyntaxTreeNodeList<PrivilegePrincipal> principals;
  private SyntaxTreeNodeList<KeyValueProperty> properties;

  public GrantPrivilegesStatement(ParseTreeInfo pt, boolean isSuper, SyntaxTreeNodeList<Privilege> privileges, PrivilegeObject privObject,
                                  SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal,
                                  SyntaxTreeNodeList<KeyValueProperty> properties) {
    super(pt);
    this.isSuper = isSuper;
    this.privileges = privileges;
    this.object = privObject;
    this.principals = privPrincipal;
    this.properties = properties;
  }

  public boolean isSuper() {
    return isSuper;
  }

  public void setSuper(boolean aSuper) {
    isSuper = aSuper;
  }

  public SyntaxTreeNodeList<Privilege> getPrivileges() {
    return privileges;
  }

  public void setPrivileges(SyntaxTreeNodeList<Privilege> privileges) {
    this.privileges = privileges;
  }

  public PrivilegeObject getObject() {
    return object;
  }

  public void setObject(PrivilegeObject object) {
    this.object = object;
  }

  public SyntaxTreeNodeList<PrivilegePrincipal> getPrincipals() {
    return principals;
  }

  public void setPrincipals(SyntaxTreeNodeList<PrivilegePrincipal> principals) {
    this.principals = principals;
  }

  public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
    return properties;
  }

  public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    this.properties = properties;
  }

  @Override
  public String toString() {
    // Example: SUPER with two privileges on object o for principals u1 and u2 prints "GRANT SUPER
    // ", the privileges joined by ", ", then " ON o", " TO " and the principals joined by ", ",
    // ending in ";". ON is left out when object is null. PRIVILEGEPROPERTIES appears only when
    // properties is non-null.
    StringBuilder sb = new StringBuilder("GRANT ");
    if (isSuper) {
      sb.append("SUPER ");
    }
    appendList(sb, privileges, ", ");
    if (object != null) {
      sb.append(" ON ").append(object);
    }
    sb.append(" TO ");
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

  @Override
  public List<Statement> flatten() {
    // principals must be non-null. With two or more principals, each new statement shares the same
    // privileges, object and properties references and gets a one-element principal list. With
    // zero or one principal, null is returned instead of a list.
    if (principals.size() > 1) {
      List<Statement> result = new ArrayList<>(principals.size());
      for (PrivilegePrincipal principal: principals) {
        // The split statements keep the SUPER flag.
        result.add(new GrantPrivilegesStatement(pt, isSuper, privileges, object,
                                                new SyntaxTreeNodeList<>(principal), properties));
      }
      return result;
    }
    return null;
  }
}
