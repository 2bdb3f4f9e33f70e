// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc;

/**
 * Thrown when a protocol run has to stop.
 */
public class MpcAbortException extends Exception {
    public MpcAbortException() {
        super();
    }

    public MpcAbortException(String message) {
        super(message);
    }
}
