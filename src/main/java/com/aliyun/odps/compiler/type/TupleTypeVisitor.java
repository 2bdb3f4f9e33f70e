/*
 * Adds the plain tuple case that SimpleTupleType.accept requires.
 */
package com.aliyun.odps.compiler.type;

public interface TupleTypeVisitor<R, P> extends TypeVisitor<R, P> {

  R visit(SimpleTupleType t, P p);
}
