/*
 * Walks a logical plan and collects optimizer hints for the nodes they apply to. For each operator
 * whose op id has hints in the context, it keeps only supported hint names. It then searches down
 * that operator's first-input chain for a node of the hint's target class and records the hint
 * type and arguments under that node. The resulting map is the input to HintRewriter, so this pass
 * must finish first.
 */
package com.aliyun.odps.lot.cbo.hint;

import com.aliyun.odps.compiler.hint.Hint;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.commons.lang3.tuple.Pair;

public class HintParser extends RelVisitor {
    enum SupportedHintType {
        /**
         * The only supported hint, "selectivity", targets filter nodes.
         */
        SELECTIVITY("selectivity", OdpsLogicalFilter.class);

        private final Class<? extends RelNode> clz;
        private final String name;
        /**
         * Filled once in the static block, after all constants exist. Lookups are exact-match on
         * the hint name.
         */
        private static Map<String, SupportedHintType> hintDict;

        static {
            ImmutableMap.Builder<String, SupportedHintType> builder = ImmutableMap.builder();
            for (SupportedHintType hintType : SupportedHintType.values()) {
                builder.put(hintType.name, hintType);
            }
            hintDict = builder.build();
        }

        SupportedHintType(String name, Class<? extends RelNode> clz) {
            this.name = name;
            this.clz = clz;
        }

        /**
         * Returns null for unknown names, which visit uses to skip them.
         */
        public static SupportedHintType get(String name) {
            return hintDict.get(name);
        }
    }

    // the key of node2Hints MUST BE a node from logical plan after logical plan rewritten.
    Map<RelNode, Pair<SupportedHintType, List<String>>> node2Hints = Maps.newHashMap();
    private OdpsRelContext ctx;

    public HintParser(OdpsRelContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
        if (ctx.getHints().containsKey(ctx.getOpId(node))) {
            List<Hint> allHints = ctx.getHints().get(ctx.getOpId(node));
            // Hints of unsupported types are ignored.
            for (Hint hint : allHints) {
                SupportedHintType hintType = SupportedHintType.get(hint.getName());
                if (hintType != null) {
                    // The hint is attached to a descendant of the hinted operator, not to the
                    // operator itself. If no descendant matches, the hint is dropped.
                    RelNode rel = findInterestedRelNode(node, hintType.clz);
                    if (rel != null) {
                        // If two hints resolve to the same node, the later one replaces the
                        // earlier one.
                        node2Hints.put(rel, Pair.of(hintType, hint.getArgs()));
                    }
                }
            }
        }
        // The base visit recurses into every input, so the whole tree is scanned.
        super.visit(node, ordinal, parent);
    }

    // Walks down the first-input chain only.
    private RelNode findInterestedRelNode(RelNode node, Class<? extends RelNode> clz) {
        for (RelNode input : node.getInputs()) {
            // This is true when the input's runtime class is clz itself or a supertype of clz.
            if (input.getClass().isAssignableFrom(clz)) {
                return input;
            } else {
                return findInterestedRelNode(input, clz);
            }
        }
        // Reached only when a node has no inputs, meaning the chain hit a leaf without a match.
        return null;
    }

    public Map<RelNode, Pair<SupportedHintType, List<String>>> getNode2Hints() {
        return node2Hints;
    }
}
