/*
 * Holds one static, replaceable provider of the ExecutionContext; by default it returns
 * NativeExecutionContext.get(), and set swaps it out for every later get.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.udf.impl.NativeExecutionContext;

abstract class ExecutionContextProvider {

    private static ExecutionContextProvider provider = new DefaultExecutionContextProvider();

    static ExecutionContextProvider get() {
        return provider;
    }

    /**
     * Replaces the provider shared by all later callers of get in this class loader.
     */
    static void set(ExecutionContextProvider provider) {
        ExecutionContextProvider.provider = provider;
    }

    abstract ExecutionContext getExecutionContext();

    private static class DefaultExecutionContextProvider extends ExecutionContextProvider {

        @Override
        ExecutionContext getExecutionContext() {
            // provides a native implementation, used by default and UT
            return NativeExecutionContext.get();
        }

    }

}
