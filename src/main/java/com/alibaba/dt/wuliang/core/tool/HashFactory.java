/*
 * Maps a requested hash choice to a Hash object. For each call, getInstance(HashType) builds a new
 * JdkEngineHash, or a BcEngineHash wrapped around a fresh BouncyCastle digest. The other factory
 * methods reduce their inputs to a HashType and delegate to it: getInstance(CryptoSuitEnum, int)
 * chooses by suite, and the private getOptInstance chooses by required output length using the
 * bit-length thresholds. Nothing is cached, so callers always receive independent instances.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.enums.CryptoSuitEnum;
import com.alibaba.dt.wuliang.core.tool.crypto.Hash;
import com.alibaba.dt.wuliang.core.tool.crypto.hash.BcEngineHash;
import com.google.common.base.Preconditions;

import org.bouncycastle.jcajce.provider.digest.Blake2b;
import org.bouncycastle.jcajce.provider.digest.Blake2s;
import org.bouncycastle.jcajce.provider.digest.SHA256;
import org.bouncycastle.jcajce.provider.digest.SHA3;
import org.bouncycastle.jcajce.provider.digest.SHA384;
import org.bouncycastle.jcajce.provider.digest.SHA512;
import org.bouncycastle.jcajce.provider.digest.SM3;

/**
 * 哈希工厂
 */
public class HashFactory {

    /**
     * Upper bounds in bits, which getOptInstance compares against in ascending order.
     */
    private static final int HASH_OUTPUT_BIT_LENGTH_128 = 128;
    private static final int HASH_OUTPUT_BIT_LENGTH_160 = 160;
    private static final int HASH_OUTPUT_BIT_LENGTH_224 = 224;
    private static final int HASH_OUTPUT_BIT_LENGTH_256 = 256;
    private static final int HASH_OUTPUT_BIT_LENGTH_384 = 384;

    /**
     * 哈希类型
     */
    public enum HashType {
        /**
         * java自带的sha-1实现
         */
        JDK_SHA1("SHA-1"),
        /**
         * java自带的sha-256实现
         */
        JDK_SHA256("SHA-256"),
        /**
         * 基于BouncyCastle的sm3实现
         */
        BC_SM3("sm3"),
        /**
         * 基于BouncyCastle的BLAKE2B实现
         */
        BC_BLAKE_2B_160("160"),
        BC_BLAKE_2B_256("256"),
        BC_BLAKE_2B_384("384"),
        BC_BLAKE_2B_512("512"),
        /**
         * 基于BouncyCastle的BLAKE2S实现
         */
        BC_BLAKE_2S_128("128"),
        BC_BLAKE_2S_160("160"),
        BC_BLAKE_2S_224("224"),
        BC_BLAKE_2S_256("256"),
        /**
         * 基于BouncyCastle的SHA2实现
         */
        BC_SHA2_SHA256("256"),
        BC_SHA2_SHA384("384"),
        BC_SHA2_SHA512("512"),
        BC_SHA2_SHA512_224("224"),
        BC_SHA2_SHA512_256("256"),
        /**
         * 基于BouncyCastle的SHA3实现
         */
        BC_SHA3_224("224"),
        BC_SHA3_256("2256"),
        BC_SHA3_384("384"),
        BC_SHA3_512("512");

        /**
         * Only the two JDK constants have their desc read, as the algorithm name handed to
         * JdkEngineHash; for the BouncyCastle constants it is a label that getInstance never
         * consults.
         */
        private String desc;

