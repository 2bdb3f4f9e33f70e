/*
 * Implements the two DH-PSI steps over secp256k1 with Bouncy Castle as static methods that share
 * curve parameters loaded once at class init. The local step hashes the message to a curve point
 * with simpleHashToPoint, multiplies it by the spec's secret scalar and returns the compressed
 * point as a string. The final step decodes a point received in that form, multiplies it by its
 * own scalar and returns a 128-bit hash of the result. Both parties therefore get equal values for
 * the same message. Errors in the curve arithmetic are logged rather than thrown.
 */
package com.alibaba.dt.wuliang.core.util.sandbox;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.CryptoSuitEnum;
import com.alibaba.dt.wuliang.core.spec.sandbox.DhEncDataSpec;
import com.alibaba.dt.wuliang.core.tool.BigIntegerUtil;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.alibaba.dt.wuliang.core.tool.HashFactory;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;
import com.alibaba.dt.wuliang.core.tool.crypto.Hash;
import com.google.common.base.Preconditions;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 隐私拆分 DH-PSI 加密算法
 */
public class PrivateIdEncryptUtil {
    private static final Logger LOG = LoggerFactory.getLogger(PrivateIdEncryptUtil.class);

    /**
     * Stays null if loading fails; each step's try block then catches the resulting exception.
     */
    protected static ECDomainParameters ecDomainParameters;

    static {
        try {
            ecDomainParameters = EllipticCurveUtils.obtainEccGroupParams("secp256k1");
        } catch (Exception e) {
            LOG.error("Init elliptic curve error {}!", e);
        }
    }

    private static BigInteger getRandom(DhEncDataSpec dhEncDataSpec) {
        BigInteger random = dhEncDataSpec.getAlpha();
        if (random == null) {
            random = dhEncDataSpec.getBeta();
        }
        return random;
    }

    /**
     * 根据PSI算法定义，本地发起加密
     */
    public static String encryptLocalMessage(Object message, Spec spec) {
        if (message == null) {
            return null;
        }
        // The cast sits outside the try, so a spec of another type throws ClassCastException to
        // the caller.
        DhEncDataSpec dhEncDataSpec = (DhEncDataSpec) spec;
        BigInteger random = getRandom(dhEncDataSpec);
        // 计算 h(x)
        BigInteger result = null;

        try {
            BigInteger messageData = CommonConversion.stringToBigInteger(String.valueOf(message));
            ECPoint ecPoint = simpleHashToPoint(CryptoSuitEnum.OPT,ecDomainParameters, messageData);
            // The compressed encoding is 33 bytes led by 02 or 03. Because that first byte is
            // nonzero, reading it as an unsigned integer keeps every byte for the decode in
            // finalEncrypted.
            byte[] ecPointBytes = ecPoint.multiply(random).getEncoded(true);
            result = new BigInteger(1, ecPointBytes);
        } catch (Exception e) {
            LOG.error("Error handler msg {} why {}", message, e);
        }

        return BigIntegerUtil.bigIntegerToString(result);
    }

    public static String finalEncrypted(Object encryptedMessage, Spec spec) {
        if (encryptedMessage == null) {
            return null;
        }

        DhEncDataSpec dhEncDataSpec = (DhEncDataSpec) spec;
        BigInteger random = getRandom(dhEncDataSpec);
        Hash compareHash = HashFactory.getInstance(CryptoSuitEnum.OPT,128);
        // A null conversion result yields null without touching the curve.
        BigInteger input = BigIntegerUtil.convertToBigInteger(encryptedMessage);
        if (input != null) {
            try {
                //还原点字节数组
                byte[] ecPointBytes = CommonConversion.bigIntegerToByteArray(input);
                ECPoint ecPoint = ecDomainParameters.getCurve().decodePoint(ecPointBytes);
                ecPointBytes = ecPoint.multiply(random).getEncoded(true);
                // Since (H(x)·a)·b equals (H(x)·b)·a, both parties hash the same point, and their
                // 128-bit digests match exactly when the messages matched.
                BigInteger result = compareHash.digestToBigInteger(ecPointBytes, 128);
                return BigIntegerUtil.bigIntegerToString(result);
            } catch (Exception e) {
                LOG.error("Handler msg {} input {} error {}", encryptedMessage.toString(), input.toString(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Try-and-increment mapping. Each round hashes the data with counter index to the bit length
     * of the order n, reduces it modulo n to get x, and solves y² = x³ + ax + b. When no square
     * root exists, or the cofactor-multiplied point is invalid, index grows and the next round
     * starts; the loop has no upper bound. For secp256k1, nBitLength is 256 and the cofactor is 1.
     */
    public static ECPoint simpleHashToPoint(CryptoSuitEnum cryptoSuitEnum,ECDomainParameters ecDomainParameters, BigInteger data) {
        Preconditions.checkNotNull(data);
        // 哈希长度为椭圆曲线阶的比特长度
        int nBitLength = Preconditions.checkNotNull(ecDomainParameters).getN().bitLength();
        // h(x)
        Hash hash = HashFactory.getInstance(cryptoSuitEnum, nBitLength);
        int index = 0;
        while (true) {
            BigInteger dataHash = hash.digestToBigInteger(index, CommonConversion.bigIntegerToByteArray(data), nBitLength);
            BigInteger xBigInteger = dataHash.mod(ecDomainParameters.getN());
            ECFieldElement x = ecDomainParameters.getCurve().fromBigInteger(xBigInteger);
            // (x² + a)·x + b equals x³ + ax + b, and sqrt returns null when that value is not a
            // square in the field.
            ECFieldElement y = x.square()
                    .add(ecDomainParameters.getCurve().getA())
                    .multiply(x)
                    .add(ecDomainParameters.getCurve().getB())
                    .sqrt();
            // 如果Y还没出来，继续往下走
            if (null == y) {
                index++;
                continue;
            }
            ECPoint ecPoint = ecDomainParameters.getCurve().createPoint(x.toBigInteger(), y.toBigInteger());
            ecPoint = ecPoint.multiply(ecDomainParameters.getCurve().getCofactor()).normalize();
            if (ecPoint == null || !ecPoint.isValid()) {
                index++;
            } else {
                return ecPoint;
            }
        }
    }
}
