package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.JavaClassWrapperType;
import com.aliyun.odps.compiler.type.JavaLanguageExtension;
import com.aliyun.odps.compiler.type.LanguageExtension;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeParameterConstraint;
import com.aliyun.odps.compiler.type.UdtStructType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Infers a type for each generic type parameter, keyed by name, from the argument types seen so
 * far. When implicit conversion is allowed, it widens the resolved type to a common target type.
 */
public class TypeParameterResolver {

  static final class ArgumentInfo {
    int index;
    Type type;

    ArgumentInfo(int index, Type type) {
      this.index = index;
      this.type = type;
    }
  }

  static final class Context {
    boolean comparable;
    Type resolvedType;
    // arguments whose types could not be unified with resolvedType
    LinkedList<ArgumentInfo> unresolvedArgs = new LinkedList<>();
  }

  Map<String, Context> contexts = new HashMap<>();
  boolean allowImplicitConversion;
  boolean preferNonExact;
  TypeConversion typeConversion;

  public TypeParameterResolver(TypeConversion typeConversion, boolean allowImplicitConversion, boolean preferNonExact) {
    this.typeConversion = typeConversion;
    this.allowImplicitConversion = allowImplicitConversion;
    this.preferNonExact = preferNonExact;
  }

  public TypeParameterResolver(TypeConversion typeConversion, boolean allowImplicitConversion) {
    this(typeConversion, allowImplicitConversion, false);
  }

  /**
   * argType must be concrete. Error-typed arguments are skipped so one bad argument does not
   * spread more errors.
   */
  public void update(Type argType, Type paramType, int argIndex) {
    assert !argType.isTypeParameter();
    assert !argType.isGenericTypeDefinition();

    // ignore a raw argument type when the parameter is a generic type definition
    // (paramType=UDT<T> argType=UDT) is different from (paramType=T argType=UDT)
    if (paramType.isGenericTypeDefinition() && !argType.isGenericType()) {
      return;
    }
    if (argType == ErrorType.Err) {
      return;
    }
    update0(argType, paramType, argIndex, allowImplicitConversion);
  }

  /**
   * Returns null if the parameter never received an argument. Each argument that could not be
   * unified is reported against the final resolved type.
   */
  public Type lookup(TypeParameter tp, Collection<? super FunctionArgumentTypeException> resolveErrors) {
    Context ctx = contexts.get(tp.getName());
    Type result;
    if (ctx == null) {
      result = null;
    } else {
      result = ctx.resolvedType;
      for (ArgumentInfo unresolvedArg : ctx.unresolvedArgs) {
        assert result != null;
        resolveErrors.add(new FunctionArgumentTypeException(unresolvedArg.index, result, unresolvedArg.type));
      }
    }
    return result;
  }

  /**
   * Only parameter and return types are matched, never implicitly converted. An arity mismatch
   * fails at argIndex.
   */
  void updateNonGenericFunctionType(FunctionType argType, FunctionType paramType, int argIndex) {
    final int numOfParam = paramType.getParams().size();
    if (numOfParam != argType.getParams().size()) {
      throw new FunctionArgumentTypeException(argIndex, paramType, argType);
    }

    for (int i = 0; i < numOfParam; i++) {
      update0(argType.getParams().get(i), paramType.getParams().get(i), argIndex, false);
    }
    update0(argType.getReturnType(), paramType.getReturnType(), argIndex, false);
  }

  /**
   * Walks paramType and argType in step, binding each type parameter found. Nested type arguments
   * are always matched without implicit conversion.
   */
  void update0(Type argType, Type paramType, int argIndex, boolean allowImplicitConversion) {
    // ignore void type

    if (paramType.isTypeParameter()) {
      TypeParameter typeParam = (TypeParameter) paramType;
      updateOneType(typeParam, argType, argIndex, allowImplicitConversion);
      return;
    } else if (!paramType.isGenericType()) {
      return;
    } else if (argType == PrimitiveTypes.VOID) {
      return;
    } else if (!argType.isGenericType()) {
      if (argType instanceof FunctionType && paramType instanceof FunctionType) {
        updateNonGenericFunctionType((FunctionType) argType, (FunctionType) paramType, argIndex);
        return;
      }
      throw new FunctionArgumentTypeException(argIndex, paramType, argType);
    }

    // Different generic definitions fail unless a UDT/Java class conversion gives a matching
    // supertype of the argument.
    if (!paramType.getGenericTypeDefinition().equals(argType.getGenericTypeDefinition())) {
      // type parameter lookup p=UDT, a=class com.xxx.udt.UDTClass
      // try convert class to UDT type
      final Type converted = convertUdtType(argType, paramType);
      if (converted == null) {
        throw new FunctionArgumentTypeException(argIndex, paramType, argType);
      } else {
        argType = converted;
      }
    }

    final int numOfTypeArg = paramType.getTypeArguments().size();
    if (numOfTypeArg != argType.getTypeArguments().size()) {
      throw new FunctionArgumentTypeException(argIndex, paramType, argType);
    }

    for (int i = 0; i < numOfTypeArg; i++) {
      update0(argType.getTypeArguments().get(i), paramType.getTypeArguments().get(i), argIndex, false);
    }
  }

