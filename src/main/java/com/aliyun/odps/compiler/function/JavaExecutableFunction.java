/*
 * Turns a reflected Java method or constructor into a compiler function that can be matched
 * against call arguments and then run. The signature, type conversion and Java language extension
 * are built lazily on the first getSignature call, which reads the execution context, so
 * initialize must come first. resolve checks argument counts, infers type parameters (including
 * those that only lambda arguments can settle), checks parameter constraints and picks the return
 * type. invoke adds the resolved return type when the signature asks for it, packs varargs, finds
 * or creates the receiver and hands the call to the subclass's invokeExecutable.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.FunctionTypeDefinition;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.JavaArrayType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.LanguageExtension;
import com.aliyun.odps.compiler.type.NumericType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VoidType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Abstract base for reflective functions: subclasses supply the signature through createSignature
 * and the actual reflective call through invokeExecutable. Matching and argument preparation stay
 * here.
 */
public abstract class JavaExecutableFunction implements Function {
  /**
   * Set only by initialize. getSignature reads it, and it is passed to type resolvers and to newly
   * created receivers that accept it.
   */
  protected FunctionExecutionContext ctx;
  protected Class clazz;
  protected Executable method;
  boolean isBuiltIn;
  boolean deterministic;

  /**
   * typeConversion and extension stay null until the first getSignature call fills them.
   */
  protected TypeConversion typeConversion;
  protected LanguageExtension<java.lang.reflect.Type, java.lang.Class> extension;
  /**
   * Null when the four-argument constructor is used.
   */
  protected Map<ModifierType, RequirementLevel> modifiers;

  /**
   * Loaded together with the signature from the method's TypeResolver annotation. Null when there
   * is no such annotation, and resolve then falls back to the declared or instantiated return
   * type.
   */
  private java.util.function.Function<FunctionArgumentsInfo, com.aliyun.odps.compiler.type.Type> typeResolver;

  /**
   * Cached signature. Once set, it is never rebuilt, even if initialize is called again with
   * another context.
   */
  protected JavaExecutableFunctionSignature sig;

  /**
   * Delegates with a null modifiers map.
   */
  public JavaExecutableFunction(Class clazz, Executable method, boolean isBuiltIn, boolean
    deterministic) {
    this(clazz, method, isBuiltIn, deterministic, null);
  }

  public JavaExecutableFunction(Class clazz, Executable method, boolean isBuiltIn, boolean
    isDeterministic, Map<ModifierType, RequirementLevel> modifiers) {
    this.clazz = clazz;
    this.method = method;
    this.isBuiltIn = isBuiltIn;
    this.deterministic = isDeterministic;
    this.modifiers = modifiers;
  }

  /**
   * Scans the executable's declared annotations and builds the resolver named by the first
   * TypeResolver it finds; the break stops after that one. Returns null when none is present. Any
   * reflective failure while creating the resolver is rethrown as a RuntimeException that names
   * the method.
   */
  private java.util.function.Function<FunctionArgumentsInfo, com.aliyun.odps.compiler.type.Type> loadTypeResolver
    (Executable method) {
    java.util.function.Function<FunctionArgumentsInfo, com.aliyun.odps.compiler.type
    .Type> typeResolver = null;
    for (Annotation anno : method.getDeclaredAnnotations()) {
      if (!(anno instanceof TypeResolver)) {
        continue;
      }

      Class<? extends java.util.function.Function<FunctionArgumentsInfo,
        com.aliyun.odps.compiler.type.Type>> typeResolverClass = ((TypeResolver) anno).value();

      try {
        // A top-level or static nested resolver class is built directly; an inner class needs an
        // instance of its enclosing class, which is built first and given the execution context if
        // it accepts one.
        if (Modifier.isStatic(typeResolverClass.getModifiers())
          || typeResolverClass.getEnclosingClass() == null) {
          typeResolver = typeResolverClass.newInstance();
        } else {
          Class enclosingClass = typeResolverClass.getEnclosingClass();
          // The enclosing class must have an accessible no-argument constructor, or newInstance
          // fails and the catch below wraps the error.
          Object enclosingInstance = enclosingClass.newInstance();
          if (FunctionExecutionContextInsider.class.isAssignableFrom(enclosingClass)) {
            ((FunctionExecutionContextInsider)
              enclosingInstance).initialize(ctx);
          }
          // An inner class's constructor takes the enclosing instance as its first parameter, so
          // that is the constructor looked up and called.
          typeResolver = (java.util.function.Function<FunctionArgumentsInfo, com
            .aliyun.odps.compiler.type.Type>) typeResolverClass.getDeclaredConstructor
            (enclosingClass)
            .newInstance(enclosingInstance);
        }

        // The resolver itself gets the context too when it implements the insider interface,
        // whichever branch created it.
        if (FunctionExecutionContextInsider.class.isAssignableFrom(typeResolverClass)) {
          ((FunctionExecutionContextInsider) typeResolver).initialize(ctx);
        }
      } catch (InstantiationException | IllegalAccessException | NoSuchMethodException |
        InvocationTargetException e) {
        throw new RuntimeException("Failed to load method " + method.toString() + " while creating "
          + "type resolver", e);
      }
      break;
    }
    return typeResolver;
  }

