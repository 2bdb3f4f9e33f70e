/*
 * A syntax tree node for a hint: a name identifier plus a list of argument nodes. Through the hint
 * interface the same data is also exposed as a name string and a list of argument strings.
 * Equality and hashing cover both the name and the arguments.
 */
package com.aliyun.odps.compiler;

import java.util.AbstractList;
import java.util.List;

public class Hint<T extends SyntaxTreeNode> extends SyntaxTreeNode implements com.aliyun.odps.compiler.hint.Hint {
  private Identifier hintName;
  private SyntaxTreeNodeList<T> hintArgs;

  Hint(ParseTreeInfo pt, Identifier hintName, T... hintArgs) {
    // The varargs are packed into a list and then passed on to the list constructor.
    this(pt, hintName, new SyntaxTreeNodeList<>(hintArgs));
  }

  Hint(ParseTreeInfo pt, Identifier hintName, SyntaxTreeNodeList<T> hintArgs) {
    super(pt);
    this.hintName = hintName;
    this.hintArgs = new SyntaxTreeNodeList<>(hintArgs);
  }

  public Identifier getHintName() {
    return hintName;
  }

  public SyntaxTreeNodeList<T> getHintArgs() {
    return hintArgs;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Prints as name(arg1, arg2) using the raw name, so a name that Identifier would backquote is
    // printed here without quotes.
    return hintName.name() + "(" + list2Str(hintArgs, ", ") + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Hint<?> hint = (Hint<?>) o;

    // The names are compared through Identifier.equals, so hints whose names differ only in case
    // are equal.
    if (hintName != null ? !hintName.equals(hint.hintName) : hint.hintName != null) {
      return false;
    }

    return hintArgs != null ? hintArgs.equals(hint.hintArgs) : hint.hintArgs == null;
  }

  @Override
  public int hashCode() {
    int result = hintName != null ? hintName.hashCode() : 0;
    result = 31 * result + (hintArgs != null ? hintArgs.hashCode() : 0);
    return result;
  }

  @Override
  public String getName() {
    return getHintName().name();
  }

  /**
   * A read-only view: size and elements are read from hintArgs on each call, and each element's
   * string is its toString, so the view follows any later change to the argument list.
   */
  List<String> args =new AbstractList<>() {

    @Override
    public int size() {
      return hintArgs.size();
    }

    @Override
    public String get(int index) {
      return hintArgs.get(index).toString();
    }
  };

  @Override
  public List<String> getArgs() {
    return hintArgs == null ? null : args;
  }
}
