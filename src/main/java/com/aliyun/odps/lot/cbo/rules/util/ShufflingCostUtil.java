/*
 * Estimates the cost of serializing a list of column types by walking them in order and charging
 * less when a type matches the one before it. It also decides whether a reordered list saves
 * enough, relative to the original cost, to be worth using.
 */
package com.aliyun.odps.lot.cbo.rules.util;

import com.aliyun.odps.lot.cbo.type.TypeUtil;

import java.util.List;

import org.apache.calcite.rel.type.RelDataType;

public class ShufflingCostUtil {
  public static final double DIFFERENT_TYPE_COST  = 1.0;
  public static final double SIMILAR_TYPE_COST    = 0.5;
  public static final double IDENTICAL_TYPE_COST  = 0.25;

  private ShufflingCostUtil() {}

  public static double serializationCost(List<RelDataType> inputTypes) {
    double cost = 0;
    RelDataType prev = null;
    for (RelDataType type: inputTypes) {
      if (prev == null) {
        cost += DIFFERENT_TYPE_COST;
        prev = type;
        continue;
      }
      // Each type is compared only with its predecessor: [INT, INT, VARCHAR] costs 1.0 + 0.25 +
      // 1.0 = 2.25, while INT NOT NULL followed by nullable INT adds 0.5 because only nullability
      // differs.
      if (TypeUtil.typeEqualsIgnoreNullability(prev, type)) {
        if (prev.equals(type)) {
          cost += IDENTICAL_TYPE_COST;
        } else {
          cost += SIMILAR_TYPE_COST;
        }
      } else {
        cost += DIFFERENT_TYPE_COST;
      }
      prev = type;
    }
    return cost;
  }

  public static boolean shuffleReorderingDeserved(
      List<RelDataType> originalTypes,
      List<RelDataType> sortedTypes,
      double threshold
  ) {
    // A non-empty list always costs at least 1.0, so this early return is what keeps the division
    // below from dividing by zero.
    if (originalTypes.isEmpty()) return false;

    double originalCost = serializationCost(originalTypes);
    double sortedCost = serializationCost(sortedTypes);

    // The relative saving is compared with the threshold: an original cost of 2.25 and a sorted
    // cost of 1.5 give 0.75 / 2.25 ≈ 0.33, which passes a threshold of 0.3.
    return
          (originalCost - sortedCost) / originalCost
        >= threshold;
  }
}
