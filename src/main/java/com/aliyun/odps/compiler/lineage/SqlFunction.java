/*
 * Renders a lineage expression as text. An instance is a column reference, a lone wrapped value,
 * an operator, or a function call that may be qualified by a project. Arguments print through
 * their own toString, so nested instances render recursively, and toString checks the forms in
 * that order.
 */
package com.aliyun.odps.compiler.lineage;

import com.aliyun.odps.compiler.Literal;

import java.util.ArrayList;
import java.util.List;

public class SqlFunction {
  /**
   * Public and mutable; it is null for the column-reference and literal forms, which toString
   * handles before it reads the list's contents.
   */
  public List<Object> aurguments;
  private String project;
  private String name;
  private boolean isOperator = false;
  private String columnRef;

  public SqlFunction() {
    aurguments = new ArrayList<>();
  }

  public SqlFunction(String project, String name) {
    this(project, name, new ArrayList<Object>(), null);
  }

  public SqlFunction(String project, String name, boolean isOperator) {
    this(project, name, new ArrayList<Object>(), null, isOperator);
  }

  public SqlFunction(String columnRef) {
    this(null, null, null, columnRef);
  }

  public SqlFunction(Literal literal) {
    // A literal becomes a bare name with null arguments, so it prints as the literal text alone.
    this(null, literal.toString(), null, null);
  }

  private SqlFunction(String project, String name, List<Object> aurguments, String columnRef) {
    this(project, name, aurguments, columnRef, false);
  }

  private SqlFunction(String project, String name, List<Object> aurguments, String columnRef, boolean isOperator) {
    this.project = project;
    this.name = name;
    this.aurguments = aurguments;
    this.isOperator = isOperator;
    this.columnRef = columnRef;
  }

  public boolean isColumnRef() {
    return columnRef != null;
  }

  @Override
  public String toString() {
    if (columnRef != null) {
      assert project == null && name == null;
      return columnRef;
    }
    if (project == null && name == null && aurguments.size() == 1) {
      return aurguments.get(0).toString();
    }

    StringBuilder ret = new StringBuilder();
    if (isOperator) {
      // Two operands print infix and one prints prefix, e.g. name "+" with [a, b] gives "a+b"; any
      // other count gives an empty string.
      if (aurguments.size() == 2) {
        ret.append(aurguments.get(0)).append(name).append(aurguments.get(1));
      } else if (aurguments.size() == 1) {
        ret.append(name).append(aurguments.get(0));
      }

      return ret.toString();
    }

    if (project != null) {
      ret.append(project).append(".");
    }
    ret.append(name);
    if (aurguments != null && !aurguments.isEmpty()) {
      ret.append("(");
      for (Object aurgument : aurguments) {
        ret.append(aurgument).append(",");
      }
      // Replaces the trailing comma with the closing parenthesis, e.g. project p, name f and
      // arguments [x, y] give "p.f(x,y)".
      ret.setCharAt(ret.length() - 1, ')');
    }

    return ret.toString();
  }
}
