/*
 * Abstract base for authorization statements that carry a tenant flag, set in the constructor and
 * changeable later; the flag is a plain field, not a child node.
 */
package com.aliyun.odps.compiler;

abstract class PrincipleOperationStatment extends AuthorizationStatement {

  protected boolean isTenant;

  PrincipleOperationStatment(ParseTreeInfo pt, boolean isTenant) {
    super(pt);
    this.isTenant = isTenant;
  }

  public boolean isTenant() {
    return isTenant;
  }

  public void setTenant(boolean tenant) {
    isTenant = tenant;
  }
}
