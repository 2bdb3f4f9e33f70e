/*
 * Models a statement that revokes one or more roles from one or more principals, with an optional
 * tenant scope. toString writes one REVOKE line per principal, and each line lists every role
 * name. flatten splits a statement with several principals into statements with one principal
 * each. The split statements share the role list and the tenant flag, and flatten returns null
 * when there is nothing to split.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class RevokeRoleStatement extends AuthorizationStatement {
  SyntaxTreeNodeList<Identifier> roleNames;
  SyntaxTreeNodeList<PrivilegePrincipal> principals;
  private boolean isTenant;

  public RevokeRoleStatement(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> roleNames,
                             SyntaxTreeNodeList<PrivilegePrincipal> pri, boolean isTenant) {
    super(pt);
    this.roleNames = roleNames;
    this.principals = pri;
    this.isTenant = isTenant;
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
    // With roles r1, r2 and principals a, b this produces "REVOKE r1, r2 FROM a;" then a newline
    // and "REVOKE r1, r2 FROM b;". An empty principal list yields an empty string.
    for (int i = 0; i < principals.size(); i++) {
      if (i > 0) {
        sb.append("\n");
      }
      sb.append("REVOKE ");
      if(isTenant) {
        sb.append("TENANT ROLE ");
      }
      appendList(sb, roleNames, ", ");
      sb.append(" FROM ").append(principals.get(i).getName().name).append(";");
    }
    return sb.toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * 如果用户名列表有多个，为每个用户生成一个Revoke语句，
   * 否则，不需要拆分，返回null
   */
  @Override
  public List<Statement> flatten() {
    if (principals.size() > 1) {
      List<Statement> result = new ArrayList<>(principals.size());
      for (PrivilegePrincipal principal : principals) {
        // Each new statement gets the same parse info and the same roleNames reference; only the
        // principal list is new.
        result.add(new RevokeRoleStatement(pt,
            roleNames,
            new SyntaxTreeNodeList<PrivilegePrincipal>(principal),
            isTenant));
      }
      return result;
    }
    // Zero or one principal returns null rather than a one-element list.
    return null;
  }
}
