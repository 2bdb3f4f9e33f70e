// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe;

import edu.alibaba.mpc4j.crypto.phe.params.PheCiphertext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePlaintext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePrivateKey;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

/**
 * An additive homomorphic encryption scheme.
 */
public interface PheEngine {
    PheCiphertext encrypt(PhePublicKey publicKey, PhePlaintext plaintext);

    PheCiphertext encrypt(PhePrivateKey privateKey, PhePlaintext plaintext);

    PhePlaintext decrypt(PhePrivateKey privateKey, PheCiphertext ciphertext);

    PheCiphertext add(PhePublicKey publicKey, PheCiphertext a, PheCiphertext b);
}