        HashType(String desc){
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 获取hash实现
     *
     * @param hashType 哈希类型
     * @return hash实现
     */
    public static Hash getInstance(HashType hashType){
        // Each call constructs a new object, so digest state is not shared between callers; a null
        // hashType fails at the switch with NullPointerException.
        switch (hashType){
            case JDK_SHA1:
            case JDK_SHA256:
                // Both JDK constants share this case, and their desc, SHA-1 or SHA-256, picks the
                // algorithm.
                return new JdkEngineHash(hashType.getDesc());
            case BC_SM3:
                return new BcEngineHash(new SM3.Digest());
            case BC_BLAKE_2B_160:
                return new BcEngineHash(new Blake2b.Blake2b160());
            case BC_BLAKE_2B_256:
                return new BcEngineHash(new Blake2b.Blake2b256());
            case BC_BLAKE_2B_384:
                return new BcEngineHash(new Blake2b.Blake2b384());
            case BC_BLAKE_2B_512:
                return new BcEngineHash(new Blake2b.Blake2b512());
            case BC_BLAKE_2S_128:
                return new BcEngineHash(new Blake2s.Blake2s128());
            case BC_BLAKE_2S_160:
                return new BcEngineHash(new Blake2s.Blake2s160());
            case BC_BLAKE_2S_224:
                return new BcEngineHash(new Blake2s.Blake2s224());
            case BC_BLAKE_2S_256:
                return new BcEngineHash(new Blake2s.Blake2s256());
            case BC_SHA2_SHA256:
                return new BcEngineHash(new SHA256.Digest());
            case BC_SHA2_SHA384:
                return new BcEngineHash(new SHA384.Digest());
            case BC_SHA2_SHA512:
                return new BcEngineHash(new SHA512.Digest());
            case BC_SHA2_SHA512_224:
                return new BcEngineHash(new SHA512.DigestT224());
            case BC_SHA2_SHA512_256:
                return new BcEngineHash(new SHA512.DigestT256());
            case BC_SHA3_224:
                return new BcEngineHash(new SHA3.Digest224());
            case BC_SHA3_256:
                return new BcEngineHash(new SHA3.Digest256());
            case BC_SHA3_384:
                return new BcEngineHash(new SHA3.Digest384());
            case BC_SHA3_512:
                return new BcEngineHash(new SHA3.Digest512());
            // Every current constant has its own case, so this fallback to JDK SHA-256 is reached
            // only by a constant that lacks one.
            default:
                return getInstance(HashType.JDK_SHA256);
        }
    }

    /**
     * 获取hash实现
     *
     * @param cryptoSuitEnum  加密套件类型
     * @param outputBitLength hash输出比特长度
     * @return hash实现
     */
    public static Hash getInstance(CryptoSuitEnum cryptoSuitEnum, int outputBitLength){
        // Guava's checkArgument throws IllegalArgumentException for a zero or negative length;
        // beyond this check the length has no effect on which hash is returned.
        Preconditions.checkArgument(outputBitLength > 0);
        // INLAND selects SM3, and every other suite gets JDK SHA-256.
        switch (cryptoSuitEnum){
            case INLAND:
                return getInstance(HashType.BC_SM3);
            default:
                return getInstance(HashType.JDK_SHA256);
        }
    }

    /**
     * Returns the first digest, in ascending order, whose output covers the request: 100 bits give
     * BLAKE2s-128, 200 give BLAKE2s-224, 300 give SHA-384, and anything above 384 gets SHA-512.
     * Zero or negative lengths fall into the first branch.
     */
    private static Hash getOptInstance(int outputBitLength) {
        if(outputBitLength <= HASH_OUTPUT_BIT_LENGTH_128){
            return getInstance(HashType.BC_BLAKE_2S_128);
        }else if(outputBitLength <= HASH_OUTPUT_BIT_LENGTH_160){
            return getInstance(HashType.BC_BLAKE_2B_160);
        }else if(outputBitLength <= HASH_OUTPUT_BIT_LENGTH_224){
            return getInstance(HashType.BC_BLAKE_2S_224);
        }else if(outputBitLength <= HASH_OUTPUT_BIT_LENGTH_256){
            return getInstance(HashType.JDK_SHA256);
        }else if(outputBitLength <= HASH_OUTPUT_BIT_LENGTH_384){
            return getInstance(HashType.BC_SHA2_SHA384);
        }else{
            return getInstance(HashType.BC_SHA2_SHA512);
        }
    }
}
