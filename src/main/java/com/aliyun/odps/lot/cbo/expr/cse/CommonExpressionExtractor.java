package com.aliyun.odps.lot.cbo.expr.cse;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.graph.DefaultDirectedGraph;
import org.apache.calcite.util.graph.DefaultEdge;
import org.apache.calcite.util.graph.Graphs;

/**
 * Extract common expressions from original expressions.
 * The original expressions are guaranteed eligible for optimization @{@link RexExpressionNode#eligibleForOptimization}
 *
 * Several prerequisites for a specific common expression extraction step
 *  1. Common expression classification by equals(), Ex: classifyNodes
 *  2. Sub-expression splits: the cost of the common part is shared among its uses as splitting cost,
 *      Ex: extractCommonExpressions
 *  Most of above two steps are board and deterministic, so Let's start from simplest one.
 *  3. Stop extractions to be done at some levels, Ex: extractCommonExpressionsWithLevel
 *
 *  Besides, we're not getting the optimal extraction, check extractCommonExpressionsWithLevel for more details.
 */
public class CommonExpressionExtractor {

    /**
     * Result of the extraction
     **/
    public class ExtractionResult {
        public final List<CommonExpression> simplifiedExpressions = new ArrayList<>();
        public final List<Pair<Integer, CommonExpression>> globalBindings = new ArrayList<>();
    }

    private final Map<Integer, CommonExpression> expressions = new HashMap<>();

    // Original expressions, also the roots of the complete expression tree(before optimization)
    private final List<RexNode> originalExpressions;

    public CommonExpressionExtractor(RexNode originalExpr) {
        this(ImmutableList.of(originalExpr));
    }

    public CommonExpressionExtractor(List<RexNode> originalExprs) {
        originalExpressions = originalExprs;
        // Ids are reset here so the original expressions get ids 0..n-1. getResult depends on that
        // split between originals and extracted expressions.
        CommonExpression.nextExpressionId = 0;
    }

    public ExtractionResult extractCommonExpressions() {
        if (!originalExpressions.isEmpty()) {
            // 1. build expression tree
            for (int i = 0; i < originalExpressions.size(); ++i) {
                // The expression id is stored as the root's parentOrdinal, so a root can later be
                // replaced by id.
                int exprId = CommonExpression.nextExpressionId++;
                RexExpressionNode root = RexExpressionNode.buildExpressionTree(originalExpressions.get(i), exprId);
                expressions.put(exprId, new CommonExpression(exprId, root));
            }
            // 2. calculate statistics needed for the next step
            // e.g. splitting cost
            expressions.values().forEach(e -> ExpressionNode.updateStats(e.getRoot()));
            // 3. extract level by level, from the top down
            int maxLevel = expressions.values().stream().mapToInt(e -> e.getRoot().level).max().getAsInt();
            int level = maxLevel - 1;
            // Level 0 holds leaves, which are never extracted.
            while (level >= 1) {
                extractCommonExpressionsWithLevel(level--);
            }
        }
        return getResult();
    }

    /**
     * Extract sub-expressions in the same equivalent sub-tree
     */
    public void extractCommonExpressionsWithLevel(int level) {
        boolean extractionPerformed = false;
        // Extraction changes the trees, so the stats are recomputed and this level is searched
        // again until a pass extracts nothing.
        do {
            extractionPerformed = false;
            // post-order traversal calculate level/cost/eligible info
            expressions.values().forEach(e -> ExpressionNode.updateStats(e.getRoot()));
            // search for all expressions with given level
            List<ExpressionNode> candidates = searchNodesWithLevel(level);
            // A single candidate cannot be shared.
            if (candidates.size() < 2) return;
            // classify expressions by their equivalence
            List<List<ExpressionNode>> equivalentClasses = classifyNodes(candidates);
            // if no common expressions, skip
            if (equivalentClasses.isEmpty()) return;
            // for each class, extraction common part.
            for (List<ExpressionNode> eqClass : equivalentClasses) {
                // Note that currently we try our best
                // not aggressively underline all candidates. We see if it worth it
                CommonExpression newExpr = extractCommonExpressions(eqClass);
                if (newExpr != null) {
                    expressions.put(newExpr.id, newExpr);
                    extractionPerformed = true;
                }
            }
        } while (extractionPerformed);
    }

    /**
     * Extract the "perfectly" match iteratively
     * It's deemed perfect if their sub-trees are same, require:
     *   1. same structure
     *   2. one-one correspondence between node of subtrees that has RexInputRef, if has
     *   3. equivalent literal values
     *   4. same functions
     *
     * It's hard to do further matching due to it's unclear how to assign input refs, which involves
     *  parent node, that's why we can not support pattern like this temporarily
     *   A. $0 + 1
     *   B. $1 + 1 original
     *   C. $0 / 2 + 1 => B will be choosed as common-expr if A has higher probability
     *
     * @return the new common expression, or null if the extraction brings no gain
     */
    private CommonExpression extractCommonExpressions(List<ExpressionNode> equalNodes) {
        // check if it worth the cost
        double curCost = equalNodes.stream().mapToDouble(e -> e.cost).sum();
        CommonExpression com = new CommonExpression(equalNodes.get(0));
        List<CommonExpressionNode> commonNodes = new ArrayList<>(equalNodes.size());
        for (ExpressionNode node : equalNodes) {
            // note, we're using the same CommonExpr everywhere
            CommonExpressionNode comNode = new CommonExpressionNode(com);
            com.addSharingNode(comNode);
            commonNodes.add(comNode);
        }
        // new cost calculation, split the original decart tree,
        // extract common part as common node with different binding points
        // Note the cost includes the splitting cost.
        double newCost = commonNodes.stream().mapToDouble(e -> e.getSelfCost()).sum();
        // No gain, skip
        if (newCost >= curCost) return null;
        for (int i = 0; i < equalNodes.size(); ++i) {
            ExpressionNode oldNode = equalNodes.get(i);
            ExpressionNode newNode = commonNodes.get(i);

            // Each reference takes over the old node's place. A parentless old node was a root,
            // and its parentOrdinal holds the expression id.
            newNode.setParent(oldNode.parentNode, oldNode.parentOrdinal);
            ExpressionNode parent = oldNode.parentNode;
            if (parent != null) {
                parent.childNodes.set(oldNode.parentOrdinal, newNode);
            } else {    // old node was the root of an expression, parentOrdinal holds its id
                expressions.get(oldNode.parentOrdinal).setRoot(newNode);
            }

            // oldNode will be the root for common expressions now
            oldNode.setParent(null, com.id);
        }

        return com;
    }

