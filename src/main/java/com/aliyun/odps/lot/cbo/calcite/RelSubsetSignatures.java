package com.aliyun.odps.lot.cbo.calcite;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.calcite.plan.volcano.RelSubset;

/**
 * The operator signature found for the rels of a Volcano subset, kept beside the subset so that
 * every equivalent rel of it shares one signature.
 */
public final class RelSubsetSignatures {
  /**
   * Weak keys let an entry go once nothing else holds its subset. The synchronized wrapper lets
   * planners on several threads share the map.
   */
  private static final Map<RelSubset, String> SIGNATURES =
      Collections.synchronizedMap(new WeakHashMap<>());

  private RelSubsetSignatures() {
  }

  public static String get(RelSubset subset) {
    return SIGNATURES.get(subset);
  }

  public static void set(RelSubset subset, String signature) {
    // A later signature for the same subset replaces the earlier one.
    SIGNATURES.put(subset, signature);
  }
}
