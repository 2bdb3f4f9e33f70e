// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import edu.alibaba.mpc4j.common.tool.EnvType;

/**
 * Creates Ecc instances. The native variants (MCL, OPENSSL) run on the same BouncyCastle code as
 * the BC ones, so both parties get the same encodings whichever variant each picked.
 */
public class EccFactory {
    public enum EccType {
        SEC_P256_K1_MCL,
        SEC_P256_K1_OPENSSL,
        SEC_P256_K1_BC,
        SEC_P256_R1_MCL,
        SEC_P256_R1_OPENSSL,
        SEC_P256_R1_BC,
        SM2_P256_V1_OPENSSL,
        SM2_P256_V1_BC,
        CURVE25519_BC,
    }

    public static Ecc createInstance(EccType eccType) {
        switch (eccType) {
            case SEC_P256_K1_MCL:
            case SEC_P256_K1_OPENSSL:
            case SEC_P256_K1_BC:
                return new BcEcc("secp256k1");
            case SEC_P256_R1_MCL:
            case SEC_P256_R1_OPENSSL:
            case SEC_P256_R1_BC:
                return new BcEcc("secp256r1");
            case SM2_P256_V1_OPENSSL:
            case SM2_P256_V1_BC:
                return new BcEcc("sm2p256v1");
            case CURVE25519_BC:
                return new BcEcc("curve25519");
            default:
                throw new IllegalArgumentException("Invalid " + EccType.class.getSimpleName() + ": " + eccType);
        }
    }

    /**
     * The default curve of an environment: secp256k1.
     */
    public static Ecc createInstance(EnvType envType) {
        return createInstance(EccType.SEC_P256_K1_BC);
    }
}
