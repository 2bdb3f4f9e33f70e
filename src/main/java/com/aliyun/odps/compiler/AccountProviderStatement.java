/*
 * Authorization statement that adds, removes or lists account providers, keeping the provider name
 * as child slot 0. Visitors dispatch on it through accept, and toString rebuilds the command text.
 */
package com.aliyun.odps.compiler;

public class AccountProviderStatement extends AuthorizationStatement {

  public enum Type {
    ADD, REMOVE, LIST
  }

  private Type type;
  private Identifier name;

  public AccountProviderStatement(ParseTreeInfo pt, Type type,
                                  Identifier accountProviderName) {
    super(pt);
    this.type = type;
    setName(accountProviderName);
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public Identifier getName() {
    return this.name;
  }

  public void setName(Identifier accountProviderName) {
    setChild(0, accountProviderName);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // LIST renders without the name; for ADD with name x the result is ADD ACCOUNTPROVIDER x;
    // because the enum prints its constant name.
    if (type == Type.LIST) {
      return "LIST ACCOUNTPROVIDERS;";
    } else {
      return String.format("%s ACCOUNTPROVIDER %s;", type, name);
    }
  }
}
