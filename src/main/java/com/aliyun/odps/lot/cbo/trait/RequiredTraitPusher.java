/*
 * Single-method contract that takes a parent node, a required trait set, its trait definition and
 * the full trait set, and returns a boolean.
 */
package com.aliyun.odps.lot.cbo.trait;

import org.apache.calcite.plan.RelTraitDef;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;

public interface RequiredTraitPusher<T extends RelNode> {
  boolean push(T parent, RelTraitSet requiredTrait, RelTraitDef requiredTraitDef, RelTraitSet allTraits);
}
