/*
 * Records in the optimizer config whether the plan holds a hash join with a broadcast or singleton
 * streamline read below it, but only when the user gave no map join hint. execute asks hasMapJoin,
 * which runs AutoMapJoinVisitor from the context root, and the visitor calls
 * findBroadCastAndSingle on each hash join it reaches. A match sets the config key
 * "odps.optimizer.auto.map.join.applied" to true; nothing is written otherwise.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.HashSet;
import java.util.Set;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class AutoMapJoinHandler implements Handler {
    public final static Handler INSTANCE = new AutoMapJoinHandler();

    private AutoMapJoinHandler() {
    }

    @Override
    public void execute(PotConverter.ConvertContext convertContext) {
        OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
        OptimizerConfig config = odpsRelContext.getConfig();

        boolean hasUserMapjoinHint = config.hasUserMapjoinHint();

        // hasUserMapjoinHint为true, 则按照用户设置的hint走
        if (!hasUserMapjoinHint) {
            if (hasMapJoin(convertContext)) {
                odpsRelContext
                        .getConfig()
                        .set("odps.optimizer.auto.map.join.applied",
                                true);
            }
        }
    }

    private class AutoMapJoinVisitor extends RelVisitor {
        private boolean hasMapJoin = false;
        /**
         * Nodes are added only after their subtree has been visited, so a node reached again
         * through another parent is not walked twice.
         */
        public Set<RelNode> visited = new HashSet<RelNode>();

        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
            if (visited.contains(node)) {
                return;
            }
            // a hash join with a broadcast or singleton input is a map join;
            // stop descending once found
            if ((node instanceof OdpsPhysicalHashJoin)) {
                HashSet<RelNode> innerVisited = new HashSet<RelNode>();
                if (findBroadCastAndSingle(node, innerVisited)) {
                    // The flag is never reset, so one match anywhere marks the whole plan; other
                    // branches are still walked, but the result no longer changes.
                    hasMapJoin = true;
                    return;
                }
            }
            super.visit(node, ordinal, parent);
            visited.add(node);
        }

        public boolean getHasMapJoin() {
            return hasMapJoin;
        }
    }

    /**
     * Depth-first search over everything below the node, not just its direct inputs, so a
     * broadcast or singleton streamline read under a nested operator also counts. The visited set
     * is fresh for each hash join and skips nodes already searched.
     */
    private boolean findBroadCastAndSingle(RelNode node, HashSet<RelNode> visited) {
        boolean find = false;
        if (visited.contains(node)) {
            return find;
        }
        for (RelNode input : node.getInputs()) {
            if (input instanceof OdpsPhysicalStreamlineRead) {
                RelDistribution distribution = input.getTraitSet().getTrait(
                        RelDistributionTraitDef.INSTANCE);
                if (distribution.getType() == RelDistribution.Type.BROADCAST_DISTRIBUTED
                        || distribution.getType() == RelDistribution.Type.SINGLETON) {
                    find = true;
                    break;
                }
            }
            find = find || findBroadCastAndSingle(input, visited);
            if (find) {
                break;
            }
        }
        visited.add(node);
        return find;
    }

    /**
     * 判断计划中是否存在输入为广播或单例分布的hash join
     */
    private boolean hasMapJoin(PotConverter.ConvertContext ctx) {
        RelNode root = ctx.getRoot();
        RelVisitor visitor = new AutoMapJoinVisitor();
        visitor.go(root);
        return ((AutoMapJoinVisitor) visitor).getHasMapJoin();
    }
}
