package com.aliyun.odps.udf.impl.builtin.ldp;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Random numbers and digests of the local differential privacy functions. Bounds are inclusive.
 */
class LdpUtils {

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Uniform in [0, 1).
   */
  static double randDouble() {
    return RANDOM.nextDouble();
  }

  /**
   * Uniform in [lo, hi].
   */
  static int randInt(int lo, int hi) {
    // hi - lo + 1 must be positive and fit in an int, because nextInt throws on a bound of zero or
    // less.
    return lo + RANDOM.nextInt(hi - lo + 1);
  }

  /**
   * Uniform in [lo, hi].
   */
  static Long randNumber(long lo, long hi) {
    // This needs lo <= hi and a span that fits in a long; a span of 0 would make the % below
    // throw.
    long span = hi - lo + 1;
    long r;
    // rejection keeps the draw uniform when span does not divide 2^63
    long limit = Long.MAX_VALUE - (Long.MAX_VALUE % span);
    do {
      // Clearing the sign bit gives a uniform value in [0, 2^63 - 1].
      r = RANDOM.nextLong() & Long.MAX_VALUE;
    } while (r >= limit);
    return lo + r % span;
  }

  /**
   * Random value of the given number of low bits; 0 (or 64 and more) gives all 64 bits random.
   */
  static long randLong(int bits) {
    long r = RANDOM.nextLong();
    if (bits <= 0 || bits >= 64) {
      return r;
    }
    // With bits = 8 the mask is 0xFF, so the result lies in [0, 255].
    return r & ((1L << bits) - 1);
  }

  /**
   * MD5 of the UTF-8 bytes, as a non-negative number.
   */
  static BigInteger getMD5(String s) {
    return new BigInteger(1, DigestUtils.md5(s));
  }
}
