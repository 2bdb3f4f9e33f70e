/*
 * An unchecked Error that carries either a message or a wrapped cause.
 */
package com.aliyun.odps.udf.runtime;

public class NativeExecutionError extends Error {
    public NativeExecutionError(String e) {
      super(e);
    }
    
    public NativeExecutionError(Throwable e) {
      super(e);
    }
}
