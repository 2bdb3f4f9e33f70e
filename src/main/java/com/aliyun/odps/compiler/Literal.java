package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

import java.util.Objects;

/**
 * Base of all constant values in the syntax tree. A literal has no children; its type and value
 * are fixed, and it copies itself through clone.
 */
public abstract class Literal extends Factor {

  Literal(ParseTreeInfo pt) {
    super(pt);
  }

  public abstract Type type();

  public abstract Object value();

  @Override
  public abstract Literal clone();

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * The SQL text of the value, e.g. 1 or true; literals with a type suffix or quoting override
   * this.
   */
  @Override
  public String toString() {
    // String.valueOf gives "null" for a null value; Null overrides this to print NULL.
    return String.valueOf(value());
  }

  /**
   * Two literals are equal when they are of the same class and hold equal values.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Values are compared with Objects.equals, so two literals of one class that both hold null
    // are equal.
    return Objects.equals(value(), ((Literal) o).value());
  }

  @Override
  public int hashCode() {
    // The class takes part so literals of different classes with equal values usually hash apart;
    // a null value contributes 0.
    return Objects.hashCode(value()) * 31 + getClass().hashCode();
  }
}
