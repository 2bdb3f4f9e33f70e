/*
 * Builds, once in a singleton, a reverse lookup from function names to operator types. Each name
 * comes from op2LotFunctionName, which renames a few operators and keeps the constant name for the
 * rest. Unary PLUS gets no name, so "PLUS" resolves to ADD alone.
 */
package com.aliyun.odps.compiler.operator;

import java.util.HashMap;
import java.util.Map;

public class OperatorTypeMapper {

  /**
   * Must stay declared before instance: static fields initialize in textual order, and the
   * constructor fills this map.
   */
  private static Map<String, OperatorType> lookupNames = new HashMap();

  private static OperatorTypeMapper instance = new OperatorTypeMapper();

  public static OperatorTypeMapper getInstance() {
    return instance;
  }

  private OperatorTypeMapper() {
    buildLookupNameResolver();
  }


  private void buildLookupNameResolver() {
    for (OperatorType operatorType: OperatorType.values()) {
      String name = op2LotFunctionName(operatorType);
      if (name != null) {
        lookupNames.put(name, operatorType);
      }
    }
  }

  /**
   * Lookup is case-sensitive, and names not produced by op2LotFunctionName give null. "DIV" gives
   * DIVIDE, because DIV itself maps to "DIVIDELONG".
   */
  public OperatorType resolveOperatorType(String name) {
    return lookupNames.get(name);
  }

  public static String op2LotFunctionName(OperatorType operatorType) {
    String functionName = null;
    switch (operatorType) {
      case EQUAL:
        functionName = "EQ";
        break;
      case EQUAL_NS:
        functionName = "EQNS";
        break;
      case NE:
        functionName = "NEQ";
        break;
      case PLUS:
        functionName = null;
        break;
      case ADD:
        functionName = "PLUS";
        break;
      case SUBTRACT:
        functionName = "MINUS";
        break;
      case MULTIPLY:
        functionName = "MPL";
        break;
      case DIVIDE:
        functionName = "DIV";
        break;
      case DIV:
        functionName = "DIVIDELONG";
        break;
      default:
        functionName = operatorType.name();
    }
    return functionName;
  }

}
