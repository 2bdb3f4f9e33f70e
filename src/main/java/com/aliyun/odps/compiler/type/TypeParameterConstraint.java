/*
 * A named predicate, applied through test, that decides whether a type qualifies.
 */
package com.aliyun.odps.compiler.type;

public interface TypeParameterConstraint {
    String getName();

    boolean test(Type type);
}
