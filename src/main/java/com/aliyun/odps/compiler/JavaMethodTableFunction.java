/*
 * A function backed by a Java method that reports itself as table-valued; the class, method,
 * built-in and deterministic flags go straight to JavaMethodFunction.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.JavaMethodFunction;
import com.aliyun.odps.compiler.function.TableFunction;

import java.lang.reflect.Method;

public class JavaMethodTableFunction extends JavaMethodFunction implements TableFunction {
    JavaMethodTableFunction(Class clazz, Method method, boolean isBuiltIn, boolean deterministic) {
        super(clazz, method, isBuiltIn, deterministic);
    }


    public FunctionCategory getCategory() {
        return FunctionCategory.TABLE_VALUED;
    }
}
