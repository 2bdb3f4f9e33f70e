/*
 * Randomizes one key into a report string of the form "hash#value#eps" for LdpDecode to read. The
 * key is hashed into g buckets, and the true bucket is kept with a probability set by eps;
 * otherwise LdpUtils.randInt(0, g - 1) supplies the value.
 */
package com.aliyun.odps.udf.impl.builtin.ldp;

import com.aliyun.odps.udf.UDF;

public class LdpEncode extends UDF {

  public String evaluate(Double eps, String key){
    Double exp = Math.exp(eps);
    Integer g = (int) Math.floor(exp + 1 + 0.5);
    UniversalHash h = new UniversalHash(g);
    Integer x = h.hashValue(key);
    // For eps = ln 3, g = 4, and the true bucket is kept with probability (3 - 1) / (3 + 4 - 1) =
    // 1/3.
    if (LdpUtils.randDouble() < (exp - 1.0) / ((double) exp + g - 1)) {
      return String.format(
          "%s#%d#%s", h.dumps(), x, eps.toString());
    }else {
      return String.format(
          "%s#%d#%s", h.dumps(), LdpUtils.randInt(0, g - 1), eps.toString());
    }
  }

  public String evaluate(Double eps, Boolean key){
    Double exp = Math.exp(eps);
    Integer g = (int) Math.floor(exp + 1 + 0.5);
    UniversalHash h = new UniversalHash(g);
    Integer x = h.hashValue(key.toString());
    if (LdpUtils.randDouble() < (exp - 1.0) / ((double) exp + g - 1)) {
      return String.format(
          "%s#%d#%s", h.dumps(), x, eps.toString());
    }else {
      return String.format(
          "%s#%d#%s", h.dumps(), LdpUtils.randInt(0, g - 1), eps.toString());
    }
  }
}
