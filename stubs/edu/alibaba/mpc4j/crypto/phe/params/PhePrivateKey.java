// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.params;

/**
 * Private key of an additive homomorphic scheme.
 */
public interface PhePrivateKey {
    PhePublicKey getPublicKey();
}