  /**
   * Only Java-language UDTs can be converted. Returns null when no conversion applies, and the
   * caller treats that as a type mismatch.
   */
  private Type convertUdtType(Type argType, Type paramType) {
    if (!argType.isUdtType() && !paramType.isUdtType()) {
      return null;
    }
    final String language = argType.isUdtType() ? ((UdtStructType) argType).getLanguage() :
                                                ((UdtStructType) paramType).getLanguage();
    // valueOf throws if the language string is not a Language constant.
    final LanguageExtension languageExtension = typeConversion.getLanguageExtension(TypeConversion.Language.valueOf(language));

    if (!(languageExtension instanceof JavaLanguageExtension)) {
      return null;
    }

    paramType = languageExtension.getBoxingType(paramType);
    if (!(paramType instanceof JavaClassType)) {
      return null;
    }
    return ((JavaLanguageExtension)languageExtension).getSuperTypeOfClass(argType, ((JavaClassType) paramType).getJavaClassObject());
  }

  void updateOneType(TypeParameter typeParam, Type argType, int argIndex, boolean allowImplicitConversion) {

    if (argType != PrimitiveTypes.VOID) {
      Set<TypeParameterConstraint> constraints = typeParam.getConstraints();
      if (constraints != null) {
        for (TypeParameterConstraint constraint : constraints) {
          if (!constraint.test(argType) &&
              (!(argType instanceof JavaClassWrapperType) || !constraint.test(((JavaClassWrapperType) argType).toNativeType()))) {
            // the unboxed type is tried as well before failing
            throw new TypeParameterConstraintViolationException(argIndex, argType, constraint);
          }
        }
      }
    }

    // The comparable flag is fixed when the context is first created, so the first sighting of a
    // name decides which target-type rule applies.
    Context ctx = getContext(typeParam);
    // fast path
    // first match, or current type is void
    if (ctx.resolvedType == null || ctx.resolvedType == PrimitiveTypes.VOID) {
      ctx.resolvedType = argType;
      return;
    }

    // find resolved type with every argument type in turn
    // if found, update result type, and continue with unresolved arguments
    // if not found, add argument to unresolved list, update is considered failed, do NOT update result type

    // type equals, proceed to next arg
    if (typeConversion.equalsTo(argType, ctx.resolvedType) || argType == PrimitiveTypes.VOID) {
      // already resolved, no update needed
      // ignore void type
      return;
    }

    // type not equal, try update result type
    if (allowImplicitConversion) {
      // find conversion target type
      Type resultType = getTargetType(ctx.comparable, argType, ctx.resolvedType);
      // An unconvertible argument is recorded but does not change the resolved type, so later
      // arguments still unify against the earlier result.
      if (resultType == null) {
        // no target type found, add to unresolved list
        ctx.unresolvedArgs.add(new ArgumentInfo(argIndex, argType));
      } else {
        // found target type, update result type
        // and continue resolving unresolved arguments

        // if the target type is decimal but either side is not exact numeric,
        // force result type to double when non-exact types are preferred
        if (preferNonExact && (resultType instanceof DecimalType) &&
            (!typeConversion.isExactNumeric(argType) || !typeConversion.isExactNumeric(ctx.resolvedType))) {
          resultType = FloatingPointType.DOUBLE;
        }
        if (!typeConversion.equalsTo(resultType, ctx.resolvedType)) {
          // update resolved type
          Iterator<ArgumentInfo> it = ctx.unresolvedArgs.iterator();
          while (it.hasNext()) {
            ArgumentInfo unresolvedArg = it.next();
            Type resolvedType = getTargetType(ctx.comparable, resultType, unresolvedArg.type);
            if (resolvedType != null) {
              // resolved, remove from list
              it.remove();
              resultType = resolvedType;
            }
          }
          ctx.resolvedType = resultType;
        }
      }
    } else {
      // Without implicit conversion only exact equality unifies. Any other type is marked
      // unresolved.
      if (argType == PrimitiveTypes.VOID) {
        // ignore void type
        return;
      }

      if (ctx.resolvedType == PrimitiveTypes.VOID) {
        // void type, replace
        ctx.resolvedType = argType;
      } else if (!typeConversion.equalsTo(argType, ctx.resolvedType)) {
        // not equal, add to unresolved list
        ctx.unresolvedArgs.add(new ArgumentInfo(argIndex, argType));
      }
    }
  }

  /**
   * Parameters marked comparable use the comparison rule for finding a target type. All others use
   * the general rule.
   */
  private Type getTargetType(boolean comparable, Type a, Type b) {
    return comparable ? typeConversion.getComparisonTargetType(a, b) : typeConversion.getTargetType(a, b);
  }

  private static boolean hasComparableConstraint(TypeParameter typeParam) {
    Set<TypeParameterConstraint> constraints = typeParam.getConstraints();
    if (constraints != null) {
      for (TypeParameterConstraint c : constraints) {
        if (c instanceof IsComparableConstraint) {
          return true;
        }
      }
    }
    return false;
  }

  Context getContext(TypeParameter p) {
    String name = p.getName();
    Context ctx = contexts.get(name);
    if (ctx == null) {
      ctx = new Context();
      ctx.comparable = hasComparableConstraint(p);
      contexts.put(name, ctx);
    }
    return ctx;
  }
}
