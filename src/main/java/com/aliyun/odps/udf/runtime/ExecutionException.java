/*
 * A checked exception for execution failures, built empty, from a cause or from a message.
 */
package com.aliyun.odps.udf.runtime;

public class ExecutionException extends Exception {
    public ExecutionException() {
    }

    public ExecutionException(Throwable e) {
        super(e);
    }

    public ExecutionException(String msg) { super(msg); }
}
