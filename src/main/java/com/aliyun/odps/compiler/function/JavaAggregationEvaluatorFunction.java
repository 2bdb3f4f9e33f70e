/*
 * Adapts a Java evaluator class into an aggregate function. Its public iterate, terminatePartial,
 * merge and terminate methods are found by reflection, and each is wrapped as a scalar method
 * function. The visible signature consists of iterate's parameters minus the leading buffer, with
 * terminate's return type. Resolution checks the arguments against iterate with a placeholder
 * buffer in front, derives the buffer, result and partial types, and then builds an evaluator
 * instance that holds the resolved signature. Method discovery is lazy and runs once: from
 * initialize for non-built-in functions, or otherwise from the first getSignature or resolve.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VoidType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JavaAggregationEvaluatorFunction implements AggregationFunction {

	private String name;
	/**
	 * Class and instance of the provider, used to construct evaluator classes that lack the static
	 * modifier.
	 */
	Class<? extends AggregationFunction> evaluatorProviderClass;
	AggregationFunction evaluatorProvider;

	Class<? extends JavaAggregationEvaluator> evalClass;

	private JavaMethodFunction iterateFunction;
	private JavaMethodFunction terminatePartialFunction;
	private JavaMethodFunction mergeFunction;
	private JavaMethodFunction terminateFunction;
	RequirementLevel distinct;
	RequirementLevel star;
	boolean builtIn;
	boolean deterministic;
	private final boolean isOrderSensitive;
	/**
	 * Per-parameter null-ignoring flags. When the array is non-empty, getSignature requires its
	 * length to equal the aggregate parameter count.
	 */
	private final boolean[] ignoreNulls;
	Class<? extends JavaAggregationEvaluator> evaluatorClass;
	FunctionSignature sig;

    protected FunctionExecutionContext context;

    public JavaAggregationEvaluatorFunction(String name, Class<? extends AggregationFunction> evaluatorProviderClass,
            AggregationFunction evaluatorProvider, Class<? extends JavaAggregationEvaluator> evaluatorClass,
            RequirementLevel distinct, RequirementLevel star, boolean builtIn, boolean deterministic,
            boolean isOrdered, boolean[] ignoreNulls) {

        assert name != null;
        this.name = name;
        this.evaluatorProviderClass = evaluatorProviderClass;
        this.evaluatorProvider = evaluatorProvider;
        this.evaluatorClass = evaluatorClass;
        this.distinct = distinct;
        this.star = star;
        this.builtIn = builtIn;
        this.deterministic = deterministic;
        this.isOrderSensitive = isOrdered;
        this.ignoreNulls = ignoreNulls;
    }

    private void initAggMethods() {
        // iterateFunction serves as the done flag, since all four wrappers are assigned together.
        if (this.iterateFunction != null) {
            return;
        }

        Method iterateMethod = null, terminatePartialMethod = null, terminateMethod = null, mergeMethod = null;

        // getMethods returns public methods, including inherited ones, so generic overrides also
        // appear as synthetic bridge methods alongside the concrete ones.
        for (Method method : evaluatorClass.getMethods()) {

            iterateMethod = tryGetMethod(method, iterateMethod, "iterate");
            terminatePartialMethod = tryGetMethod(method, terminatePartialMethod, "terminatePartial");
            mergeMethod = tryGetMethod(method, mergeMethod, "merge");
            terminateMethod = tryGetMethod(method, terminateMethod, "terminate");
        }

        assert iterateMethod != null && terminatePartialMethod != null && terminateMethod != null && mergeMethod != null;
        iterateFunction =
            new JavaMethodScalarFunction(evaluatorClass, iterateMethod, builtIn, deterministic);
        terminatePartialFunction =
            new JavaMethodScalarFunction(evaluatorClass, terminatePartialMethod, builtIn, deterministic);
        terminateFunction =
            new JavaMethodScalarFunction(evaluatorClass, terminateMethod, builtIn, deterministic);
        mergeFunction =
            new JavaMethodScalarFunction(evaluatorClass, mergeMethod, builtIn, deterministic);

        // The wrappers receive whichever context is stored at this moment; when discovery runs
        // before initialize, that context is still null.
        iterateFunction.initialize(context);
        terminatePartialFunction.initialize(context);
        mergeFunction.initialize(context);
        terminateFunction.initialize(context);
    }

    /**
     * Picks one method per name. A non-synthetic method beats a synthetic bridge. Between two
     * bridges, the one whose declaring class is a subtype of the other's is kept; otherwise the
     * earlier one stays. Two non-synthetic methods with the name form an overload and raise an
     * error. For example, given a concrete iterate(MyBuf, Long) and its bridge iterate(Object,
     * Object), the concrete one is kept in either visiting order.
     */
    private static Method tryGetMethod(Method method, Method prevMethod, String name) {
        if (!method.getName().equals(name)) {
            return prevMethod;
        }
        if (prevMethod == null) {
            return method;
        }
        if (prevMethod.isSynthetic()) {
            if (method.isSynthetic()) {

                // Both candidates are synthetic bridge methods: prefer the one
                // declared in the more specific class
                Class declClass = method.getDeclaringClass();
                Class prevDeclClass = prevMethod.getDeclaringClass();
                if (prevDeclClass.isAssignableFrom(declClass)) {
                    return method;
                } else {
                    return prevMethod;
                }
            }
            return method;
        }
        if (method.isSynthetic()) {
            return prevMethod;
        }
        throw new RuntimeException("Duplicate method " + name + " in class " + method.getDeclaringClass());
    }

	@Override
	public String getName() {
		return name;
	}

    @Override
    public FunctionSignature getSignature() {
        if (sig == null) {
            initAggMethods();

            List<FunctionParameterInfo> paramInfos =
                this.iterateFunction.getSignature().getParametersInfo().getParameters();

            // Drops parameter 0, the aggregation buffer, which callers never pass.
            List<FunctionParameterInfo> aggParamInfos = paramInfos.subList(1, paramInfos.size());

            sig = new SimpleFunctionSignature(getName(),
                new SimpleFunctionParametersInfo(aggParamInfos, getModifiers(distinct, star)),
                terminateFunction.getSignature().getReturnType());
        }

        // This check runs on every call, not only when the signature is first built.
        if (ignoreNulls != null && ignoreNulls.length > 0
                && sig.getParametersInfo().getParameters().size() != ignoreNulls.length) {
            throw new RuntimeException("Invalid ignore nulls annotation for " + name + ", param count:"
                + sig.getParametersInfo().getParameters().size());
        }

        return sig;
    }


    @Override
	public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo arguments,
			Collection<FunctionResolveException> resolveErrors) {

        initAggMethods();

		// Resolve the iterateFunction argument
		List<FunctionArgumentInfo> args = arguments.getArguments();
		FunctionParameterInfo paramInfo = iterateFunction.getSignature().getParametersInfo().getParameters().get(0);

		List<FunctionArgumentInfo> iterateArgs = new ArrayList<>(1 + args.size());
		// A VOID placeholder occupies the buffer slot, so user arguments line up with iterate's
		// parameters from index 1 onward.
		iterateArgs.add(new SimpleFunctionArgumentInfo(VoidType.VOID));
		iterateArgs.addAll(args);

		FunctionArgumentsInfo iterateArgsInfo =
				new SimpleFunctionArgumentsInfo(iterateArgs, false, false);

		ResolvedFunctionSignature iterateResolvedSig = iterateFunction.resolve(iterateArgsInfo, resolveErrors);
		// Errors are rewritten into the caller's numbering. Errors about the placeholder are
		// removed, and other argument indices shift down by one. Count errors lose one from both
		// min and max unless max is unbounded, and they report the caller's own count. For
		// example, for iterate(buffer, x) called with two user arguments, iterate saw three and
		// expected two, and the error becomes "expected one, got two".
		if (!resolveErrors.isEmpty()) {
			Iterator<FunctionResolveException> it = resolveErrors.iterator();
			while (it.hasNext()) {
				FunctionResolveException e = it.next();
				if (e instanceof FunctionResolveArgumentException) {
					FunctionResolveArgumentException argResolveError = (FunctionResolveArgumentException)e;
					int argIndex = argResolveError.getArgumentIndex();
					if (argIndex == 0) {
						it.remove();
					} else if (argResolveError.getArgumentIndex() > 0) {
						argResolveError.setArgumentIndex(argResolveError.getArgumentIndex() - 1);
					}
				} else if (e instanceof FunctionArgumentCountException) {
					FunctionArgumentCountException argCountError = (FunctionArgumentCountException)e;
					if (argCountError.getMaxArgumentCount() != Integer.MAX_VALUE) {
						argCountError.setMaxArgumentCount(argCountError.getMaxArgumentCount() - 1);
						argCountError.setMinArgumentCount(argCountError.getMinArgumentCount() - 1);
					}

					// Overwrite the actual argument count since we don't have the first argument in the error collection
					argCountError.setArgumentCount(arguments.getArguments().size());
				}
			}
		}

        // The buffer type is the type iterate resolved for its first parameter, or VOID when
        // resolution produced no expected types.
        Type aggBufferType = iterateResolvedSig.getExpectedArgumentTypes() == null
                ? PrimitiveTypes.VOID
                : iterateResolvedSig.getExpectedArgumentTypes().get(0);

		FunctionArgumentInfo aggBufferArg = new SimpleFunctionArgumentInfo(aggBufferType);
		FunctionArgumentsInfo aggBufferArgsInfo =
			new SimpleFunctionArgumentsInfo(Collections.singletonList(aggBufferArg), false, false);

		// Resolve partial terminateFunction function
		Collection<FunctionResolveException> terminateResolveErrors =
			resolveErrors.isEmpty() ? resolveErrors : new ArrayList<FunctionResolveException>();

		ResolvedFunctionSignature terminatePartialResolvedSig =
			terminatePartialFunction.resolve(aggBufferArgsInfo, terminateResolveErrors);

		ResolvedFunctionSignature terminateResolvedSig =
			terminateFunction.resolve(aggBufferArgsInfo, terminateResolveErrors);

		// The expected types exclude the buffer, matching the public signature.
		List<Type> expectedArgTypes = iterateResolvedSig.getExpectedArgumentTypes();
		if (expectedArgTypes != null && !expectedArgTypes.isEmpty()) {
			expectedArgTypes = expectedArgTypes.subList(1, expectedArgTypes.size());
		}

		ResolvedAggregationFunctionSignature resolvedSig =
				new SimpleResolvedAggregationFunctionSignature(
						this,
						expectedArgTypes,
						terminateResolvedSig.getReturnType(),
						terminatePartialResolvedSig.getReturnType());
		// If any error occurred, only the signature is returned and no evaluator is built.
		if (!resolveErrors.isEmpty()) {
			return resolvedSig;
		}

        // Create the JavaAggregationEvaluator
        try {
            int modifier = evaluatorClass.getModifiers();
            JavaAggregationEvaluator evaluator;
            // An evaluator class without the static modifier, such as an inner class, is built
            // through a constructor that takes the provider instance, which an inner class
            // receives as its enclosing instance. A static class uses its no-argument constructor
            // instead.
            if (!Modifier.isStatic(modifier)) {
                Constructor ctor = evaluatorClass.getDeclaredConstructor(evaluatorProviderClass);
                try {
                    evaluator = (JavaAggregationEvaluator) ctor.newInstance(evaluatorProvider);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            } else {
                evaluator = evaluatorClass.newInstance();
            }

            // The signature and buffer type are injected before initialize so that the evaluator
            // can answer type queries and create buffers.
            evaluator.setResolvedSignature(resolvedSig);
            // The cast requires the resolved buffer type to be a JavaClassType, because newBuffer
            // instantiates its Java class.
            evaluator.setBufferType((JavaClassType) aggBufferArg.getType());

            evaluator.initialize(context);
            return evaluator;
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
        try {
            // Builds a fresh evaluator through its public constructor that takes a resolved
            // aggregation signature; the call arguments are not used.
            Constructor ctor = evaluatorClass.getConstructor(JavaResolvedAggregationFunctionSignature.class);
            return ctor.newInstance((JavaResolvedAggregationFunctionSignature) resolvedSig);
        } catch (NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

    @Override
    public boolean isBuiltIn() {
        return builtIn;
    }

	@Override
	public FunctionCategory getCategory() {
		return FunctionCategory.AGGREGATOR;
	}

    @Override
    public boolean isDeterministic() {
        return deterministic;
    }

    @Override
    public boolean isOrderSensitive() {
        return isOrderSensitive;
    }

    @Override
    public boolean[] ignoreNulls() {
        return ignoreNulls;
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        this.context = context;
        // Non-built-in functions discover their methods eagerly, so their wrappers receive this
        // context; built-in ones defer discovery until first use.
        if (!isBuiltIn()) {
            initAggMethods();
        }
    }

	/**
	 * Builds the modifier requirements for the public signature, with one entry each for DISTINCT
	 * and STAR.
	 */
	private static Map<ModifierType, RequirementLevel> getModifiers(RequirementLevel distinct,
			RequirementLevel star) {
		Map<ModifierType, RequirementLevel> m = new HashMap<ModifierType, RequirementLevel>(2);
		m.put(ModifierType.DISTINCT, distinct);
		m.put(ModifierType.STAR, star);
		return m;
	}

    @Override
    public String toString() {
        // Calling getSignature here can trigger method discovery.
        return getSignature().toString();
    }
}
