/*
 * Builds the physical sort operator for the cost-based optimizer. It orders rows by a collation
 * and can carry an offset, a fetch and a limit range. The factory methods derive the delivered
 * traits by replacing the input's collation with the requested one. copy keeps the sort mode,
 * limit range and trait-delivery flag, so planner rewrites keep them too. The cost treats an empty
 * collation with a fetch as a plain limit and otherwise charges log-scaled CPU per row. The
 * signature and identity checks compare collation, offset and fetch when plan nodes are matched.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import alsario.odps.pot.Sortby;

import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.OdpsSort;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;

/**
 * OdpsPhysicalSort guarantees the order of data.
 */
public class OdpsPhysicalSort extends OdpsSort implements OdpsRel, OdpsPhysicalIdentifier {
    /**
     * Defaults to lexical ordering; only the sort-mode constructor and copy set it to anything
     * else.
     */
    Sortby.SortBy.SortMode sortByMode = Sortby.SortBy.SortMode.LEXICAL;

    /**
     * When true, isEnforcer reports false even if the superclass would call this sort an enforcer;
     * it is set only through createWithDeliveredTrait and carried over by copy.
     */
    private boolean forceTraitDeliver = false;
    /**
     * Creates an OdpsPhysicalSort.
     *
     * @param cluster   {@link org.apache.calcite.plan.RelOptCluster}  this relational expression belongs to
     * @param traitSet  the traits of this rel
     * @param child     input relational expression
     * @param collation array of sort specifications
     * @param offset    Expression for number of rows to discard before returning first row
     * @param fetch     Expression for number of rows to fetch
     */
    public OdpsPhysicalSort(RelOptCluster cluster, RelTraitSet traitSet,
                            RelNode child, RelCollation collation, RexNode offset, RexNode fetch) {
        super(cluster, traitSet, child, collation, offset, fetch);
    }

    /**
     * Private, so the force-delivery flag can be set only through createWithDeliveredTrait.
     */
    private OdpsPhysicalSort(RelOptCluster cluster, RelTraitSet traitSet,
                            RelNode child, RelCollation collation, RexNode offset, RexNode fetch, boolean forceTraitDeliver) {
        super(cluster, traitSet, child, collation, offset, fetch);
        this.forceTraitDeliver = forceTraitDeliver;
    }

    public OdpsPhysicalSort(RelOptCluster cluster, RelTraitSet traitSet,
                            RelNode child, RelCollation collation, RexNode offset, RexNode fetch, Sortby.SortBy.SortMode sortByMode) {
        super(cluster, traitSet, child, collation, offset, fetch);
        this.sortByMode = sortByMode;
    }

    /**
     * Passes the limit range to the superclass; the sort mode keeps its lexical default and
     * forceTraitDeliver stays false.
     */
    public OdpsPhysicalSort(RelOptCluster cluster, RelTraitSet traitSet,
                            RelNode child, RelCollation collation, OdpsLimitRange
                                    limitRange, RexNode offset, RexNode fetch) {
        super(cluster, traitSet, child, collation, offset, fetch, limitRange);
    }

    /**
     * Each factory delivers the child's traits with only the collation replaced, so the output
     * claims the requested ordering while keeping the child's other traits, such as convention.
     */
    public static OdpsPhysicalSort create(RelNode child, RelCollation collation, RexNode offset,
                                   RexNode fetch, Sortby.SortBy.SortMode sortByMode) {
        RelTraitSet deliveredTraitSet = child.getTraitSet().replace(collation);
        return new OdpsPhysicalSort(child.getCluster(), deliveredTraitSet, child, collation,
                offset, fetch, sortByMode);
    }

    public static OdpsPhysicalSort create(RelNode child, RelCollation collation, RexNode offset,
                                   RexNode fetch) {
        RelTraitSet deliveredTraitSet = child.getTraitSet().replace(collation);
        return new OdpsPhysicalSort(child.getCluster(), deliveredTraitSet, child, collation,
            offset, fetch);
    }

    /**
     * Gives the same traits as create, but marks the sort as delivering its collation rather than
     * enforcing it.
     */
    public static OdpsPhysicalSort createWithDeliveredTrait(RelNode child, RelCollation collation, RexNode offset,
                                          RexNode fetch) {
        RelTraitSet deliveredTraitSet = child.getTraitSet().replace(collation);
        return new OdpsPhysicalSort(child.getCluster(), deliveredTraitSet, child, collation,
                offset, fetch, true);
    }

