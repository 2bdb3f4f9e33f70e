/*
 * Defines a physical Calcite node that applies a wrapped table function to exactly one input,
 * along with the planner rule that turns the logical table function scan into it. The rule chooses
 * one or more required trait sets for the input and registers one physical node per trait set. Its
 * cost grows with the input row count and the CPU cycles of the call. getSignature gives a cheap
 * hash, and isIdentical then confirms a match by comparing the outer flag, the wrapped functions,
 * the column mappings and the inputs.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableFunctionScan;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

public class OdpsPhysicalTableScanFunctionScan extends TableFunctionScan implements OdpsRel, OdpsPhysicalIdentifier {
    /**
     * Set only through the constructor and kept by copy, so it survives every rewrite; isIdentical
     * and explainTerms both read it.
     */
    boolean outer;

    protected OdpsPhysicalTableScanFunctionScan(
            RelOptCluster cluster,
            RelTraitSet traits,
            List<RelNode> inputs,
            boolean outer,
            RexNode rexCall,
            Type elementType,
            RelDataType rowType,
            Set<RelColumnMapping> columnMappings) {
        super(cluster, traits, inputs, rexCall, elementType, rowType, columnMappings);
        this.outer = outer;
        // The node accepts only one input, and it may not map more columns than that input
        // provides.
        assert inputs.size() == 1;
        assert (columnMappings == null || columnMappings.size() <= inputs.get(0).getRowType().getFieldCount());
    }

    @Override
    public OdpsPhysicalTableScanFunctionScan copy(RelTraitSet traitSet, List<RelNode> inputs,
                                                  RexNode rexCall,
                                                  Type elementType, RelDataType rowType, Set<RelColumnMapping> columnMappings) {
        // The new cluster comes from the new input, while the outer flag is always taken from this
        // node, since the Calcite copy signature has no parameter for it.
        return new OdpsPhysicalTableScanFunctionScan(
                inputs.get(0).getCluster(), traitSet, inputs, outer, rexCall, elementType, rowType, columnMappings);
    }

    @Override
    public RelWriter explainTerms(RelWriter pw) {

        super.explainTerms(pw);
        // The condition is the flag itself, so "isOuter" appears in the plan text only when it is
        // true.
        pw.itemIf("isOuter", isOuter(), isOuter());

        return pw;
    }

    public static OdpsPhysicalTableScanFunctionScan create(RelOptCluster cluster, RelTraitSet traitSet,
                                                           RelNode input, boolean outer, RexNode rexCall,
                                                           Type elementType, RelDataType rowType, Set<RelColumnMapping> columnMappings) {
        final RelTraitSet traitSet1 = traitSet;
        return new OdpsPhysicalTableScanFunctionScan(cluster, traitSet1, ImmutableList.of(input),
                outer, rexCall, elementType, rowType, columnMappings);
    }

    public static final RelOptRule ODPS_PHYSICAL_TABLE_FUNCTION_SCAN_RULE = new OdpsPhysicalTableFunctionScanRule();

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // No trait transition is offered, so parents cannot push traits down through this node.
        return TraitTransitionInfo.NONE;
    }

    private static class OdpsPhysicalTableFunctionScanRule extends OdpsRelOptRule {
        private OdpsPhysicalTableFunctionScanRule() {
            // Matches every logical table function scan, whatever its input is.
            super(operand(OdpsLogicalTableFunctionScan.class, null, any()));
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            OdpsLogicalTableFunctionScan scan = call.rel(0);
            RelNode input = scan.getInput(0);
            // The required input trait depends on the scan's call, so non-deterministic functions
            // can impose a stricter input layout.
            RelTraitSet inputRequiredTrait = RelTraitSetUtil.getRequiredTraitForNonDeterministicFunction(
                    scan.getCall(), input);

            // reuse hash distributions of the input that already satisfy the required trait
            List<RelTraitSet> traitSets = new ArrayList<>();
            // A naive requirement is used as it is, with no search of the input's own traits.
            if (RelTraitSetUtil.isNaive(inputRequiredTrait)) {
                traitSets.add(inputRequiredTrait);
            } else {
                // The cast works only when the planner uses the ODPS metadata query.
                OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) call.getMetadataQuery();
                List<RelTraitSet> traitSetList = mq.pulledUpTraits(input);

                for (RelTraitSet t: traitSetList) {
                    RelDistribution d = t.getTrait(RelDistributionTraitDef.INSTANCE);
                    if (d instanceof RelHashDistribution) {
                        // The bucket count is cleared to -1 only for the satisfaction test, so an
                        // input hashed on matching keys with any bucket count can qualify. The
                        // trait set added on the next lines still keeps the original bucket count.
                        RelDistribution d2 = ((RelHashDistribution)d).copyWithBucketNum(-1);
                        RelTraitSet t2 = t.replace(d2).replace(OdpsRel.CONVENTION);
                        if (t2.satisfies(inputRequiredTrait)) {
                            traitSets.add(t.replace(OdpsRel.CONVENTION));
                        }
                    }
                }
                // If no pulled-up hash distribution fits, the plain requirement is used so that at
                // least one alternative is produced.
                if (traitSets.isEmpty()) {
                    traitSets.add(inputRequiredTrait);
                }
            }

            // Each trait set becomes its own alternative in the same equivalence set, leaving the
            // cheapest choice to the planner.
            for (RelTraitSet required: traitSets) {
                RelNode node = OdpsPhysicalTableScanFunctionScan.create(scan.getCluster(),
                                scan.getTraitSet().replace(OdpsRel.CONVENTION),
                                convertRequired(input,
                                required),
                                scan.isOuter(),
                                scan.getCall(),
                                scan.getElementType(),
                                scan.getRowType(),
                                scan.getColumnMappings());
                call.transformTo(node);
            }
        }
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dRows = mq.getRowCount(getInput(0));
        // The 100.0 is a fixed per-row charge, so even a call with zero cycles has a cost. For
        // example, with 20 cycles and 1000 input rows, CPU = (20 + 100) * 1000 = 120000, the row
        // count is 1000, and I/O is 0.
        double dCpu = (OdpsRelOptUtils.aggregateCpuCycles(getCall()) + 100.0) * dRows;
        return planner.getCostFactory().makeCost(dRows, dCpu, 0.0);
    }

    @Override
    public int getSignature(boolean denoise) {
        RexCall call = (RexCall) getCall();
        // When assertions are off, a different operator fails at the cast on the next line with a
        // ClassCastException.
        assert call.getOperator() instanceof OdpsSqlFunction.WrapApplySqlFunction;
        Iterable<RexNode> calls = ((OdpsSqlFunction.WrapApplySqlFunction) call.getOperator()).getFunctions();

        int signature = 0;

        // Mappings are folded in output-column order with the 31 multiplier, so the set's
        // iteration order does not change the result.
        if (columnMappings != null && !columnMappings.isEmpty()) {
            List<RelColumnMappingIdentity> columns = getMappedInputColumns();
            for (RelColumnMappingIdentity column : columns) {
                signature = 31 * signature + column.hashCode();
            }
        }

        for (RexNode function: calls) {
            // XOR makes this part independent of the function order. Ordering is checked later, in
            // isIdentical.
            signature ^= function.toString().hashCode();
        }
        return signature;
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (!(rel instanceof OdpsPhysicalTableScanFunctionScan)) {
            return false;
        }

        OdpsPhysicalTableScanFunctionScan tableScanFunctionScan = (OdpsPhysicalTableScanFunctionScan) rel;

        // The cheap hash check rejects most non-matches before the lists are built and compared.
        if (getSignature(false) != tableScanFunctionScan.getSignature(false)) {
            return false;
        }

        if (outer != tableScanFunctionScan.outer) {
            return false;
        }

        RexCall thisCall = (RexCall) getCall();
        RexCall otherCall = (RexCall) tableScanFunctionScan.getCall();
        List<RexNode> thisFunctionList = Lists.newArrayList(((OdpsSqlFunction.WrapApplySqlFunction) thisCall.getOperator()).getFunctions());
        List<RexNode> otherFunctionList = Lists.newArrayList(((OdpsSqlFunction.WrapApplySqlFunction) otherCall.getOperator()).getFunctions());

        if (!thisCall.getOperator().equals(otherCall.getOperator())) {
            return false;
        }

        if (thisFunctionList.size() != otherFunctionList.size()) {
            return false;
        }

        for (int i = 0; i < thisFunctionList.size(); i ++) {
            // Functions are compared through their string form, position by position, so the same
            // functions in a different order do not match.
            if (!thisFunctionList.get(i).toString().equals(otherFunctionList.get(i).toString())) {
                return false;
            }
        }

        // The same reference, including both being null, needs no further check. Otherwise both
        // sets must be non-null, the same size, and equal after sorting.
        if (columnMappings != tableScanFunctionScan.columnMappings) {
            if (columnMappings == null || tableScanFunctionScan.columnMappings == null) {
                return false;
            }
            if (columnMappings.size() != tableScanFunctionScan.columnMappings.size()) {
                return false;
            }
            List<RelColumnMappingIdentity> thisColumns = getMappedInputColumns();
            List<RelColumnMappingIdentity> thatColumns = tableScanFunctionScan.getMappedInputColumns();
            if (!Iterables.elementsEqual(thisColumns, thatColumns)) {
                return false;
            }
        }

        // Matching inputs are required last, after every local property has been confirmed.
        return OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }

    private List<RelColumnMappingIdentity> getMappedInputColumns() {
        // Sorting by output column gives two equal sets the same list order, which the
        // element-wise comparison and the signature fold both depend on.
        return columnMappings.stream()
                .sorted(Comparator.comparing(mapping -> mapping.iOutputColumn))
                .map(RelColumnMappingIdentity::new).collect(Collectors.toList());
    }

    public boolean isOuter() {
        return outer;
    }

    /**
     * Wraps a mapping so that equality and hashing use its four fields: input column, input
     * relation, output column and the derived flag.
     */
    private static class RelColumnMappingIdentity {
        private final RelColumnMapping mapping;

        public RelColumnMappingIdentity(RelColumnMapping mapping) {
            this.mapping = mapping;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RelColumnMappingIdentity that = (RelColumnMappingIdentity) o;
            RelColumnMapping thatMapping = that.mapping;
            return mapping.iInputColumn == thatMapping.iInputColumn
                    && mapping.iInputRel == thatMapping.iInputRel
                    && mapping.iOutputColumn == thatMapping.iOutputColumn
                    && mapping.derived == thatMapping.derived;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mapping.iInputColumn, mapping.iInputRel, mapping.iOutputColumn, mapping.derived);
        }
    }
}
