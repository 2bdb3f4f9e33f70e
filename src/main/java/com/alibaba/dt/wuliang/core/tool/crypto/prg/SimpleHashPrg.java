package com.alibaba.dt.wuliang.core.tool.crypto.prg;

import com.alibaba.dt.wuliang.core.tool.crypto.Hash;
import com.alibaba.dt.wuliang.core.tool.crypto.Prg;

import java.math.BigInteger;
import java.util.Objects;

/**
 * PRG that expands a key by hashing it with the default index. The key is the message, so an empty
 * key is rejected by the hash.
 */
public class SimpleHashPrg implements Prg {

  private final Hash hash;

  /**
   * Constructs a hash-based PRG from the given hash.
   *
   * @param hash Hash used to extend the key.
   */
  public SimpleHashPrg(Hash hash) {
    Objects.requireNonNull(hash);
    this.hash = hash;
  }

  @Override
  public BigInteger extend(byte[] key, int randomBitLength) {
    return hash.digestToBigInteger(key, randomBitLength);
  }

  @Override
  public BigInteger extend(byte[] key, long randomBitLength) {
    // The long length goes to the Long overload and is cut to an int there.
    return hash.digestToBigInteger(key, randomBitLength);
  }
}