  @Override
  public void initialize(FunctionExecutionContext ctx) {
    // Only stores the context. It does not clear a cached signature, so conversions taken from an
    // earlier context stay in use.
    this.ctx = ctx;
  }


  abstract protected JavaExecutableFunctionSignature createSignature();

  /**
   * Order matters on first use: typeConversion and extension are set before createSignature
   * because subclasses may need them, and the type resolver is loaded afterwards. This throws if
   * initialize was never called, since ctx is then null.
   */
  @Override
  public JavaExecutableFunctionSignature getSignature() {
    if (sig == null) {
      this.typeConversion = ctx.getTypeConversion();
      this.extension = typeConversion.getLanguageExtension(TypeConversion.Language.JAVA);
      this.sig = createSignature();

      this.typeResolver = loadTypeResolver(this.method);
    }
    return sig;
  }

  @Override
  public String getName() {
    return this.method.getName();
  }

  /**
   * Calling this builds the signature if it does not exist yet.
   */
  boolean isVarargs() {
    return getSignature().isVarargs();
  }

  /**
   * Resolution runs in phases, and each phase returns early if errors have collected. First the
   * argument count is checked. Then type parameters are inferred from argument types, with generic
   * lambda arguments put off until the other bindings are known. Parameter and return types are
   * instantiated, each argument is checked for assignability and constraints, and finally the
   * return type is chosen. Errors are added to matchErrors rather than thrown. Note that arguments
   * are replaced in the caller's argument list.
   */
  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
    Collection<FunctionResolveException> matchErrors) {

    JavaExecutableFunctionSignature sig = getSignature();
    // A count mismatch is recorded in matchErrors, which triggers the early return below.
    FunctionUtil.checkArgumentCount(sig.getParametersInfo(), argumentsInfo, matchErrors);

    List<com.aliyun.odps.compiler.type.Type> expectedArgumentTypes = new ArrayList<>();
    List<FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
    int numOfArgs = arguments.size();
    List<FunctionParameterInfo> params = sig.getParametersInfo().getParameters();
    int numOfParams = params.size();

    FunctionParameterInfo returnParamInfo = sig.getReturnType();
    com.aliyun.odps.compiler.type.Type returnType = returnParamInfo.getType();

    // Return type placeholder. Real return type will be defined by typeResolver or
    // reassigned in case it is a type parameter.
    if (returnType.isTypeParameter() || returnType.isGenericTypeDefinition()) {
      returnType = null;
    }

    // 默认的return Type 为传入的return type
    if (!matchErrors.isEmpty()) {
      ResolvedFunctionSignature resolvedSig = new JavaExecutableResolvedFunctionSignature(this,
        returnType);
      return resolvedSig;
    }

    List<FunctionParameterInfo> deducedParamInfos = new ArrayList<>();

    // Type parameters are collected from parameter types only, including those nested in generic
    // arguments. Parameters that appear only in the return type do not enter this branch.
    Collection<TypeParameter> typeParameters = getTypeParameters();
    if (!typeParameters.isEmpty()) {
      TypeParameterResolver typeParamResolver = new TypeParameterResolver(typeConversion, true);
      // Deferred lambda arguments, keyed by the parameter's function type and mapped to the
      // argument index. The linked map keeps argument order for the retry passes.
      Map<FunctionType, Integer> functionTypeParams = new LinkedHashMap<>();
      for (int i = 0; i < numOfArgs; i++) {
        com.aliyun.odps.compiler.type.Type argType = arguments.get(i).getType();
        // Extra arguments all map to the last parameter. Example: with 3 parameters and 5
        // arguments, arguments 3 and 4 use parameter 2.
        int paramIndex = i < numOfParams ? i : numOfParams - 1; // in case variable length args
        com.aliyun.odps.compiler.type.Type paramType = params.get(paramIndex).getType();
        try {
          // An array passed to a repeatable parameter is first tried as a spread of its component
          // type. If that binding fails, the exception is swallowed and the whole array is bound
          // normally below.
          if (argType instanceof JavaArrayType && params.get(paramIndex).getMaxCount() > 1) {
            try {
              typeParamResolver.update(((JavaArrayType) argType).getComponentType(), paramType, i);
              continue;
            } catch (FunctionResolveException e) {
            }
          }
          // A Java functional-interface parameter receiving a lambda is replaced by its lambda
          // function type, which takes the argument's resolver so it can later compute the
          // lambda's own types.
          if (argType instanceof FunctionType && paramType instanceof JavaClassType) {
            com.aliyun.odps.compiler.type.Type lambdaType = typeConversion
              .getLanguageExtension(TypeConversion.Language.JAVA).getLambdaType(paramType);
            if (lambdaType != null) {
              assert lambdaType instanceof FunctionType;
              ((FunctionType) lambdaType).setResolver(((FunctionType) argType).getResolver());
              paramType = lambdaType;
            }
          }
          if (argType instanceof FunctionType) {
            // a function argument with unresolved type parameters is resolved later,
            // once the other type parameters are known
            if (argType.isGenericType() && argType.getTypeArguments().stream()
              .anyMatch
                (com.aliyun.odps.compiler.type.Type::isTypeParameter)) {
              // With matching arity, the argument takes the parameter's function type as a
              // placeholder. A different arity is recorded as an error, but the entry is still
              // deferred.
              if (((FunctionType) argType).getParams().size() == ((FunctionType) paramType)
                .getParams()
                .size()) {
                argType = paramType;
              } else {
                matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
              }
              arguments.set(i, new SimpleFunctionArgumentInfo(argType,
                arguments.get(i).hasValue(), arguments.get(i).getValue()));
              functionTypeParams.put((FunctionType) paramType, i);
              continue;
            }
          }
          typeParamResolver.update(argType, paramType, i);
        } catch (FunctionResolveException fre) {
          matchErrors.add(fre);
          continue;
        }
      }

      if (!matchErrors.isEmpty()) {
        return new JavaExecutableResolvedFunctionSignature(this);
      }

      if (!functionTypeParams.isEmpty()) {
        // this piece of logic deduces functional typeParam type (? -> int) -> int from a member
        // function java.util.List<S>.map(Function<? super S,? extends T) then construct a
        // FunctionType used later to get FunctionTypeDefinition.
        do {
          int orgSize = functionTypeParams.size();
          for (Iterator<Map.Entry<FunctionType, Integer>> it =
            functionTypeParams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<FunctionType, Integer> pair = it.next();
            FunctionType fType = pair.getKey();
            Integer index = pair.getValue();
            FunctionType newType = tryResoveFunctionType(fType, index, typeParamResolver, matchErrors);
            if (newType != null) {
              it.remove();
              // A resolved lambda replaces the placeholder argument, keeping its value flags, so
              // the later assignability checks see the concrete function type.
              arguments.set(index, new SimpleFunctionArgumentInfo(newType,
                arguments.get(index).hasValue(), arguments.get(index).getValue()));
            }
          }
          if (functionTypeParams.size() == orgSize) {
            break;
          }
        } while (!functionTypeParams.isEmpty());

        // only checked when some function arguments are still unresolved
        if (!functionTypeParams.isEmpty()) {
          for (Map.Entry<String, TypeParameterResolver.Context> c : (typeParamResolver.contexts.entrySet())) {
            if (c.getValue().resolvedType == null || c.getValue().resolvedType == VoidType.VOID) {
              matchErrors.add(new TypeParameterNotResolvedException(c.getKey()));
            }
          }
        }
      }

      // Each type parameter's binding is converted to its built-in form through the extension. An
      // unbound parameter adds an error instead.
      Map<String, com.aliyun.odps.compiler.type.Type> resolvedTypes = new HashMap<>();
      for (TypeParameter typeParam : typeParameters) {
        com.aliyun.odps.compiler.type.Type resolvedType = typeParamResolver.lookup(typeParam,
          matchErrors);
        if (resolvedType != null) {
          resolvedTypes.put(typeParam.getName(), extension.getBuiltinType(resolvedType));
        } else {
          matchErrors.add(new TypeParameterNotResolvedException(typeParam.getName()));
        }
      }

      if (!matchErrors.isEmpty()) {
        return new JavaExecutableResolvedFunctionSignature(this);
      }

      // Each declared parameter is instantiated with the bindings. A failure leaves a null slot in
      // the list, and the checking loop below turns that slot into a null expected type.
      for (FunctionParameterInfo param : params) {
        try {
          com.aliyun.odps.compiler.type.Type deducedType = instantiate(param.getType(),
            resolvedTypes);
          FunctionParameterInfo deducedParamInfo = new SimpleFunctionParameterInfo(param.getName(),
            deducedType, param.getMinCount(), param.getMaxCount(), param.getValueTraits());
          deducedParamInfos.add(deducedParamInfo);
        } catch (TypeParameterNotResolvedException tpnre) {
          matchErrors.add(tpnre);
          deducedParamInfos.add(null);
        }
      }

      returnType = instantiate(returnParamInfo.getType(), resolvedTypes);
    } else {
      // With no type parameters, the declared parameters and return type are used as they are.
      deducedParamInfos = params;
      returnType = returnParamInfo.getType();
    }

    // Remembers which group constraints have already been evaluated, so a constraint shared by
    // several parameters is tested only once per call.
    Set<FunctionParameterGroupConstraint> tested = new HashSet<>();
    for (int i = 0; i < numOfArgs; i++) {
      FunctionArgumentInfo argInfo = arguments.get(i);
      com.aliyun.odps.compiler.type.Type argType = argInfo.getType();
      // Same mapping of extra arguments to the last parameter as above.
      int paramIndex = i < numOfParams ? i : numOfParams - 1; // in case variable length args
      FunctionParameterInfo paramInfo = deducedParamInfos.get(paramIndex);
      if (paramInfo == null) {
        expectedArgumentTypes.add(null);
        continue;
      }

      com.aliyun.odps.compiler.type.Type paramType = paramInfo.getType();
      // ex. boolean[] -> boolean...
      if (paramInfo.getMaxCount() > 1 && argType instanceof JavaArrayType) {
        if (typeConversion.canAssignTo
          (((JavaArrayType) argType).getComponentType(), paramType)) {
          paramType = JavaArrayType.create(((JavaArrayType) argType)
            .getLanguageExtension(), paramType);
        }
      }
      if (argType instanceof FunctionType && paramInfo.getType() instanceof JavaClassType) {
        paramType = typeConversion.getLanguageExtension(TypeConversion.Language.JAVA)
          .getLambdaType(paramType);
      }

      // Arguments that already carry the error type skip assignability and constraint checks, but
      // still get an expected type below.
      if (argType != ErrorType.Err) {
        if (!typeConversion.canAssignTo(argType, paramType)) {
          matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
        } else {
          List<FunctionParameterTrait> constraints = paramInfo.getValueTraits();
          if (constraints != null) {
            for (FunctionParameterTrait trait : constraints) {
              // test group constraints
              if (trait instanceof FunctionParameterGroupConstraint) {
                if (!tested.contains(trait)) {
                  tested.add((FunctionParameterGroupConstraint) trait);
                  // Group constraints are tested over the declared parameters and the whole
                  // argument list, not over the deduced parameters.
                  if (!((FunctionParameterGroupConstraint) trait).testAll(params,
                    arguments, typeConversion)) {
                    matchErrors.add(new FunctionArgumentGroupConstraintViolationException
                      ((FunctionParameterGroupConstraint) trait));
                  }
                }
                continue;
              }

              // test single constraint
              if (trait instanceof FunctionParameterConstraint) {
                FunctionParameterConstraint constraint = (FunctionParameterConstraint) trait;
                if (!constraint.test(paramInfo, paramType, argInfo, typeConversion)) {
                  matchErrors.add(new FunctionArgumentConstraintViolationException(paramInfo,
                    argInfo, i, constraint, !constraint.isValueConstraint()));
                }
              }
            }
          }
        }
      }
      // The argument's own type becomes the expected type when it complies, for example any CHAR
      // length against a CHAR parameter. Otherwise the parameter type is used. A decimal of
      // unknown precision is then narrowed to a decimal type derived from the argument.
      com.aliyun.odps.compiler.type.Type expectType = paramType;
      if (complyTo(argType, paramType)) {
        expectType = argType;
      }

      if (expectType == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE) {
        expectType = ctx.getTypeConversion().getDecimalType(argType);
      }
      expectedArgumentTypes.add(expectType);
    }

    // Return type priority: a return type expected by the caller, then the annotated type resolver
    // applied to the arguments converted to their expected types, then the instantiated declared
    // type with default decimal and ANY fallbacks.
    if (matchErrors.isEmpty()) {
      com.aliyun.odps.compiler.type.Type expectedReturnType = argumentsInfo.getExpectedReturnType();
      if (expectedReturnType != null) {
        // The assert runs only when assertions are enabled; otherwise the caller's type is taken
        // unchecked.
        assert complyTo(expectedReturnType, returnType);
        returnType = argumentsInfo.getExpectedReturnType();
      } else if (typeResolver != null) {
        List<FunctionArgumentInfo> expectedArgumentInfos = new ArrayList<>(expectedArgumentTypes
          .size());
        for (int i = 0; i < expectedArgumentTypes.size(); i++) {
          // Conversion keeps constant values only when they carry over to the expected type, so
          // the resolver sees accurate literal values.
          FunctionArgumentInfo argInfo = convertArgumentInfo(expectedArgumentTypes.get(i), arguments.get
            (i));
          expectedArgumentInfos.add(argInfo);
        }
        SimpleFunctionArgumentsInfo resolvedArgumentsInfo = new SimpleFunctionArgumentsInfo
          (expectedArgumentInfos, argumentsInfo.isDistinct(), argumentsInfo.isStar());
        returnType = typeResolver.apply(resolvedArgumentsInfo);
      } else {
        if (returnType == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE) {
          returnType = ctx.getTypeConversion().getDefaultDecimalType();
        }

        // A return type that is still a bare type parameter falls back to ANY.
        if (returnType instanceof TypeParameter) {
          returnType = PrimitiveTypes.ANY;
        }
      }
    }

    //在正常情况(matchErrors为空)下，return type应该就是Odps的类型
    ResolvedFunctionSignature resolvedSig = new JavaExecutableResolvedFunctionSignature(this,
      returnType, expectedArgumentTypes);
    return resolvedSig;
  }

  /**
   * Replaces each TypeParameter with its current binding and leaves other types unchanged. Lookups
   * use a throwaway error list, so a missing binding is not reported here; the unbound parameter
   * is simply kept as it is.
   */
  private static List<com.aliyun.odps.compiler.type.Type> getResolvedTypeParameters(
    List<com.aliyun.odps.compiler.type.Type> typeParameters, TypeParameterResolver resolver) {
    List<com.aliyun.odps.compiler.type.Type> ret = new ArrayList<>();
    for (com.aliyun.odps.compiler.type.Type typeParameter : typeParameters) {
      com.aliyun.odps.compiler.type.Type resolvedType;
      if (typeParameter instanceof TypeParameter) {
        resolvedType = resolver.lookup((TypeParameter) typeParameter, new ArrayList<>());
      } else {
        resolvedType = typeParameter;
      }
      ret.add(resolvedType == null ? typeParameter : resolvedType);
    }
    return ret;
  }

  /**
   * A null result means the lambda cannot be resolved yet and should be retried later. A
   * non-generic type is returned as it is. When the return type is incompatible, an error is added
   * and the resolver's type is returned, so the caller still removes the entry from its pending
   * list. On success, the declared return's type parameters are bound from the lambda's return
   * type.
   */
  public static FunctionType tryResoveFunctionType(FunctionType type, int index,
    TypeParameterResolver
    typeParameterResolver, Collection<FunctionResolveException> matchErrors) {
    if (!type.isGenericType()) {
      return type;
    }

    // first instantiate generic FunctionType
    // example:
    // original type: (? extends E) -> ? super F >>
    //                java.util.function.Function<? super E,? extends F>
    // typeparamterResolver: E -> long, F -> Object
    // intantiated type: (? extends long) -> ? super Object >>
    //                   java.util.function.Function<? super long, ? extends Object>
    // then applied resolver to it which return a FunctionType incompatible with
    //                   java.util.function.Function<? super long, ? extends Object>
    // later if success to get intantiated type
    // example:
    // original type: (? extends E) -> ? super F >>
    //                  java.util.function.Function<? super E,? extends F>
    // intantiated type: (? extends long) -> ? super Object >>
    //                   java.util.function.Function<? super long, ? extends Object>
    // typeparamterResolver: E -> long, F -> Object
    List<com.aliyun.odps.compiler.type.Type> resolvedTypes = getResolvedTypeParameters(type
      .getTypeArguments(), typeParameterResolver);
    com.aliyun.odps.compiler.type.Type instantiate = type
      .instantiate(resolvedTypes);

    assert instantiate instanceof FunctionType;

    // The lambda body can be resolved only when all of its parameter types are concrete. A bare
    // type parameter, or a generic whose arguments are missing or fewer than its parameters, means
    // it must wait.
    for (com.aliyun.odps.compiler.type.Type param : ((FunctionType) instantiate).getParams()) {
      if (param.isTypeParameter()) {
        return null;
      }
      if (param.isGenericType() && (param.getTypeArguments() == null
        || param.getTypeArguments().size() != param.getTypeParameters().size())) {
        return null;
      }
    }

    // 如果参数是function type 通过FunctionTypeResolver 来解决 & update
    FunctionType.FunctionTypeResolver resolver = type.getResolver();
    // The argument's own resolver computes the lambda's function type from the concrete parameter
    // types.
    FunctionType resolvedFunctionType = resolver.resolve(((FunctionType) instantiate)
        .getParams());
    if (resolvedFunctionType == null) {
      return null;
    }
    com.aliyun.odps.compiler.type.Type returnType = resolvedFunctionType.getReturnType();
    // A VOID result for a declared return that is a type parameter gives nothing to infer from, so
    // resolution is put off.
    if (returnType == VoidType.VOID && type.getReturnType().isTypeParameter()) {
      return null;
    }

    if (!resolver.checkCompatibility(((FunctionType) instantiate).getReturnType(), returnType)) {
      matchErrors.add(new FunctionArgumentTypeException(index, type, resolvedFunctionType));
      return resolvedFunctionType;
    }
    // This binding is what lets the fixed-point loop in resolve make progress. The type is then
    // instantiated again with the newly bound parameters.
    typeParameterResolver.update(returnType, type.getReturnType(), 0);
    return (FunctionType) type.instantiate(getResolvedTypeParameters(type
      .getTypeArguments(), typeParameterResolver));
  }

  /**
   * Finds the single abstract public method of the functional interface. A second abstract method
   * adds an error and stops the scan. A throwaway function built on that method supplies its
   * parameter and return types, which form a function type definition instantiated with
   * paramType's type arguments.
   */
  private com.aliyun.odps.compiler.type.Type getLambdaType(Collection<FunctionResolveException>
    matchErrors, int i, FunctionType argType, com.aliyun.odps.compiler
    .type.Type paramType, Class<?> clz) {
    Method[] methods = clz.getMethods();
    Method lambdaMethod = null;
    for (Method m : methods) {
      if (Modifier.isAbstract(m.getModifiers())) {
        if (lambdaMethod != null) {
          matchErrors.add(new FunctionArgumentTypeException(i, argType, paramType));
          break;
        }
        lambdaMethod = m;
      }
    }

    JavaMethodScalarFunction f = new JavaMethodScalarFunction(clz, lambdaMethod, true, false);
    f.initialize(ctx);

    JavaExecutableFunctionSignature lambdaSig = f.getSignature();
    List<com.aliyun.odps.compiler.type.Type> newParams = lambdaSig.getParametersInfo().getParameters
      ().stream().map(FunctionParameterInfo::getType).collect(Collectors.toList());
    com.aliyun.odps.compiler.type.Type ret = new FunctionTypeDefinition(newParams, lambdaSig
      .getReturnType().getType(), paramType.getGenericTypeDefinition().getTypeParameters())
      .instantiate(paramType.getTypeArguments());
    return ret;
  }

  /**
   * Always returns the expected type. The constant value is kept when the types are equal, or when
   * both are exact numerics and the converter reports no data loss; the value is then converted,
   * for example an integer literal 5 widened to a larger exact integer type. In every other case
   * the value is dropped and hasValue becomes false.
   */
  private FunctionArgumentInfo convertArgumentInfo(com.aliyun.odps.compiler.type.Type expectedType,
                                                    FunctionArgumentInfo arg) {
    if (!arg.hasValue()) {
      return new SimpleFunctionArgumentInfo(expectedType, false, null);
    }

    com.aliyun.odps.compiler.type.Type argType = arg.getType();
    if (typeConversion.equalsTo(expectedType, argType)) {
      return new SimpleFunctionArgumentInfo(expectedType, true, arg.getValue());
    }

    // implicit conversion
    if (expectedType.isNumeric() && ((NumericType) expectedType).isExact()
      && argType.isNumeric() && ((NumericType) expectedType).isExact()) {
      TypeConverter converter = typeConversion.getConverter(argType,
        expectedType);
      if (!converter.hasDataLoss()) {
        return new SimpleFunctionArgumentInfo(expectedType, true, converter.convert(arg.getValue
          ()));
      }
    }
    return new SimpleFunctionArgumentInfo(expectedType, false, null);
  }

  /**
   * Needs sig to be set already; resolve makes sure of this by calling getSignature first.
   */
  private Set<TypeParameter> getTypeParameters() {
    Set<TypeParameter> typeParameters = new HashSet<>();
    for (FunctionParameterInfo parameterInfo : sig.getParametersInfo().getParameters()) {
      getTypeParameters(typeParameters, parameterInfo.getType());
    }
    return typeParameters;
  }


  /**
   * Depth-first walk. A type parameter is recorded and not descended into, while generic types are
   * searched through all their type arguments.
   */
  private void getTypeParameters(Set<TypeParameter> typeParams, com.aliyun.odps.compiler.type
    .Type type) {
    if (type.isTypeParameter()) {
      typeParams.add((TypeParameter) type);
      return;
    }
    if (type.isGenericType()) {
      for (com.aliyun.odps.compiler.type.Type typeArg : type.getTypeArguments()) {
        getTypeParameters(typeParams, typeArg);
      }
    }
  }

  /**
   * Stricter than assignability. It is true when the parameter is ANY, the types are the same or
   * equal, both are CHAR or both are VARCHAR of any length, any decimal meets the
   * unknown-precision decimal, or both instantiate the same generic definition with an assignable
   * whole and each type argument complying in turn. resolve uses it to decide whether to keep the
   * argument's own, more precise type.
   */
  private boolean complyTo(com.aliyun.odps.compiler.type.Type argType, com.aliyun.odps.compiler
    .type.Type paramType) {
    if (paramType == PrimitiveTypes.ANY) {
      return true;
    }
    if (argType == paramType) {
      return true;
    }
    if (argType.equals(paramType)) {
      return true;
    }

    if ((argType instanceof CharType && paramType instanceof CharType)
      || (argType instanceof VarCharType && paramType instanceof VarCharType)
      || (argType instanceof DecimalType
      && paramType == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE)) {
      return true;
    }

    if (argType.isGenericType() && paramType.isGenericType() && argType
      .getGenericTypeDefinition() == paramType.getGenericTypeDefinition()) {
      if (typeConversion.canAssignTo(argType, paramType)) {
        List<com.aliyun.odps.compiler.type.Type> typeArguments = argType.getTypeArguments();
        List<com.aliyun.odps.compiler.type.Type> paramTypeArguments = paramType.getTypeArguments();
        for (int i = 0; i < argType.getTypeArguments().size(); ++i) {
          if (!complyTo(typeArguments.get(i), paramTypeArguments.get(i))) {
            return false;
          }
        }
        return true;
      }
      return false;
    }
    return false;
  }


  /**
   * Replaces type parameters by name from resolvedTypes; a name with no entry gives null. Generic
   * types are rebuilt from their definition with instantiated arguments. When any argument becomes
   * a user-defined type or ANY, an already instantiated generic is first remapped through the
   * extension's reflected static context before its definition is looked up.
   */
  private com.aliyun.odps.compiler.type.Type instantiate(com.aliyun.odps.compiler.type.Type
                                                          paramType, Map<String,
    com.aliyun.odps.compiler.type.Type> resolvedTypes) {
    if (paramType.isTypeParameter()) {
      return resolvedTypes.get(paramType.getName());
    }

    boolean udt = false;
    if (paramType.isGenericType()) {
      List<com.aliyun.odps.compiler.type.Type> typeArgs = new ArrayList<>(paramType
        .getTypeArguments()
        .size());
      for (com.aliyun.odps.compiler.type.Type typeArg : paramType.getTypeArguments()) {
        com.aliyun.odps.compiler.type.Type instantiate = instantiate(typeArg, resolvedTypes);
        typeArgs.add(instantiate);
        if (instantiate.isUdtType() || instantiate == AnyType.ANY) {
          udt = true;
        }
      }
      if (udt) {
        if (paramType instanceof InstantiatedGenericType) {
          paramType = extension.getStaticContext(extension.reflectType(paramType, false));
        }
      }
      return paramType.getGenericTypeDefinition().instantiate(typeArgs);
    }
    return paramType;
  }

  /**
   * args don't contain return type placeholder
   */
  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    // Order matters: the return type is inserted first, so the varargs packing below counts that
    // extra leading slot among the fixed parameters.
    JavaExecutableFunctionSignature sig = getSignature();
    // insert return type
    if (sig.isHasReturnTypeParam()) {
      Object[] tmp = args;
      args = new Object[args.length + 1];
      args[0] = resolvedSig.getReturnType();
      System.arraycopy(tmp, 0, args, 1, tmp.length);
    }

    // pack varargs into an array
    if (sig.isVarargs()) {
      // Example: a method (Type, String, int...) called with args ["a", 1, 2]. After the insert,
      // args are [rt, "a", 1, 2], firstVarargIndex is 2, numOfVararg is 2, and the call gets [rt,
      // "a", int[]{1, 2}]. With no trailing arguments, an empty array is passed.
      int firstVarargIndex = this.method.getParameterTypes().length - 1;
      int numOfVararg = args.length - firstVarargIndex;
      Class varArgClass = method.getParameterTypes()[firstVarargIndex].getComponentType();
      // Array.set unboxes for primitive component types, so a null or wrongly typed element raises
      // IllegalArgumentException.
      Object varArg = Array.newInstance(varArgClass, numOfVararg);
      for (int i = 0; i < numOfVararg; ++i) {
        Array.set(varArg, i, args[firstVarargIndex + i]);
      }
      Object[] varArgs = new Object[firstVarargIndex + 1];
      System.arraycopy(args, 0, varArgs, 0, firstVarargIndex);
      varArgs[firstVarargIndex] = varArg;
      args = varArgs;
    }

    boolean isStatic = (this.method.getModifiers() & Modifier.STATIC) == Modifier.STATIC;
    try {
      Object instance = null;
      // Static methods are called with a null receiver.
      if (!isStatic) {
        InstanceMethodResolvedFunctionSignature instanceMethodResolvedSig = null;
        if (resolvedSig instanceof InstanceMethodResolvedFunctionSignature) {
          instanceMethodResolvedSig = (InstanceMethodResolvedFunctionSignature) resolvedSig;
          instance = instanceMethodResolvedSig.getInstance();
        }

        // Without a stored instance, a new receiver is built through the no-argument constructor
        // and given the context when it accepts one. It is cached on an instance-method signature
        // so later calls reuse it; with any other signature type, each call creates a fresh
        // receiver.
        if (instance == null) {
          try {
            instance = this.clazz.newInstance();
            if (FunctionExecutionContextInsider.class.isAssignableFrom(this.clazz)) {
              ((FunctionExecutionContextInsider) instance).initialize(ctx);
            }
          } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
          }
          if (instanceMethodResolvedSig != null) {
            instanceMethodResolvedSig.setInstance(instance);
          }
        }
      }
      return invokeExecutable(instance, args);
    } catch (InvocationTargetException ite) {
      // Unchecked exceptions and errors from the target are rethrown as they are; a checked
      // exception is wrapped in a RuntimeException.
      Throwable target = ite.getTargetException();
      if (target instanceof RuntimeException) {
        throw (RuntimeException) target;
      }
      if (target instanceof Error) {
        throw (Error) target;
      }
      throw new RuntimeException(target);
    } catch (Exception roe) {
      // Any other failure is passed on to the caller as an unchecked exception.
      if (roe instanceof RuntimeException) {
        throw (RuntimeException) roe;
      }
      throw new RuntimeException(roe);
    }
  }

  /**
   * Performs the actual reflective call with the prepared receiver and argument array; invoke
   * translates the exceptions it throws.
   */
  abstract protected Object invokeExecutable(Object instance, Object[] args)
    throws InvocationTargetException, IllegalAccessException;

  @Override
  public boolean isBuiltIn() {
    return this.isBuiltIn;
  }

  @Override
  public boolean isDeterministic() {
    return deterministic;
  }

  @Override
  public String toString() {
    // Builds the signature if needed, so it also depends on initialize having been called.
    return getSignature().toString();
  }

}
