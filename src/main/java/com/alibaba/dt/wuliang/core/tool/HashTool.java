/*
 * Computes one-shot MD5, SHA-1 and SHA-2 digests with BouncyCastle engines. Each byte[] overload
 * builds a fresh digest, feeds it the whole input and returns the raw output. Each String overload
 * encodes with the platform default charset, delegates to its byte[] overload and returns
 * lowercase hex. md5ToID folds an MD5 digest into a long, and no state is kept between calls.
 */
package com.alibaba.dt.wuliang.core.tool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * 哈希工具
 *
 */
public class HashTool {

    /**
     * 计算指定数据的SHA512摘要
     *
     * @param inputBytes 输入byte数据
     * @return SHA512摘要
     */
    public static byte[] getSHA512(byte[] inputBytes) {
        // A new engine per call means concurrent callers share no digest state; a null input
        // throws NullPointerException when its length is read.
        SHA512Digest sha512Digest = new SHA512Digest();
        sha512Digest.update(inputBytes, 0, inputBytes.length);
        // The buffer is sized from the engine, 64 bytes here, so the write in doFinal fits
        // exactly.
        byte[] outputBytes = new byte[sha512Digest.getDigestSize()];
        // doFinal writes the digest at offset 0 and then resets the engine.
        sha512Digest.doFinal(outputBytes, 0);
        return outputBytes;
    }

    /**
     * 计算指定字符串的SHA512摘要
     *
     * @param input 输入字符串
     * @return SHA512摘要
     */
    public static String getSHA512(String input) {
        // Uses the platform default charset, so non-ASCII input can hash differently on different
        // JVMs.
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = getSHA512(inputBytes);
        // The 64-byte digest becomes 128 lowercase hex characters.
        return Hex.toHexString(outputBytes);
    }

    /**
     * 计算指定数据的SHA384摘要
     *
     * @param inputBytes 输入byte数据
     * @return SHA384摘要
     */
    public static byte[] getSHA384(byte[] inputBytes) {
        SHA384Digest sha384Digest = new SHA384Digest();
        sha384Digest.update(inputBytes, 0, inputBytes.length);
        // 48 bytes for SHA-384, which is 96 hex characters in the String overload.
        byte[] outputBytes = new byte[sha384Digest.getDigestSize()];
        sha384Digest.doFinal(outputBytes, 0);
        return outputBytes;
    }

    /**
     * 计算指定字符串的SHA384摘要
     *
     * @param input 输入字符串
     * @return SHA384摘要
     */
    public static String getSHA384(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = getSHA384(inputBytes);
        return Hex.toHexString(outputBytes);
    }

    /**
     * 计算指定数据的SHA256摘要
     *
     * @param inputBytes 输入byte数据
     * @return SHA256摘要
     */
    public static byte[] getSHA256(byte[] inputBytes) {
        SHA256Digest sha256Digest = new SHA256Digest();
        sha256Digest.update(inputBytes, 0, inputBytes.length);
        // 32 bytes for SHA-256, which is 64 hex characters in the String overload.
        byte[] outputBytes = new byte[sha256Digest.getDigestSize()];
        sha256Digest.doFinal(outputBytes, 0);
        return outputBytes;
    }

    /**
     * 计算指定字符串的SHA256摘要
     *
     * @param input 输入字符串
     * @return SHA256摘要
     */
    public static String getSHA256(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = getSHA256(inputBytes);
        return Hex.toHexString(outputBytes);
    }

    /**
     * 计算指定数据的SHA1摘要
     *
     * @param inputBytes 输入byte数据
     * @return SHA1摘要
     */
    public static byte[] getSHA1(byte[] inputBytes) {
        SHA1Digest sha1Digest = new SHA1Digest();
        sha1Digest.update(inputBytes, 0, inputBytes.length);
        // 20 bytes for SHA-1, which is 40 hex characters in the String overload.
        byte[] outputBytes = new byte[sha1Digest.getDigestSize()];
        sha1Digest.doFinal(outputBytes, 0);
        return outputBytes;
    }

    /**
     * 计算指定字符串的SHA1摘要
     *
     * @param input 输入字符串
     * @return SHA1摘要
     */
    public static String getSHA1(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = getSHA1(inputBytes);
        return Hex.toHexString(outputBytes);
    }

    /**
     * 计算指定数据的MD5摘要
     *
     * @param inputBytes 输入byte数据
     * @return MD5摘要
     */
    public static byte[] getMD5(byte[] inputBytes) {
        MD5Digest md5Digest = new MD5Digest();
        md5Digest.update(inputBytes, 0, inputBytes.length);
        // 16 bytes for MD5, which is 32 hex characters in the String overload.
        byte[] outputBytes = new byte[md5Digest.getDigestSize()];
        md5Digest.doFinal(outputBytes, 0);
        return outputBytes;
    }

    /**
     * 计算指定字符串的MD5摘要
     *
     * @param input 输入字符串
     * @return MD5摘要
     */
    public static String getMD5(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = getMD5(inputBytes);
        return Hex.toHexString(outputBytes);
    }

    /**
     * 将MD5摘要按小端序每8字节异或，得到long型ID
     */
    public static long md5ToID(byte[] data){
        // The 16-byte MD5 digest yields exactly two longs.
        ByteBuffer buffer = ByteBuffer.wrap(getMD5(data));
        // The byte order must be set before the reads; the default big-endian order would turn the
        // same digest into a different ID.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        long hashVal = 0;
        // XORs bytes 0-7 with bytes 8-15, each read as a little-endian long; the result can be any
        // long, including a negative value or zero.
        while(buffer.remaining() > 0){
            hashVal ^= buffer.getLong();
        }
        return hashVal;
    }

}
