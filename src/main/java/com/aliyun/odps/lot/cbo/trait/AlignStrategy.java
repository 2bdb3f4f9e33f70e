/*
 * Contract for aligning the trait sets of a multi-join's inputs with a required trait set. The
 * three-argument form calls the full form with force set to true.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;

import java.util.List;

import org.apache.calcite.plan.RelTraitSet;

public interface AlignStrategy {
  List<RelTraitSet> align(OdpsMultiJoin multiJoin, List<RelTraitSet> inputs, RelTraitSet required, boolean force);

  default List<RelTraitSet> align(OdpsMultiJoin multiJoin, List<RelTraitSet> inputs, RelTraitSet required) {
    return align(multiJoin, inputs, required, true);
  }
}
