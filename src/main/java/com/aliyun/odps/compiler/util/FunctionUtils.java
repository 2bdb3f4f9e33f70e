package com.aliyun.odps.compiler.util;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionParametersInfo;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for resolve function types.
 */
public class FunctionUtils {
  public static List<? extends Function> lookupFunction(
    FunctionResolver resolver,
    TypeConversion typeConversion,
    String project,
    String functionName,
    FunctionCategory category) {
    List<? extends Function> foundList = resolver.lookupFunction(project,
      functionName, category);
    return filterFunctions(typeConversion, foundList);
  }

  /**
   * Returns null for null, empty or fully filtered input, and the same list instance when nothing
   * is removed, so callers must not assume a fresh copy.
   */
  public static <T extends Function> List<T> filterFunctions(
          TypeConversion typeConversion, List<T> overloads) {
    if (overloads == null || overloads.isEmpty()) {
      return null;
    }

    // The list is copied only once some overload has been filtered out.
    List<T> filtered = null;
    // Example: for [a, b, c] with b disabled, filtered becomes [a] at b, then c is appended giving
    // [a, c].
    for (int i = 0; i < overloads.size(); i++) {
      T fun = overloads.get(i);
      // Check if fun types enabled...
      if (!isFunctionTypesEnabled(typeConversion, fun)) {
        // ...not ok, ignore it
        if (filtered == null) {
          // It's first disabled function. Copy all prior functions
          filtered = new ArrayList<>(overloads.subList(0, i));
        }
      } else {
        // This function is ok.
        // Add it if some functions was previously ignored
        if (filtered != null) {
          filtered.add(fun);
        }
      }
    }

    // Return the original list if nothing was filtered out.
    return filtered == null ? overloads : filtered.isEmpty() ? null : filtered;
  }

  /**
   * A function without a signature is always kept; otherwise every parameter type must be enabled
   * by the conversion.
   */
  private static boolean isFunctionTypesEnabled(
    TypeConversion typeConversion, Function fun) {

    FunctionSignature sig = fun.getSignature();
    if (sig == null) {
      return true;
    }

    FunctionParametersInfo paramsInfo = sig.getParametersInfo();
    for (FunctionParameterInfo paramInfo : paramsInfo.getParameters()) {
      Type paramType = paramInfo.getType();
      if (!typeConversion.isEnabled(paramType)) {
        return false;
      }
    }

    // Only parameter types are checked here, not the return type.

    return true;
  }
}
