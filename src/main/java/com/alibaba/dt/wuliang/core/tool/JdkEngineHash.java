/*
 * Expands a JDK message digest into an output of any requested bit length by hashing numbered
 * blocks and joining them. Each block is the digest of the input index as 8 big-endian bytes, then
 * the block counter as 4 bytes, then the message. The last block is cut to fit, and bits past the
 * requested length are cleared. One MessageDigest is kept for all calls, so digestToBytes is
 * synchronized and resets it before use.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.core.tool.crypto.hash.AbstractHash;
import com.alibaba.dt.wuliang.core.util.CommonUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * 基于JDK库的摘要函数算法
 */
public class JdkEngineHash extends AbstractHash {
    /**
     * JDK摘要函数算法引擎
     */
    private final MessageDigest messageDigest;
    /**
     * 摘要值比特长度（字节级）
     */
    private final int digestByteLength;

    /**
     * 构造函数
     *
     * @param hashAlgorithm 哈希算法
     */
    JdkEngineHash(String hashAlgorithm) {
        try {
            // An unsupported algorithm name makes getInstance throw, and that is turned into the
            // IllegalArgumentException below.
            messageDigest = MessageDigest.getInstance(hashAlgorithm);
            digestByteLength = messageDigest.getDigestLength();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("当前JDK不支持" + hashAlgorithm);
        }
    }

    /**
     * 生成字节类型的摘要值
     *
     * @param inputIndex     输入索引。
     * @param byteMessage    字节输入数组。
     * @param outputBitLength 输出比特长度。
     * @return 字节类型摘要值。
     */
    @Override
    public synchronized byte[] digestToBytes(int inputIndex, byte[] byteMessage, int outputBitLength) {
        checkInputs(inputIndex, byteMessage, outputBitLength);
        // Drops any partial input left in the shared engine before the first block.
        messageDigest.reset();
        // 计算ceil(l/k)，利用整数计算的特性，不需要用到ceil函数
        int outputByteLength = CommonUtils.getByteLength(outputBitLength);
        ByteBuffer outputBuffer = ByteBuffer.allocate(outputByteLength);
        // The index is widened to a long, so the same 8 bytes start every block.
        byte[] index = ByteBuffer.allocate(Long.BYTES).putLong(inputIndex).array();
        int i;
        // Emits a full block while it still ends before the requested length. With SHA-256 (32
        // bytes) and 601 bits, i=0 and i=1 give 64 bytes, and i=2 becomes the last block. With 512
        // bits the loop stops at i=1, and the last block is kept whole.
        for (i = 0; (i + 1) * digestByteLength * Byte.SIZE < outputBitLength; i++) {
            messageDigest.update(index);
            // The counter makes each block's input distinct, so the blocks differ for the same
            // index and message.
            messageDigest.update(ByteBuffer.allocate(Integer.BYTES).putInt(i).array());
            messageDigest.update(byteMessage);
            outputBuffer.put(messageDigest.digest());
        }
        messageDigest.update(index);
        messageDigest.update(ByteBuffer.allocate(Integer.BYTES).putInt(i).array());
        messageDigest.update(byteMessage);
        byte[] lastSlice = messageDigest.digest();
        // Copies only the bytes still needed. For 601 bits that is 76 - 2*32 = 12 bytes, so the
        // buffer ends exactly full.
        outputBuffer.put(
            Arrays.copyOf(lastSlice, outputByteLength - i * digestByteLength)
        );
        // The bit positions from outputBitLength up to the byte boundary are zeroed next. For 601
        // bits those are positions 601 to 607, and for 600 bits there are none.
        byte[] output = outputBuffer.array();
        // 将多出来的比特位设置为0
        IntStream.range(outputBitLength, outputByteLength * Byte.SIZE)
            .forEach(redundantIndex -> CommonUtils.setBoolean(output, redundantIndex, false));
        return output;
    }

    @Override
    public int getUnitOutputBitLength() {
        return 0;
    }

    @Override
    public int getDigestByteLength() {
        return digestByteLength;
    }
}
