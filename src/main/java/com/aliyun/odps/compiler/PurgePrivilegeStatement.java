/*
 * Statement that purges all privileges from a list of principals, held as child 0. flatten splits
 * a multi-principal statement into one statement per principal, and each of them reuses the
 * original parse info. toString prints the list after "PURGE PRIVILEGES FROM", and equality
 * depends only on the principal list.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class PurgePrivilegeStatement extends AuthorizationStatement {

  private SyntaxTreeNodeList<PrivilegePrincipal> principals;

  PurgePrivilegeStatement(ParseTreeInfo pt,SyntaxTreeNodeList<PrivilegePrincipal> principals) {
    super(pt);
    setPrincipal(principals);
  }

  public SyntaxTreeNodeList<PrivilegePrincipal> getPrincipal() {
    return principals;
  }

  public void setPrincipal(SyntaxTreeNodeList<PrivilegePrincipal> principals) {
    setChild(0, principals);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        principals = replaceChild(id, principals, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  public List<Statement> flatten() {
    if (principals.size() > 1) {
      List<Statement> result = new ArrayList<Statement>(principals.size());
      for (PrivilegePrincipal principal : principals) {
        result.add(new PurgePrivilegeStatement(pt,new SyntaxTreeNodeList<PrivilegePrincipal>(
            principal)));
      }
      return result;
    } else {
      return null;
    }
  }

  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // The principals are printed through the list's own toString, followed by a semicolon.
    return "PURGE PRIVILEGES FROM "  + principals + ";";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PurgePrivilegeStatement that = (PurgePrivilegeStatement) o;

    // Only the principal list is compared, using a null-aware check.
    return principals != null ? principals.equals(that.principals) : that.principals == null;
  }

  @Override
  public int hashCode() {
    return principals != null ? principals.hashCode() : 0;
  }
}
