/*
 * Defines a logical table function scan over a single input, with an outer flag kept beside
 * Calcite's TableFunctionScan state. Its cost is the input's row count times a per-row CPU figure
 * taken from the function call, and the flag is written to plan output only when set. Copies keep
 * this node's flag, and create uses the cluster's default traits without setting a convention.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelInput;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class OdpsLogicalTableFunctionScan extends TableFunctionScan {
  /**
   * Stays false for nodes built from a RelInput, since that constructor does not set it.
   */
  boolean outer;

  public OdpsLogicalTableFunctionScan(
      RelOptCluster cluster,
      RelTraitSet traitSet,
      List<RelNode> inputs,
      boolean outer,
      RexNode rexCall,
      Type elementType,
      RelDataType rowType,
      Set<RelColumnMapping> columnMappings) {
    super(cluster, traitSet, inputs, rexCall, elementType, rowType, columnMappings);
    this.outer = outer;
    // With assertions enabled, the scan must have exactly one input.
    assert (inputs.size() == 1);
    // The column mapping set may not be larger than that input's field count; a null set skips the
    // check.
    assert (columnMappings == null) ||
        columnMappings.size() <= inputs.get(0).getRowType().getFieldCount();
  }

  /**
   * @deprecated use another constructor with {@code traitSet}
   */
  @Deprecated
  public OdpsLogicalTableFunctionScan(
      RelOptCluster cluster,
      List<RelNode> inputs,
      boolean outer,
      RexNode rexCall,
      Type elementType,
      RelDataType rowType,
      Set<RelColumnMapping> columnMappings) {
    this(
      cluster,
      cluster.traitSetOf(Convention.NONE),
      inputs,
      outer,
      rexCall,
      elementType,
      rowType,
      columnMappings);
  }

  public OdpsLogicalTableFunctionScan(RelInput input) {
    super(input);
  }

  public static OdpsLogicalTableFunctionScan create(
          RelOptCluster cluster,
          List<RelNode> inputs,
          boolean outer,
          RexNode rexCall,
          Type elementType,
          RelDataType rowType,
          Set<RelColumnMapping> columnMappings) {
    // Unlike the deprecated constructor, this uses the cluster's default traits rather than
    // Convention.NONE.
    final RelTraitSet traitSet = cluster.traitSet();
    return new OdpsLogicalTableFunctionScan(
            cluster,
            traitSet,
            inputs,
            outer,
            rexCall,
            elementType,
            rowType,
            columnMappings);
  }

  @Override
  public OdpsLogicalTableFunctionScan copy(
      RelTraitSet traitSet,
      List<RelNode> inputs,
      RexNode rexCall,
      Type elementType,
      RelDataType rowType,
      Set<RelColumnMapping> columnMappings) {
    assert traitSet.containsIfApplicable(Convention.NONE);
    return new OdpsLogicalTableFunctionScan(
        getCluster(),
        traitSet,
        inputs,
        outer,
        rexCall,
        elementType,
        rowType,
        columnMappings);
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    // Example: 1,000 input rows and a call that aggregateCpuCycles rates at 50 give a CPU cost of
    // (50 + 100) × 1,000 = 150,000; the 100 is a fixed per-row charge, and IO is zero.
    double dRows = mq.getRowCount(getInput(0));
    double dCpu = (OdpsRelOptUtils.aggregateCpuCycles(getCall()) + 100) * dRows;
    return planner.getCostFactory().makeCost(dRows, dCpu, 0);
  }

  public boolean isOuter() {
    return this.outer;
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    // The term is written only when the flag is true. Calcite builds node digests from these
    // terms, so an outer and a non-outer scan with the same call are kept apart, and non-outer
    // plans show no extra term.
    pw.itemIf("isOuter", this.isOuter(), this.isOuter());
    return pw;
  }
}
