/*
 * Pairs a function's declared parameter list with a requirement level for each modifier, such as
 * DISTINCT or STAR. The constructor copies any given modifier map into an EnumMap, so entries
 * iterate in enum order. toString prints the modifiers that are not forbidden ahead of the
 * parameters.
 */
package com.aliyun.odps.compiler.function;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SimpleFunctionParametersInfo implements FunctionParametersInfo {

  List<FunctionParameterInfo> parameters;
  EnumMap<ModifierType, RequirementLevel> modifiers = null;

  public SimpleFunctionParametersInfo(
      List<FunctionParameterInfo> parameters,
      Map<ModifierType, RequirementLevel> modifiers) {
    this.parameters = parameters;
    if (modifiers != null) {
      // The copy keeps later changes to the caller's map out of this object. A null map leaves
      // modifiers null, and getModifierRequirements then returns null.
      this.modifiers = new EnumMap<ModifierType, RequirementLevel>(ModifierType.class);
      this.modifiers.putAll(modifiers);
    }
  }

  public SimpleFunctionParametersInfo(
      List<FunctionParameterInfo> parameters) {
    this(parameters, null);
  }

  @Override
  public List<FunctionParameterInfo> getParameters() {
    return parameters;
  }

  @Override
  public Map<ModifierType, RequirementLevel> getModifierRequirements() {
    return modifiers;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append('(');
    if (modifiers != null) {
      boolean first = true;
      for (Map.Entry<ModifierType, RequirementLevel> modifier : modifiers.entrySet()) {
        // Forbidden modifiers are left out of the text. Optional ones are bracketed, and any other
        // level is printed bare.
        if (modifier.getValue() == RequirementLevel.FORBIDDEN) {
          continue;
        }
        if (first) {
          first = false;
        } else {
          buf.append("|");
        }
        boolean optional = modifier.getValue() == RequirementLevel.OPTIONAL;
        if (optional) {
          buf.append('[');
        }
        buf.append(modifier.getKey());
        if (optional) {
          buf.append(']');
        }
      }
      // The space is added only when at least one modifier was printed and there are parameters
      // after it. For example, optional DISTINCT with parameters p and q gives ([DISTINCT] p, q).
      if (!first && parameters != null && !parameters.isEmpty()) {
        buf.append(' ');
      }
    }
    boolean first = true;
    // parameters must not be null here, even though the check above allows for null.
    for (FunctionParameterInfo p : parameters) {
      if (first) {
        first = false;
      } else {
        buf.append(", ");
      }
      buf.append(p);
    }
    buf.append(')');
    return buf.toString();
  }
}
