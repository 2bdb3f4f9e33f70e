/*
 * Defines a physical read stage that redistributes its input by a distribution, optionally sorts
 * it by a collation and can cap output with a limit and an offset. The factories put the collation
 * and the physical convention into the trait set. They then pass the node through a UDT
 * unflattening step and return what that step gives back. The cost model estimates sort CPU per
 * split and network volume per distribution type. It also adds a skew adjustment for hash shuffles
 * without a bucket count. A read with no limit and no offset counts as an enforcer.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.utils.UdtCodeGenerator;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class OdpsPhysicalStreamlineRead extends SingleRel implements OdpsRel, OdpsPhysicalIdentifier {
    private final RelDistribution distribution;
    private final RelCollation collation;
    /**
     * -1 means no limit; the constructor asserts limit >= -1 and offset >= 0.
     */
    private final long limit;
    private final long offset;
    private final ShuffleMode shuffleMode;

    /**
     * Creates an OdpsPhysicalStreamlineRead.
     *
     * @param cluster  Cluster
     * @param traitSet Traits
     * @param input    Input relational expression
     */
    protected OdpsPhysicalStreamlineRead(RelOptCluster cluster, RelTraitSet traitSet,
                                         RelNode input, RelDistribution distribution, RelCollation collation,
                                         long limit, long offset, ShuffleMode shuffleMode) {
        super(cluster, traitSet, input);
        this.distribution = distribution;
        this.collation = collation;
        this.limit = limit;
        this.offset = offset;
        this.shuffleMode = shuffleMode;
        // Checked only when assertions are enabled.
        assert limit >= -1 && offset >= 0;
    }

    public static RelNode create(RelNode input, RelDistribution distribution,
                                   RelCollation collation, long limit, long offset) {
        return create(input, distribution, collation, limit, offset, ShuffleMode.DEFAULT);
    }

    /**
     * Always uses an offset of zero.
     */
    public static RelNode create(RelNode input, RelDistribution distribution,
                                   RelCollation collation, long limit, ShuffleMode shuffleMode) {
        RelOptCluster cluster = input.getCluster();
        // The distribution is kept only as a field and is not put into the trait set; only the
        // collation and the convention replace the input's traits.
        RelTraitSet traitSet = input.getTraitSet().replace(collation).replace(OdpsRel.CONVENTION);
        OdpsPhysicalStreamlineRead read = new OdpsPhysicalStreamlineRead(cluster, traitSet, input, distribution,
            collation, limit, 0L, shuffleMode);
        // Callers receive a RelNode from the UDT step, so they cannot assume the result is an
        // OdpsPhysicalStreamlineRead.
        return UdtCodeGenerator.unflattenUdtProject(read);
    }

    public static RelNode create(RelNode input, RelDistribution distribution,
                                   RelCollation collation, long limit, long offset, ShuffleMode shuffleMode) {
        RelOptCluster cluster = input.getCluster();
        RelTraitSet traitSet = input.getTraitSet().replace(collation).replace(OdpsRel.CONVENTION);
        OdpsPhysicalStreamlineRead read = new OdpsPhysicalStreamlineRead(cluster, traitSet, input, distribution,
            collation, limit, offset, shuffleMode);
        return UdtCodeGenerator.unflattenUdtProject(read);
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return copy(traitSet, inputs.get(0));
    }

    public OdpsPhysicalStreamlineRead copy(RelTraitSet traitSet, RelNode input) {
        return new OdpsPhysicalStreamlineRead(getCluster(), traitSet, input, distribution,
            collation, limit, offset, shuffleMode);
    }

    public RelCollation getCollation() {
        return collation;
    }

    public long getLimit() {
        return limit;
    }

    public long getOffset() {
        return offset;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    @Override
    public RelWriter explainTerms(RelWriter pw) {
        super.explainTerms(pw);
        pw.item("order", collation.getFieldCollations().toString());
        // Limit and offset appear in the plan text only when set: a limit other than -1 and an
        // offset above zero.
        pw.itemIf("limit", limit, limit != -1L);
        pw.itemIf("offset", offset, offset > 0L);
        return pw;
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dInputRows = mq.getRowCount(input);
        int parallelism = OdpsRelOptUtils.guessParallelism(this);
        double dCpu = 0.0D;
        double dMemory = OdpsRelMdUtils.baseMemoryCost(input.getRowType());
        // Rows per split: 1,000,000 rows over 100 splits give 10,000, and a limit of 5000 cuts
        // that to 50; a limit of zero or -1 leaves the full count.
        double dInputPerSplit = dInputRows / parallelism;
        if (limit > 0) {
            dInputPerSplit = Math.min(dInputRows, limit) / parallelism;
        }

        if (collation != OdpsRelCollations.EMPTY) {
            // Sort CPU is n*log(n+1) per split, summed over the splits and weighted by 4; 50 rows
            // per split over 100 splits give 50*ln(51)*100*4, about 78,640.
            dCpu = dInputPerSplit * Math.log(dInputPerSplit + 1.0D) * parallelism * 4;
        }

        Double dAvgRowSize = mq.getAverageRowSize(input);
        // The cast assumes the metadata query is the ODPS variant.
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        double size = dAvgRowSize * dInputRows;
        double splitSize = size / parallelism;
        RelOptCostFactory costFactory = planner.getCostFactory();
        // Network defaults to the full data volume, average row size times rows.
        double dNetwork = size;
        switch (distribution.getType()) {
            case HASH_DISTRIBUTED:
                int distParallelism = -1;
                if (distribution instanceof RelHashDistribution) {
                    distParallelism = ((RelHashDistribution)distribution).getBucketNum();
                }
                // Only hash distributions without a known bucket count get the skew treatment; a
                // bucketed hash keeps network equal to size.
                if (distParallelism == -1) {
                    // The surcharge shrinks as keys are added; with 2 keys it adds 0.005% to size.
                    dNetwork = size * (1 + 1e-4 /
                        distribution.getKeys().size());

                    // process skew
                    ImmutableBitSet keys = ImmutableBitSet.of(distribution.getKeys());
                    Double distinctRowCount = mq.getDistinctRowCount(this, keys, null);
                    double density = -1D;
                    if (distinctRowCount != null) {
                        // Density is rows per distinct key value; an unknown distinct count leaves
                        // it at -1, so skew handling runs only if the configured ratio is below
                        // that.
                        density = dInputRows / distinctRowCount;
                    }

                    double skewRatio = OdpsRelContext.getInstance(getCluster()).getConfig().getSkewJoinRatio();
                    // A density above the configured ratio means some key holds many rows, so the
                    // larger of the average split and the hot key's bytes, times parallelism,
                    // gives the network cost.
                    if (density > skewRatio) {
                        // skew data
                        List<Pair<List<Object>, Double>> topK = omq.getTopKValue(this,
                            ImmutableBitSet.of(distribution.getKeys()));

                        if (topK == null || topK.isEmpty()) {
                            // no top-k statistics, fall back to the average density
                            double skewDensity = density;
                            // Without top-k statistics, the hot key is assumed to hold density
                            // rows; density 1000 with 100-byte rows gives 100,000 bytes, used if
                            // it beats the average split.
                            dNetwork = Math.max(splitSize, skewDensity * dAvgRowSize) * parallelism
                                * (1 + 1e-4 / distribution.getKeys().size());
                        } else {
                            // Adds up the counts of the top-k values as rows that land together;
                            // their byte size replaces the average split when it is larger.
                            double skewedCount = 0;
                            for (Pair<List<Object>, Double> p : topK) {
                                skewedCount += p.getValue();
                            }
                            dNetwork = Math.max(splitSize, skewedCount * dAvgRowSize) * parallelism;
                        }
                    }
                }
                break;
            case SINGLETON:
                // Gathering all rows to one place costs the full size plus a small surcharge.
                dNetwork = size * 1.0002D;
                break;
            case BROADCAST_DISTRIBUTED:
                // Broadcast adds no network cost here.
                dNetwork = 0D;
                break;
            case RANGE_DISTRIBUTED:
                // A range shuffle costs 20% more than size.
                dNetwork = size * 1.2D;
                break;
            default:
                // Any other distribution type, such as random or any, makes costing fail.
                throw new UnsupportedOperationException("Distribution type:" + distribution.getType() + " unsupported");
        }
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            // The ODPS factory gets size as IO and the network volume as its own term.
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(dInputRows, dCpu, size, dMemory, dNetwork);
        } else {
            // A generic factory gets network folded into IO with weight 4; size 100 and network
            // 120 give IO 580.
            return costFactory.makeCost(dInputRows, dCpu, size + dNetwork * 4);
        }
    }

    @Override
    public int getSignature(boolean denoise) {
        // Offset and distribution are left out of the signature, so nodes that differ only there
        // share a signature and isIdentical must tell them apart.
        return (denoise? getCollation().toString().hashCode():getCollation().hashCode())
            ^ Long.hashCode(limit);
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // Collation, limit, offset, distribution and inputs are compared.
        if (rel instanceof OdpsPhysicalStreamlineRead &&
            ((OdpsPhysicalStreamlineRead) rel).getCollation().equals(getCollation()) &&
            ((OdpsPhysicalStreamlineRead) rel).getLimit() == limit &&
            ((OdpsPhysicalStreamlineRead) rel).getOffset() == offset &&
            ((OdpsPhysicalStreamlineRead) rel).getDistribution().equals(distribution)) {
            return OdpsRelOptUtils.isIdenticalInputs(this, rel);
        } else {
            return false;
        }
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return TraitTransitionInfo.NONE;
    }

    public RelDistribution getRelDistribution() {
        return distribution;
    }

    public RelCollation getRelCollation() {
        return this.collation;
    }

    public RelDistribution getDistribution() {
        return this.distribution;
    }

    @Override
    public boolean isEnforcer() {
        // A plain redistribution with no limit and no offset is an enforcer; a capped read changes
        // which rows come out, so it is not.
        return limit == -1L && offset == 0L;
    }
}
