/*
 * A type that wraps another and can return the underlying native type.
 */
package com.aliyun.odps.compiler.type;

public interface WrapperType extends Type {
    Type toNativeType();
}
