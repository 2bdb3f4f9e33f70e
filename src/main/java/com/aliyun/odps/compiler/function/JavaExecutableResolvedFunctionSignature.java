/*
 * Resolved signature tied to a JavaExecutableFunction that also carries the receiver object used
 * when an instance method is invoked. The shorter constructors pass null for the return type and
 * the expected argument types.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public class JavaExecutableResolvedFunctionSignature
        extends SimpleResolvedFunctionSignature
        implements InstanceMethodResolvedFunctionSignature {

    /**
     * Null until setInstance is called; JavaUdtMethod.invoke stores a non-null call context here.
     */
    Object instance;

    JavaExecutableResolvedFunctionSignature(
            JavaExecutableFunction target,
            Type returnType,
            List<Type> expectedArgumentTypes) {
        // The superclass takes the argument types before the return type, the reverse of this
        // constructor's order.
        super(target, expectedArgumentTypes, returnType);
        assert target != null;
    }

    JavaExecutableResolvedFunctionSignature(
            JavaExecutableFunction target,
            Type returnType) {
        this(target, returnType, null);
    }

    JavaExecutableResolvedFunctionSignature(
            JavaExecutableFunction target) {
        this(target, null, null);
    }

    @Override
    public JavaExecutableFunction getTarget() {
        return (JavaExecutableFunction) super.getTarget();
    }

    @Override
    public Object getInstance() {
        return instance;
    }

    @Override
    public void setInstance(Object instance) {
        this.instance = instance;
    }
}
