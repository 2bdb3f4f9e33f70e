// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.pto;

/**
 * A protocol run by one party.
 */
public interface SecurePto {
    /**
     * The protocol type, an enum of the protocol family.
     */
    Enum<?> getPtoType();
}
