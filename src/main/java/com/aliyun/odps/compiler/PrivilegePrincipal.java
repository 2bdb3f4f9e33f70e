/*
 * Syntax node for a USER, GROUP or ROLE principal, with an optional tenant flag. The name is child
 * 0 and is set through setChild; the type and the tenant flag are plain fields. toString prints
 * the type, prefixed by "TENANT" when the flag is set, followed by the name.
 */
package com.aliyun.odps.compiler;

public class PrivilegePrincipal extends SyntaxTreeNode {

  private PrincipalType type;
  private Identifier name;
  private boolean isTenant;

  PrivilegePrincipal(ParseTreeInfo pt,PrincipalType type, Identifier name, boolean isTenant) {
    super(pt);
    this.type = type;
    // The name goes through setChild so it becomes child 0, while the other two are plain
    // assignments.
    setName(name);
    this.isTenant = isTenant;
  }

  enum PrincipalType {
    USER,
    GROUP,
    ROLE,
  }

  public PrincipalType getType() {
    return type;
  }

  public void setType(PrincipalType type) {
    this.type = type;
  }

  public Identifier getName() {
    return name;
  }

  public void setName(Identifier name) {
    setChild(0, name);
  }

  public boolean isTenant() {
    return isTenant;
  }

  public void setTenant(boolean tenant) {
    isTenant = tenant;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  public String toString() {
    // A USER prints its raw name() and other types use the Identifier's toString; for example, a
    // tenant role r gives "TENANT ROLE r". name must not be null here.
    return String.format("%s %s", getTypeString(), type == PrincipalType.USER ? name.name() : name.toString());
  }

  private String getTypeString() {
    if (isTenant) {
      return "TENANT " + type.name();
    } else {
      return type.name();
    }
  }

  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
