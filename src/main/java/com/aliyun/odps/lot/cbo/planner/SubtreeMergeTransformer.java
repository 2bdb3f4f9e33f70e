/*
 * Merges equivalent subtrees of a physical plan so that each shared piece appears once. transform
 * first makes each repeated VirtualRoot input a distinct copy. SignatureGenerator then walks the
 * plan bottom-up and groups nodes by a signature folded from leaf to root. EquivalentRewriter
 * walks the plan again and points each node's parent at an earlier-visited node of the same group
 * that is identical. For scans of one table that can merge, it points the parent instead at a new
 * scan over the union of their columns, with projects restoring each old shape; dynamic filter
 * consumers whose producers moved are re-pointed afterwards, and optional streamline and union
 * split passes follow.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalIdentifier;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.DotPrinter;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Util;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubtreeMergeTransformer implements Transformer {

  private static final Log LOG = LogFactory.getLog(SubtreeMergeTransformer.class);
  /**
   * Read only in transform, to decide whether the shared streamline split and union split passes
   * run.
   */
  private final OptimizerConfig config;

  public SubtreeMergeTransformer(OptimizerConfig config) {
    this.config = config;
  }

  /**
   * Leaf nodes (table scans and values) start a new signature from their own identifier;
   * other nodes fold their own signature into the running one.
   **/

  private static class SignatureGenerator extends RelVisitor {

    /**
     * Signature of each visited node, used by the rewriter to find the node's group.
     */
    HashMap<RelNode, Integer> rel2Signature = Maps.newHashMap();
    /**
     * Groups nodes by signature in post-order visit order; a group with more than one entry is
     * what EquivalentRewriter tries to merge. A node reached twice through a shared input is
     * listed twice.
     */
    ListMultimap<Integer, RelNode> signature2Rel = ArrayListMultimap.create();

    /**
     * Running value carried from one visit to the next: children are visited before their parent,
     * so it holds the value left by the last child subtree when the parent folds in its own
     * signature.
     */
    private int hashCode;

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Descending first makes the walk post-order, so a parent's signature builds on its inputs:
      // a scan with signature 5 under a project with signature 3 gives the scan 5 and the project
      // 5 ^ 3 = 6.
      super.visit(node, ordinal, parent);
      if (node instanceof OdpsPhysicalTableScan || node instanceof OdpsPhysicalValues) {
        this.hashCode = ((OdpsPhysicalIdentifier) node).getSignature(false);
      } else if (node instanceof OdpsPhysicalIdentifier) {
        this.hashCode ^= ((OdpsPhysicalIdentifier) node).getSignature(false);
      } else {
        // Any other node kind is unexpected; with assertions off it simply records the previous
        // running value.
        assert false;
      }
      signature2Rel.put(this.hashCode, node);
      rel2Signature.put(node, hashCode);
    }
  }

  private static class DynamicFilterProducerGenerator extends RelVisitor {

    /**
     * Producer per signature found in one walk; a later producer with the same signature replaces
     * an earlier one, and one without a recorded signature is stored under a null key.
     */
    Map<Integer, RelNode> signature2RelNode = Maps.newHashMap();
    HashMap<RelNode, Integer> rel2Signature;

    public DynamicFilterProducerGenerator(HashMap<RelNode, Integer> rel2Signature) {
      this.rel2Signature = rel2Signature;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof DynamicFilterProducer) {
        signature2RelNode.put(rel2Signature.get(node), node);
      }
      super.visit(node, ordinal, parent);
    }

    public Map<Integer, RelNode> getSignature2RelNode() {
      return signature2RelNode;
    }

  }

  /**
   * After RelNode merge, DynamicFilterConsumers might need to updated
   */
  private static class DynamicFilterConsumerUpdater extends RelVisitor {

    /**
     * Maps a replaced producer to its replacement, which may itself have been replaced, or to null
     * when the new subtree had no producer of that signature.
     */
    Map<RelNode, RelNode> oldRelNode2New;

    public DynamicFilterConsumerUpdater(
        Map<RelNode, RelNode> oldRelNode2New) {
      this.oldRelNode2New = oldRelNode2New;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof DynamicFilterConsumer) {
        DynamicFilterConsumer consumer = (DynamicFilterConsumer) node;
        RelNode filterSrc = consumer.getFilterSrc();
        if (oldRelNode2New.containsKey(filterSrc)) {
          // The copy keeps the probe and keys but takes the final replacement of the filter
          // source, and is swapped into the parent at the first input position holding this
          // consumer.
          RelNode newConsumer = consumer.copy(consumer.getProbe(),
                                              getDestNode(filterSrc),
                                              consumer.getKeys());
          parent.replaceInput(parent.getInputs().indexOf(node), newConsumer);
        }
      }
      super.visit(node, ordinal, parent);
    }

    private RelNode getDestNode(RelNode node) {
      // Follows replacement chains to their end: with A mapped to B and B to C, A resolves to C. A
      // null mapping returns the node itself, so a consumer whose producer had no match is copied
      // with the same source.
      RelNode id = oldRelNode2New.get(node);
      if (id == null) {
        return node;
      } else if (oldRelNode2New.containsKey(id)) {
        return getDestNode(id);
      } else {
        return id;
      }
    }
  }

  private static class EquivalentRewriter extends InputReplacerVisitor {

    private final HashMap<RelNode, Integer> rel2Signature;
    private final ListMultimap<Integer, RelNode> signature2Rel;
    /**
     * Replaced producer to replacement, filled by every replaceInput and read once the walk ends.
     */
    private final Map<RelNode, RelNode> oldProducer2New = Maps.newHashMap();

    // 需要保存RelNode的parent：当前TableScan已有的parent，需要新的parent指向新project
    private OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();

    /**
     * Nodes already fully processed; only these are merge targets, so a node is folded into an
     * earlier equivalent rather than one still being rewritten.
     */
    private Set<RelNode> visitedRelNodes = new HashSet<RelNode>();

    public EquivalentRewriter(HashMap<RelNode, Integer> rel2Signature,
                              ListMultimap<Integer, RelNode> signature2Rel) {
      this.rel2Signature = rel2Signature;
      this.signature2Rel = signature2Rel;
    }

    public RelNode go(RelNode root) {
      // 构建node2Parent映射
      relNode2ParentMapping.go(root);

      // Parents are mapped before the walk because scan merging rewires every parent of a
      // candidate, not only the one on the current visiting path.
      root = super.go(root);
      // The extra consumer walk runs only when some producer was replaced.
      if (!oldProducer2New.isEmpty()) {
        DynamicFilterConsumerUpdater updater = new DynamicFilterConsumerUpdater(oldProducer2New);
        root = updater.go(root);
      }
      return root;
    }

    /**
     * Merges two scans of the same table into one table covering the union of their columns,
     * with sorted-column, all-column predicates and dynamic filters of both.
     **/
    private OdpsRelOptTable mergeOdpsRelOptTable(TableScan node, TableScan candidate) {
      RexBuilder rexBuilder = node.getCluster().getRexBuilder();
      final OdpsRelOptTable nodeOptTbl = (OdpsRelOptTable) node.getTable();
      final OdpsRelOptTable candidateOptTbl = (OdpsRelOptTable) candidate.getTable();

      // ImmutableBitSet drops duplicates and lists indices ascending: projects [3, 1] and [1, 5]
      // give [1, 3, 5].
      final List<Integer> newProjects = ImmutableBitSet
          .builder()
          .addAll(nodeOptTbl.getProjects())
          .addAll(candidateOptTbl.getProjects())
          .build()
          .asList();

      // A table counts as clustered when its distribution type is anything other than ANY.
      final boolean t1Clustering = nodeOptTbl.getDistribution().getType() != RelDistribution.Type.ANY;
      final boolean t2Clustering = candidateOptTbl.getDistribution().getType() != RelDistribution.Type.ANY;

      OdpsRelOptTable t1 = (OdpsRelOptTable) nodeOptTbl.transform(newProjects, rexBuilder);
      OdpsRelOptTable t2 = (OdpsRelOptTable) candidateOptTbl.transform(newProjects, rexBuilder);

      OdpsRelOptTable merged;
      // The node's table is the base for the sorted-column merge when it is clustered and the
      // candidate either is not or has a first collation that the node's satisfies; otherwise the
      // candidate's table is. First collations are read only when both tables are clustered.
      if ((t1Clustering && (!t2Clustering || nodeOptTbl.getCollationList().get(0)
          .satisfies(candidateOptTbl.getCollationList().get(0))))) {
        merged = t1.mergeSortedColumnPred(t2, rexBuilder);
      } else {
        merged = t2.mergeSortedColumnPred(t1, rexBuilder);
      }
      merged.setDynamicFilters(mergeDynamicFilterData(t1, t2));
      merged.setTableAllColumnPred(mergeAllColumnPred(node.getCluster(), t1, t2, rexBuilder));
      return merged;
    }

    /**
     * Builds a project over the merged scan that reproduces what a consumer of the old scan saw.
     * If the parent is an OdpsPhysicalProject of plain column references, the result stands in for
     * that parent project and the flag is true. Otherwise it stands in for the old scan, with its
     * column list and names.
     */
    private Pair<Boolean, RelNode> createProject(OdpsPhysicalTableScan newTableScan,
                                                 OdpsPhysicalTableScan oldTableScan,
                                                 RelNode parentOfCandidate) {
      Boolean mergedWithProject = false;
      List<Integer> projects = null;
      List<String> names = null;

      // Every expression must be a plain column reference; a single other expression drops back to
      // mirroring the old scan.
      if (parentOfCandidate != null && parentOfCandidate instanceof OdpsPhysicalProject) {
        projects = Lists.newArrayList();
        names = Lists.newArrayList();
        for (int i = 0; i < ((Project) parentOfCandidate).getProjects().size(); i++) {
          final RexNode expr = ((Project) parentOfCandidate).getProjects().get(i);
          if (!(expr instanceof RexInputRef)) {
            // projects = null, 说明第1次merge未使用project，然后需要使用原tablescan作为input构建project2
            // 由于第1次表扫描信息merge多次，所以relop tablescan已不是完整的（project已有问题）
            // 需要在新建project2中获取最全的scan信息
            projects = null;
            names = null;
            break;
          }

          // Each reference is mapped through the old scan's project list to a table column: refs
          // $1, $0 over old projects [1, 5] give columns [5, 1].
          final int referIndex = ((RexInputRef) expr).getIndex();
          projects.add(((OdpsRelOptTable) oldTableScan.getTable()).getProjects().get(referIndex));
          names.add(parentOfCandidate.getRowType().getFieldNames().get(i));
        }
      }

      if (projects == null) {
        projects = ((OdpsRelOptTable) oldTableScan.getTable()).getProjects();
        names = oldTableScan.getRowType().getFieldNames();
      } else {
        mergedWithProject = true;
      }

      RexBuilder rexBuilder = oldTableScan.getCluster().getRexBuilder();
      ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
      for (Integer i : projects) {
        // Each table column is located by position in the merged scan: columns [5, 1] over merged
        // projects [1, 3, 5] give refs $2 and $0.
        int indexOfPrj = ((OdpsRelOptTable) newTableScan.getTable()).getProjects().indexOf(i);
        builder.add(rexBuilder.makeInputRef(newTableScan.getTable().getRowType().getFieldList()
                                                .get(indexOfPrj).getType(), indexOfPrj));
      }
      List<RexNode> exprs = builder.build();
      // The row type reuses the chosen names, so the project keeps the column names of whatever it
      // replaces.
      RelNode prj = OdpsPhysicalProject.create(newTableScan, exprs,
                                               RexUtil.createStructType(oldTableScan.getCluster().getTypeFactory(),
                                                                        exprs, names, null));
      if (LOG.isDebugEnabled()) {
        LOG.debug("Create Project2(" + prj + ") of TableScan(" + newTableScan + ")");
      }

      return Pair.of(mergedWithProject, prj);
    }

    private boolean rewrite(RelNode node, RelNode parent) {
      // Only nodes whose signature group holds more than one entry, itself included, go on to the
      // merge search.
      Integer key = rel2Signature.get(node);
      if (key != null && signature2Rel.get(key) != null &&
          signature2Rel.get(key).contains(node) && signature2Rel.get(key).size() > 1) {
        List<RelNode> values = signature2Rel.get(key);

        for (RelNode candidate : values) {
          if (visitedRelNodes.contains(candidate)) {
            if (node instanceof OdpsPhysicalTableScan) {
              if (candidate instanceof OdpsPhysicalTableScan &&
                  node.getTable() instanceof OdpsRelOptTable &&
                  candidate.getTable() instanceof OdpsRelOptTable) {
                OdpsRelOptTable tbl = (OdpsRelOptTable) node.getTable();
                OdpsRelOptTable relTbl = (OdpsRelOptTable) candidate.getTable();
                // When the tables cannot merge, the loop moves on to the next visited candidate.
                if (tbl.canMerge(relTbl)) {

                  // The candidate is reused as is when both scans match in columns, traits and
                  // both predicate digests, and also whenever either side has nested column paths;
                  // only the dynamic filters are combined, into the candidate's table.
                  if ((tbl.getDigestOfColumn().equals(relTbl.getDigestOfColumn()) &&
                       node.getTraitSet().equals(candidate.getTraitSet()) &&
                       tbl.getDigestOfSortedColPredicate()
                           .equals(relTbl.getDigestOfSortedColPredicate()) &&
                       tbl.getDigestOfAllColPredicate()
                           .equals(relTbl.getDigestOfAllColPredicate())) ||
                      !tbl.getDigestOfNestedColumnPaths().isEmpty() ||
                      !relTbl.getDigestOfNestedColumnPaths().isEmpty()) {
                    ((OdpsRelOptTable) candidate.getTable())
                        .setDynamicFilters(mergeDynamicFilterData(tbl, relTbl));
                    replaceInput(parent, node, candidate, relNode2ParentMapping);

                    // TODO: Support nestedColumnPaths and dynamic filter
                  } else {
                    // parent -> node(scan1)
                    // 构造scan2包含的所有父节点(如果parent为null，则scan2的父为空)
                    // OdpsPhysicalProject1
                    // |
                    // parent -> scan2
                    // 构造新的scan3，包含scan1和scan2的所有字段
                    // OdpsPhysicalProject2
                    // |
                    // OdpsPhysicalTableScan(scan3)
                    // 对node(scan1)一样会加个project指向scan3
                    // 把signature2Rel中的scan2变换为scan3做后续判断
                    OdpsPhysicalTableScan tableScan = (OdpsPhysicalTableScan) node;
                    OdpsPhysicalTableScan candidateTableScan = (OdpsPhysicalTableScan) candidate;
                    OdpsPhysicalTableScan newTableScan = OdpsPhysicalTableScan.create(candidateTableScan.getCluster(),
                                                                                      mergeOdpsRelOptTable(tableScan,
                                                                                                           candidateTableScan));

                    // scan需要生成与之对应的project，加到它的所有父节点之上
                    List<RelNode> parentsOfCandidateTableScan = Lists.newArrayList();
                    // if relNode2ParentMapping return null , it means its parent is null.
                    if (relNode2ParentMapping.getParents(candidateTableScan) == null) {
                      // A null entry stands for a scan with no parent; its project is still built,
                      // but the replacement under a null parent does nothing.
                      parentsOfCandidateTableScan.add(null);
                    } else {
                      parentsOfCandidateTableScan.addAll(relNode2ParentMapping.getParents(candidateTableScan));
                    }
                    for (RelNode parentOfCandidate : parentsOfCandidateTableScan) {
                      Pair<Boolean, RelNode> prjOfCandidate = createProject(newTableScan,
                                                                            candidateTableScan,
                                                                            parentOfCandidate);

                      // A project that absorbed the parent project replaces that parent under all
                      // of its own parents; otherwise it goes between the parent and the old scan.
                      if (prjOfCandidate.getKey()) {
                        replaceInput(relNode2ParentMapping.getParents(parentOfCandidate),
                                     parentOfCandidate, prjOfCandidate.getValue());
                      } else {
                        replaceInput(parentOfCandidate, candidateTableScan, prjOfCandidate.getValue(),
                                     relNode2ParentMapping);

                      }
                      // Registering each new project as a parent of the merged scan lets a later
                      // merge into that scan rewire these projects too.
                      relNode2ParentMapping.addParent(newTableScan, prjOfCandidate.getValue());
                    }

                    // project2,scan3需要处理
                    Pair<Boolean, RelNode> prjOfNode = createProject(newTableScan, tableScan, null);
                    relNode2ParentMapping.addParent(newTableScan, prjOfNode.getValue());
                    replaceInput(parent, tableScan, prjOfNode.getValue(), relNode2ParentMapping);

                    // signature2Rel中消除scan2, 保留tablescan3
                    signature2Rel.get(key).remove(candidateTableScan);
                    signature2Rel.get(key).add(newTableScan);
                    rel2Signature.put(newTableScan, key);

                    visitedRelNodes.remove(candidateTableScan);
                    visitedRelNodes.add(newTableScan);
                  }
                  return true;
                }
              }
            } else {
              /*
              * TODO: find equivalent classes.
              * e.g.
              *              join
              *              /  \
              *            proj proj
              *             |   |
              *            scan scan
              * Notice: "proj(scan1) == proj(scan2)" is true only if
              *          1. proj to proj is merged.
              *          2. scan to scan is merged.
              *          Not *or* the plan can not be optimized.
              * */
              if (candidate == node) {
                // The node is itself the visited member, as when a shared subtree is reached again
                // from another parent, so it counts as handled and is not walked again.
                return true;
              }
              // An identical visited node replaces this one under its parent, and this node's
              // subtree is not walked.
              if (((OdpsPhysicalIdentifier) node).isIdentical(candidate)) {
                replaceInput(parent, node, candidate, relNode2ParentMapping);
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    private List<DynamicFilterConsumer.DynamicFilterData> mergeDynamicFilterData(OdpsRelOptTable currentTable,
                                                                                 OdpsRelOptTable candidateTable) {
      // Concatenates both lists, current first, with a null list counting as empty; duplicates are
      // kept.
      List<DynamicFilterConsumer.DynamicFilterData> mergedDf = Lists.newArrayList();
      List<DynamicFilterConsumer.DynamicFilterData> df = currentTable.getDynamicFilter();
      List<DynamicFilterConsumer.DynamicFilterData> candidateDf = candidateTable.getDynamicFilter();

      if (df != null) {
        mergedDf.addAll(df);
      }
      if (candidateDf != null) {
        mergedDf.addAll(candidateDf);
      }
      return mergedDf;
    }

    private RexNode mergeAllColumnPred(RelOptCluster relOptCluster,
                                       OdpsRelOptTable currentTable,
                                       OdpsRelOptTable candidateTable, RexBuilder rexBuilder) {
      // Yields null when either side has no all-column predicate. Otherwise the predicates are
      // ORed, leaving out always-false ones since they add no rows, and simplified: a > 1 and b <
      // 2 give a > 1 OR b < 2.
      if (currentTable.getTableAllColumnPred() != null && candidateTable.getTableAllColumnPred() != null) {
        List<RexNode> allPred = Lists.newArrayList();
        if (!currentTable.getTableAllColumnPred().isAlwaysFalse()) {
          allPred.add(currentTable.getTableAllColumnPred());
        }
        if (!candidateTable.getTableAllColumnPred().isAlwaysFalse()) {
          allPred.add(candidateTable.getTableAllColumnPred());
        }

        final RexExecutor executor =
            Util.first(relOptCluster.getPlanner().getExecutor(), RexUtil.EXECUTOR);
        final RexSimplify simplify =
            new RexSimplify(relOptCluster.getRexBuilder(), RelOptPredicateList.EMPTY,
                            executor);
        return simplify.simplify(RexUtil.composeDisjunction(rexBuilder, allPred, true));
      } else {
        return null;
      }
    }

    private void updateOldProducerId2New(RelNode oldInput, RelNode newInput) {
      // Pairs producers under the old and new subtrees by signature. Each old producer whose
      // counterpart differs is recorded, with null when the new subtree has none of that
      // signature; a producer kept as is records nothing.
      DynamicFilterProducerGenerator generator = new DynamicFilterProducerGenerator(rel2Signature);
      generator.go(oldInput);
      Map<Integer, RelNode> oldProducer = generator.getSignature2RelNode();

      generator = new DynamicFilterProducerGenerator(rel2Signature);
      generator.go(newInput);
      Map<Integer, RelNode> newProducer = generator.getSignature2RelNode();

      for (Map.Entry<Integer, RelNode> entry : oldProducer.entrySet()) {
        RelNode oldNode = entry.getValue();
        RelNode newNode = newProducer.get(entry.getKey());
        if (oldNode != newNode) {
          oldProducer2New.put(oldNode, newNode);
        }
      }
    }

    @Override
    public void replaceInput(RelNode node, RelNode oldInput, RelNode newInput,
                             OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping) {
      // project(TableScan) has no parent, so need to check if node is null
      if (node != null) {
        super.replaceInput(node, oldInput, newInput, relNode2ParentMapping);
        // Every replacement records moved producers, so consumers can be re-pointed once the walk
        // ends.
        updateOldProducerId2New(oldInput, newInput);
      }
    }

    private void replaceInput(List<RelNode> nodes, RelNode oldInput, RelNode newInput) {
      // A null parent list, as for a project replacing a parent that has no parents, reaches the
      // single-node overload with null and does nothing.
      if (nodes == null) {
        // A typed null selects the single-node overload.
        RelNode root = null;
        replaceInput(root, oldInput, newInput, relNode2ParentMapping);
      } else {
        // Iterates a snapshot, since the list may come from relNode2ParentMapping, which each
        // replacement receives.
        for (RelNode node : ImmutableList.copyOf(nodes)) {
          replaceInput(node, oldInput, newInput, relNode2ParentMapping);
        }
      }
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Should ensure that current node is parent's input, since the rewritten subtree may not be
      // the visiting link of visitor.
      if (parent != null && parent.getInput(ordinal) != node) {
        return;
      }

      // The first try merges the node before its children are walked. If that fails, the second
      // try runs after children may have been merged into earlier nodes, because a node whose
      // inputs changed can now be identical to a visited one. Only nodes left unmerged become
      // merge targets.
      if (!rewrite(node, parent)) {
        super.visit(node, ordinal, parent);
        if (!rewrite(node, parent)) {
          visitedRelNodes.add(node);
        }
      }
    }

    @Override
    public String getActionName() {
      return this.getClass().getSimpleName();
    }
  }

  /**
   * Signatures are computed once on the split plan and not recomputed after merges; the rewriter
   * adds entries only for the merged scans it creates.
   */
  @Override
  public RelNode transform(RelNode root) {

    root = ensureRootSplitted(root);

    SignatureGenerator signatureGenerator = new SignatureGenerator();
    signatureGenerator.go(root);
    if (LOG.isDebugEnabled()) {
      LOG.debug("After Signature Generate: " + DotPrinter.getDot(root));
    }

    EquivalentRewriter equivalentRewriter =
        new EquivalentRewriter(signatureGenerator.rel2Signature, signatureGenerator.signature2Rel);
    RelNode newRoot = equivalentRewriter.go(root);

    if (LOG.isDebugEnabled()) {
      LOG.debug("After Equivalent Rewrite: " + DotPrinter.getDot(newRoot));
    }

    // The shared streamline split runs only when shuffle broadcast and split broadcast streamline
    // are both enabled.
    if (config.useShuffleBroadcast() && config.enableSplitBroadcastStreamline()) {
      SharedStreamlineSplitTransformer sharedStreamlineSplitTransformer = new SharedStreamlineSplitTransformer();
      newRoot = sharedStreamlineSplitTransformer.transform(newRoot);
    }

    // Union split runs by default; any value other than "true", ignoring case, turns it off.
    String enableUnionSplit =
        config.get("odps.optimizer.union.split.enable", "true");
    if ("true".equalsIgnoreCase(enableUnionSplit)) {
      LOG.debug("Union Split enabled.");
      newRoot = new UnionSplitTransformer(config).transform(newRoot);
      LOG.info("Union split finished.");
      if (LOG.isDebugEnabled()) {
        LOG.debug("After Union Rewrite: " + DotPrinter.getDot(newRoot));
      }
    }

    return newRoot;
  }

  /**
   * Ensure that each leaf of {@link VirtualRoot} is "splitted".
   */
  private RelNode ensureRootSplitted(RelNode root) {
    // Only a VirtualRoot is changed. Each input already seen earlier is replaced by a shallow copy
    // over the same inputs: [A, B, A] becomes [A, B, copy of A]. The new list is started only at
    // the first repeat, so a root without repeats is returned unchanged.
    if ( !(root instanceof VirtualRoot) ) {
      return root;
    }

    VirtualRoot vr = (VirtualRoot)root;
    List<RelNode> roots = vr.getInputs();
    Set<RelNode> added = new HashSet<RelNode>(roots.size());
    List<RelNode> newRoots = null;
    for ( int i = 0; i < roots.size(); i++ ) {
      RelNode rel = roots.get(i);
      if ( !added.add(rel) ) { // should "split"
        if ( newRoots == null ) {
          newRoots = new ArrayList<RelNode>(roots.size());
          for ( int j = 0; j < i; j++ ) {
            newRoots.add(roots.get(j));
          }
        }

        newRoots.add(rel.copy(rel.getTraitSet(), rel.getInputs()));
      } else if ( newRoots != null ) {
        newRoots.add(rel);
      }
    }

    if ( newRoots != null ) {
      return vr.copy(vr.getTraitSet(), newRoots);
    } else {
      return vr;
    }

  }

  /**
   * Builds a transformer for the given config and runs it once over the plan.
   */
  public static RelNode go(RelNode root, OptimizerConfig config) {
    SubtreeMergeTransformer subtreeMergeTransformer = new SubtreeMergeTransformer(config);
    return subtreeMergeTransformer.transform(root);
  }
}
