/*
 * Turns a Flink function class into compiler function overloads, chosen by whether it extends
 * Flink's ScalarFunction, AggregateFunction or TableFunction. Scalar overloads wrap each eval
 * method directly. Aggregate overloads pair each accumulate method's inputs with the shared
 * getValue and createAccumulator types. Table overloads pair each eval method with the class's
 * TableFunction type argument. Every reflected type is resolved through the Java language
 * extension and validated, and a failing overload is kept as a warning instead of aborting the
 * load. initialize must run first, because it sets the context, type conversion and language
 * extension used throughout.
 */
package com.aliyun.odps.compiler.function.udf.flink.java;

import com.aliyun.odps.compiler.JavaMethodUdfFunction;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.odps.java.JavaUdfLoader;
import com.aliyun.odps.compiler.function.udf.odps.java.LoadedFunctions;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.FunctionObject;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.JavaLanguageExtension;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.flink.table.functions.AggregateFunction;
import org.apache.flink.table.functions.ScalarFunction;
import org.apache.flink.table.functions.TableFunction;

public class FlinkJavaUdfLoader implements JavaUdfLoader {
    /**
     * Set by initialize; turns reflected Java types into compiler types.
     */
    private JavaLanguageExtension java;
    /**
     * Consulted by validateType to decide whether a resolved type is enabled.
     */
    private TypeConversion typeConversion;
    /**
     * Handed to each created overload's initialize.
     */
    private FunctionExecutionContext context;

    /**
     * Dispatches on which Flink base class clazz extends, checking scalar, then aggregate, then
     * table.
     */
    @Override
    public LoadedFunctions<? extends JavaUdfFunction> loadFunctions(
            Class<?> clazz, Function metaFunction) {
        if (ScalarFunction.class.isAssignableFrom(clazz)) {
            return loadScalar(metaFunction, clazz);
        } else if (AggregateFunction.class.isAssignableFrom(clazz)) {
            return loadAggregator(metaFunction, clazz);
        } else if (TableFunction.class.isAssignableFrom(clazz)) {
            return loadTableValued(metaFunction, clazz);
        }
        // A class extending none of the three Flink bases yields null rather than an empty result.
        return null;
    }

    /**
     * Only metadata that is not a FunctionObject needs a public no-arg constructor, since
     * getConstructor sees only public ones; abstract classes are rejected in every case.
     */
    private void checkClass(Class<?> clazz, Function metaFunction) {
        if (!(metaFunction instanceof FunctionObject)) {
            try {
                clazz.getConstructor();
            }
            catch (NoSuchMethodException ex) {
                // Functions not backed by an object need a default constructor
                throw new UdfResolveException(
                        "function.udf.no.default.ctor",
                        clazz.getName(),
                        metaFunction.getName());
            }
        }

        // If a class is abstract, even if it has eval methods, these eval methods
        // are not callable
        if (Modifier.isAbstract(clazz.getModifiers())) {
            throw new UdfResolveException("udf.class.abstract", clazz.getName());
        }
    }

    private LoadedFunctions<FlinkUdf> loadScalar(Function metaFunction, Class<?> clazz) {
        checkClass(clazz, metaFunction);

        LoadedFunctions<FlinkUdf> overloads = new LoadedFunctions<>();

        // getMethods includes inherited public methods, so eval methods declared in superclasses
        // are loaded too.
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals("eval")) {
                continue;
            }

            // Skip compiler-generated bridge methods
            if (method.isBridge()) {
                continue;
            }

