/*
 * Adds to UdtStructType only the constant ARRAY_INDEX_FUN_NAME, whose value is "[]".
 */
package com.aliyun.odps.compiler.type;

public interface UdtArrayType extends UdtStructType {
    String ARRAY_INDEX_FUN_NAME = "[]";
}
