/*
 * Builds hash output of any bit length from one Bouncy Castle digest by running several digest
 * rounds and joining their outputs. Each round hashes the 8-byte index, a 4-byte round counter and
 * the message. The joined bytes are cut to the requested length. The digest object is shared
 * state, so the hashing method is synchronized and resets it before starting.
 */
package com.alibaba.dt.wuliang.core.tool.crypto.hash;

import com.alibaba.dt.wuliang.core.util.CommonUtils;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.security.Security;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.bouncycastle.jcajce.provider.digest.BCMessageDigest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <p> 基于Bouncy Castle消息摘要的哈希实现。 </p>
 *
 */
public class BcEngineHash extends AbstractHash {

  static {
    // Registers the Bouncy Castle provider once, when the class is loaded.
    Security.addProvider(new BouncyCastleProvider());
  }

  private BCMessageDigest bcMessageDigest;

  /** 单次哈希结果的字节长度 */
  private final int digestByteLength;

  /**
   * Construct a hash instance based on the given Bouncy Castle message digest.
   *
   * @param bcMessageDigest the message digest used for hashing.
   */
  public BcEngineHash(BCMessageDigest bcMessageDigest) {
    this.bcMessageDigest = Preconditions.checkNotNull(bcMessageDigest);
    this.digestByteLength = bcMessageDigest.getDigestLength();
  }

  /**
   * Example with a 32-byte digest and outputBitLength 300, giving 38 output bytes: the loop runs
   * only for i=0, because 512 is not below 300. The final round, i=1, then adds its first 6 bytes,
   * and bits 300 to 303 are cleared. At exactly 256 bits the loop is skipped and the final round
   * gives all 32 bytes.
   */
  @Override
  public synchronized byte[] digestToBytes(int index, byte[] message, int outputBitLength) {
    checkInputs(index, message, outputBitLength);
    // 初始化Hash
    bcMessageDigest.reset();
    int outputByteLength = CommonUtils.getByteLength(outputBitLength);
    ByteBuffer byteBuffer = ByteBuffer.allocate(outputByteLength);
    // The index is widened to a long, so the default -1 becomes eight 0xFF bytes.
    byte[] indexBytes = ByteBuffer.allocate(8).putLong(index).array();
    int i = 0;
    // The counter makes each round's input different, so the joined blocks are not copies of each
    // other.
    for (; (i + 1) * digestByteLength * 8 < outputBitLength; i++) {
      bcMessageDigest.update(indexBytes);
      bcMessageDigest.update(ByteBuffer.allocate(4).putInt(i).array());
      bcMessageDigest.update(message);
      // digest()会自动调用reset()方法
      byteBuffer.put(bcMessageDigest.digest());
    }
    bcMessageDigest.update(indexBytes);
    bcMessageDigest.update(ByteBuffer.allocate(4).putInt(i).array());
    bcMessageDigest.update(message);
    byte[] roundBytes = bcMessageDigest.digest();
    byteBuffer.put(Arrays.copyOf(roundBytes, outputByteLength - i * digestByteLength));
    byte[] padding = byteBuffer.array();
    // 多余位置0
    IntStream.range(outputBitLength, outputByteLength * 8)
        .forEach(redundantIndex -> CommonUtils.setBoolean(padding, redundantIndex, false));
    return padding;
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
