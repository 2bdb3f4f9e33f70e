package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;

/**
 * Represent the expression in tree format, the original expressions are guaranteed
 * eligible for optimization based on @{@link RexExpressionNode#eligibleForOptimization(RexNode)}
 */
public abstract class ExpressionNode {

    /**
     * A public mutable static flag that is read by no code here.
     */
    public static boolean ALL_NODES_ELIGIBLE = false;

    // the level of the subtree meaning levels to the leaf
    protected int level;

    // bottom-up calculate whether this subtree is eligible to be optimized
    // not all expressions are eligible for optimization
    protected boolean eligible;

    protected double cost;

    List<ExpressionNode> childNodes = new ArrayList<>();
    ExpressionNode parentNode;
    // ordinal in parent
    int parentOrdinal;

    // expressions that bind at this node
    Set<CommonExpression> bindings = new TreeSet<>((a, b) -> b.id - a.id);

    // probability that this node gets evaluated
    // Ex: A OR (B OR C)
    //  p(A) = 1, p(B OR C) = 1/2;
    //      -> p(B) = 1/2, p(C) = 1/4;
    double runningProbability = 1.0;

    boolean isAncestor(ExpressionNode node) {
        ExpressionNode ancestor = parentNode;
        while (ancestor != null) {
            if (ancestor == node) return true;
            ancestor = ancestor.parentNode;
        }
        return false;
    }

    /**
     * @return ancestors from root to its parent node, note thia node not included
     */
    List<ExpressionNode> getAncestors() {
        LinkedList<ExpressionNode> ancestors = new LinkedList<>();
        ExpressionNode ancestor = parentNode;
        while (ancestor != null) {
            ancestors.addFirst(ancestor);
            ancestor = ancestor.parentNode;
        }
        return ancestors;
    }

    void setParent(ExpressionNode parent, int ordinal) {
        parentNode = parent;
        parentOrdinal = ordinal;
    }

    /**
     * @return the exclusive cost of current node
     */
    public abstract double getSelfCost();
    public abstract void accept(ExpressionTreeVisitor visitor);
    public abstract RelDataType getType();
    public abstract RexNode reconstructRexNode();

    public static void updateStats(ExpressionNode root) {
        // The root always starts at probability 1. The probabilities of its children are pushed
        // down before their own visit, which needs pre-order.
        root.runningProbability = 1.0;
        // init the running probabilties of this expression tree
        // parent node might change the prob of subtrees.
        ExpressionTreeVisitor probVisitor = new PreOrderVisitor(node -> {
            RexCall rexCall = null;
            if (node instanceof RexExpressionNode && ((RexExpressionNode) node).rexNode instanceof RexCall) {
                rexCall = (RexCall) ((RexExpressionNode) node).rexNode;
            }
            // Children of ineligible calls and of non-calls keep their existing probability and
            // are not reset.
            if (rexCall == null || !RexExpressionNode.eligibleForOptimization(rexCall)) {
                return;
            }
            // for AND/OR, prob => 1, 1/2, 1/4, 1/8...
            if (rexCall.getOperator().getKind() == SqlKind.AND || rexCall.getOperator().getKind() == SqlKind.OR) {
                assert(node.childNodes.size() >= 2);
                double probability = node.runningProbability;
                for (ExpressionNode child : node.childNodes) {
                    child.runningProbability = probability;
                    probability = probability * 0.5;
                }
            } else if (Objects.equals("IF", rexCall.getOperator().getName())) {
                // for if(cond, x, y), prob(cond) => 1; prob(x) = prob (y) = 1/2
                assert(node.childNodes.size() == 3);
                node.childNodes.get(0).runningProbability = node.runningProbability;
                node.childNodes.get(1).runningProbability = node.runningProbability * 0.5;
                node.childNodes.get(2).runningProbability = node.runningProbability * 0.5;
            } else if (Objects.equals("WHEN", rexCall.getOperator().getName())) {
                // each condition halves the probability of the following ones; a value gets half of its condition's
                List<CSEUtil.WhenComponent> components = CSEUtil.WhenComponent.fromOperands(node.childNodes);
                CSEUtil.WhenComponent.assignProbabilities(node.runningProbability, components);
            } else {
                // inherit parents
                for (ExpressionNode child : node.childNodes) {
                    child.runningProbability = node.runningProbability;
                }
            }
        });
        probVisitor.go(root);

        // compute level, cost and eligibility bottom-up
        ExpressionTreeVisitor statsVisitor = new PostOrderVisitor(node -> {
            // initialize leaves
            if (node.childNodes.isEmpty()) {
                node.level = 0;
                node.cost = node.getSelfCost();
                if (node instanceof RexExpressionNode) {
                    RexNode rexNode = ((RexExpressionNode) node).rexNode;
                    if (rexNode instanceof RexCall) {
                        node.eligible = RexExpressionNode.eligibleForOptimization(rexNode);
                    } else {
                        node.eligible = true;
                    }
                } else {
                    // A leaf reference to a common expression is never eligible, so it is not
                    // extracted again at level 0.
                    node.eligible = false;
                }
            } else {
                // A node is eligible only if it and all its children are eligible, where a leaf
                // reference to a common expression counts as eligible here. Its cost is its
                // own cost plus the children's total, and its level is one more than the tallest
                // child.
                node.eligible = (!(node instanceof RexExpressionNode) || RexExpressionNode.eligibleForOptimization(((RexExpressionNode) node).rexNode));
                double cost = node.getSelfCost();
                int maxLevel = 0;
                for (ExpressionNode child : node.childNodes) {
                    node.eligible &= child.eligible
                            || (!(child instanceof RexExpressionNode) && child.childNodes.isEmpty());
                    cost += child.cost;
                    if (child.level > maxLevel) {
                        maxLevel = child.level;
                    }
                }
                node.cost = cost;
                node.level = maxLevel + 1;
            }
        });
        statsVisitor.go(root);
    }

    static String populateTreeStructure(ExpressionNode root) {
        updateStats(root);
        StringBuilder builder = new StringBuilder();
        populateTreeStructure(root, 0, builder);
        return builder.toString();
    }

    private static void populateTreeStructure(ExpressionNode node, int indent, StringBuilder builder) {
        for (int i = 0; i < indent; ++i) {
            builder.append(' ');
        }
        builder.append(node.toString() + "\n");
        for (ExpressionNode child : node.childNodes) {
            populateTreeStructure(child, indent + 2, builder);
        }
    }
}
