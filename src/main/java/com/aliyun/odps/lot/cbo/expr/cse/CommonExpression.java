package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.calcite.rel.type.RelDataType;

public class CommonExpression {
    final int id;

    /**
     * This counter is shared by every extractor and is reset in the extractor's constructor, so
     * ids are only unique within one extraction.
     */
    static int nextExpressionId = 0;

    private ExpressionNode root;

    private final List<CommonExpressionNode> expressionNodes = new ArrayList<>();

    public CommonExpression(ExpressionNode root) {
        this(nextExpressionId++, root);
    }

    public CommonExpression(int id, ExpressionNode root) {
        this.id = id;
        this.root = root;
    }

    public void addSharingNode(CommonExpressionNode node) {
        expressionNodes.add(node);
    }

    /**
     * The root's cost is divided by the summed running probabilities of the sharing nodes.
     * Example: cost 6 over probabilities 1 and 0.5 gives 4. With no sharing nodes the divisor is
     * zero.
     */
    public double getSplitCost() {
        double totalRepeats = expressionNodes.stream().mapToDouble(e -> e.runningProbability).sum();
        return root.cost / totalRepeats;
    }

    public ExpressionNode getRoot() {
        return root;
    }

    /**
     * Only an exact 1.0 counts, so a use under any AND/OR/IF branch after the first does not make
     * it sure to run.
     */
    public boolean sureToRun() {
        return expressionNodes.stream().anyMatch(e -> e.runningProbability == 1.0);
    }

    public void setRoot(ExpressionNode root) {
        // The new root must already be detached from any parent.
        assert (root.parentNode == null);
        this.root = root;
    }

    /**
     * Get type of the root node
     *
     * If undergoing extraction, root node is always a CommonExpressionNode
     *
     * @return type of the root expression
     */
    public RelDataType getType() {
        ExpressionNode node = root;
        // note the root node of nested common expression must be common expression
        while (node instanceof CommonExpressionNode) {
            // A root can itself be a reference to another common expression, so the loop follows
            // the chain down to a RexExpressionNode.
            node = ((CommonExpressionNode) node).commExpression.root;
        }
        return ((RexExpressionNode) node).rexNode.getType();
    }

    /**
     * Get all dependent nodes, post order traversal guarantees that node is added to list
     * only if all its dependent nodes are added in previous steps.
     *
     * @return all expressions this expression depends on, there may be duplications
     */
    public List<CommonExpression> getDependencies() {
        List<CommonExpression> dependencies = new ArrayList<>();
        new PostOrderVisitor(node -> {
            if (node instanceof CommonExpressionNode) {
                dependencies.add(((CommonExpressionNode) node).commExpression);
            }
        }).go(root);
        return dependencies;
    }

    /**
     * Bind the common expression to the longest common prefix of all its sharing nodes.
     *  except the case CASE/WHEN/IF sensitivity
     */
    void bind() {
        // Needs at least two sharing nodes. The last ancestor they all share is the deepest node
        // above every use.
        assert expressionNodes.size() > 1;
        List<ExpressionNode> commonPrefix = expressionNodes.get(0).getAncestors();
        for (int i = 1; i < expressionNodes.size(); ++i) {
            commonPrefix = longestCommonPrefix(commonPrefix, expressionNodes.get(i).getAncestors());
        }
        // This holds only if all uses lie in one tree, since then they share at least the root.
        assert !commonPrefix.isEmpty();
        ExpressionNode lowestAncestor = commonPrefix.get(commonPrefix.size() - 1);
        // This binds this expression through the node's own reference, which is the same object as
        // this.
        lowestAncestor.bindings.add(expressionNodes.get(0).commExpression);
    }

    /**
     * bind the given expression at the root of this expression
     */
    void bindRoot(CommonExpression commonExpression) {
        root.bindings.add(commonExpression);
    }

    static <T> List<T> longestCommonPrefix(List<T> list1, List<T> list2) {
        List<T> result = new ArrayList<>();
        Iterator<T> it1 = list1.iterator();
        Iterator<T> it2 = list2.iterator();

        while (it1.hasNext() && it2.hasNext()) {
            T val1 = it1.next();
            T val2 = it2.next();
            // The comparison uses identity, and the prefix stops at the first mismatch.
            if (val1 != val2)
                break;
            result.add(val1);
        }
        return result;
    }

    @Override
    public String toString() {
        return "CommonExpr{" +
                "id=" + id +
                ", num uses=" + expressionNodes.size() +
                '}';
    }
}
