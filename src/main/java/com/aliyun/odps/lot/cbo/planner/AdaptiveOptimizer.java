/*
 * Finds merge joins and sorted aggregates in a physical plan that the enabled adaptive options may
 * rebuild, then rebuilds them. rewrite runs two passes over one instance that share its sets.
 * NonOptimizedVisitor walks every root-to-leaf path, records the run of nodes from the first
 * reshuffling node downward, and sorts those reshuffling nodes into candidate, root and
 * keep-in-form sets. AdaptiveRewriter then reads those sets and swaps chosen nodes in their
 * parents for rebuilt copies, caching each copy. The find pass must finish before the rewrite pass
 * starts.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class AdaptiveOptimizer {

    /**
     * Merge joins and sorted aggregates that were the only reshuffling node on some path, with
     * their option on; the rewriter rebuilds these.
     */
    private Set<RelNode> nonOptimizedNodes = new HashSet<>();

    //mj 对应的 path
    private Multimap<RelNode, LinkedHashSet<RelNode>> shuffleOptimizedRootNode2Path = ArrayListMultimap.create();

    /**
     * Reshuffling nodes from paths holding two or more of them; membership vetoes any rewrite in
     * replace, even when another path put the same node in the candidate or root set.
     */
    private Set<RelNode> shuffleOptimizedNodes = new HashSet<>();

    /**
     * Merge joins picked by the aggressive rule; replace rebuilds them only when their input with
     * the most rows is a streamline read.
     */
    private Set<RelNode> shuffleOptimizedRootNodes = Sets.newHashSet();

    /**
     * Original node to its rebuilt copy, so a node reached through several parents is copied once
     * and every parent gets the same copy.
     */
    private Map<RelNode, RelNode> rewrittenNodeMap = new HashMap<>();

    private final NonOptimizedVisitor visitor = new NonOptimizedVisitor(this);

    private final AdaptiveRewriter rewriter = new AdaptiveRewriter(this);

    private final boolean enableAdaptiveHashJoin;
    private final boolean enableAdaptiveHashAggregate;
    private final OptimizerConfig config;

    /**
     * Matched with getClass, so subclasses of these types are not included.
     */
    private static final Set<Class> requiredShuffleNodes = new HashSet<>(
            ImmutableList.of(
                    OdpsPhysicalSortedAggregate.class,
                    OdpsPhysicalMergeJoin.class,
                    OdpsPhysicalWindow.class,
                    OdpsPhysicalUserDefinedMergeJoin.class
            )
    );

    private AdaptiveOptimizer(OptimizerConfig config, boolean enableAdaptiveHashJoin, boolean enableAdaptiveHashAggregate) {
        this.config = config;
        this.enableAdaptiveHashAggregate = enableAdaptiveHashAggregate;
        this.enableAdaptiveHashJoin = enableAdaptiveHashJoin;
    }

    public static RelNode rewrite(RelNode root) {
        OptimizerConfig config = OdpsRelContext.getInstance(root.getCluster()).getConfig();
        boolean adaptiveHashJoin = config.enableMergeJoinDegeneratedToHashJoin();
        boolean adaptiveHashAggregate = config.enableAdaptiveHashAggregate();

        // With both options off no visitor runs and the plan comes back as given.
        if (!adaptiveHashJoin && !adaptiveHashAggregate) {
            return root;
        }

        AdaptiveOptimizer degenerator = new AdaptiveOptimizer(config, adaptiveHashJoin, adaptiveHashAggregate);

        degenerator.visitor.find(root);

        return degenerator.rewriter.rewrite(root);
    }

    /**
     * Decides which nodes open or extend a reshuffle chain: the listed classes, function scans,
     * projects with a non-deterministic expression, table sinks or adhoc-sink inputs whose
     * distribution is not ANY or whose collation is not empty, and unions with sort fields; all
     * other nodes give false.
     */
    public static boolean isRequiredShuffleNode(RelNode node) {
        if (requiredShuffleNodes.contains(node.getClass())) {
            return true;
        }
        if (node instanceof OdpsPhysicalTableScanFunctionScan) {
            return true;
        }

        //有不确定性的Project需要打断重用
        if (node instanceof OdpsPhysicalProject) {
            for (RexNode rexNode: ((OdpsPhysicalProject)node).getProjects()) {
                if (!OdpsRelOptUtils.isDeterministic(rexNode)) {
                    return true;
                }
            }
        }

        //随机sink的情况下不需要打断重用
        if (node instanceof OdpsPhysicalTableSink) {
            RelTraitSet traitSet = node.getTraitSet();
            RelDistribution dist = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
            RelCollation collation = traitSet.getTrait(RelCollationTraitDef.INSTANCE);

            if (dist != RelDistributions.ANY || collation != RelCollations.EMPTY) {
                return true;
            }
        }

        //有序sink的情况下需要打断重用
        if (node instanceof OdpsPhysicalAdhocSink) {
            // Unlike a table sink, an adhoc sink is judged by its input's traits, not its own.
            RelTraitSet traitSet = node.getInput(0).getTraitSet();
            RelDistribution dist = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
            RelCollation collation = traitSet.getTrait(RelCollationTraitDef.INSTANCE);

            if (dist != RelDistributions.ANY || collation != RelCollations.EMPTY) {
                return true;
            }
        }
        if (node instanceof OdpsPhysicalUnion) {
            OdpsPhysicalUnion union = (OdpsPhysicalUnion)node;
            if (union.getCollation() != null && !union.getCollation().getFieldCollations().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    private static class NonOptimizedVisitor extends RelVisitor {

        private final AdaptiveOptimizer degenerator;

        NonOptimizedVisitor(AdaptiveOptimizer degenerator) { this.degenerator = degenerator; }

        /**
         * The path being extended: insertion-ordered pairs of node and "needs reshuffle" flag,
         * starting at the reshuffling node that opened it; null until the first push.
         */
        private LinkedHashSet<Pair<RelNode, Boolean>> shuffledNodesPerPath = null;
        /**
         * One entry per open reshuffle chain; classifyNode reads the top one when a path ends.
         */
        private Stack<LinkedHashSet<Pair<RelNode, Boolean>>> stack = new Stack<>();
        /**
         * True while the walk is below a reshuffling node whose path has not been classified yet.
         */
        private boolean requiredShuffle = false;

        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {

            // A reshuffling node opens a path only when none is open; later ones join it, and
            // ordinary nodes are recorded only once a path has entries.
            if (isRequiredShuffleNode(node)) {
                if (!requiredShuffle) {
                    // push stack [] -> [[new LinkedHashSet]]
                    push();
                    requiredShuffle = true;
                }
                // [[...]] -> [[...]] + require_shuffle_node
                addRequireShuffledNode(node);
            } else if (shuffledNodesPerPath != null && shuffledNodesPerPath.size() > 0) {
                // [[...]] -> [[...]] + non_shuffle_node, when not empty
                addNonRequiredShuffleNode(node);
            }
            //到达叶子节点或StreamlineRead时，对当前路径进行分类
            if ((isLeaf(node) || isStreamlineRead(node)) && requiredShuffle) {
                // A leaf or streamline read ends the path: the open path is classified and the
                // flag cleared, so a reshuffling node further down opens a fresh path.
                classifyNode(peek());
                requiredShuffle = false;
            }
            // Example: for a join over two leaf scans, the first scan clears the flag when it
            // classifies its path; restoring the saved value lets the second scan's path be
            // classified too.
            boolean needShuffle = requiredShuffle;
            int i = 0;

            for (RelNode input : node.getInputs()) {
                // re-mark requireShuffle for each input, since it may be modified in last input
                requiredShuffle = needShuffle;
                visit(input, i, node);
                i++;

                // when leave
                // popout the latest shuffle-chain, if there's multi-way tree
                if (node.getInputs().size() > 1) {
                    // With several inputs, the entries from this input downward are cut from the
                    // open path, so the next input's chain continues from the parent rather than
                    // after the previous sibling's nodes.
                    popForMultiInput(input);
                }
            }

            // Leaving a node drops the path it opened, recognized by the node being that path's
            // first entry; paths opened further down remain until their own opener is left.
            pop(node);
        }

        public void find(RelNode root) {
            super.go(root);
        }

        private boolean isLeaf(RelNode node) {
            return node.getInputs().isEmpty();
        }
        private boolean isStreamlineRead(RelNode node){
            return node instanceof OdpsPhysicalStreamlineRead;
        }
        private void addRequireShuffledNode(RelNode node) {
            assert shuffledNodesPerPath != null;
            shuffledNodesPerPath.add(Pair.of(node, true));
        }

        private void addNonRequiredShuffleNode(RelNode node) {
            assert shuffledNodesPerPath != null;
            shuffledNodesPerPath.add(Pair.of(node, false));
        }
        private LinkedHashSet<Pair<RelNode, Boolean>> peek() {
            return stack.peek();
        }

        private void pop(RelNode node) {
            if (stack.isEmpty()) {
                shuffledNodesPerPath = null;
                return;
            }
            shuffledNodesPerPath = stack.peek();
            if (!shuffledNodesPerPath.isEmpty()) {
                RelNode first = shuffledNodesPerPath.iterator().next().left;
                if (first == node) {
                    stack.pop();
                }
            }
        }

        private void popForMultiInput(RelNode node) {
            if (stack.isEmpty()) {
                shuffledNodesPerPath = null;
                return;
            }
            shuffledNodesPerPath = stack.peek();
            if (!shuffledNodesPerPath.isEmpty()) {
                Iterator<Pair<RelNode, Boolean>> it = shuffledNodesPerPath.iterator();
                boolean delete = false;
                while (it.hasNext()) {
                    Pair<RelNode, Boolean> pair = it.next();
                    //一旦发现该输入节点，该节点及其后续节点全部删除
                    if (delete) {
                        it.remove();
                    }
                    // Removal starts at the first entry equal to the input and runs to the end; if
                    // the input is absent nothing changes. Example: path [window, join, project]
                    // with input project becomes [window, join].
                    if (!delete && pair.left == node) {
                        delete = true;
                        it.remove();
                    }
                }
            }
        }

        private void push() {
            shuffledNodesPerPath = new LinkedHashSet<>();
            stack.push(shuffledNodesPerPath);
        }

        private int requireShuffleNodesCount(LinkedHashSet<Pair<RelNode, Boolean>> shuffledNodes) {
            int count = 0;
            for (Pair<RelNode, Boolean> relNode : shuffledNodes) {
                if (relNode.right) {
                    count++;
                }
            }
            return count;
        }

        /**
         * A reshuffling union is dropped when no reshuffling node follows it; if one does, the
         * original path is returned with the union still counted. Example: [window, sorted union,
         * project] becomes [window, project] with count 1, while [sorted union, merge join] stays
         * whole with count 2.
         */
        private LinkedHashSet<Pair<RelNode,Boolean>> filterUnion(LinkedHashSet<Pair<RelNode, Boolean>> shuffledNodes ) {
            LinkedHashSet<Pair<RelNode,Boolean>> nodes = Sets.newLinkedHashSet();
            boolean hasUnion = false;
            for (Pair<RelNode,Boolean> node: shuffledNodes) {
                if (node.left instanceof OdpsPhysicalUnion && node.right) {
                    hasUnion = true;
                    continue;
                } else if (hasUnion && node.right) {
                    return shuffledNodes;
                }
                nodes.add(node);
            }

            return nodes;
        }

        /**
         * Zero reshuffling nodes leaves the path unclassified, one makes a candidate, two follow
         * the aggressive rule when enabled, and any other case keeps every reshuffling node in
         * form.
         */
        private void classifyNode(LinkedHashSet<Pair<RelNode, Boolean>> shuffledNodes) {

            LinkedHashSet<Pair<RelNode, Boolean>> filteredNodes = filterUnion(shuffledNodes);

            int num = requireShuffleNodesCount(filteredNodes);
            if (num == 0) {
                return;
            } else if (num == 1) {
                // The first entry of the filtered path is tested; it becomes a candidate only if
                // it is a merge join or sorted aggregate whose option is on.
                RelNode node = filteredNodes.iterator().next().left;
                if (degenerator.enableAdaptiveHashJoin && node instanceof OdpsPhysicalMergeJoin) {
                    degenerator.nonOptimizedNodes.add(node);
                }
                if (degenerator.enableAdaptiveHashAggregate & node instanceof OdpsPhysicalSortedAggregate) {
                    degenerator.nonOptimizedNodes.add(node);
                }
            } else if (num == 2) {
                if (degenerator.config.enableAggressiveAdaptiveHashJoin()) {
                    boolean first = true;
                    int collationCount = -1;
                    // The first reshuffling node, the higher one, sets the reference collation
                    // width; a merge join there becomes a root, anything else is kept in form. The
                    // second becomes a root, with the path prefix ending at it, only if it is a
                    // merge join sorted on fewer fields; otherwise it is kept. Example: an upper
                    // join sorted on 2 fields over a lower join sorted on 1 gives 1 < 2, so the
                    // lower join becomes a root.
                    for (Pair<RelNode, Boolean> pair : filteredNodes) {
                        boolean isRequiredShuffleNode = pair.right;
                        RelNode node = pair.left;
                        if (isRequiredShuffleNode) {
                            RelCollation collation = node.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
                            int count = collation.getFieldCollations().size();

                            // 必然走重分布的节点
                            if (first) {
                                collationCount = count;

                                if (node instanceof OdpsPhysicalMergeJoin) {
                                    degenerator.shuffleOptimizedRootNodes.add(node);
                                } else {
                                    degenerator.shuffleOptimizedNodes.add(node);
                                }
                                first = false;
                                continue;
                            }
                            if (count < collationCount) {
                                if (node instanceof OdpsPhysicalMergeJoin) {
                                    degenerator.shuffleOptimizedRootNodes.add(node);
                                    LinkedHashSet<RelNode> path = cutPath(filteredNodes, node);
                                    degenerator.shuffleOptimizedRootNode2Path.put(node, path);
                                } else {
                                    degenerator.shuffleOptimizedNodes.add(node);
                                }
                                collationCount = count; // update smallest collationCount so far.
                            } else {
                                degenerator.shuffleOptimizedNodes.add(node);
                            }
                        }
                    }
                } else {
                    // Without the aggressive option every reshuffling node on a two-node path
                    // keeps its form.
                    for (Pair<RelNode,Boolean> pair : filteredNodes) {
                        if (pair.right) {
                            degenerator.shuffleOptimizedNodes.add(pair.left);
                        }
                    }
                }
            } else {
                for (Pair<RelNode,Boolean> pair : filteredNodes) {
                    if (pair.right) {
                        degenerator.shuffleOptimizedNodes.add(pair.left);
                    }
                }
            }
        }


        /**
         * Returns the path's nodes in order up to and including the target, without the flags; if
         * the target is absent the whole path is returned.
         */
        private LinkedHashSet<RelNode> cutPath(LinkedHashSet<Pair<RelNode, Boolean>> nodes, RelNode targetMergeJoin) {
            LinkedHashSet<RelNode> path = new LinkedHashSet<>();
            for (Pair<RelNode, Boolean> pair : nodes) {
                path.add(pair.left);
                if (pair.left == targetMergeJoin) {
                    break;
                }
            }
            return path;
        }
    }

    private static class AdaptiveRewriter extends InputReplacerVisitor {

        private final AdaptiveOptimizer degenerator;

        AdaptiveRewriter(AdaptiveOptimizer degenerator) { this.degenerator = degenerator; }

        @Override
        public void visit(RelNode node, int ordinal,
                          RelNode parent) {
            // After the inherited visit, replace decides whether this node is swapped, in its
            // parent at the same ordinal, for a rebuilt copy.
            super.visit(node, ordinal, parent);
            replace(parent, ordinal, node);
        }

        public RelNode rewrite(RelNode root) { return super.go(root); }

        /**
         * Returns the index of the input with the largest estimated row count; the strict
         * comparison gives ties to the later input. Example: inputs of 100 and 5000 rows give 1,
         * and two inputs of 300 rows also give 1.
         */
        private int getPrime(RelNode node) {
            RelMetadataQuery mq = OdpsRelMetadataQuery.instance();
            return Ord.zip(node.getInputs()).stream()
                    .reduce((i, o) -> mq.getRowCount(i.e).doubleValue() > mq.getRowCount(o.e).doubleValue() ? i : o)
                    .get().i;
        }

        private void replace(RelNode parent, int ordinal, RelNode node) {
            // A merge join is considered only with the hash-join option on and when no path marked
            // it as kept in form; only roots require a streamline read as their largest input.
            if (degenerator.enableAdaptiveHashJoin && node instanceof OdpsPhysicalMergeJoin && !degenerator.shuffleOptimizedNodes.contains(node)) {
                int prime = -1;
                RelNode mj = null;
                // Roots are tested first, so a join in both the root and candidate sets follows
                // the root rule.
                if (degenerator.shuffleOptimizedRootNodes.contains(node)) {
                    mj = degenerator.rewrittenNodeMap.get(node);
                    if (mj == null) {
                        prime = getPrime(node);
                        //prime 输入必须是StreamlineRead
                        if (!(node.getInput(prime) instanceof OdpsPhysicalStreamlineRead)) {
                            prime = -1;
                        }
                    }
                } else if (degenerator.nonOptimizedNodes.contains(node)) {
                    mj = degenerator.rewrittenNodeMap.get(node);
                    if (mj == null) {
                        prime = getPrime(node);
                    }
                }
                if (mj != null) {
                    replaceInput(parent, node, mj, null);
                } else if (prime != -1) {
                    //需要对path上的所有rel摘掉[有序，sort]
                    Collection<LinkedHashSet<RelNode>> paths = degenerator.shuffleOptimizedRootNode2Path.get(node);
                    //path list can be empty
                    Set<LinkedHashSet<RelNode>> deDuplicatedPaths = Sets.newHashSet(paths);
                    // The multimap yields an empty collection for a join with no recorded path, so
                    // only roots from the aggressive rule clear collations; the hash set drops
                    // identical paths recorded from several leaves, and the shared map makes a
                    // node common to two paths get copied once.
                    if (deDuplicatedPaths != null) {
                        Map<RelNode, RelNode> clearedCollationNodes = Maps.newHashMap();
                        for(LinkedHashSet<RelNode> path: deDuplicatedPaths) {
                            clearCollation(path, node, clearedCollationNodes);
                        }
                    }

                    // The join copy gets an empty collation and the index of its largest input,
                    // and is cached before the swap so later parents of the same join receive this
                    // copy.
                    mj = ((OdpsPhysicalMergeJoin) node).copy(node.getTraitSet().replace(RelCollations.EMPTY), node.getInputs(), prime);
                    degenerator.rewrittenNodeMap.put(node, mj);
                    replaceInput(parent, node, mj, null);
                }
            }
            else if (degenerator.enableAdaptiveHashAggregate && node instanceof OdpsPhysicalSortedAggregate
                && degenerator.nonOptimizedNodes.contains(node) && !degenerator.shuffleOptimizedNodes.contains(node)){
                OdpsPhysicalSortedAggregate sortedAgg = (OdpsPhysicalSortedAggregate)node;
                // A sorted aggregate is copied once with copy(input, true), cached, and then
                // placed in every parent that reaches it.
                RelNode rel = degenerator.rewrittenNodeMap.get(node);
                if (rel == null) {
                    rel = sortedAgg.copy(sortedAgg.getInput(), true);
                    degenerator.rewrittenNodeMap.put(sortedAgg, rel);
                }
                replaceInput(parent, node, rel, null);
            }
        }

        /**
         * Finds the last sort before the join on the path, then walks from that sort to the join,
         * replacing each node in between under its parent with a copy whose collation is empty;
         * the sort and join are not copied here. Example: path [upper join, sort, project, lower
         * join] puts a collation-free copy of the project under the sort.
         */
        private void clearCollation(LinkedHashSet<RelNode> path, RelNode node, Map<RelNode, RelNode> clearedCollationNodes) {
            RelNode nearestSort = null;
            for(RelNode rel: path) {
                if (rel instanceof OdpsPhysicalSort) {
                    nearestSort = rel;
                }
                if (rel == node) {
                    break;
                }
            }
            assert nearestSort != null;

            boolean startClearCollation = false;
            RelNode parent = null;

            for(RelNode rel: path) {
                if (rel == nearestSort) {
                    startClearCollation = true;
                    parent = rel;
                    continue;
                }
                if (rel == node) {
                    break;
                }

                if (startClearCollation) {
                    assert parent != null;

                    // A node already copied for an earlier path is reused: a parent still holding
                    // the original is pointed at the copy, otherwise it must already hold the
                    // copy; the walk continues from the copy.
                    RelNode clearedNewRel  = clearedCollationNodes.get(rel);
                    if (clearedNewRel != null) {
                        if (parent.getInputs().indexOf(rel) == -1) {
                            assert parent.getInputs().indexOf(clearedNewRel) != -1;
                        } else {
                            parent.replaceInput(parent.getInputs().indexOf(rel), clearedNewRel);
                        }
                        parent = clearedNewRel;
                        continue;
                    }

                    // The copy keeps the original inputs and replaceInput changes the parent in
                    // place, so the copy becomes the parent for the next step.
                    RelNode newRel = rel.copy(rel.getTraitSet().replace(RelCollations.EMPTY), rel.getInputs());
                    clearedCollationNodes.put(rel, newRel);
                    parent.replaceInput(
                            parent.getInputs().indexOf(rel), newRel
                    );
                    parent = newRel;
                }
            }
        }

        @Override
        public String getActionName() { return "AdaptiveOptimizer"; }
    }
}
