/*
 * Decodes one encoded report for one candidate key. It rebuilds the hash from the report, hashes
 * the key, and returns the debiased value for a match or a miss.
 */
package com.aliyun.odps.udf.impl.builtin.ldp;

import com.aliyun.odps.udf.UDF;

public class LdpDecode extends UDF{

  private Double decodes(String report, String key){
    String[] hReport = report.split("#");
    String hashStr = hReport[0];
    Integer x = Integer.valueOf(hReport[1]);
    Double eps = Double.valueOf(hReport[2]);
    UniversalHash h = new UniversalHash(hashStr);

    Double exp = Math.exp(eps);
    Integer g = (int) (exp + 1 + 0.5);
    Double pp = exp / (exp + g -1);
    Double qq = 1.0 / g;

    // With eps = ln 3: exp = 3, g = 4, pp = 0.5 and qq = 0.25, so a match yields 3 and a miss
    // yields -1.
    Double freq0 =(0 - 1.0 * qq) / (pp - qq);
    Double freq1 = (1.0 - 1.0 * qq) / (pp - qq);
    if (x.equals(h.hashValue(key))){
      return freq1;
    }
    return freq0;
  }

  public Double evaluate(String value, String key){
    return decodes(value, key);
  }

  public Double evaluate(String value, Boolean key){
    return decodes (value, key.toString());
  }
}
