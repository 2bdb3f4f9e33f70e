/*
 * Estimates the CPU cycles spent per row by a relational operator and, cumulatively, by the
 * operator plus the subtree beneath it. Each operator type has an averageRowCpuCycles overload
 * chosen by the reflective provider. Operators that carry expressions count one cycle per call, or
 * an OdpsFunction's own figure, plus a fixed base. cumulativeAverageRowCpuCycles adds a node's own
 * figure to its inputs' cumulative figures through OdpsRelMetadataQuery, so the query passed in
 * must be of that type.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.type.OdpsFunction;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.SqlOperator;

public class OdpsRelMdCPU implements MetadataHandler<OdpsMetadata.CPU> {
    /**
     * Binds both CPU metadata methods to this handler so each call reaches the most specific
     * overload for the node's class.
     */
    public static final RelMetadataProvider SOURCE =
            ReflectiveRelMetadataProvider.reflectiveSource(new OdpsRelMdCPU(),
                    Types.lookupMethod(OdpsMetadata.CPU.class, "averageRowCpuCycles"),
                    Types.lookupMethod(OdpsMetadata.CPU.class, "cumulativeAverageRowCpuCycles")
            );

    @Override
    public MetadataDef<OdpsMetadata.CPU> getDef() {
        return OdpsMetadata.CPU.DEF;
    }

    /**
     * Walks expressions and accumulates cycles in cpu; the total keeps growing across apply calls
     * on the same instance.
     */
    private static class CpuCyclesAggregator extends RexShuttle {
        double cpu;

        @Override
        public RexNode visitCall(RexCall call) {
            // Every call node counts, nested ones included, because super.visitCall goes on to
            // visit the operands; literals and input references add nothing. Example: with plain
            // operators, (a + b) * c is two calls, 2 cycles.
            double cycles = 1.0;
            SqlOperator op = call.getOperator();
            if (op instanceof OdpsFunction) {
                cycles = ((OdpsFunction) op).averageCPUCycles();
            }
            this.cpu += cycles;
            return super.visitCall(call);
        }
    }

    /**
     * A spool costs what its input costs per row; the cast below requires the query to be an
     * OdpsRelMetadataQuery.
     */
    public Double averageRowCpuCycles(Spool rel, RelMetadataQuery mq) {
        // 改造mq切换回 OdpsRelMetadataQuery
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        return omq.averageRowCpuCycles(rel.getInput());
    }

    /**
     * Fallback for node types without a specific overload: one cycle per row.
     */
    public Double averageRowCpuCycles(RelNode rel, RelMetadataQuery mq) {
        return 1d;
    }

    public Double averageRowCpuCycles(Project rel, RelMetadataQuery mq) {
        CpuCyclesAggregator agg = new CpuCyclesAggregator();
        agg.apply(rel.getChildExps());

        // Base cycle of 1 on top of the expressions; a project of (a + b) * c with plain operators
        // gives 2 + 1 = 3.
        return agg.cpu + 1d;
    }

    public Double averageRowCpuCycles(Filter rel, RelMetadataQuery mq) {
        List<RexNode> nodes = Lists.newArrayList();
        // Splitting on AND keeps the top-level AND calls from being charged: a > 1 AND b < 2 costs
        // 1 + 1 plus the base 1, that is 3 rather than 4.
        RelOptUtil.decomposeConjunction(rel.getCondition(), nodes);
        CpuCyclesAggregator agg = new CpuCyclesAggregator();
        agg.apply(nodes);

        return agg.cpu + 1d;
    }

    public Double averageRowCpuCycles(Aggregate rel, RelMetadataQuery mq) {
        // One base cycle plus one per aggregate call, or the function's own figure when it is an
        // OdpsFunction; group keys cost nothing.
        double cpu = 1.0;
        for (AggregateCall rex : rel.getAggCallList()) {
            double cycles = 1.0;
            SqlAggFunction op = rex.getAggregation();
            if (op instanceof OdpsFunction) {
                cycles = ((OdpsFunction) op).averageCPUCycles();
            }
            cpu += cycles;
        }
        return cpu;
    }

    public Double averageRowCpuCycles(Join rel, RelMetadataQuery mq) {
        List<RexNode> nodes = Lists.newArrayList();
        RelOptUtil.decomposeConjunction(rel.getCondition(), nodes);
        CpuCyclesAggregator agg = new CpuCyclesAggregator();
        agg.apply(nodes);

        // Joins carry a base of 3 instead of 1.
        return agg.cpu + 3d;
    }

    public Double averageRowCpuCycles(OdpsMultiJoin rel, RelMetadataQuery mq) {
        List<RexNode> nodes = Lists.newArrayList();
        CpuCyclesAggregator agg = new CpuCyclesAggregator();
        for (OdpsJoinItem ji : rel.getJoinItems()) {
            RelOptUtil.decomposeConjunction(ji.getCondition(), nodes);
            agg.apply(nodes);
            // count each join item's conditions only once
            nodes.clear();
        }

        return agg.cpu + 3d;
    }

    /**
     * Same rule as for Aggregate, applied to this project's own aggregate base class.
     */
    public Double averageRowCpuCycles(AbstractAggregate rel, RelMetadataQuery mq) {
        double cpu = 1.0;
        for (AggregateCall rex : rel.getAggCallList()) {
            double cycles = 1.0;
            SqlAggFunction op = rex.getAggregation();
            if (op instanceof OdpsFunction) {
                cycles = ((OdpsFunction) op).averageCPUCycles();
            }
            cpu += cycles;
        }
        return cpu;
    }

    public Double averageRowCpuCycles(TableFunctionScan rel, RelMetadataQuery mq) {
        CpuCyclesAggregator agg = new CpuCyclesAggregator();
        // Only the table function's call expression is costed, nested calls included, plus the
        // base 1.
        agg.apply(rel.getCall());

        return agg.cpu + 1d;
    }

    public Double averageRowCpuCycles(RelSubset rel, RelMetadataQuery mq) {
        RelNode best = rel.getBest();
        assert (mq instanceof OdpsRelMetadataQuery);
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        if (best != null) {
            return omq.averageRowCpuCycles(best);
        } else {
            // With no best plan yet, the cast to RelNode selects the generic overload at compile
            // time, so the subset costs 1.
            return averageRowCpuCycles((RelNode) rel, mq);
        }
    }

    public Double cumulativeAverageRowCpuCycles(RelSubset rel, RelMetadataQuery mq) {
        RelNode best = rel.getBest();
        assert (mq instanceof OdpsRelMetadataQuery);
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        if (best != null) {
            // Sums over the best plan found so far.
            return omq.cumulativeAverageRowCpuCycles(best);
        } else {
            return cumulativeAverageRowCpuCycles((RelNode) rel, mq);
        }
    }

    public Double cumulativeAverageRowCpuCycles(RelNode rel, RelMetadataQuery mq) {
        assert (mq instanceof OdpsRelMetadataQuery);
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        double cpu = omq.averageRowCpuCycles(rel);
        // Recursion stops at leaves and at nodes where the query reports a phase transition, so
        // inputs past such a boundary are not charged to this subtree.
        if (rel.getInputs() == null || rel.getInputs().isEmpty() || mq.isPhaseTransition(rel)) {
            return cpu;
        }

        // Example: a filter costing 3 over a scan that falls back to 1 gives 3 + 1 = 4.
        for (RelNode n : rel.getInputs()) {
            cpu += omq.cumulativeAverageRowCpuCycles(n);
        }
        return cpu;
    }
}
