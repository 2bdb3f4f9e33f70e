// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe;

import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PheEngine;
import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PhePublicKey;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.security.SecureRandom;
import java.util.List;

/**
 * Creates additive homomorphic schemes and reads their public keys.
 */
public class PheFactory {
    public enum PheType {
        PAI99,
    }

    public static PheEngine createInstance(PheType type, SecureRandom secureRandom) {
        switch (type) {
            case PAI99:
                return new Pai99PheEngine(secureRandom);
            default:
                throw new IllegalArgumentException("Invalid PheType: " + type);
        }
    }

    /**
     * Reads a public key written by PhePublicKey.toByteArrayList.
     */
    public static PhePublicKey phasePhePublicKey(List<byte[]> byteArrayList) {
        return Pai99PhePublicKey.fromByteArrayList(byteArrayList);
    }
}
