// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.pto;

/**
 * A protocol between this party and one other party.
 */
public interface TwoPartyPto extends SecurePto {
}
