/*
 * Unchecked exception that can be thrown bare or wrapping a cause, which stays reachable through
 * getCause.
 */
package com.aliyun.odps.compiler;

public class MsckPartitionFindingException extends RuntimeException {

    public MsckPartitionFindingException() {
        super();
    }

    public MsckPartitionFindingException(Throwable cause) {
        super(cause);
    }
}
