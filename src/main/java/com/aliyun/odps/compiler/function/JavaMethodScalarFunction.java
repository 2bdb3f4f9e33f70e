/*
 * Method function reported in the SCALAR category that also carries a forceFold flag set at
 * construction.
 */
package com.aliyun.odps.compiler.function;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;

public class JavaMethodScalarFunction extends JavaMethodFunction implements ScalarFunction {

    private boolean forceFold;

    public JavaMethodScalarFunction(
            Class clazz,
            Method method,
            boolean isBuiltIn,
            boolean deterministic) {
        // forceFold defaults to false.
        this(clazz, method, isBuiltIn, deterministic, false);
    }

    public JavaMethodScalarFunction(
            Class clazz,
            Method method,
            boolean isBuiltIn,
            boolean deterministic, boolean forceFold) {
        // The four-argument parent constructor supplies null modifiers.
        super(clazz, method, isBuiltIn, deterministic);
        this.forceFold = forceFold;
    }

    @Override
    public FunctionCategory getCategory() {
        return FunctionCategory.SCALAR;
    }

    /**
     * Returns the flag given to the constructor.
     */
    public boolean forceFold() {
        return forceFold;
    }

    public Executable getMethod() {
        return method;
    }
}
