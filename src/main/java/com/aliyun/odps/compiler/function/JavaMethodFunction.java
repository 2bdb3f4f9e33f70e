/*
 * Function backed by a reflected Method. Invocation is delegated to Method.invoke, and signature
 * building to JavaMethodFunctionSignature. The inherited executable is cast to Method, matching
 * the Method the constructors receive.
 */
package com.aliyun.odps.compiler.function;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class JavaMethodFunction extends JavaExecutableFunction {
    public JavaMethodFunction(
            Class clazz,
            Method method,
            boolean isBuiltIn,
            boolean deterministic) {
        // The four-argument form passes null modifiers.
        this(clazz, method, isBuiltIn, deterministic, null);
    }

    public JavaMethodFunction(
            Class clazz,
            Method method,
            boolean isBuiltIn,
            boolean isDeterministic,
            Map<ModifierType, RequirementLevel> modifiers) {
        super(clazz, method, isBuiltIn, isDeterministic, modifiers);
    }

    @Override
    protected Object invokeExecutable(final Object instance, Object[] args)
            throws InvocationTargetException, IllegalAccessException {

        // Standard reflection: a null instance works for a static method, and an exception thrown
        // by the target arrives wrapped in InvocationTargetException.
        return ((Method) method).invoke(instance, args);
    }

    @Override
    protected JavaExecutableFunctionSignature createSignature() {
        return new JavaMethodFunctionSignature(typeConversion, (Method) method, modifiers);
    }

    /**
     * Erased classes for every Java parameter, including a leading compiler-Type parameter that
     * the signature itself skips.
     */
    public Class<?>[] getJavaParameterTypes() {
        return method.getParameterTypes();
    }

    public Class<?> getJavaReturnType() {
        return ((Method) method).getReturnType();
    }
}
