/*
 * Base for user-defined functions that keeps the metadata function it was built from. initialize
 * checks the declared signature against the context's type conversion. Subclass hooks decide
 * whether primitive and ANY types are allowed; by default primitive types are refused and ANY is
 * accepted. Hints default to null and results count as non-deterministic.
 */
package com.aliyun.odps.compiler.function.udf;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionHint;
import com.aliyun.odps.compiler.util.UdfTypeEnable;

import java.util.Map;

public abstract class UdfFunction implements Function {
    protected com.aliyun.odps.compiler.meta.Function metaFunction;

    public UdfFunction(com.aliyun.odps.compiler.meta.Function metaFunction) {
        this.metaFunction = metaFunction;
    }

    public com.aliyun.odps.compiler.meta.Function getMetaFunction() {
        return metaFunction;
    }

    public abstract String getLanguage();

    public Map<String, FunctionHint> getHints() {
        return null;
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    protected boolean allowPrimitiveType() {
        return false;
    }

    protected boolean allowAnyType() {
        return true;
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        UdfTypeEnable.validate(getSignature(), context.getTypeConversion(), allowPrimitiveType(), allowAnyType());
     }
}
