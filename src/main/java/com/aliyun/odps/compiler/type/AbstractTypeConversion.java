/*
 * Chooses which overload a call binds to and then checks the call's modifiers against the chosen
 * signature. resolveOverloads first filters candidates by argument count and resolves each one
 * that remains. A candidate stays only if its sole errors are value-constraint violations, and
 * exact type matches are preferred. Ties are broken in turn by total conversion cost, by
 * non-varargs when the cost is zero, by fewest generic parameters and by fewest ANY parameters.
 * Errors are appended to the caller's list instead of being thrown. When no single overload wins,
 * a signature with a null target that carries only the shared return type may be returned, so
 * later checks still have a result type.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.AmbiguousOverloadException;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentConstraintViolationException;
import com.aliyun.odps.compiler.function.FunctionArgumentCountException;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionParametersInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.MissingModifierException;
import com.aliyun.odps.compiler.function.ModifierType;
import com.aliyun.odps.compiler.function.NoApplicableOverloadException;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.UnexpectedModifierException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTypeConversion implements TypeConversion {
  protected FunctionExecutionContext context;

  public void initialize(FunctionExecutionContext context) {
    assert context != null;
    this.context = context;
  }

  /**
   * A null result means resolution failed and the reasons are in exceptions. Modifiers are only
   * checked when a signature comes back.
   */
  public ResolvedFunctionSignature resolveOverloads(List<? extends Function> overloads,
                                                    FunctionArgumentsInfo argumentsInfo, boolean exact,
                                                    List<FunctionResolveException> exceptions) {
    ResolvedFunctionSignature sig = resolveOverloadsInternal(overloads, argumentsInfo, exact, exceptions);
    if (sig != null) {
      validateModifiers(sig, argumentsInfo, exceptions);
    }
    return sig;
  }

  private ResolvedFunctionSignature resolveOverloadsInternal(List<? extends Function> overloads,
                                                             FunctionArgumentsInfo argumentsInfo, boolean exact,
                                                             List<FunctionResolveException> exceptions) {
    int argCount = argumentsInfo.getArguments().size();
    List<Function> targets = new ArrayList<>();
    // With a single overload the count filter is skipped, and that overload's own resolve reports
    // count or type errors.
    if (overloads.size() == 1) {
      targets.add(overloads.get(0));
    } else {
      // These gather the widest range over all signed overloads for the error message. For
      // example, overloads taking 1..2 and 2..3 arguments give a reported range of 1..3.
      int minCount = Integer.MAX_VALUE;   // used to generate error message.
      int maxCount = 0;   // used to generate error message.
      //  Filter out all matched overloads.
      for (Function overload : overloads) {
        FunctionSignature staticSig = overload.getSignature();
        // An overload without a static signature cannot be range-checked, so it always passes the
        // filter.
        if (staticSig != null) {
          ArgCountRange r = ArgCountRange.getMinMaxArgCount(staticSig);
          if (r.minCount < minCount) {
            minCount = r.minCount;
          }
          if (r.maxCount > maxCount) {
            maxCount = r.maxCount;
          }
          if (argCount < r.minCount || argCount > r.maxCount) {
            continue;
          }
        }
        targets.add(overload);
      }
      if (targets.isEmpty()) {
        exceptions.add(new FunctionArgumentCountException(minCount, maxCount, argCount));
        return null;
      }
    }

    ResolvedFunctionSignature resolvedSig;
    // With one candidate, its resolve writes errors straight into the caller's list. In exact mode
    // a non-exact match still yields null.
    if (targets.size() == 1) {
      resolvedSig = targets.get(0).resolve(argumentsInfo, exceptions);
      if (exact && !isExactMatch(resolvedSig, argumentsInfo)) {
        return null;
      }
      return resolvedSig;
    }

    // check if any argument type is ERROR, if so, no need to report unmatched arguments
    boolean hasArgumentError = false;
    for (FunctionArgumentInfo argInfo : argumentsInfo.getArguments()) {
      argInfo.getType();
      if (argInfo.getType() == ErrorType.Err) {
        hasArgumentError = true;
        break;
      }
    }

    // Find matched overload.
    List<ResolvedFunctionSignature> matched = new ArrayList<>();
    List<FunctionResolveException> overloadExceptions = new ArrayList<>();
    // The scratch list is reused for each overload. Saved errors are keyed by the signature
    // object's identity, so only the winner's errors can be re-attached later.
    Map<ResolvedFunctionSignature, List<FunctionResolveException>> violations = new IdentityHashMap<>();
    for (Function overload : targets) {
      resolvedSig = overload.resolve(argumentsInfo, overloadExceptions);
      if (!overloadExceptions.isEmpty()) {
        // A candidate survives only if all of its errors are value-constraint violations; any
        // other error drops it. The errors are copied before the scratch list is cleared for the
        // next overload.
        boolean onlyValueConstraintViolation = true;
        for (FunctionResolveException exception : overloadExceptions) {
          if (exception instanceof FunctionArgumentConstraintViolationException) {
            FunctionArgumentConstraintViolationException violation =
                (FunctionArgumentConstraintViolationException) exception;
            if (violation.getConstraint().isValueConstraint()) {
              continue;
            }
          }
          onlyValueConstraintViolation = false;
          break;
        }
        List<FunctionResolveException> kept = new ArrayList<>(overloadExceptions);
        overloadExceptions.clear();
        if (!onlyValueConstraintViolation) {
          continue;
        }
        violations.put(resolvedSig, kept);
      }

      assert resolvedSig.getExpectedArgumentTypes().size() == argumentsInfo.getArguments().size();
      // The first exact match switches the method into exact mode and discards earlier inexact
      // matches. For example, if f(DOUBLE) was matched first for a BIGINT argument and f(BIGINT)
      // comes next, only f(BIGINT) is kept.
      boolean newExact = isExactMatch(resolvedSig, argumentsInfo);
      if (exact && !newExact) {
        continue;
      }
      if (!exact && newExact) {
        exact = true;
        matched.clear();
      }
      matched.add(resolvedSig);
    }
    exceptions.addAll(overloadExceptions);

    // No candidate matched. If all overloads share one return type that is not a type parameter, a
    // target-less signature is still returned so typing can continue. validateModifiers skips
    // signatures without a target.
    if (matched.isEmpty()) {
      if (!hasArgumentError) {
        exceptions.add(new NoApplicableOverloadException(argumentsInfo, overloads));
        Type returnType = getReturnType(overloads);
        if (returnType != null && !returnType.isTypeParameter()) {
          return new SimpleResolvedFunctionSignature(null, null, returnType);
        }
      }
      return null;
    }

    if (matched.size() == 1) {
      return keepViolations(matched.get(0), violations, exceptions);
    }

    List<ResolvedFunctionSignature> resolved = new ArrayList<>();
    List<? extends FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
    // The cost is the sum of converter costs for each argument whose type differs from the
    // expected type, ignoring Err arguments, and every candidate at the lowest cost is kept. For
    // example, costs 1 and 3 keep only the first, while 2 and 2 keep both.
    int minConversionCost = Integer.MAX_VALUE;
    for (ResolvedFunctionSignature r : matched) {
      int conversionCost = 0;
      List<? extends Type> expectedArgumentTypes = r.getExpectedArgumentTypes();
      if (expectedArgumentTypes != null && arguments != null) {
        int numOfArgs = arguments.size();
        assert expectedArgumentTypes.size() == numOfArgs;
        for (int i = 0; i < numOfArgs; i++) {
          Type actualType = arguments.get(i).getType();
          Type resolvedType = expectedArgumentTypes.get(i);
          if (actualType != ErrorType.Err && !equalsTo(actualType, resolvedType)) {
            TypeConverter converter = getConverter(actualType, resolvedType);
            int cost = converter.getCost();
            conversionCost += cost;
          }
        }
      } else {
        assert expectedArgumentTypes == null && arguments == null;
      }
      if (conversionCost < minConversionCost) {
        resolved.clear();
        resolved.add(r);
        minConversionCost = conversionCost;
      } else if (conversionCost == minConversionCost) {
        resolved.add(r);
      }
    }
    assert !resolved.isEmpty();

    if (resolved.size() == 1) {
      return keepViolations(resolved.get(0), violations, exceptions);
    }

    // Lowest rank not found, select least varargs
    resolvedSig = null;
    // Only when no conversion is needed does a single non-varargs candidate win. Two non-varargs
    // candidates cancel each other out.
    if (minConversionCost == 0) {
      // No type conversion required
      for (ResolvedFunctionSignature r : resolved) {
        if (!isVarArgs(r.getTarget())) {
          if (resolvedSig == null) {
            resolvedSig = r;
          } else {
            // Conflict, two candidates not varargs
            resolvedSig = null;
            break;
          }
        }
      }
    }
    if (resolvedSig != null) {
      return keepViolations(resolvedSig, violations, exceptions);
    }
    // Prefer the candidate with the fewest generic parameters
    int minGenericParamCount = Integer.MAX_VALUE;
    for (ResolvedFunctionSignature r : resolved) {
      int genericParamCount = 0;
      List<FunctionParameterInfo> params = r.getTarget().getSignature().getParametersInfo().getParameters();
      for (FunctionParameterInfo p : params) {
        Type t = p.getType();
        if (t.isTypeParameter() || t.isGenericType()) {
          genericParamCount++;
        }
      }
      if (genericParamCount < minGenericParamCount) {
        resolvedSig = r;
        minGenericParamCount = genericParamCount;
      } else if (genericParamCount == minGenericParamCount) {
        resolvedSig = null;
      }
    }

    if (resolvedSig != null) {
      return keepViolations(resolvedSig, violations, exceptions);
    }

    // The same rule as the generic-parameter step, applied to parameters typed exactly
    // AnyType.ANY.
    int minAnyParamCount = Integer.MAX_VALUE;
    for (ResolvedFunctionSignature r : resolved) {
      int anyParamCount = 0;
      List<FunctionParameterInfo> params = r.getTarget().getSignature().getParametersInfo().getParameters();

      for (FunctionParameterInfo p : params) {
        Type t = p.getType();
        if (t == AnyType.ANY) {
          anyParamCount++;
        }
      }
      if (anyParamCount < minAnyParamCount) {
        resolvedSig = r;
        minAnyParamCount = anyParamCount;
      } else if (anyParamCount == minAnyParamCount) {
        resolvedSig = null;
      }
    }

    // Still ambiguous: the ambiguity is reported, and a shared return type is returned even when
    // it is a type parameter.
    if (resolvedSig == null && !hasArgumentError) {
      exceptions.add(new AmbiguousOverloadException(argumentsInfo, resolved));
      Type returnType = getReturnType(overloads);
      if (returnType != null) {
        return new SimpleResolvedFunctionSignature(null, null, returnType);
      }
    }

    // Returns the winner, or null when the ambiguity was not reported because an argument already
    // had an error.
    return keepViolations(resolvedSig, violations, exceptions);
  }

  /**
   * Copies the chosen signature's saved value-constraint errors into the caller's list, so errors
   * from losing overloads are not reported.
   */
  private static ResolvedFunctionSignature keepViolations(ResolvedFunctionSignature sig,
      Map<ResolvedFunctionSignature, List<FunctionResolveException>> violations,
      List<FunctionResolveException> exceptions) {
    List<FunctionResolveException> kept = violations.get(sig);
    if (kept != null) {
      exceptions.addAll(kept);
    }
    return sig;
  }

  protected void validateModifiers(ResolvedFunctionSignature sig, FunctionArgumentsInfo argumentsInfo,
                                   List<FunctionResolveException> exceptions) {
    // A target-less signature is one of the return-type-only results built above, so there is
    // nothing to check it against.
    if (sig.getTarget() == null) {
      // no need to validate if target is not resolved
      return;
    }
    Map<ModifierType, RequirementLevel> expectedModifiers = getExpectedModifiers(sig);
    Collection<ModifierType> actualModifiers = argumentsInfo.getModifiers();
    // check unexpected modifiers
    if (actualModifiers != null) {
      for (ModifierType modifier : actualModifiers) {
        // With no expectation map every supplied modifier counts as unexpected. With a map, only
        // modifiers marked FORBIDDEN do, and modifiers absent from the map are accepted.
        if (expectedModifiers == null ||
            expectedModifiers.get(modifier) == RequirementLevel.FORBIDDEN) {
          exceptions.add(new UnexpectedModifierException(sig.getTarget(), modifier));
        }
      }
    }
    // check missing modifiers
    if (expectedModifiers != null) {
      for (Map.Entry<ModifierType, RequirementLevel> e : expectedModifiers.entrySet()) {
        if (e.getValue() == RequirementLevel.MANDATORY) {
          ModifierType modifier = e.getKey();
          if (actualModifiers == null || !actualModifiers.contains(modifier)) {
            exceptions.add(new MissingModifierException(sig.getTarget(), modifier));
          }
        }
        // Only check MANDATORY and FORBIDDEN for now.
      }
    }
  }

  /**
   * By default no modifiers are expected, so any modifier on a call is reported as unexpected and
   * none is required.
   */
  protected Map<ModifierType, RequirementLevel> getExpectedModifiers(ResolvedFunctionSignature signature) {
    return null;
  }

  /**
   * Returns the return type shared by every overload. It returns null if the list is empty, if any
   * overload has no signature, or if two overloads' types differ by equals.
   */
  private static Type getReturnType(Iterable<? extends Function> overloads) {
    Type returnType = null;
    for (Function fun : overloads) {
      FunctionSignature sig = fun.getSignature();
      if (sig == null) {
        return null;
      }
      Type curReturnType = sig.getReturnType().getType();

      if (returnType == null) {
        returnType = curReturnType;
      } else {
        if (!returnType.equals(curReturnType)) {
          return null;
        }
      }
    }
    return returnType;
  }

  /**
   * A signature counts as varargs when its last parameter has no upper bound, meaning its maximum
   * count is Integer.MAX_VALUE.
   */
  static boolean isVarArgs(Function fun) {
    FunctionSignature sig = fun.getSignature();
    if (sig != null) {
      FunctionParametersInfo paramsInfo = sig.getParametersInfo();
      List<FunctionParameterInfo> paramInfos = paramsInfo.getParameters();
      if (paramInfos.size() > 0) {
        if (paramInfos.get(paramInfos.size() - 1).getMaxCount() == Integer.MAX_VALUE) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Compares expected and actual types position by position with equals. Both lists must have the
   * same length.
   */
  static boolean isExactMatch(ResolvedFunctionSignature resolvedSig, FunctionArgumentsInfo argumentsInfo) {
    List<Type> expectedArgTypes = resolvedSig.getExpectedArgumentTypes();
    List<FunctionArgumentInfo> argumentInfos = argumentsInfo.getArguments();
    assert expectedArgTypes.size() == argumentInfos.size();
    for (int i = 0; i < expectedArgTypes.size(); i++) {
      if (!expectedArgTypes.get(i).equals(argumentInfos.get(i).getType())) {
        return false;
      }
    }
    return true;
  }
}
