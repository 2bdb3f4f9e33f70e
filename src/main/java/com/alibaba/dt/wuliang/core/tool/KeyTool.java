package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.enums.EccTypeEnum;
import com.alibaba.dt.wuliang.common.enums.EllipticCurveEnum;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;
import com.alibaba.dt.wuliang.core.util.HashUtil;

import edu.alibaba.mpc4j.common.tool.EnvType;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteEccFactory;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteFullEcc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteMulEcc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.Ecc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * create cipher key.
 */
public class KeyTool {
    /**
     * logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(KeyTool.class);

    private static final String REGEX_STR = "^[A-Za-z0-9]+$";

    private static final Integer DEFAULT_LENGTH = 16;

    /**
     * check if the `baseKey` is valid, namely that the length must be 16 Byte and
     * [0 - 9a - zA-Z]{16}.
     * @param baseKey base key.
     * @return true or false.
     * @throws WuliangException WuliangException
     */
    public static boolean check(String baseKey) throws WuliangException {
        // A null key throws NullPointerException. A wrong length throws, but a key of the right
        // length with other characters only returns false. length() counts chars, but the pattern
        // allows only ASCII letters and digits, so a key that passes is also 16 bytes.
        if (!DEFAULT_LENGTH.equals(baseKey.length())) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Base key length must be 16 Byte");
        }
        Pattern pattern = Pattern.compile(REGEX_STR);
        Matcher matcher = pattern.matcher(baseKey);
        return matcher.matches();
    }

    /**
     * generate symmetric iv from base key.
     *
     * @param baseKey base key for generate cipher key
     * @return iv required for local symmetric encryption
     */
    public static String generateSymmetricEncIvFromBaseKey(String baseKey) {
        // IV and key share this intermediate hash and differ only in their final suffix. Changing
        // either suffix or the shared one changes the derived values. The IV is the first 16
        // characters of the result.
        String instanceSymmetricKeyBase = HashUtil.getSHA256(baseKey + "!@#$%^&*()_+SymmetricEncKeyBase");
        return HashUtil.getSHA256(instanceSymmetricKeyBase + "EncIV").substring(0, 16);
    }

    /**
     * generate symmetric cipher key from base key.
     *
     * @param baseKey base key for generate cipher key
     * @return cipher key required for local symmetric encryption
     */
    public static String generateSymmetricEncKeyFromBaseKey(String baseKey) {
        String instanceSymmetricKeyBase = HashUtil.getSHA256(baseKey + "!@#$%^&*()_+SymmetricEncKeyBase");
        // The key is the first 32 characters. A shorter hash string would make substring throw.
        return HashUtil.getSHA256(instanceSymmetricKeyBase + "EncKey").substring(0, 32);
    }

    /**
     * generate asymmetric cipher key from base key.
     *
     * @param ellipticCurveName enc algorithm
     * @param keyNumber         number of keys needed to generate
     * @param localKey          base key for generate cipher key, usually user privacy
     *                          key
     * @return cipher key required for local asymmetric encryption
     * @throws WuliangException WuliangException
     */
    public static List<BigInteger> generateAsymmetricEncKey(String ellipticCurveName, Integer keyNumber,
                                                            String localKey) throws WuliangException {
        SecureRandom secureRandom;
        // A non-null localKey gives a generator seeded before its first draw, so with SHA1PRNG the
        // same localKey and curve give the same key list. Without it, keys differ on each call.
        if (null != localKey) {
            try {
                // The seed is the hex text of localKey's bytes in the platform default charset, so
                // a different charset changes every derived key.
                String hexBaseKey = Hex.toHexString(localKey.getBytes());
                secureRandom = SecureRandom.getInstance("SHA1PRNG");
                secureRandom.setSeed(hexBaseKey.getBytes());
            } catch (Exception e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "创建种子异常");
            }
        } else {
            secureRandom = new SecureRandom();
        }

        LOG.info("curve is {}, enum is {}", ellipticCurveName, EllipticCurveEnum.getByCurveName(ellipticCurveName));
        // Only the first matching entry is used. An empty match list makes get(0) throw.
        EccTypeEnum eccEnumType = EllipticCurveEnum.getByCurveName(ellipticCurveName).get(0)
                .getEccTypeEnum();
        LOG.info("eccEnumType is {}", eccEnumType);
        switch (eccEnumType) {
            case ECC_TYPE:
                Ecc ecc = EccFactory.createInstance(EnvType.STANDARD_JDK);
                List<BigInteger> keyList = new ArrayList<>();
                // A null keyNumber throws on unboxing, and zero gives an empty list.
                for (int i = 0; i < keyNumber; i++) {
                    keyList.add(ecc.randomZn(secureRandom));
                }
                return keyList;
            case BYTE_MUL_ECC_TYPE:
                ByteMulEcc byteMulEcc = ByteEccFactory.createMulInstance(EnvType.STANDARD_JDK);
                List<BigInteger> keyList1 = new ArrayList<>();
                for (int i = 0; i < keyNumber; i++) {
                    keyList1.add(CommonConversion.byteArrayToBigInteger(byteMulEcc.randomScalar(secureRandom)));
                }
                return keyList1;
            case BYTE_FULL_ECC_TYPE:
                ByteFullEcc byteFullEcc = ByteEccFactory.createFullInstance(EnvType.STANDARD_JDK);
                List<BigInteger> keyList2 = new ArrayList<>();
                for (int i = 0; i < keyNumber; i++) {
                    keyList2.add(byteFullEcc.randomZn(secureRandom));
                }
                return keyList2;
            default:
                LOG.error("Create failed. eccTypeEnum: {}. ellipticCurveName: {}", eccEnumType, ellipticCurveName);
                return null;
        }
    }

    /**
     * find inverse for `encKey` on the multiplicative group over the finite field
     * of the `ellipticCurve`.
     *
     * @param ellipticCurve ellipticCurve used.
     * @param encKey        encKey to be found.
     * @return inverse for `encKey`.
     */
    public static BigInteger findInverse(String ellipticCurve, BigInteger encKey) {
        ECDomainParameters ecDomainParameters = EllipticCurveUtils.obtainEccGroupParams(ellipticCurve);
        // modInverse throws ArithmeticException when encKey shares a factor with the group order
        // N, for example zero. The result lies in [0, N).
        return encKey.modInverse(ecDomainParameters.getN());
    }

}
