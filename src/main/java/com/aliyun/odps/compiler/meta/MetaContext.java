package com.aliyun.odps.compiler.meta;

/**
 * Holds all the meta objects
 */
public interface MetaContext {
    Object get(String category);
}
