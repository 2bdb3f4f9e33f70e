// Stand-in for the compute-service SDK's partition spec (outside code): an ordered map of partition
// column to value, parsed from and printed as "a='1',b='2'".
package com.aliyun.odps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PartitionSpec {

  private final Map<String, String> kv = new LinkedHashMap<String, String>();

  public PartitionSpec() {
  }

  /**
   * Parses "k1=v1,k2='v2'": pairs are split at commas, keys and values are trimmed and one pair of
   * single or double quotes around a value is removed. A pair without '=' or with an empty key or
   * value is refused with IllegalArgumentException.
   */
  public PartitionSpec(String spec) {
    if (spec == null) {
      throw new IllegalArgumentException("Argument 'spec' cannot be null");
    }
    String s = spec.trim();
    if (s.isEmpty()) {
      return;
    }
    for (String part : s.split(",")) {
      part = part.trim();
      int eq = part.indexOf('=');
      if (eq <= 0) {
        throw new IllegalArgumentException("Invalid partition spec: " + spec);
      }
      String key = part.substring(0, eq).trim();
      String value = unquote(part.substring(eq + 1).trim());
      if (key.isEmpty() || value.isEmpty()) {
        throw new IllegalArgumentException("Invalid partition spec: " + spec);
      }
      set(key, value);
    }
  }

  private static String unquote(String v) {
    if (v.length() >= 2) {
      char f = v.charAt(0);
      char l = v.charAt(v.length() - 1);
      if ((f == '\'' && l == '\'') || (f == '"' && l == '"')) {
        return v.substring(1, v.length() - 1);
      }
    }
    return v;
  }

  public void set(String key, String value) {
    kv.put(key, value);
  }

  public String get(String key) {
    return kv.get(key);
  }

  public Set<String> keys() {
    return kv.keySet();
  }

  public boolean isEmpty() {
    return kv.isEmpty();
  }

  /** Prints "k1='v1',k2='v2'" in insertion order. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : kv.entrySet()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(e.getKey()).append("='").append(e.getValue()).append('\'');
    }
    return sb.toString();
  }
}
