package com.aliyun.odps.lot.cbo.utils;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Renumbers input references by a mapping, keeping the type of each reference (Calcite's shuttle
 * takes the type of the target field, which differs when the target input has other nullability).
 */
public class OdpsRexPermuteInputsShuttle extends RexPermuteInputsShuttle {
  private final Mappings.TargetMapping mapping;

  public OdpsRexPermuteInputsShuttle(Mappings.TargetMapping mapping, RelNode... inputs) {
    super(mapping, inputs);
    this.mapping = mapping;
  }

  @Override
  public RexNode visitInputRef(RexInputRef local) {
    // The target index comes from the mapping and the type from the original reference. The inputs
    // passed to the constructor are used only by the superclass.
    return new RexInputRef(mapping.getTarget(local.getIndex()), local.getType());
  }
}