    /**
     * Search nodes that with specified level and which both sub-trees was eligible for optimization;
     */
    List<ExpressionNode> searchNodesWithLevel(int level) {
        List<ExpressionNode> nodesWithLevel = new ArrayList<>();

        ExpressionTreeVisitor levelVisitor = new PostOrderVisitor(node ->  {
            if (node.level == level && node.eligible) {
                nodesWithLevel.add(node);
            }
        });
        // collect matching nodes from every expression tree
        expressions.values().forEach(expr -> levelVisitor.go(expr.getRoot()));
        return nodesWithLevel;
    }

    /**
     * classify nodes by equals method
     * @param nodes with specific level
     * @return equivalent classes, note it might be empty
     */
    static List<List<ExpressionNode>> classifyNodes(List<ExpressionNode> nodes) {
        List<List<ExpressionNode>> equalNodes = new ArrayList<>();

        for (ExpressionNode candidate : nodes) {
            List<ExpressionNode> equalList = null;
            for (List<ExpressionNode> list : equalNodes) {
                if (list.get(0).equals(candidate)) {
                    equalList = list;
                    break;
                }
            }
            if (equalList == null) {
                equalList = new ArrayList<ExpressionNode>();
                equalNodes.add(equalList);
            }
            equalList.add(candidate);
        }

        // Classes with fewer than two members are dropped, since nothing is shared. The grouping
        // compares each candidate with every existing class, so it is quadratic.
        return equalNodes.stream().filter(list -> list.size() >= 2).collect(Collectors.toList());
    }


    private DefaultDirectedGraph<CommonExpression, DefaultEdge> getCommonExpressionDependenceGraph() {
        DefaultDirectedGraph<CommonExpression, DefaultEdge> graph = DefaultDirectedGraph.create();
        for (CommonExpression expr : expressions.values()) {
            List<CommonExpression> dependencies = expr.getDependencies();
            for (CommonExpression target : dependencies) {
                // Vertices are added only for expressions that have dependencies or are depended
                // on, so isolated expressions never enter the graph.
                graph.addVertex(expr);
                graph.addVertex(target);
                graph.addEdge(expr, target);
            }
        }
        return graph;
    }

    private ExtractionResult getResult() {
        DefaultDirectedGraph<CommonExpression, DefaultEdge> graph = getCommonExpressionDependenceGraph();
        Graphs.FrozenGraph<CommonExpression, DefaultEdge> frozenGraph = Graphs.makeImmutable(graph);

        // find common-expressions that are referenced from original expression
        // imagine the extract process as the perspective of an original expression,
        // a common-expression might be included by multi-original-expressions' extraction results
        Map<Integer, Set<Integer>> exprReferences = new HashMap<>();

        // For each source (original or extracted), this records every extracted expression
        // reachable from it through references.
        for (int i = 0; i < CommonExpression.nextExpressionId; ++i) {
            CommonExpression src = expressions.get(i);
            if (src == null) continue;

            for (int j = originalExpressions.size(); j < CommonExpression.nextExpressionId; ++j) {
                CommonExpression dst = expressions.get(j);
                if (dst == null) continue;
                List<CommonExpression> path = frozenGraph.getShortestPath(src, dst);
                if (path != null && !path.isEmpty()) {
                    Set<Integer> mainExprs = exprReferences.computeIfAbsent(j, k -> new HashSet<>());
                    mainExprs.add(i);
                }
            }
        }

        // 1. add simplified original expressions
        ExtractionResult result = new ExtractionResult();
        for (int i = 0; i < originalExpressions.size(); ++i) {
            result.simplifiedExpressions.add(expressions.get(i));
        }

        // 2. binding varDef to simplified/common expression trees
        // bind each var to the RexNode generated with original expressons
        for (int i = CommonExpression.nextExpressionId - 1; i >= originalExpressions.size(); --i) {
            CommonExpression varDef = expressions.get(i);
            if (varDef == null) continue;

            Set<Integer> parents = exprReferences.get(i);
            // An extracted expression is expected to be reached from at least one source.
            assert !parents.isEmpty();
            // Reached from one source, which must be an original, so it binds at the deepest
            // ancestor shared by its uses.
            if (parents.size() == 1) {
                int parent = parents.iterator().next();
                assert parent < originalExpressions.size();
                varDef.bind();
            } else {
                Set<Integer> referencedParents = parents.stream().filter(p -> p < originalExpressions.size()).collect(Collectors.toSet());
                // Reached from exactly one original, plus other extracted expressions, so it binds
                // at that original's root.
                if (referencedParents.size() == 1) {
                    int mainExprId = referencedParents.iterator().next();
                    expressions.get(mainExprId).bindRoot(varDef);
                } else {
                    // Used by several originals, so it becomes a global binding.
                    result.globalBindings.add(Pair.of(varDef.id, varDef));
                }
            }
        }
        return result;
    }

}
