/*
 * A struct type backed by a user-defined type. It exposes its array and instance forms, its
 * language and the extension for that language, and the constructors and methods matching a name
 * and argument types within an execution context.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.UdtExecutable;

import java.util.List;

public interface UdtStructType extends StructType {
    UdtStructType getArrayType();
    UdtStructType getInstanceType();
    boolean isArrayType();
    String getLanguage();
    LanguageExtension<?, ?> getLanguageExtension();
    List<? extends UdtExecutable> getMethods(FunctionExecutionContext functionExecutionContext, String name, List<Type> argTypes);
    List<? extends UdtExecutable> getConstructors(FunctionExecutionContext functionExecutionContext);
}
