/*
 * Holds the arguments of one function call, together with its DISTINCT and STAR flags, for
 * function resolution through the FunctionArgumentsInfo interface. The constructor derives a
 * modifier collection from the two flags. equals, hashCode and toString all read the argument
 * list, both flags and that collection. fromFunctionType builds an instance from the parameter
 * types of a function type, with both flags off.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleFunctionArgumentsInfo implements FunctionArgumentsInfo {

  private List<FunctionArgumentInfo> arguments;
  private boolean distinct;
  private boolean star;
  private Collection<ModifierType> modifiers;

  public SimpleFunctionArgumentsInfo(List<FunctionArgumentInfo> arguments, boolean distinct,
      boolean star) {
    this.arguments = arguments;
    this.distinct = distinct;
    this.star = star;
    // modifiers stays null when neither flag is set, so getModifiers returns null rather than an
    // empty collection; equals and hashCode both handle that null.
    if (distinct || star) {
      modifiers = new ArrayList<>();
      if (distinct) {
        modifiers.add(ModifierType.DISTINCT);
      }
      if (star) {
        modifiers.add(ModifierType.STAR);
      }
    }
  }

  public static SimpleFunctionArgumentsInfo fromFunctionType(FunctionType functionType) {
    List<FunctionArgumentInfo> args = new ArrayList<>();
    // A function type with a null parameter list yields an empty argument list, not null, so
    // getArguments callers and toString can iterate it.
    if (functionType.getParams() != null) {
      // Each parameter type becomes one argument info, passed false and null for its other two
      // values.
      functionType.getParams().forEach(a -> args.add(new SimpleFunctionArgumentInfo(a, false, null)));
    }
    return new SimpleFunctionArgumentsInfo(args, false, false);
  }

  @Override
  public Type getExpectedReturnType() {
    // Nothing here records an expected return type, so this is always null.
    return null;
  }

  @Override
  public List<FunctionArgumentInfo> getArguments() {
    return arguments;
  }

  @Override
  public Collection<ModifierType> getModifiers() {
    return modifiers;
  }

  @Override
  public boolean isDistinct() {
    return distinct;
  }

  @Override
  public boolean isStar() {
    return star;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SimpleFunctionArgumentsInfo that = (SimpleFunctionArgumentsInfo) o;

    if (distinct != that.distinct) {
      return false;
    }
    if (star != that.star) {
      return false;
    }
    if (!arguments.equals(that.arguments)) {
      return false;
    }
    // modifiers is built only from the two flags, so once the flags match this mostly reduces to
    // comparing equal or both-null collections.
    return modifiers != null ? modifiers.equals(that.modifiers) : that.modifiers == null;
  }

  @Override
  public int hashCode() {
    int result = arguments.hashCode();
    result = 31 * result + (distinct ? 1 : 0);
    result = 31 * result + (star ? 1 : 0);
    result = 31 * result + (modifiers != null ? modifiers.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append('(');
    if (distinct) {
      buf.append("DISTINCT ");
    }
    if (star) {
      buf.append("* ");
    }
    // Example: DISTINCT with arguments printing as x and y yields (DISTINCT x, y); no arguments
    // and no flags yields ().
    boolean first = true;
    for (FunctionArgumentInfo arg : arguments) {
      if (first) {
        first = false;
      } else {
        buf.append(", ");
      }
      buf.append(arg.toString());
    }
    buf.append(')');
    return buf.toString();
  }
}
