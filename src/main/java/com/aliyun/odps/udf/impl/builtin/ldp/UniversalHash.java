/*
 * Implements a seeded hash family that maps strings or longs into [0, range) in one of three
 * modes. It writes its parameters with dumps so that loads can rebuild the same function
 * elsewhere. Outside MD5 mode, strings are first folded into a long by a polynomial hash; MD5 mode
 * hashes the text with its seed directly.
 */
package com.aliyun.odps.udf.impl.builtin.ldp;

import java.math.BigInteger;

public class UniversalHash {
  private Integer range;
  private UniversalHashType type;
  private Long prime = 29996224275833L;
  private Long a, b;
  private Long aa, bb;
  private Integer m;
  private Integer rRange;
  private Long seedRange = (long) (1 << 30);
  private String seed;
  private Long stringPrime = 101111111111L;
  private Long stringA;

  public UniversalHash(String hashStr){
    loads(hashStr);
  }

  public UniversalHash(Integer hashRange){
    this(hashRange, UniversalHashType.MD5);
  }

  public UniversalHash (Integer hashRange, UniversalHashType hashType){
    range = hashRange;
    type = hashType;
    // stringA is drawn in every mode, but only the non-MD5 string path uses it, which is why the
    // MD5 form of dumps stores the seed in its place.
    stringA = LdpUtils.randNumber(1L, stringPrime);

    switch (hashType){
      case MD5:
        seed = LdpUtils.randNumber(0L, seedRange).toString();
        break;
      case OriginalInt:
        a = LdpUtils.randNumber(1L, prime - 1L);
        b = LdpUtils.randNumber(0L, prime - 1L);
        break;
      case FastInt:
        m = 1;
        rRange = 2;
        // Finds the smallest power of two, rRange = 2^m with m at least 1, that is not below
        // hashRange. For example, hashRange 5 gives m = 3 and rRange = 8.
        while (rRange < hashRange){
          m += 1;
          rRange *= 2;
        }
        aa = LdpUtils.randLong(0) | 1L;
        bb = LdpUtils.randLong(m);
        break;
    }
  }

  public Integer hashValue(String hashKey){
    if (type == UniversalHashType.MD5) {
      String fullHashKey = hashKey.toString() + "_" + seed;
      return LdpUtils.getMD5(fullHashKey).mod(BigInteger.valueOf(range)).intValue();
    }else {
      Long key = 0L;
      for(char c : hashKey.toCharArray()){
        key = (key * stringA + (long) c) % stringPrime;
      }
      return hashValue(key);
    }
  }

  public Integer hashValue(Long hashKey){
    switch (type){
      case MD5:
        String fullHashKey = hashKey.toString() + "_" + seed;
        return LdpUtils.getMD5(fullHashKey).mod(BigInteger.valueOf(range)).intValue();
      case OriginalInt:
        return BigInteger.valueOf(a).multiply(BigInteger.valueOf(hashKey)).add(BigInteger.valueOf(b))
            .mod(BigInteger.valueOf(prime)).mod(BigInteger.valueOf(range)).intValue();
      case FastInt:
        // Keeps the top m bits of the wrapping product, a value below 2^m, then reduces it modulo
        // range. With range 5 and m = 3, top bits 6 give bucket 1.
        return (int) (((aa * hashKey + bb) >>> (64 - m)) % range);
      default:
        return 0;
    }
  }

  public String dumps(){
    String ret = String.format("%d&%d&%d",range, type.index, stringA);
    switch (type){
      case MD5:
        return String.format("%d&%d&%s",range, type.index, seed);
      case OriginalInt:
        return String.format("%s&%d&%d", ret, a, b);
      case FastInt:
        return String.format("%s&%d&%d&%d&%d", ret, aa, bb, m, rRange);
    }
    return "";
  }

  public void loads(String hashStr){
    String[] coeff = hashStr.split("&");
    range = Integer.valueOf(coeff[0]);
    // Relies on each enum constant's index matching its declaration position, so the stored index
    // picks the right type.
    type = UniversalHashType.values()[Integer.parseInt(coeff[1])];
    switch (type){
      case MD5:
        seed = coeff[2];
        break;
      case OriginalInt:
        stringA = Long.valueOf(coeff[2]);
        a = Long.valueOf(coeff[3]);
        b = Long.valueOf(coeff[4]);
        break;
      case FastInt:
        stringA = Long.valueOf(coeff[2]);
        aa = Long.valueOf(coeff[3]);
        bb = Long.valueOf(coeff[4]);
        m = Integer.valueOf(coeff[5]);
        rRange = Integer.valueOf(coeff[6]);
        break;
    }
  }

}
