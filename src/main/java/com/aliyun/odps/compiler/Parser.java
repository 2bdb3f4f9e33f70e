/*
 * An empty interface that declares no methods.
 */
package com.aliyun.odps.compiler;

public interface Parser {
    
}
