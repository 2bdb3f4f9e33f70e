/*
 * Models a function call in the syntax tree. It holds a name that may carry a project in child
 * slot 0 and an argument list in slot 1, plus DISTINCT and star flags. toString renders it as SQL
 * text, and equals and hashCode compare the name, the arguments and both flags.
 */
package com.aliyun.odps.compiler;

public class FunctionCall extends Factor {
  private QualifiedName name;
  private SyntaxTreeNodeList<Expression> arguments;
  protected final static int CHILD_COUNT = 2;

  boolean star;
  boolean distinct;

  public FunctionCall(ParseTreeInfo pt, QualifiedName name, SyntaxTreeNodeList<Expression> arguments, boolean distinct, boolean star) {
    super(pt);
    // When star is set, the argument list must be null or empty; this is checked only when
    // assertions are enabled.
    assert arguments == null || arguments.isEmpty() || !star;
    setName(name);
    setArguments(arguments);
    this.star = star;
    this.distinct = distinct;
  }

  public FunctionCall(QualifiedName name, SyntaxTreeNodeList<Expression> params, boolean distinct, boolean star) {
    this(name.pt, name, params, distinct, star);
  }

  public QualifiedName getName() {
    return name;
  }

  public void setName(QualifiedName name) {
    setChild(0, name);
  }

  public SyntaxTreeNodeList<Expression> getArguments() {
    return arguments;
  }

  public void setArguments(SyntaxTreeNodeList<Expression> args) {
    setChild(1, args);
  }

  /**
   * A null argument list counts as zero parameters.
   */
  int numOfParameters() {
    return arguments == null? 0 : arguments.size();
  }

  public boolean isStar() {
    return star;
  }

  public boolean isDistinct() {
    return distinct;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      case 1:
        arguments = replaceChild(id, arguments, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  /**
   * Appends to the given buffer and returns it. A project name gives "p:f(...)"; otherwise the
   * output is "::f(...)" when TreeExt.requireBuiltIn holds, and plain "f(...)" when it does not.
   * For example, distinct with arguments a and b gives "f(DISTINCT a, b)". A star call prints
   * "f(*)" and ignores the arguments.
   */
  public StringBuilder toString(StringBuilder buf) {
    if (name.getProjectName() != null) {
      buf.append(name.getProjectName()).append(':');
    } else if (TreeExt.requireBuiltIn(this)) {
      buf.append("::");
    }
    buf.append(name.getName());
    buf.append('(');
    if (distinct) {
      buf.append("DISTINCT ");
    }
    if (star) {
      buf.append("*");
    } else if (arguments != null) {
      appendList(buf, arguments, ", ");
    }
    return buf.append(')');
  }

  /**
   * name is dereferenced without a null check here, in hashCode and in toString, so it must be
   * set.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FunctionCall that = (FunctionCall) o;

    if (distinct != that.distinct) return false;
    if (star != that.star) return false;
    if (!name.equals(that.name)) return false;
    return arguments != null ? arguments.equals(that.arguments) : that.arguments == null;
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + (arguments != null ? arguments.hashCode() : 0);
    result = 31 * result + (star ? 1 : 0);
    result = 31 * result + (distinct ? 1 : 0);
    return result;
  }
}
