/*
 * Physical multi-way hash join in which one input, the prime, is streamed and the others are held
 * in a cache. When shuffle removal is enabled in the optimizer config, the factory computes output
 * traits from the prime index, parent hash keys, join items and inputs; otherwise it starts from
 * the cluster's default traits. Either way the convention is then set to the physical one. The
 * cost model charges CPU per prime row for each other input, memory for the cached inputs, IO for
 * cache overflow and network for broadcast inputs. Identity and signature extend the base join's
 * with the prime index.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.core.HashJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class OdpsPhysicalHashJoin extends HashJoin {
    /**
     * A 512 MiB cache budget; cached bytes above it are costed as spill IO.
     */
    private static final double CACHE_SIZE_LIMIT = 512.0 * 1024.0 * 1024.0;

    public OdpsPhysicalHashJoin(RelOptCluster cluster, RelTraitSet traitSet,
                                List<RexNode> leftMostParentHashKeys, List<OdpsJoinItem> joinItems, int theBigOne,
                                List<RelNode> inputs, RelDataType rowType, boolean insertedDf,
                                RelNode.Context context) {
        super(cluster, traitSet, leftMostParentHashKeys, joinItems, theBigOne, inputs, rowType,
                insertedDf, context);
    }

    @Override
    protected boolean retainPrimeCollation() {
        return true;
    }

    public static OdpsPhysicalHashJoin create(List<RexNode> leftMostParentHashKeys, List<OdpsJoinItem> joinItems,
                                              int prime, List<RelNode> inputs, RelDataType rowType,
                                              RelNode.Context context) {
        assert inputs.size() > 0;
        RelOptCluster cluster = inputs.get(0).getCluster();
        OptimizerConfig optimizerConfig = OdpsRelContext.getInstance(cluster).getConfig();

        RelTraitSet traitSet;
        if (optimizerConfig.isShuffleRemoveEnabled()) {
            traitSet = OdpsRelOptUtils.getDeliveredTrait(prime, leftMostParentHashKeys, joinItems, inputs, false);
        } else {
            traitSet = cluster.traitSet();
        }
        traitSet = traitSet.replace(OdpsRel.CONVENTION);
        return new OdpsPhysicalHashJoin(cluster, traitSet, leftMostParentHashKeys, joinItems,
                prime, inputs, rowType, false, context);
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return new OdpsPhysicalHashJoin(getCluster(), traitSet, leftMostParentJoinKeys,
                joinItems, getPrimeIdx(), inputs, rowType, insertedDf, context);
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dPrimaryRowCount = mq.getRowCount(getPrime());
        // Each prime row is matched once against every other input. For example, 1,000 prime rows
        // with three inputs gives 2,000.
        double dCpu = dPrimaryRowCount * 1.0 * (inputs.size() - 1);

        // The cache starts at the base memory of the prime's row type, and each non-prime input
        // adds its bytes (average row size times rows).
        double dCacheSize = OdpsRelMdUtils.baseMemoryCost(getPrime().getRowType());
        int parallelism = OdpsRelOptUtils.guessParallelism(this);
        for(int i = 0; i < inputs.size(); i++) {
            if(i == getPrimeIdx()) {
                continue;
            }
            RelNode input = inputs.get(i);
            int shard = 1;
            // A non-broadcast input is split among workers, so its bytes are divided by
            // parallelism; a broadcast input is held whole by every worker.
            if (input.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType() !=
                    RelDistribution.Type.BROADCAST_DISTRIBUTED) {
                shard = parallelism;
            }
            dCacheSize += mq.getAverageRowSize(input) * mq.getRowCount(input) / shard;
        }

        double dIo = 0.0;
        if (dCacheSize > CACHE_SIZE_LIMIT) {
            // Overflow bytes are doubled twice. For example, a 612 MiB cache gives 100 MiB * 4 of
            // IO.
            dIo += (dCacheSize - CACHE_SIZE_LIMIT) * 2 * 2.0;
        }

        double dNetwork = 0.0;
        // Sums the bytes of each input the helper reports as broadcast, the prime included if it
        // is, then multiplies by parallelism because every worker receives a copy.
        for(RelNode input : inputs){
            if (OdpsRelOptUtils.broadcasted(input)) {
                dNetwork += mq.getAverageRowSize(input) * mq.getRowCount(input);
            }
        }
        dNetwork = dNetwork * parallelism;

        RelOptCostFactory costFactory = planner.getCostFactory();
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(mq.getRowCount(this).doubleValue(), dCpu, dIo, dCacheSize, dNetwork);
        } else {
            return costFactory.makeCost(mq.getRowCount(this), dCpu, dIo);
        }
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // Beyond the base join's identity, the prime index must also match.
        return super.isIdentical(rel) &&
                rel instanceof OdpsPhysicalHashJoin &&
                ((OdpsPhysicalHashJoin)rel).getPrimeIdx() == getPrimeIdx();
    }

    @Override
    public int getSignature(boolean denoise) {
        // XOR with the prime index gives joins that differ only in their prime index different
        // signatures from the same base value.
        return super.getSignature(denoise) ^ getPrimeIdx();
    }

    @Override
    public OdpsMultiJoin copy(List<RexNode> leftMostParentJoinKeys,
                              List<OdpsJoinItem> joinItems,
                              List<RelNode> inputs,
                              RelDataType rowType) {
        // Goes through create, so the traits are recomputed for the new inputs rather than copied;
        // the prime index is kept.
        return create(leftMostParentJoinKeys, joinItems, prime, inputs, rowType, context);
    }
}
