package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

/**
 * A user-defined (Java class) type used as a type declaration. It is either written as a class
 * name, slot 0, or made from an already resolved type.
 */
public class UdtTypeDeclaration extends TypeDeclaration {
  private UdtTypeNameRef name;
  private final Type type;

  public UdtTypeDeclaration(ParseTreeInfo pt, UdtTypeNameRef name) {
    this(pt, name, null);
  }

  public UdtTypeDeclaration(ParseTreeInfo pt, Type type) {
    this(pt, null, type);
  }

  public UdtTypeDeclaration(ParseTreeInfo pt, UdtTypeNameRef name, Type type) {
    super(pt);
    // At least one of name or type must be set, since toString falls back to type.getName() when
    // name is null.
    assert name != null || type != null;
    // Goes through setChild so the name is stored in slot 0, the same way a later replacement is.
    setName(name);
    this.type = type;
  }

  public UdtTypeNameRef getName() {
    return name;
  }

  public void setName(UdtTypeNameRef name) {
    setChild(0, name);
  }

  /**
   * The resolved type given at construction, or null for a declaration written by name.
   */
  public Type getType() {
    return type;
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
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  public StringBuilder toString(StringBuilder buf) {
    // When both are set, the written name is printed and the type is not.
    if (name != null) {
      return buf.append(name);
    }
    return buf.append(type.getName());
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
