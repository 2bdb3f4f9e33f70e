/*
 * Blinds identifiers with elliptic-curve Diffie-Hellman-style operations for private id matching.
 * The constructor takes the secret scalar from the spec. It then picks a curve implementation from
 * a priority list: a Java implementation, or a native one when the mpc4j native library loads,
 * falling back to secp256k1 in its BC form. It builds exactly one of three curve objects plus a
 * truncated SHA-256 hash. encrypt dispatches on the step name to EllipticCurveUtils, always
 * passing the curve object that eccEnumType selects.
 */
package com.alibaba.dt.wuliang.core.util.pid;

import com.alibaba.dt.wuliang.common.enums.EccTypeEnum;
import com.alibaba.dt.wuliang.common.enums.EllipticCurveEnum;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.core.spec.pid.PrivateIdSpec;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;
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

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrivateIdEncryptUtil extends BaseEncryptUtil {
    private static final Logger LOG = LoggerFactory.getLogger(PrivateIdEncryptUtil.class);

    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    private PrivateIdSpec privateIdSpec;

    private ECDomainParameters ecDomainParameters;

    /**
     * Secret scalar, alpha when present and otherwise beta, used by the ECC_TYPE and
     * BYTE_FULL_ECC_TYPE paths.
     */
    private BigInteger random;

    /**
     * The same scalar as a fixed 32-byte array, used only by the BYTE_MUL_ECC_TYPE path.
     */
    private byte[] randomByte;

    private Hash hash;

    /**
     * Only one of ecc, byteMulEcc and byteFullEcc is set, the one matching eccEnumType.
     */
    private Ecc ecc;

    private ByteMulEcc byteMulEcc;

    private ByteFullEcc byteFullEcc;

    // 确定椭圆曲线使用的算法包
    private EccTypeEnum eccEnumType;

    // 椭圆曲线优先级映射
    private Map<String, List<String>> eccImplPriority;

    private static final String FIRST_ENC = "enc_gen_poi_alpha"; // 第一次加密

    private static final String FINAL_ENC = "enc_hash_beta"; // 最终输出值的加密，输出摘要

    private static final String SECP_256_K1 = "secp256k1";

    public PrivateIdEncryptUtil(PrivateIdSpec privateIdSpec) {
        // spec 中含私钥，只输出曲线名
        LOG.info("spec: ellipticCurveName {}", privateIdSpec.getEllipticCurveName());
        this.privateIdSpec = privateIdSpec;
        this.random = random(this.privateIdSpec);
        this.randomByte = CommonConversion.bigIntegerToByteArray(this.random, 32);

        String ellipticCurveName = privateIdSpec.getEllipticCurveName();
        FORWARD_LOG.info("dhPsiSpec.ellipticCurveName: {}", ellipticCurveName);

        // A non-empty priority map from the spec wins. Otherwise the local map from
        // EllipticCurveUtils is used.
        eccImplPriority = privateIdSpec.getEccImplPriorityMap();
        if (eccImplPriority == null || eccImplPriority.size() == 0) {
            eccImplPriority = EllipticCurveUtils.getEccPriority();
            LOG.info("Use local priority: {}", new Gson().toJson(eccImplPriority));
            FORWARD_LOG.info("Use local priority: {}", new Gson().toJson(eccImplPriority));
        } else {
            LOG.info("Use priority: {}", new Gson().toJson(eccImplPriority));
            FORWARD_LOG.info("Use priority: {}", new Gson().toJson(eccImplPriority));
        }

        List<String> currEccImplPriority = eccImplPriority.get(ellipticCurveName);
        // An empty curve name, or one with no non-empty priority list, is replaced by secp256k1,
        // whose list comes from the same map.
        if (Strings.isNullOrEmpty(ellipticCurveName) || currEccImplPriority == null || currEccImplPriority.isEmpty()) {
            LOG.error("Unsupported elliptic curve. input ellipticCurveName: {}", ellipticCurveName);
            LOG.info("Force switch to curve '{}'", SECP_256_K1);
            ellipticCurveName = SECP_256_K1;
            currEccImplPriority = eccImplPriority.get(ellipticCurveName);
        }

        LOG.info("eccImplPriority: {}", new Gson().toJson(currEccImplPriority));
        FORWARD_LOG.info("eccImplPriority: {}", new Gson().toJson(currEccImplPriority));

        String finalEccImpl = null;
        // Candidates are tried in order. A Java implementation is taken at once. A native one is
        // taken only if the native library can be used. Example: for a list holding a native entry
        // then a Java entry, with no native library, the native entry is skipped and the Java one
        // chosen.
        for (String currImpl : currEccImplPriority) {
            LOG.info("Try '{}' implementation", currImpl);
            if (EllipticCurveUtils.isJavaImpl(currImpl)) {
                finalEccImpl = currImpl;
                break;
            }

            // 非 Java 实现需要能加载 mpc4j 本地库
            if (tryUseMpc4jNativeLibrary()) {
                finalEccImpl = currImpl;
                break;
            }
            LOG.info("Cannot use native library. Try next one");
        }

        // If no candidate was accepted, the secp256k1 BC implementation is used regardless of the
        // requested curve.
        if (Strings.isNullOrEmpty(finalEccImpl)) {
            finalEccImpl = EllipticCurveEnum.SEC_P256_K1_BC.getCanonicalName();
        }

        // The implementation name decides which factory family builds the curve. The valueOf calls
        // below throw IllegalArgumentException if the name is not a constant of that family's
        // enum.
        this.eccEnumType = EccTypeEnum.getByType(EllipticCurveUtils.getEccImplEnumType(finalEccImpl));
        LOG.info("Final use '{}' implementation for curve '{}'. eccTypeEnum: {}", finalEccImpl, ellipticCurveName, this.eccEnumType);
        FORWARD_LOG.info("Final use '{}' implementation for curve '{}'", finalEccImpl, ellipticCurveName);

        switch (this.eccEnumType) {
            case ECC_TYPE:
                this.ecc = EccFactory.createInstance(EccFactory.EccType.valueOf(finalEccImpl));
                break;
            case BYTE_MUL_ECC_TYPE:
                this.byteMulEcc = ByteEccFactory.createMulInstance(ByteEccFactory.ByteEccType.valueOf(finalEccImpl));
                break;
            case BYTE_FULL_ECC_TYPE:
                this.byteFullEcc = ByteEccFactory.createFullInstance(ByteEccFactory.ByteEccType.valueOf(finalEccImpl));
                break;
            default:
                LOG.error("Create ecc or byteMulEcc failed. eccTypeEnum: {}. finalEccImpl: {}. ellipticCurveName: {}",
                        eccEnumType, finalEccImpl, ellipticCurveName);
                FORWARD_LOG.error("Create ecc or byteMulEcc failed. eccTypeEnum: {}. finalEccImpl: {}. ellipticCurveName: {}",
                        eccEnumType, finalEccImpl, ellipticCurveName);
        }

        int digLength = 16;
        // SHA-256 cut to a 16-byte digest, applied in the final step when a digest is requested.
        hash = HashFactory.createInstance(HashFactory.HashType.JDK_SHA256, digLength);
    }

    /**
     * Prefers alpha and falls back to beta; returns null when both are null.
     */
    private BigInteger random(PrivateIdSpec privateIdSpec) {
        BigInteger random = privateIdSpec.getAlpha();
        if (random == null) {
            random = privateIdSpec.getBeta();
            LOG.info("Use Beta Key");
        }

        return random;
    }

    @Override
    public String encrypt(Object message, String step) {
        // A null message returns null before any curve work.
        if (message == null) {
            return null;
        }

        // The message is cast to String. A non-String throws ClassCastException, which is caught
        // and yields null in this branch but propagates from the other two.
        if (FIRST_ENC.equals(step)) {
            try {
                String s;
                switch (this.eccEnumType) {
                    case ECC_TYPE:
                        return EllipticCurveUtils.ecdhLocalEncrypt(ecc, (String) message, this.random);
                    case BYTE_MUL_ECC_TYPE:
                        return EllipticCurveUtils.ecdhLocalEncrypt(byteMulEcc, (String) message, this.randomByte);
                    case BYTE_FULL_ECC_TYPE:
                        // Unlike the other cases this one assigns s and returns it after the
                        // switch, with the same result.
                        s = EllipticCurveUtils.ecdhLocalEncrypt(byteFullEcc, (String) message, this.random);
                        break;
                    default:
                        return null;
                }

                return s;
            } catch (Exception e) {
                LOG.error("Error handler msg {} why {}", message, e);
                return null;
            }

        } else if (FINAL_ENC.equals(step)) {
            // The final step always asks for the 16-byte digest of the result. Exceptions here are
            // not caught and reach the caller.
            Boolean needDigest = true;
            switch (this.eccEnumType) {
                case ECC_TYPE:
                    return EllipticCurveUtils.ecdhFinalEncrypt(ecc, hash, (String) message, this.random, needDigest);
                case BYTE_MUL_ECC_TYPE:
                    return EllipticCurveUtils.ecdhFinalEncrypt(byteMulEcc, hash, (String) message, this.randomByte, needDigest);
                case BYTE_FULL_ECC_TYPE:
                    return EllipticCurveUtils.ecdhFinalEncrypt(byteFullEcc, hash, (String) message, this.random, needDigest);
                default:
                    return null;
            }
        } else {
            // Every other step lands here, including unknown or null steps, and returns the result
            // without a digest.
            Boolean needDigest = false;
            switch (this.eccEnumType) {
                case ECC_TYPE:
                    return EllipticCurveUtils.ecdhFinalEncrypt(ecc, hash, (String) message, this.random, needDigest);
                case BYTE_MUL_ECC_TYPE:
                    return EllipticCurveUtils.ecdhFinalEncrypt(byteMulEcc, hash, (String) message, this.randomByte, needDigest);
                case BYTE_FULL_ECC_TYPE:
                    return EllipticCurveUtils.ecdhFinalEncrypt(byteFullEcc, hash, (String) message, this.random, needDigest);
                default:
                    return null;
            }
        }
    }
}
