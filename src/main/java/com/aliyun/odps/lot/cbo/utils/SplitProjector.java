/*
 * Splits one Project into two stacked ones: expressions accepted by the predicate are computed in
 * the upper project and all others below it. The bottom keeps the non-matching expressions in
 * original order, then appends input references that matching expressions need but that no plain
 * reference already supplies. The top rebuilds every original column in order with its original
 * name, reading bottom outputs through an input-to-bottom mapping.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.AbstractList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.IntPair;
import org.apache.calcite.util.mapping.Mappings;

public class SplitProjector {

    private final Project origProj;
    private final RelBuilder relBuilder;
    private final RexBuilder rexBuilder;
    /**
     * Returns true for expressions that must be computed in the top project.
     */
    private final Function<RexNode, Boolean> predicate;

    public SplitProjector(Project origProj, Function<RexNode, Boolean> predicate,
                          RelBuilder relBuilder) {
        this.origProj = origProj;
        this.predicate = predicate;
        this.relBuilder = relBuilder;
        this.rexBuilder = origProj.getCluster().getRexBuilder();
    }

    /**
     * Split the project into two: the bottom project computes the expressions not matched by the
     * predicate and the inputs used by matched ones; the top project computes the matched
     * expressions over the bottom project.
     */
    public Project split() {

        // 1. bit project func indexes and input ref indexs
        BitSet inputBits = new BitSet(); // project keep input
        BitSet reservedBits = new BitSet(); // need used by upper node

        // Plain references record their input index; non-reference expressions accepted by the
        // predicate are reserved by output position and kept out of the bottom.
        for (Ord<RexNode> exp : Ord.zip(origProj.getProjects())) {
            if (RexUtil.isReferenceOrAccess(exp.e, true)) {
                inputBits.set(OdpsRexUtil.getInputRefIndex(exp.e));
                continue;
            }
            if (predicate.apply(exp.e) && !RexUtil.isReferenceOrAccess(exp.e, true)) {
                reservedBits.set(exp.i);
            }
        }

        List<RelDataTypeField> origFields = origProj.getRowType().getFieldList();

        List<Pair<RexNode, String>> bottomList = Lists.newArrayList();
        List<IntPair> bottomMapPair = Lists.newLinkedList(); // used by top proj
        Map<Integer, Integer> bottomExpressMap = Maps.newHashMap(); // used by top proj

        // Computed expressions are recorded by output position and references by input index, so
        // the top project can locate them.
        for (Ord<RexNode> exp : Ord.zip(origProj.getProjects())) {
            if (reservedBits.get(exp.i)) {
                continue;
            }
            if (!RexUtil.isReferenceOrAccess(exp.e, true)) {
                bottomExpressMap.put(exp.i, bottomList.size());
            } else {
                bottomMapPair.add(IntPair.of(OdpsRexUtil.getInputRefIndex(exp.e), bottomList.size()));
            }
            bottomList.add(Pair.of(exp.e, origFields.get(exp.i).getName()));
        }

        // add the inputs used by reserved expressions which are not yet projected
        for (Ord<RexNode> exp : Ord.zip(origProj.getProjects())) {
            if (!reservedBits.get(exp.i)) {
                continue;
            }
            // Drops inputs already projected and ORs the rest into inputBits, so an input shared
            // by several reserved expressions is appended once; for projects [$0, g($0,$1)] with g
            // reserved, the bottom is [$0] and $1 is appended at position 1.
            BitSet funcInputBits = RelOptUtil.InputFinder.bits(exp.e).toBitSet();
            funcInputBits.andNot(inputBits);
            if (!funcInputBits.isEmpty()) {
                inputBits.or(funcInputBits);
                funcInputBits.stream().forEach(i -> {
                    bottomMapPair.add(IntPair.of(i, bottomList.size()));
                    RelDataTypeField field = origProj.getInput().getRowType().getFieldList().get(i);
                    bottomList.add(Pair.of(rexBuilder.makeInputRef(field.getType(), i), field.getName()));
                });
            }
        }

        Project bottomProj =
                (Project) RelOptUtil.createProject(origProj.getInput(),
                        Pair.left(bottomList),
                        Pair.right(bottomList), false, relBuilder);

        // create top proj
        List<Pair<RexNode, String>> topList = Lists.newArrayList();
        Mappings.TargetMapping bottomTargetMap = toTargetMapping(bottomMapPair);

        for (Ord<RexNode> exp : Ord.zip(origProj.getProjects())) {
            String name = origFields.get(exp.i).getName();
            // References and reserved expressions are rewritten through the mapping; for projects
            // [f($1), $0] the bottom is [f($1), $0], so $0 becomes $1.
            if (predicate.apply(exp.e) || RexUtil.isReferenceOrAccess(exp.e, true)) {
                topList.add(Pair.of(RexUtil.apply(bottomTargetMap, exp.e),
                        name));
            } else {
                // Computed bottom expressions become a plain reference, e.g. f($1) above becomes
                // $0.
                topList.add(Pair.of(rexBuilder.makeInputRef(origFields.get(exp.i).getType(),
                                bottomExpressMap.get(exp.i)),
                        name));
            }
        }

        return (Project) RelOptUtil.createProject(bottomProj,
                Pair.left(topList),
                Pair.right(topList), false, relBuilder);
    }

    /**
     * Source count is the largest input index plus one and target count the largest bottom
     * position plus one; pairs 0→1 and 2→0 give a 3-by-2 mapping. An empty list is handled first
     * because Collections.max throws on it.
     */
    private Mappings.TargetMapping toTargetMapping(final List<IntPair> map) {
        if (map.isEmpty()) {
            return Mappings.target(map, 0, 0);
        }
        return Mappings.target(map,
                Collections.max(new AbstractList<Integer>() {
                    public Integer get(int index) {
                        return map.get(index).source;
                    }

                    public int size() {
                        return map.size();
                    }
                }).intValue() + 1,
                Collections.max(new AbstractList<Integer>() {
                    public Integer get(int index) {
                        return map.get(index).target;
                    }

                    public int size() {
                        return map.size();
                    }
                }).intValue() + 1);
    }
}
