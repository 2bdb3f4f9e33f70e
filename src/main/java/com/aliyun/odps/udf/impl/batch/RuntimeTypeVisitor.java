/*
 * Adapts the compiler's TypeVisitor for runtime use by sending each integer and floating-point
 * width to its own abstract hook and splitting instantiated generics into array or map callbacks.
 * VOID, ANY and bare array or map definitions throw a RuntimeException, while type parameters and
 * error types return null. Subclasses build their result R in the hooks, with P passed through
 * unchanged.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeVisitor;
import com.aliyun.odps.compiler.type.VoidType;

public abstract class RuntimeTypeVisitor<R, P> implements TypeVisitor<R, P> {
    @Override
    public R visit(IntegerType t, P p) {
        // Widths are matched by identity against the IntegerType constants; any width other than
        // these four throws with its bit count.
        if (t == IntegerType.TINYINT) {
            return visitTinyint(p);
        } else if (t == IntegerType.SMALLINT) {
            return visitSmallInt(p);
        } else if (t == IntegerType.INT) {
            return visitInt(p);
        } else if (t == IntegerType.BIGINT) {
            return visitBigint(p);
        } else {
            throw new RuntimeException("Unsupported integer bit length: " + t.getBitCount());
        }
    }
    /**
     * Each integer width has its own hook, so a subclass must implement all four.
     */
    protected abstract R visitBigint(P p);

    protected abstract R visitInt(P p);

    protected abstract R visitSmallInt(P p);

    protected abstract R visitTinyint(P p);

    @Override
    public R visit(FloatingPointType t, P o) {
        // Only DOUBLE and FLOAT are matched; any other floating-point width throws with its bit
        // count.
        if (t == FloatingPointType.DOUBLE) {
            return visitDouble(o);
        } else if (t == FloatingPointType.FLOAT) {
            return visitFloat(o);
        } else {
            throw new RuntimeException("Unsupported floating point bit length: " + t.getBitCount());
        }
    }

    protected abstract R visitFloat(P o);

    protected abstract R visitDouble(P o);

    @Override
    public R visit(VoidType t, P o) {
        throw new RuntimeException("Unsupported VOID type in udf");
    }

    @Override
    public R visit(AnyType t,  P o) {
        throw new RuntimeException("Unsupported ANY type in udf");
    }

    @Override
    public R visit(TypeParameter t,  P o) {
        // Type parameters yield null, so callers must handle a null result.
        return null;
    }

    @Override
    public R visit(BuiltInArrayTypeDefinition t, P o) {
        // A bare array or map definition has no type arguments to pass on, so it is rejected.
        throw new RuntimeException("Unsupported type declaration in udf");
    }

    @Override
    public R visit(BuiltInMapTypeDefinition t, P o) {
        throw new RuntimeException("Unsupported type declaration in udf");
    }

    @Override
    public R visit(InstantiatedGenericType t, P o) {
        // Any generic that is not an array is treated as a map; e.g. array<int> calls
        // visitArray(int) and map<string,bigint> calls visitMap(string, bigint).
        if (t.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) {
            return visitArray(t.getTypeArguments().get(0), o);
        } else {
            return visitMap(t.getTypeArguments().get(0), t.getTypeArguments().get(1), o);
        }
    }

    protected abstract R visitMap(Type keyType, Type valueType,  P o);

    protected abstract R visitArray(Type t, P o);

    @Override
    public R visit(ErrorType t, P o) {
        return null;
    }

}