            // Static eval methods become warnings and are not loaded.
            if (Modifier.isStatic(method.getModifiers())) {
                overloads.warn(
                        new UdfResolveException("udf.static.eval", method.getName(), clazz.getCanonicalName()));
            } else {
                try {
                    // Each non-static eval becomes its own overload; a UdfResolveException while
                    // building or initializing it becomes a warning so the other overloads still
                    // load.
                    FlinkUdf udf = new FlinkUdf(metaFunction, clazz, new JavaMethodUdfFunction(clazz, method));
                    udf.initialize(context);
                    overloads.add(udf);
                } catch (UdfResolveException ex) {
                    overloads.warn(ex);
                }
            }
        }

        return overloads;
    }

    private LoadedFunctions<FlinkUdaf> loadAggregator(Function metaFunction, Class<?> clazz) {
        checkClass(clazz, metaFunction);

        List<Type[]> inputTypes = new ArrayList<>();
        Type returnType = null;
        Type intermediate = null;

        // One pass gathers the accumulator type, the result type and one input list per accumulate
        // overload; bridge methods are skipped so erased duplicates add no overloads.
        for (Method method : clazz.getMethods()) {
            if (!method.isBridge()) {
                // custom result types via getResultType are not supported
                if (method.getName().equals("getResultType") && method.getDeclaringClass() == clazz) {
                    throw new UdfResolveException("udf.invoke.not.supported", clazz.getCanonicalName());
                }
                // If several public createAccumulator or getValue methods exist, the last one
                // returned by getMethods wins.
                if (method.getName().equals("createAccumulator")) {
                    intermediate = method.getGenericReturnType();
                }
                if (method.getName().equals("getValue")) {
                    returnType = method.getGenericReturnType();
                }
                if (method.getName().equals("accumulate")) {
                    // Example: accumulate(MyAcc acc, String s, long n) contributes the input list
                    // [String, long].
                    Type[] params = method.getGenericParameterTypes();
                    // first parameter is the accumulator, not a function input
                    inputTypes.add(Arrays.copyOfRange(params, 1, params.length));
                }
            }
        }

        // Checked only when assertions are enabled.
        assert returnType != null && intermediate != null;

        // A class with no accumulate method has nothing to overload and fails outright.
        if (inputTypes.isEmpty()) {
            throw new UdfResolveException(
                    "function.udf.invalid.overloads", metaFunction.getName(), clazz.getCanonicalName());
        }

        LoadedFunctions<FlinkUdaf> overloads = new LoadedFunctions<>();
        for (Type[] inputType : inputTypes) {
            try {
                List<FunctionParameterInfo> params = new ArrayList<>(inputType.length);
                // Names start at p0, so the example above gives p0:String and p1:long; the result
                // is also named p0.
                for (int i = 0; i < inputType.length; i++) {
                    params.add(getParameterInfo(i, inputType[i]));
                }

                // Return and accumulator types are resolved and validated inside the loop, so an
                // unsupported one turns every overload into a warning and leaves the result empty.
                FlinkUdaf udf = new FlinkUdaf(
                        metaFunction, clazz,
                        new SimpleFunctionSignature(
                                metaFunction.getName(), params, getParameterInfo(0, returnType)),
                        getParameterInfo(0, intermediate).getType());
                udf.initialize(context);

                overloads.add(udf);
            } catch (UdfResolveException ex) {
                overloads.warn(ex);
            }
        }

        return overloads;
    }

    private LoadedFunctions<FlinkUdtf> loadTableValued(Function metaFunction, Class<?> clazz) {
        checkClass(clazz, metaFunction);

        // Resolves the T in TableFunction<T> as bound by clazz and maps it through getBuiltinType;
        // validateType then rejects an unbound or unsupported T before any overload is built.
        com.aliyun.odps.compiler.type.Type returnType = java
                .getBuiltinType(java
                        .getSuperTypeOfClass(java.resolveType(clazz), TableFunction.class)
                        .getTypeArguments().get(0));

        validateType(returnType);

        LoadedFunctions<FlinkUdtf> overloads = new LoadedFunctions<>();

        for (Method method : clazz.getMethods()) {
            // This check has no bridge filter and runs before the eval filter, so it sees every
            // public method.
            if (method.getName().equals("getResultType") && method.getDeclaringClass() == clazz) {
                throw new UdfResolveException("udf.invoke.not.supported", clazz.getCanonicalName());
            }

            if (!method.getName().equals("eval")) {
                continue;
            }

            // The warning is recorded, but unlike the scalar path the static method still goes on
            // to be loaded below.
            if (Modifier.isStatic(method.getModifiers())) {
                overloads.warn(
                        new UdfResolveException("udf.static.eval", method.getName(), clazz.getCanonicalName()));
            }

            try {
                List<FunctionParameterInfo> params = new ArrayList<>(method.getParameterCount());
                // The counter is incremented before use, so names start at p1: eval(String,
                // Integer) gives p1:String and p2:Integer.
                int i = 0;
                for (Type type : method.getGenericParameterTypes()) {
                    i++;
                    params.add(getParameterInfo(i, type));
                }

                // Every eval overload shares the one class-level return type, named ret.
                FlinkUdtf udf = new FlinkUdtf(metaFunction, clazz,
                        new SimpleFunctionSignature(metaFunction.getName(), params,
                                new SimpleFunctionParameterInfo("ret", returnType)));
                udf.initialize(context);

                overloads.add(udf);
            } catch (UdfResolveException ex) {
                overloads.warn(ex);
            }
        }

        return overloads;
    }

    /**
     * Rejects null, ANY, type-parameter and UDT types, then any type the type conversion has not
     * enabled; each rejection is a UdfResolveException.
     */
    private void validateType(com.aliyun.odps.compiler.type.Type t) {
        if (t == null || t == AnyType.ANY || t.isTypeParameter() || t.isUdtType()) {
            throw new UdfResolveException("function.udf.load.type", t);
        }

        if (!typeConversion.isEnabled(t)) {
            throw new UdfResolveException("function.udf.load.type.enabled", t);
        }
    }

    /**
     * Resolves one reflected type, validates it and names it "p" followed by the given index.
     */
    private FunctionParameterInfo getParameterInfo(int i, Type type) {
        com.aliyun.odps.compiler.type.Type paramType = java.resolveType(type);
        validateType(paramType);
        return new SimpleFunctionParameterInfo("p" + i, paramType);
    }

    /**
     * Must run before loadFunctions, since it fills all three fields the load paths read.
     */
    @Override
    public void initialize(FunctionExecutionContext context) {
        this.context = context;
        typeConversion = context.getTypeConversion();
        java = (JavaLanguageExtension) typeConversion.getLanguageExtension(TypeConversion.Language.JAVA);
    }
}