    public static OdpsPhysicalSort create(RelNode child, RelCollation collation, OdpsLimitRange range, RexNode
            offset, RexNode
                                           fetch) {
        RelTraitSet deliveredTraitSet = child.getTraitSet().replace(collation);
        return new OdpsPhysicalSort(child.getCluster(), deliveredTraitSet, child, collation, range,
            offset, fetch);
    }

    /**
     * The limit range, sort mode and forceTraitDeliver are carried into the copy.
     */
    @Override
    public Sort copy(RelTraitSet traitSet, RelNode newInput, RelCollation newCollation,
                     RexNode offset, RexNode fetch) {
        // Uses the limit-range constructor so the range survives, then sets the two mutable fields
        // by hand because that constructor leaves them at their defaults.
        OdpsPhysicalSort sort = new OdpsPhysicalSort(getCluster(), traitSet, newInput, newCollation, getLimitRange(), offset, fetch);
        sort.sortByMode = sortByMode;
        sort.forceTraitDeliver = forceTraitDeliver;
        return sort;
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dInputRows = mq.getRowCount(input);
        double dMemory = OdpsRelMdUtils.baseMemoryCost(input.getRowType());
        // Without a fetch, every input row counts; with one, the fetch must be a literal whose
        // primitive value is a Long, or the cast fails.
        double nfetch = fetch == null ? dInputRows : ((Long) OdpsRelOptUtils.getLiteralPrimitive(
            (RexLiteral)fetch)).longValue();
        double dCpuPerRow = 1D;
        // The collation is compared by identity with the shared empty instance. With no ordering
        // the node acts as a limit: 1000 input rows with fetch 10 cost 10 rows and CPU 10*1*0.5 =
        // 5.
        if (collation == OdpsRelCollations.EMPTY) {
            if (nfetch < dInputRows) {
                // Oh, it's limit
                dInputRows = nfetch;
            }
        } else {
            // With an ordering, each row costs log(fetch+1); without a fetch nfetch equals the
            // input rows, so 1000 rows give CPU 1000*ln(1001)*0.5, about 3454.
            dCpuPerRow = Math.log(nfetch + 1);
        }
        double dCpu = dInputRows * dCpuPerRow * 0.5;
        double dIo = 0D;
        RelOptCostFactory costFactory = planner.getCostFactory();
        // The ODPS cost factory also takes memory and a zero network term; any other factory gets
        // only rows, CPU and IO.
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(dInputRows, dCpu, dIo, dMemory, 0D);
        } else {
            return costFactory.makeCost(dInputRows, dCpu, dIo);
        }
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // Reports no trait transition, whatever the parent traits are.
        return TraitTransitionInfo.NONE;
    }

    @Override
    public int getSignature(boolean denoise) {
        // A denoised signature hashes the collation's text instead of the object; the texts of
        // offset and fetch are XOR-ed in when they are present.
        int s = denoise? getCollation().toString().hashCode():getCollation().hashCode();
        if (offset != null) {
            s ^= offset.toString().hashCode();
        }
        if (fetch != null) {
            s ^= fetch.toString().hashCode();
        }
        return s;
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (!(rel instanceof OdpsPhysicalSort) || ((OdpsPhysicalSort) rel).getCollation() != getCollation()) {
            return false;
        }
        OdpsPhysicalSort s = (OdpsPhysicalSort) rel;
        if (offset != null && s.offset != null) {
            if (!RexUtil.eq(offset, s.offset) || !RexUtil.eq(fetch, s.offset)) {
                return false;
            }
        }
        // When neither side has an offset, equal fetch expressions and identical inputs decide the
        // result.
        if (offset == null && s.offset == null) {
            return RexUtil.eq(fetch, s.fetch) && OdpsRelOptUtils.isIdenticalInputs(this, rel);
        }
        return false;
    }

    @Override
    public boolean isEnforcer() {
        // Counts as an enforcer only when the superclass says so and the delivered-trait flag is
        // off.
        return super.isEnforcer() && !forceTraitDeliver;
    }

    public Sortby.SortBy.SortMode getSortByMode() {
        return sortByMode;
    }
}
