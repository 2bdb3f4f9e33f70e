package com.aliyun.odps.compiler.util;

import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

/**
 * Checks that the types of a user-defined function's signature may be used under the current type
 * system, e.g. that a UDF does not take TINYINT while the new types are disabled.
 */
public final class UdfTypeEnable {

  private UdfTypeEnable() {
  }

  public static void validate(FunctionSignature sig, TypeConversion typeConversion) {
    // The short form rejects disabled types even when they are primitive, and accepts ANY.
    validate(sig, typeConversion, false, true);
  }

  /**
   * @param allowPrimitiveType primitive types are accepted even when the type system disables them
   * @param allowAnyType whether ANY may appear in the signature
   * @throws UdfResolveException naming the first type that may not be used
   */
  public static void validate(FunctionSignature sig, TypeConversion typeConversion,
                              boolean allowPrimitiveType, boolean allowAnyType) {
    // A null signature, parameter list or return type is skipped, not rejected.
    if (sig == null) {
      return;
    }
    if (sig.getParametersInfo() != null) {
      for (FunctionParameterInfo param : sig.getParametersInfo().getParameters()) {
        // Parameters are checked in order before the return type, so the exception names the first
        // offending parameter.
        check(param.getType(), typeConversion, allowPrimitiveType, allowAnyType);
      }
    }
    if (sig.getReturnType() != null) {
      check(sig.getReturnType().getType(), typeConversion, allowPrimitiveType, allowAnyType);
    }
  }

  private static void check(Type type, TypeConversion typeConversion, boolean allowPrimitiveType,
                            boolean allowAnyType) {
    if (type == null) {
      return;
    }
    // ANY is handled before isEnabled, so allowAnyType alone decides it, whatever the type system
    // says.
    if (type == AnyType.ANY) {
      if (!allowAnyType) {
        throw new UdfResolveException("function.udf.load.type", type);
      }
      return;
    }
    // A disabled type passes only when allowPrimitiveType is set and the type is primitive;
    // non-primitive types get no exemption.
    if (!typeConversion.isEnabled(type) && !(allowPrimitiveType && type.isPrimitive())) {
      throw new UdfResolveException("function.udf.load.type", type);
    }
  }
}
