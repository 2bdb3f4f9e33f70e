/*
 * Defines the logical form of a Materialize node, which carries a list of column ordinals and an
 * explicit row type; copy rebuilds it with the given traits, input, columns and row type.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.core.Materialize;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;

public class OdpsLogicalMaterialize extends Materialize {

  protected OdpsLogicalMaterialize(
      RelOptCluster cluster,
      RelTraitSet traits,
      RelNode input,
      List<Integer> materializeColumns,
      RelDataType rowType) {
    super(cluster, traits, input, materializeColumns, rowType);
  }

  public static OdpsLogicalMaterialize create(
      RelNode input, List<Integer> materializeColumns, RelDataType rowType) {
    // The trait set is taken from the input unchanged, not set to Convention.NONE as the other
    // logical nodes here do.
    return new OdpsLogicalMaterialize(
        input.getCluster(), input.getTraitSet(), input, materializeColumns, rowType);
  }

  @Override
  public RelNode copy(
      RelTraitSet traitSet, RelNode input, List<Integer> materializeColumns,
      RelDataType rowType) {
    // The columns passed in are used for the copy.
    return new OdpsLogicalMaterialize(getCluster(), traitSet, input, materializeColumns, rowType);
  }
}
