/*
 * Provides the elliptic-curve steps of an ECDH-style exchange over several curve backends.
 * ecdhLocalEncrypt hashes a message onto the curve, multiplies the point by a key and returns the
 * encoded point in Base64. ecdhFinalEncrypt takes such a Base64 point, multiplies it by another
 * key and can hash the result. Each of the two has three overloads, one per backend type: Ecc
 * works on ECPoint values, while ByteMulEcc and ByteFullEcc work on byte encodings. The other
 * methods build Bouncy Castle domain parameters, draw scalars, convert points to and from Base64,
 * and map curve names to ordered lists of backend implementation names.
 */
package com.alibaba.dt.wuliang.core.tool.crypto;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.enums.EllipticCurveEnum;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.tool.BigIntegerUtil;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;

import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteEccFactory;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteFullEcc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteMulEcc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.Ecc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EllipticCurveUtils {

    private static final Logger LOG = LoggerFactory.getLogger(EllipticCurveUtils.class);

    private EllipticCurveUtils() {
        //Empty
    }

    /**
     * 在Zn里面随机一个数
     */
    public static BigInteger randomZn(ECDomainParameters ecDomainParameters, SecureRandom secureRandom) {
        // Rejection sampling: each draw has the bit length of the order n, so it falls in [0,
        // 2^bits), and only draws in [1, n-1] are kept; n is at least 2^(bits-1), so more than
        // half of the draws are accepted.
        int nBitLength = ecDomainParameters.getN().bitLength();
        BigInteger k;
        do {
            k = BigIntegers.createRandomBigInteger(nBitLength, secureRandom);
        } while (k.equals(ECConstants.ZERO) || k.compareTo(ecDomainParameters.getN()) >= 0);

        return k;
    }

    /**
     * 获取椭圆曲线参数
     */
    public static ECDomainParameters obtainEccGroupParams(String curveRealName) {
        // getByName returns null for an unknown name, so an unknown curve fails with a
        // NullPointerException on the next line. The cofactor and seed copied into the spec are
        // not passed on to the returned parameters.
        X9ECParameters ecParameters = CustomNamedCurves.getByName(curveRealName);
        ECParameterSpec ecParameterSpec = new ECParameterSpec(
                ecParameters.getCurve(), ecParameters.getG(), ecParameters.getN(), ecParameters.getH(), ecParameters.getSeed());
        return new ECDomainParameters(ecParameterSpec.getCurve(), ecParameterSpec.getG(), ecParameterSpec.getN());
    }

    public static String ecPointToBase64Str(ECPoint ecPoint) {
        // Compressed encoding: one prefix byte plus the x coordinate, which is 33 bytes on a
        // 256-bit curve.
        byte[] bytes = ecPoint.getEncoded(true);
        return BigIntegerUtil.byteToBase64(bytes);
    }

    public static ECPoint base64StrToEcPoint(String str, ECDomainParameters ecDomainParameters) {
        // Expects a string from ecPointToBase64Str; decodePoint throws when the bytes are not a
        // valid encoding of a point on this curve.
        BigInteger strBn = BigIntegerUtil.convertToBigInteger(str);
        byte[] strBytes = CommonConversion.bigIntegerToByteArray(strBn);
        return ecDomainParameters.getCurve().decodePoint(strBytes);
    }

    /**
     * 本地Ecdh得到PH
     */
    public static String ecdhLocalEncrypt(Ecc ecc, String message, BigInteger key) {
        try {
            // String.valueOf turns a null message into the text "null", so it is hashed rather
            // than rejected.
            byte[] msgByte = String.valueOf(message).getBytes(Constants.DEFAULT_CHARSET);
            ECPoint ecPoint = ecc.hashToCurve(msgByte);
            byte[] ecPointBytes = ecc.multiply(ecPoint, key).getEncoded(true);

            return BigIntegerUtil.byteToBase64(ecPointBytes);
        } catch (Exception e) {
            // On any failure the error is logged and the method returns null, so callers must
            // handle a null result.
            LOG.error("Error handler msg {} why {}", message, e);
        }

        return null;
    }

    /**
     * 本地Ecdh得到PH
     */
    public static String ecdhLocalEncrypt(ByteMulEcc byteMulEcc, String message, byte[] key) {
        try {
            byte[] msgByte = String.valueOf(message).getBytes(Constants.DEFAULT_CHARSET);
            // The point stays in the backend's own byte encoding, and the result of mul is
            // Base64-encoded as it is.
            byte[] ecPoint = byteMulEcc.hashToCurve(msgByte);
            byte[] ecPointBytes = byteMulEcc.mul(ecPoint, key);

            return BigIntegerUtil.byteToBase64(ecPointBytes);
        } catch (Exception e) {
            LOG.error("Error handler msg {} why {}", message, e);
        }

        return null;
    }

    /**
     * 本地Ecdh得到PH
     */
    public static String ecdhLocalEncrypt(ByteFullEcc byteFullEcc, String message, BigInteger key) {
        try {
            byte[] msgByte = String.valueOf(message).getBytes(Constants.DEFAULT_CHARSET);
            byte[] ecPoint = byteFullEcc.hashToCurve(msgByte);
            byte[] ecPointBytes = byteFullEcc.mul(ecPoint, key);

            return BigIntegerUtil.byteToBase64(ecPointBytes);
        } catch (Exception e) {
            LOG.error("Error handler msg {} why {}", message, e);
        }

        return null;
    }

    /**
     * 远端Ecdh得到PH
     */
    public static String ecdhFinalEncrypt(Ecc ecc, edu.alibaba.mpc4j.common.tool.crypto.hash.Hash hash, String ct,
            BigInteger key, Boolean needDigest) {
        if (ct != null) {
            try {
                byte[]  ecPointBytes = BigIntegerUtil.base64ToByte(ct);
                // Decoding checks that the received bytes are a point on this curve before the
                // multiplication; a malformed value throws, and the method returns "".
                ECPoint ecPoint = ecc.getEcDomainParameters().getCurve().decodePoint(ecPointBytes);
                // Scalar multiplication commutes, so k2·(k1·H(m)) equals k1·(k2·H(m)): the same
                // message gives the same final point whichever key was applied first.
                ecPointBytes = ecc.multiply(ecPoint, key).getEncoded(true);

                // needDigest is unboxed here, so a null value throws inside the try and also
                // yields "".
                if (needDigest) {
                    byte[] dig = hash.digestToBytes(ecPointBytes);
                    return BigIntegerUtil.byteToBase64(dig);
                }

                return BigIntegerUtil.byteToBase64(ecPointBytes);
            } catch (Exception e) {
                LOG.debug("Handler msg {} error {}", ct, e);
                return "";
            }
        } else {
            // A missing ciphertext becomes a fresh random UUID that differs on every call, whereas
            // every failure above returns the same empty string.
            return UUID.randomUUID().toString();
        }
    }

    public static String ecdhFinalEncrypt(ByteMulEcc byteMulEcc, edu.alibaba.mpc4j.common.tool.crypto.hash.Hash hash,
            String ct, byte[] key, Boolean needDigest) {
        if (ct != null) {
            try {
                byte[]  ecPointBytes = BigIntegerUtil.base64ToByte(ct);
                // Unlike the Ecc overload, this passes the received bytes straight to mul with no
                // separate decodePoint step.
                ecPointBytes = byteMulEcc.mul(ecPointBytes, key);

                if (needDigest) {
                    byte[] dig = hash.digestToBytes(ecPointBytes);
                    return BigIntegerUtil.byteToBase64(dig);
                }

                return BigIntegerUtil.byteToBase64(ecPointBytes);
            } catch (Exception e) {
                LOG.debug("Handler msg {} error {}", ct, e);
                return "";
            }
        } else {
            return UUID.randomUUID().toString();
        }
    }

    public static String ecdhFinalEncrypt(ByteFullEcc byteFullEcc, edu.alibaba.mpc4j.common.tool.crypto.hash.Hash hash,
            String ct, BigInteger key, Boolean needDigest) {
        if (ct != null) {
            try {
                byte[]  ecPointBytes = BigIntegerUtil.base64ToByte(ct);
                ecPointBytes = byteFullEcc.mul(ecPointBytes, key);

                if (needDigest) {
                    byte[] dig = hash.digestToBytes(ecPointBytes);
                    return BigIntegerUtil.byteToBase64(dig);
                }

                return BigIntegerUtil.byteToBase64(ecPointBytes);
            } catch (Exception e) {
                LOG.debug("Handler msg {} error {}", ct, e);
                return "";
            }
        } else {
            return UUID.randomUUID().toString();
        }
    }

    public static Map<String, List<String>> getEccPriority() {
        // A new map is built on each call, but Arrays.asList makes each list fixed-size, so adding
        // to a list throws. Keys are curve names, and each list gives backend names in a fixed
        // order; secp256k1, for example, lists MCL, then Bouncy Castle, then OpenSSL.
        Map<String, List<String>> priority = new HashMap<>();
        priority.put("secp256k1", Arrays.asList(EccFactory.EccType.SEC_P256_K1_MCL.name(),
                EccFactory.EccType.SEC_P256_K1_BC.name(),EccFactory.EccType.SEC_P256_K1_OPENSSL.name()));
        priority.put("secp256r1", Arrays.asList(EccFactory.EccType.SEC_P256_R1_OPENSSL.name(),
                EccFactory.EccType.SEC_P256_R1_BC.name(), EccFactory.EccType.SEC_P256_R1_MCL.name()));
        priority.put("sm2p256v1", Arrays.asList(EccFactory.EccType.SM2_P256_V1_BC.name(),
                EccFactory.EccType.SM2_P256_V1_OPENSSL.name()));
        priority.put("curve25519", Arrays.asList(EccFactory.EccType.CURVE25519_BC.name()));
        priority.put("x25519", Arrays.asList(ByteEccFactory.ByteEccType.X25519_SODIUM.name(),
                ByteEccFactory.ByteEccType.X25519_BC.name()));
        priority.put("edwards25519", Arrays.asList(ByteEccFactory.ByteEccType.ED25519_SODIUM.name(),
                ByteEccFactory.ByteEccType.ED25519_BC.name()));
        return priority;
    }

    public static Map<String, List<String>> parseEccPriorityStr(String eccPriorityStr) {
        // With the raw Map.class target, element types go unchecked, so the values are whatever
        // Gson builds from the JSON and are not verified as List<String>.
        return GsonUtil.getGson().fromJson(eccPriorityStr, Map.class);
    }

    public static boolean isJavaImpl(String eccImplName) {
        // A suffix test only: SEC_P256_K1_BC gives true and X25519_SODIUM gives false; a null name
        // throws.
        return eccImplName.endsWith("_BC") || eccImplName.endsWith("_CAFE");
    }

    public static Integer getEccImplEnumType(String eccImplName) {
        // Finds the enum by its canonical name and returns the integer type code of its ECC type
        // enum.
        EllipticCurveEnum ellipticCurveEnum = EllipticCurveEnum.getByCanonicalName(eccImplName);
        return ellipticCurveEnum.getEccTypeEnum().getType();
    }
}
