// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import edu.alibaba.mpc4j.common.tool.EnvType;

/**
 * Creates ByteMulEcc (X25519) and ByteFullEcc (Ed25519) instances. The SODIUM variants run on the
 * same BouncyCastle code as the BC ones.
 */
public class ByteEccFactory {
    public enum ByteEccType {
        X25519_SODIUM,
        X25519_BC,
        ED25519_SODIUM,
        ED25519_BC,
    }

    public static ByteMulEcc createMulInstance(ByteEccType type) {
        switch (type) {
            case X25519_SODIUM:
            case X25519_BC:
                return new X25519ByteMulEcc();
            default:
                throw new IllegalArgumentException("Invalid ByteMulEcc type: " + type);
        }
    }

    public static ByteMulEcc createMulInstance(EnvType envType) {
        return createMulInstance(ByteEccType.X25519_BC);
    }

    public static ByteFullEcc createFullInstance(ByteEccType type) {
        switch (type) {
            case ED25519_SODIUM:
            case ED25519_BC:
                return new Ed25519ByteFullEcc();
            default:
                throw new IllegalArgumentException("Invalid ByteFullEcc type: " + type);
        }
    }

    public static ByteFullEcc createFullInstance(EnvType envType) {
        return createFullInstance(ByteEccType.ED25519_BC);
    }
}
