package com.alibaba.dt.wuliang.core.tool.crypto.hash;

import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.alibaba.dt.wuliang.core.tool.crypto.Hash;
import com.google.common.base.Preconditions;

import java.math.BigInteger;

/**
 * Base for hashes that get an index, a message and an output bit length. The overloads without an
 * index all use DEFAULT_HASH_INDEX, so they give the same result as calling with -1 directly.
 */
public abstract class AbstractHash implements Hash {

  /**
   * 默认的哈希索引。
   */
  protected static int DEFAULT_HASH_INDEX = -1;

  /**
   * checkInput checks if the input [index, message, outputBitLength] is valid:
   * i.e. index>=DEFAULT_HASH_INDEX; message should not be empty; outputBitLength should be positive.
   * 校验输入的参数。
   * 该参数表示消息摘要逻辑对应的随机预言机索引，消息体，以及描述消息摘要所需要的比特位长度。
   */
  public static void checkInputs(int index, byte[] message, int outputBitLength) {
    // -1 is the lowest index accepted, so it is the default and every real index is zero or above.
    Preconditions.checkArgument(index >= DEFAULT_HASH_INDEX);
    // An empty message is rejected, and a null message throws NullPointerException here before any
    // hashing.
    Preconditions.checkArgument(message.length > 0);
    Preconditions.checkArgument(outputBitLength > 0);
  }

  /**
   * @see Hash#digestToBytes(int, byte[], int)
   */
  @Override
  public byte[] digestToBytes(byte[] message, int outputBitLength) {
    return digestToBytes(DEFAULT_HASH_INDEX, message, outputBitLength);
  }

  /**
   * Hash the message and return the result as BigInteger value.
   *
   * @param message the message to be hashed.
   * @param outputBitLength the required bit length of hash output.
   * @return the hash result as BigInteger.
   */
  @Override
  public BigInteger digestToBigInteger(byte[] message, int outputBitLength) {
    // The output is exactly digestToBytes(-1, message, outputBitLength) as bytes, read by
    // CommonConversion.
    return CommonConversion.byteArrayToBigInteger(digestToBytes(DEFAULT_HASH_INDEX, message, outputBitLength));
  }

  /**
   * Hash the message and return the result as BigInteger value.
   *
   * @param message the message to be hashed.
   * @param outputBitLength the required bit length of hash output.
   * @return the hash result as BigInteger.
   */
  @Override
  public BigInteger digestToBigInteger(byte[] message, Long outputBitLength) {
    // intValue() keeps only the low 32 bits, so a length above Integer.MAX_VALUE wraps and may
    // then fail the positive check.
    return CommonConversion.byteArrayToBigInteger(
        digestToBytes(DEFAULT_HASH_INDEX, message, outputBitLength.intValue()));
  }

  /**
   * @see Hash#digestToBytes(int, byte[], int)
   */
  @Override
  public BigInteger digestToBigInteger(int index, byte[] message, int outputBitLength) {
    return CommonConversion.byteArrayToBigInteger(digestToBytes(index, message, outputBitLength));
  }
}
