package com.alibaba.dt.wuliang.core.tool.crypto;

import java.math.BigInteger;

/**
 * Every digest here takes a pos argument, unlike the mpc4j Hash used in EllipticCurveUtils, which
 * takes only the bytes.
 */
public interface Hash {
    /**
     * 对输入比特串生成哈希值，输出比特串。
     * @param inputBytes 输入比特串
     * @return 哈希值。
     */
    byte[] digestToBytes(byte[] inputBytes, int pos);

    /**
     * 对输入比特串和数字生成哈希值，输出比特串。
     * @param id 数字
     * @param inputBytes 输入比特串
     * @return 哈希值。
     */
    byte[] digestToBytes(int id, byte[] inputBytes, int pos);

    /**
     * Same digest returned as a BigInteger instead of bytes.
     */
    public BigInteger digestToBigInteger(byte[] inputBytes, int pos);

    public BigInteger digestToBigInteger(byte[] inputBytes, Long pos);

    /**
     * 计算哈希值，并转换为大数。
     *
     * @param inputBytes 输入比特串
     * @return 哈希值对应的大数。
     */
    public BigInteger digestToBigInteger(int index, byte[] inputBytes, int pos);

    /** 获取单次哈希的输出比特长度。*/
    int getUnitOutputBitLength();

    /**
     * 获取哈希值的字节长度。
     */
    int getDigestByteLength();
}
