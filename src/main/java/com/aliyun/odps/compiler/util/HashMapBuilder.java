package com.aliyun.odps.compiler.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a string map in one expression: new HashMapBuilder().with("k", "v").build().
 */
public class HashMapBuilder {
  private final Map<String, String> map = new HashMap<>();

  public HashMapBuilder with(String key, String value) {
    map.put(key, value);
    return this;
  }

  public Map<String, String> build() {
    // Returns the builder's own map, not a copy; later with calls still change it.
    return map;
  }
}
