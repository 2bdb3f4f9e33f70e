/*
 * Constraint node holding a column's DEFAULT literal in child slot 1, set through setChild so that
 * replaceChild handles it. Other slot ids go to ConstraintSpec. Equality and hashing use only the
 * literal, and getDefaultValueString renders it with Literals.toString.
 */
package com.aliyun.odps.compiler;

public class DefaultValueSpec extends ConstraintSpec {
  private Literal value;

  DefaultValueSpec(ParseTreeInfo pt, Literal value) {
    super(pt);
    setValue(value);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    if (id == 1) {
      value = replaceChild(id, value, child);
    } else {
      super.setChild(id, child);
    }
  }

  private void setValue(Literal value) {
    setChild(1, value);
  }

  public Literal getValue() {
    return value;
  }

  @Override
  public String toString() {
    // String concatenation turns a null value into the text DEFAULT null.
    return "DEFAULT " + value;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if(o == null || getClass() != o.getClass()) {
      return false;
    }

    DefaultValueSpec that = (DefaultValueSpec) o;

    return value != null ? value.equals(that.value) : that.value == null;

  }

  @Override
  public int hashCode() {
    return value != null ? value.hashCode() : 0;
  }

  static String getDefaultValueString(DefaultValueSpec spec) {
    // A null spec yields null, so callers can pass a column's absent default straight in.
    if(spec == null) {
      return null;
    }

    return spec.getDefaultValueString();
  }

  String getDefaultValueString() {
    return Literals.toString(getValue());
  }
}
