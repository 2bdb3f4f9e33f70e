/*
 * Physical scan of a local table, produced by a rule that rewrites the logical local scan with the
 * physical convention and a singleton distribution. Its cost is the factory's tiny cost whatever
 * the table's size. Copying with a new table takes the distribution from that table and the first
 * of its collations, or an empty collation when it lists none. Copying with new traits keeps the
 * current table.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsPhysicalLocalTableScan extends OdpsPhysicalTableScan {
    public static OdpsPhysicalLocalTableScanRule ODPS_PHYSICAL_LOCAL_TABLESCAN_RULE =
        new OdpsPhysicalLocalTableScanRule();

    public OdpsPhysicalLocalTableScan(RelOptCluster cluster, RelTraitSet traitSet, RelOptTable table) {
        super(cluster, traitSet, table, false, -1);
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        return planner.getCostFactory().makeTinyCost();
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // The subclass check keeps local scans from matching other scan kinds that the parent
        // would accept.
        return (rel instanceof OdpsPhysicalLocalTableScan) &&
                super.isIdentical(rel);
    }

    @Override
    public int getSignature(boolean denoise) {
        // Adding 1 moves the signature away from the parent scan's value for the same table.
        return super.getSignature(denoise) + 1;
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return new OdpsPhysicalLocalTableScan(getCluster(), traitSet, getTable());
    }

    @Override
    public OdpsPhysicalLocalTableScan copy(OdpsRelOptTable table) {
        RelCollation collation = OdpsRelCollations.EMPTY;
        if(!table.getCollationList().isEmpty()) {
            collation = table.getCollationList().get(0);
        }
        RelTraitSet traitSet = getCluster().traitSetOf(CONVENTION).
                replace(table.getDistribution()).
                replace(collation);
        return new OdpsPhysicalLocalTableScan(getCluster(), traitSet, table);
    }

    public static class OdpsPhysicalLocalTableScanRule extends OdpsRelOptRule {
        public OdpsPhysicalLocalTableScanRule() {
            super(operandJ(OdpsLogicalLocalTableScan.class, Convention.NONE,
                    rel -> true, any()), "OdpsPhysicalLocalTableScanRule");
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            OdpsLogicalLocalTableScan tableScan = call.rel(0);
            // The singleton distribution means the local table's rows are delivered as one
            // partition.
            RelTraitSet scanTraits = tableScan.getTraitSet().replace(OdpsRel.CONVENTION).replace(OdpsRelDistributions.SINGLETON);
            OdpsPhysicalLocalTableScan physicalLocalTableScan = new OdpsPhysicalLocalTableScan(tableScan.getCluster(),
                    scanTraits, tableScan.getTable());
            call.transformTo(physicalLocalTableScan);
        }
    }
}
