/*
 * Applies the hints collected by HintParser. It walks the plan, and for each node found in the map
 * it builds a replacement through a hint-specific dispatcher and swaps it into the parent's
 * inputs. It then continues the walk downward.
 */
package com.aliyun.odps.lot.cbo.hint;

import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.commons.lang3.tuple.Pair;

public class HintRewriter extends RelVisitor {
    private Map<RelNode, Pair<HintParser.SupportedHintType, List<String>>> node2Hints;

    public HintRewriter(Map<RelNode, Pair<HintParser.SupportedHintType, List<String>>> node2Hints) {
        this.node2Hints = node2Hints;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
        if (node2Hints.containsKey(node)) {
            // The dispatcher reads the first argument, so at least one argument is required.
            assert !node2Hints.get(node).getValue().isEmpty();
            switch (node2Hints.get(node).getKey()) {
                case SELECTIVITY:
                    SelectivityDispatcher selectivityDispatcher = new SelectivityDispatcher(node2Hints.get(node).getValue());
                    RelNode newNode = selectivityDispatcher.dispatch(node, ordinal, parent);
                    // Recorded nodes are always inputs of some node, so parent is non-null here.
                    // indexOf locates the first input equal to the old node.
                    parent.replaceInput(parent.getInputs().indexOf(node), newNode);
                    break;
                default:
                    // do nothing.
                    break;
            }
        }
        // The walk continues with the old node, whose inputs the replacement filter shares, so the
        // subtree below is still visited.
        super.visit(node, ordinal, parent);
    }

}
