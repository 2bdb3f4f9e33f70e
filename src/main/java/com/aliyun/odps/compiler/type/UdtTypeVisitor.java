package com.aliyun.odps.compiler.type;

/**
 * Adds Java class types, which plain type visitors do not distinguish.
 */
public interface UdtTypeVisitor<R, P> extends TypeVisitor<R, P>{
    R visit(JavaClassType t, P p);
}
