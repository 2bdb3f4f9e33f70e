/*
 * Base class for Java aggregate implementations. After construction, the framework injects the
 * resolved signature and the buffer type, then calls initialize with the execution context.
 * Subclasses supply terminatePartial, merge and terminate over a per-group Buffer. Signature
 * queries are delegated to the injected signature, which must be set before any of them is called.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public abstract class JavaAggregationEvaluator<R, Buffer, Partial>
    implements FunctionExecutionContextInsider, JavaResolvedAggregationFunctionSignature {

    FunctionExecutionContext context;
    private ResolvedAggregationFunctionSignature sig;
    private JavaClassType bufferType;

    protected ResolvedAggregationFunctionSignature getResolvedSignature() {
        return sig;
    }

    /**
     * This is package-private, so it can be set only from within this package, as the resolver
     * does before initialize.
     */
    void setResolvedSignature(ResolvedAggregationFunctionSignature sig) {
        this.sig = sig;
    }

    void setBufferType(JavaClassType bufferType) {
        this.bufferType = bufferType;
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        this.context = context;
    }

    public abstract Partial terminatePartial(Buffer buffer);
    public abstract void merge(Buffer buffer, Partial partial);
    public abstract R terminate(Buffer buffer);
    protected Buffer newBuffer() {
        try {
            // Creates the buffer reflectively through its class's no-argument constructor; a
            // missing or inaccessible constructor surfaces as an unchecked RuntimeException.
            return (Buffer) bufferType.getJavaClassObject().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Type getPartialType() {
        return sig.getPartialType();
    }

    @Override
    public void setPartialType(Type partialType) {
        // Writes through to the shared signature object, so the change is visible wherever that
        // object is used.
        sig.setPartialType(partialType);
    }


	@Override
	public void setReturnType(Type returnType) {
		sig.setReturnType(returnType);
	}

	@Override
	public JavaClassType getBufferType() {
		return bufferType;
	}

    @Override
    public <T extends Function> T getTarget() {
        return sig.getTarget();
    }

    @Override
    public List<Type> getExpectedArgumentTypes() {
        return sig.getExpectedArgumentTypes();
    }

    @Override
    public <T extends Type> T getReturnType() {
        return sig.getReturnType();
    }

    @Override
    public String toString() {
        return sig.toString();
    }

}
