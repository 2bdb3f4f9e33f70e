/*
 * Performs elliptic-curve Diffie-Hellman PSI encryption and AES or SM4 CBC symmetric encryption,
 * configured once from a spec. The constructor converts the spec, takes the secret scalar from
 * alpha or beta, picks an ECC implementation from a per-curve priority list and creates one of
 * three ECC back ends. encrypt then dispatches on the step name. eccEnumType decides which
 * back-end field is set and which one encrypt uses, so construction must finish before any call.
 * The symmetric steps use only the key, IV and algorithm name copied from the spec.
 */
package com.alibaba.dt.wuliang.core.util.psi;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.EccTypeEnum;
import com.alibaba.dt.wuliang.common.enums.EllipticCurveEnum;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;
import com.alibaba.dt.wuliang.core.util.BaseBlockEncryptUtil;
import com.alibaba.dt.wuliang.core.util.BaseEncryptUtil;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteEccFactory;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteFullEcc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteMulEcc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.Ecc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;
import edu.alibaba.mpc4j.common.tool.crypto.hash.Hash;
import edu.alibaba.mpc4j.common.tool.crypto.hash.HashFactory;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DhPsiEncryptUtil extends BaseEncryptUtil {
    private static final Logger LOG = LoggerFactory.getLogger(DhPsiEncryptUtil.class);

    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    /**
     * Copy of the constructor's spec in DhPsiSpec form; it is the source of the scalar, the curve
     * name, the symmetric settings and the priority map.
     */
    private DhPsiSpec dhPsiSpec;

    /**
     * SHA-256 hash built at the end of the constructor; only the final-encrypt branch of encrypt
     * passes it on.
     */
    private Hash hash;
    /**
     * Only the back end matching eccEnumType is created; the other two of these three fields stay
     * null.
     */
    private Ecc ecc;
    private ByteMulEcc byteMulEcc;
    private ByteFullEcc byteFullEcc;

    private String symmetricAlgName;
    private String symmetricEncIv;
    private String symmetricEncKey;

    /**
     * Maps a curve name to an ordered list of implementation names; the first usable entry wins.
     */
    private Map<String, List<String>> eccImplPriority;

    /**
     * Secret scalar, alpha if set and beta otherwise. randomByte is its 32-byte form, which only
     * the BYTE_MUL_ECC_TYPE back end receives.
     */
    private BigInteger random;
    private byte[] randomByte;

    private EccTypeEnum eccEnumType;

    public DhPsiEncryptUtil(Spec spec) {
        LOG.info("spec: {}", spec == null ? null : spec.getClass().getSimpleName());
        // Round-trips the spec through JSON so any Spec subclass becomes a DhPsiSpec, keeping the
        // fields whose names match.
        dhPsiSpec = new Gson().fromJson(new Gson().toJson(spec), DhPsiSpec.class);

        random = random(dhPsiSpec);
        randomByte = CommonConversion.bigIntegerToByteArray(random, 32);

        String ellipticCurveName = dhPsiSpec.getEllipticCurveName();
        FORWARD_LOG.info("dhPsiSpec.ellipticCurveName: {}", ellipticCurveName);

        symmetricAlgName = dhPsiSpec.getSymmetricEncAlgName();
        symmetricEncIv = dhPsiSpec.getSymmetricEncIv();
        symmetricEncKey = dhPsiSpec.getSymmetricEncKey();

        eccImplPriority = dhPsiSpec.getEccImplPriorityMap();

        // A missing or empty map in the spec falls back to the priorities from EllipticCurveUtils.
        if (eccImplPriority == null || eccImplPriority.size() == 0) {
            eccImplPriority = EllipticCurveUtils.getEccPriority();

            LOG.info("Use local priority: {}", new Gson().toJson(eccImplPriority));
            FORWARD_LOG.info("Use local priority: {}", new Gson().toJson(eccImplPriority));
        } else {
            LOG.info("Use priority: {}", new Gson().toJson(eccImplPriority));
            FORWARD_LOG.info("Use priority: {}", new Gson().toJson(eccImplPriority));
        }
        List<String> currEccImplPriority = eccImplPriority.get(ellipticCurveName);

        // An empty curve name, or a curve with no implementations listed, is replaced by
        // secp256k1, whose list is read from the same map.
        if (Strings.isNullOrEmpty(ellipticCurveName) || currEccImplPriority == null || currEccImplPriority.isEmpty()) {
            LOG.error("Unsupported elliptic curve. input ellipticCurveName: {}", ellipticCurveName);

            ellipticCurveName = "secp256k1";
            LOG.info("Force switch to curve '{}'", ellipticCurveName);

            currEccImplPriority = eccImplPriority.get(ellipticCurveName);
        }

        LOG.info("eccImplPriority: {}", new Gson().toJson(currEccImplPriority));
        FORWARD_LOG.info("eccImplPriority: {}", new Gson().toJson(currEccImplPriority));

        String finalEccImpl = null;

        // Takes the first Java implementation in list order. A native entry is taken only when the
        // inherited tryUseMpc4jNativeLibrary check succeeds; otherwise the loop moves on. For
        // example, the list [native, java] with no native library yields the java entry.
        for (String currImpl : currEccImplPriority) {
            LOG.info("Try '{}' implementation", currImpl);

            if (EllipticCurveUtils.isJavaImpl(currImpl)) {
                finalEccImpl = currImpl;
                break;
            } else if (tryUseMpc4jNativeLibrary()) {
                finalEccImpl = currImpl;
                break;
            } else {
                LOG.info("Cannot use native library. Try next one");
            }
        }

        if (Strings.isNullOrEmpty(finalEccImpl)) {
            // 没有可用实现时，退回到 SEC_P256_K1_BC
            finalEccImpl = EllipticCurveEnum.SEC_P256_K1_BC.getCanonicalName();
        }

        // The implementation name is mapped to one of three back-end kinds, which selects the
        // factory below and the branch encrypt takes.
        eccEnumType = EccTypeEnum.getByType(EllipticCurveUtils.getEccImplEnumType(finalEccImpl));

        LOG.info("Final use '{}' implementation for curve '{}'. eccTypeEnum: {}", finalEccImpl, ellipticCurveName, eccEnumType);
        FORWARD_LOG.info("Final use '{}' implementation for curve '{}'", finalEccImpl, ellipticCurveName);

        // valueOf needs finalEccImpl to be a constant name of the factory's enum, else it throws
        // IllegalArgumentException.
        switch (eccEnumType) {
            case ECC_TYPE:
                ecc = EccFactory.createInstance(EccFactory.EccType.valueOf(finalEccImpl));
                break;

            case BYTE_MUL_ECC_TYPE:
                byteMulEcc = ByteEccFactory.createMulInstance(ByteEccFactory.ByteEccType.valueOf(finalEccImpl));
                break;

            case BYTE_FULL_ECC_TYPE:
                byteFullEcc = ByteEccFactory.createFullInstance(ByteEccFactory.ByteEccType.valueOf(finalEccImpl));
                break;

            default:
                LOG.error("Create ecc or byteMulEcc failed. eccTypeEnum: {}. finalEccImpl: {}. ellipticCurveName: {}",
                        eccEnumType, finalEccImpl, ellipticCurveName);
                FORWARD_LOG.error("Create ecc or byteMulEcc failed. eccTypeEnum: {}. finalEccImpl: {}. ellipticCurveName: {}",
                        eccEnumType, finalEccImpl, ellipticCurveName);
        }

        // SHA-256 with digest length 16 is passed to ecdhFinalEncrypt together with the needDigest
        // flag.
        int digLength = 16;
        hash = HashFactory.createInstance(HashFactory.HashType.JDK_SHA256, digLength);
    }

    /**
     * Alpha takes precedence; beta is used only when alpha is null.
     */
    private BigInteger random(DhPsiSpec dhPsiSpec) {
        BigInteger random = dhPsiSpec.getAlpha();
        if (random == null) {
            random = dhPsiSpec.getBeta();
        }
        return random;
    }

    /**
     * Dispatches on step: symmetricEncrypt and symmetricDecrypt (case-insensitive) use the CBC
     * cipher, the local step multiplies by the scalar, and every other step runs the final ECDH
     * step. A null or empty message is returned unchanged, and a non-String message throws
     * ClassCastException.
     */
    @Override
    public String encrypt(Object message, String step, Boolean needDigest) {
        if (Strings.isNullOrEmpty((String) message)) {
            return (String) message;
        }

        if (step.equalsIgnoreCase("symmetricEncrypt")) {
            // Only the six listed algorithm names are handled, and any other returns null. AES
            // uses the whole key, SM4 only its first 16 characters.
            switch (symmetricAlgName) {
                case "AES/CBC/NoPadding":
                case "AES/CBC/PKCS5Padding":
                case "AES/CBC/PKCS7Padding":

                    return BaseBlockEncryptUtil.cbc128Encrypt(symmetricAlgName, String.valueOf(message),
                            symmetricEncKey, symmetricEncIv, true);
                case "SM4/CBC/NoPadding":
                case "SM4/CBC/PKCS5Padding":
                case "SM4/CBC/PKCS7Padding":
                    return BaseBlockEncryptUtil.cbc128Encrypt(symmetricAlgName, String.valueOf(message),
                            symmetricEncKey.substring(0, 16), symmetricEncIv, true);
                default:
                    return null;
            }
        } else if (step.equalsIgnoreCase("symmetricDecrypt")) {
            switch (symmetricAlgName) {
                case "AES/CBC/NoPadding":
                case "AES/CBC/PKCS5Padding":
                case "AES/CBC/PKCS7Padding":
                    return BaseBlockEncryptUtil.cbc128Decrypt(symmetricAlgName, String.valueOf(message),
                            symmetricEncKey, symmetricEncIv, true);
                case "SM4/CBC/NoPadding":
                case "SM4/CBC/PKCS5Padding":
                case "SM4/CBC/PKCS7Padding":
                    return BaseBlockEncryptUtil.cbc128Decrypt(symmetricAlgName, String.valueOf(message),
                            symmetricEncKey.substring(0, 16), symmetricEncIv, true);
                default:
                    return null;
            }
        } else if ("encryptLocalMessage".endsWith(step)) {
            try {
                switch (eccEnumType) {
                    case ECC_TYPE:
                        return EllipticCurveUtils.ecdhLocalEncrypt(ecc, (String) message, random);

                    case BYTE_MUL_ECC_TYPE:
                        return EllipticCurveUtils.ecdhLocalEncrypt(byteMulEcc, (String) message, randomByte);

                    case BYTE_FULL_ECC_TYPE:
                        return EllipticCurveUtils.ecdhLocalEncrypt(byteFullEcc, (String) message, random);

                    default:
                        return null;
                }
            } catch (Exception e) {
                LOG.error("Error handler msg {} why {}", message, e);
            }
            return null;
        }

        // default final encrypt
        switch (eccEnumType) {
            // The two-argument overload reaches here with needDigest true. BYTE_MUL_ECC_TYPE gets
            // the 32-byte scalar; the other back ends get the BigInteger.
            case ECC_TYPE:
                return EllipticCurveUtils.ecdhFinalEncrypt(ecc, hash, (String) message, random, needDigest);

            case BYTE_MUL_ECC_TYPE:
                return EllipticCurveUtils.ecdhFinalEncrypt(byteMulEcc, hash, (String) message, randomByte, needDigest);

            case BYTE_FULL_ECC_TYPE:
                return EllipticCurveUtils.ecdhFinalEncrypt(byteFullEcc, hash, (String) message, random, needDigest);

            default:
                return null;
        }
    }

    @Override
    public String encrypt(Object message, String step) {
        // Digests by default.
        return encrypt(message, step, true);
    }

    /**
     * Exact, case-sensitive match on the two DH step names; a null name throws
     * NullPointerException.
     */
    public static boolean isDhEnc(String methodName) {
        return methodName.equals("encryptLocalMessage") || methodName.equals("finalEncrypted");
    }
}
