/*
 * Holds a GRANT ROLE statement with role names, principals and a tenant flag. Both toString and
 * flatten treat it as one grant per principal.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class GrantRoleStatement extends AuthorizationStatement {

  private SyntaxTreeNodeList<Identifier> roleNames;
  private SyntaxTreeNodeList<PrivilegePrincipal> principals;
  private boolean isTenant;

  public GrantRoleStatement(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> roleNames,
                            SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal,
                            boolean isTenant) {
    super(pt);
    this.roleNames = roleNames;
    this.principals = privPrincipal;
    this.isTenant = isTenant;
  }

  public SyntaxTreeNodeList<Identifier> getRoleNames() {
    return roleNames;
  }

  public void setRoleNames(SyntaxTreeNodeList<Identifier> roleNames) {
    this.roleNames = roleNames;
  }

  public SyntaxTreeNodeList<PrivilegePrincipal> getPrincipals() {
    return principals;
  }

  public void setPrincipals(SyntaxTreeNodeList<PrivilegePrincipal> principals) {
    this.principals = principals;
  }

  public boolean isTenant() {
    return isTenant;
  }

  public void setTenant(boolean tenant) {
    isTenant = tenant;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Prints one line per principal, joined by newlines, and each line repeats the full role list.
    // For roles r1, r2 and principals u1, u2, this gives two GRANT lines, one naming u1 and one
    // naming u2. An empty principal list gives an empty string.
    for (int i = 0; i < principals.size(); i++) {
      if (i > 0) {
        sb.append("\n");
      }
      sb.append("GRANT ");
      if (isTenant) {
        sb.append("TENANT ROLE ");
      }
      appendList(sb, roleNames, ", ");
      // Only the principal's name is printed, not the whole principal node.
      sb.append(" TO ").append(principals.get(i).getName().name()).append(";");
    }
    return sb.toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public List<Statement> flatten() {
    // Splits into single-principal statements that share roleNames and isTenant. Returns null when
    // there are fewer than two principals.
    if (principals.size() > 1) {
      List<Statement> result = new ArrayList<>(principals.size());
      for (PrivilegePrincipal principal: principals) {
        result.add(new GrantRoleStatement(pt, roleNames, new SyntaxTreeNodeList<PrivilegePrincipal>(principal),
          isTenant));
      }
      return result;
    }
    return null;
  }
}
