/*
 * A named type variable that carries a set of constraints on acceptable types.
 */
package com.aliyun.odps.compiler.type;

import java.util.Set;

public interface TypeParameter extends Type {

    @Override
    String getName();

    Set<TypeParameterConstraint> getConstraints();
}
