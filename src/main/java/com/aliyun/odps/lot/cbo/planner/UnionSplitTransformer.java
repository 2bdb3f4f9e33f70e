/*
 * Rewrites a physical plan so that a union without a collation is moved upward: the operators
 * between the union and a sink or cut point are copied once per union input. TableSinkVisitor
 * first gives sinks origin ids, then UnionGroupRelVisitor walks the plan and records each chain
 * that starts at such a union as a RewriteGroup. transform drops groups that overlap, merges
 * groups with the same bottom union into a branching tree, and rewrites them deepest first. A
 * parent mapping is updated with every rewrite, and newRoot holds any virtual root built during a
 * pass.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Union;

public class UnionSplitTransformer implements Transformer {
  /**
   * Virtual root created by the current pass when split copies have no existing parent;
   * splitGroups reads it as the plan root when it is set, and transform resets it only when loop
   * splitting is enabled.
   */
  private RelNode newRoot = null;
  private OptimizerConfig config;

  public UnionSplitTransformer(OptimizerConfig config) {
    this.config = config;
  }

  /**
   * Runs one rewrite pass, then repeats collection and rewrite on the result only when the context
   * config enables loop splitting.
   */
  @Override
  public RelNode transform(RelNode orig) {
    // Must run first so every copied table sink can inherit the origin id of the sink it replaces.
    TableSinkVisitor tableSinkVisitor =
        new TableSinkVisitor(OdpsRelContext.getInstance(orig.getCluster()));
    tableSinkVisitor.go(orig);

    // 先尝试一次，这样可能无法完全拆分union。
    // 有交集的group会被去掉，例如两个table_sink同时读取同一个union所在的group。
    UnionGroupRelVisitor visitor = new UnionGroupRelVisitor(config.getUnionSplitTableSinkLimit());
    visitor.go(orig);
    Set<RewriteGroup> groups = visitor.getGroups();
    // A union whose group was removed here stays in the plan unchanged for this pass.
    removeOverlapGroups(groups);

    boolean onlyOneUnionInGroup = true;
    RelNode result = orig;
    // Each pass merges, orders and rewrites the current groups, then moves result to the new root
    // if one was built.
    do {
      groups = mergeGroup(groups);
      List<RewriteGroup> ordered = sortGroup(groups);
      splitGroups(ordered, result);
      result = newRoot == null ? result : newRoot;
      groups = Sets.newHashSet();
      // When loop splitting is off, groups stays empty and the loop ends after one pass.
      if (OdpsRelContext.getInstance(orig.getCluster()).getConfig().enableLoopUnionSplit()) {
        newRoot = null;
        // reset the visit
        visitor = new UnionGroupRelVisitor(config.getUnionSplitTableSinkLimit());
        visitor.go(result);
        groups = visitor.getGroups();
        removeOverlapGroups(groups);

        // termination condition: only one union in all group.
        onlyOneUnionInGroup = true;
        // Stops once every remaining group is just a lone union with no branches, since rewriting
        // such a group would change nothing.
        for (RewriteGroup group : groups) {
          if (group.size() == 1
              && group.get(0) instanceof OdpsPhysicalUnion
              && group.next.isEmpty()) {
            continue;
          }
          onlyOneUnionInGroup = false;
          break;
        }
      }
    } while (!groups.isEmpty() && !onlyOneUnionInGroup);


    return result;
  }

  /**
   * Builds child links from consecutive group entries and removes every group holding a node that
   * has more than one distinct child. Example: [U1, P, S] and [U2, P, S] give P the children U1
   * and U2, so both groups go; the shared link P to S is stored only once by the HashMultimap.
   */
  private void removeOverlapGroups(Set<RewriteGroup> groups) {
    Multimap<RelNode, RewriteGroup> rel2Group = HashMultimap.create();
    for (RewriteGroup g : groups) {
      g.forEach(node -> rel2Group.put(node, g));
    }

    Multimap<RelNode, RelNode> parent2Child = HashMultimap.create();
    for (RewriteGroup g : groups) {
      for (int i = 0; i < g.group.size() - 1; i++) {
        parent2Child.put(g.group.get(i + 1), g.group.get(i));
      }
    }

    for (RelNode node : parent2Child.keySet()) {
      if (parent2Child.get(node).size() > 1) {
        groups.removeAll(rel2Group.get(node));
      }
    }
  }

  /**
   * Orders groups by descending nesting depth so groups whose union sits under more unions or
   * streamline writes are rewritten first.
   */
  private List<RewriteGroup> sortGroup(Collection<RewriteGroup> groups) {
    ArrayList<RewriteGroup> sorted = new ArrayList<>(groups);
    Collections.sort(sorted, (o1, o2) -> o2.getDepth() - o1.getDepth());
    return sorted;
  }

  /**
   * Groups are keyed by their bottom union; each later group with the same bottom is folded into
   * the tree already stored for it, keeping first-seen order.
   */
  private Set<RewriteGroup> mergeGroup(Set<RewriteGroup> groups) {
    Map<RelNode, RewriteGroup> prefixNode2Group = new LinkedHashMap<>();
    for (RewriteGroup g : groups) {
      if (prefixNode2Group.containsKey(g.bottom())) {
        prefixNode2Group.put(g.bottom(), mergeGroup(prefixNode2Group.get(g.bottom()), g));
      } else {
        prefixNode2Group.put(g.bottom(), g);
      }
    }
    return new LinkedHashSet<>(prefixNode2Group.values());
  }

  /**
   * Splits at the first position where the two chains differ. Example: base [U, P, S1] and merger
   * [U, P, F, S2] differ at index 2, giving [U, P] with branches [S1] (keeping base's old
   * branches) and [F, S2].
   */
  private RewriteGroup mergeGroup(RewriteGroup base, RewriteGroup merger) {
    for (int i = 0; i < base.size() && i < merger.size(); i++) {
      if (base.get(i) != merger.get(i)) {
        RewriteGroup newGroup = base.copy(0, i);
        RewriteGroup next = base.copy(i, base.size());
        next.addNext(base.getNext());
        newGroup.addNext(next);
        newGroup.addNext(merger.copy(i, merger.size()));
        return newGroup;
      }
    }
    // suffix
    if (merger.size() > base.size()) {
      // Base is a prefix of merger: the leftover tail joins an existing branch with the same first
      // node, or else becomes a new branch.
      RewriteGroup newG = merger.copy(base.size(), merger.size());
      for (int i = 0; i < base.getNext().size(); i++) {
        if (base.getNext(i).bottom() == newG.bottom()) {
          base.setNext(i, mergeGroup(base.getNext(i), newG));
          return base;
        }
      }
      base.addNext(newG);
      return base;
    }
    // Merger is equal to or shorter than base, so it adds nothing.
    return base;
  }

  /**
   * The parent mapping is built once from the current root and shared by all groups, so each
   * rewrite sees edges changed by the rewrites before it.
   */
  private void splitGroups(List<RewriteGroup> groups, RelNode orig) {
    RelNode node = newRoot == null ? orig : newRoot;
    OdpsRelOptUtils.RelNode2ParentMapping node2Parent = new OdpsRelOptUtils.RelNode2ParentMapping();
    node2Parent.go(node);

    for (RewriteGroup group : groups) {
      RelNode bottom = group.bottom();
      // A lone union with no parent and no branches has nothing above it to copy, so it is
      // skipped.
      assert group.bottom() instanceof OdpsPhysicalUnion;
      if ((node2Parent.getParents(bottom) != null
          && !node2Parent.getParents(bottom).isEmpty()) || !group.getNext().isEmpty() ||
          group.size() != 1) {
        splitGroups(group, null, null, node2Parent, bottom);
      }
    }
  }

  /**
   * Returns the bottom union's inputs, replacing any input that is itself a union with that
   * union's inputs, and detaches those inputs from both unions in the mapping.
   */
  private List<RelNode> getReplaces(RelNode cur, OdpsRelOptUtils.RelNode2ParentMapping node2Parent) {
    List<RelNode> replaces = Lists.newArrayList();
    for (RelNode input : cur.getInputs()) {
      // flatten inputs that are unions themselves
      if (input instanceof OdpsPhysicalUnion) {
        replaces.addAll(input.getInputs());
        input.getInputs().forEach(i -> node2Parent.removeParentWithoutCheck(i, input));
      } else {
        replaces.add(input);
      }
      node2Parent.removeParentWithoutCheck(input, cur);
    }
    return replaces;
  }

  /**
   * Walks one group from bottom to top, turning replace into one rebuilt node per union branch at
   * each step, then either attaches the final list to the plan or hands it to each branch group.
   * Branches receive the same list, so the copies made below a fork are shared by all of them.
   */
  private void splitGroups(RewriteGroup group,
                           List<RelNode> replace,
                           RelNode prev,
                           OdpsRelOptUtils.RelNode2ParentMapping node2Parent,
                           RelNode bottom) {
    RelNode top = group.top();
    for (RelNode cur : group) {
      // Only the first node of the outermost group starts the list; branch groups arrive with
      // replace and prev already set.
      if (prev == null && replace == null) {
        replace = getReplaces(cur, node2Parent);
        prev = cur;
        continue;
      }
      // A union on the chain splices the current branches in place of prev and keeps its other
      // inputs as extra branches.
      if (cur instanceof Union) {
        List<RelNode> newReplace = new ArrayList<>();
        for (RelNode input : cur.getInputs()) {
          if (input == prev) {
            newReplace.addAll(replace);
          } else {
            newReplace.add(input);
            node2Parent.removeParentWithoutCheck(input, cur);
          }
        }
        replace = newReplace;
        prev = cur;
        continue;
      }
      List<RelNode> newReplace = new ArrayList<>();
      Set<Integer> replaceIndex = new HashSet<>();
      // Input slots holding prev are found by identity; every such slot receives the branch node.
      for (int i = 0; i < cur.getInputs().size(); i++) {
        if (cur.getInput(i) == prev) {
          replaceIndex.add(i);
        }
      }
      // Example: for union inputs A, B, C under P, this gives P(A), P(B), P(C); inputs of cur
      // other than prev are deep copied for each copy so no two copies share them.
      for (RelNode r : replace) {
        List<RelNode> newInput = new ArrayList<>();
        for (int i = 0; i < cur.getInputs().size(); i++) {
          if (replaceIndex.contains(i)) {
            newInput.add(r);
          } else {
            newInput.add(copyTopDown(cur.getInput(i), node2Parent));
          }
        }
        RelNode copy = cur.copy(cur.getTraitSet(), newInput);
        node2Parent.addParent(newInput, copy);
        newReplace.add(copy);
      }
      replace = newReplace;
      prev = cur;
    }

    // A group without branches ends the rewrite of its path.
    if (group.next.isEmpty()) {
      List<RelNode> topParents = node2Parent.getParents(top);
      // Every copy keeps the origin id of the sink it replaces.
      if (top instanceof OdpsPhysicalTableSink) {
        replace.forEach(r -> ((OdpsPhysicalTableSink) r).setOriginId(((OdpsPhysicalTableSink) top).getOriginId()));
      }
      // If the top was the plan root, its copies become inputs of the virtual root, added ahead of
      // the inputs of any virtual root already built in this pass.
      if (topParents == null || topParents.isEmpty()) {
        if (newRoot == null) {
          newRoot = OdpsPhysicalVirtualNode.create(replace);
          node2Parent.addParent(replace, newRoot);
        } else {
          List<RelNode> newInputs = new ArrayList<>(replace);
          newInputs.addAll(newRoot.getInputs());
          newRoot = OdpsPhysicalVirtualNode.create(newInputs);
          node2Parent.addParent(newInputs, newRoot);
        }
      } else if (top instanceof OdpsPhysicalTableSink
        || top instanceof OdpsPhysicalAdhocSink) {
        // sink不作为union的输入，拆分后的sink直接挂到虚拟根节点上
        assert topParents.size() == 1;
        // The sink's single parent is rebuilt with the sink replaced by all of its copies.
        newRoot = createNewVirtualRoot(topParents.get(0), top, replace, node2Parent);
      } else {
        // keep trait of union
        RelCollation collation = top.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
        // A blocked group ended below a streamline write it could not include, so each copy is
        // wrapped in a random-hash streamline that keeps the top's collation.
        if (group.isBlocked()) {
          replace = replace.stream().map(r -> {
            RelNode sl = OdpsRelOptUtils.createRandomHashStreamline(r, collation);
            updateParentMap(sl, r, node2Parent);
            return sl;
          }).collect(Collectors.toList());
        }
        RelNode newTop;
        // With a collation on the top a fresh union carries it; otherwise the bottom union is
        // copied with its traits and the new inputs.
        if (collation != RelCollations.EMPTY) {
          newTop = OdpsPhysicalUnion.create(replace, collation);
        } else {
          newTop = ((OdpsPhysicalUnion) bottom).copy(bottom.getTraitSet(), replace);
        }
        // The parent list is copied first because replaceInput changes the mapping while the loop
        // runs.
        Lists.newArrayList(topParents).forEach(p -> node2Parent.replaceInput(p, top, newTop));
        node2Parent.addParent(replace, newTop);
      }
    } else {
      for (RewriteGroup n : group.next) {
        splitGroups(n, replace, prev, node2Parent, bottom);
      }
    }
  }

  /**
   * Records parent links for the nodes created between node and stop, walking down from node and
   * ending at stop.
   */
  private void updateParentMap(RelNode node, RelNode stop, OdpsRelOptUtils.RelNode2ParentMapping node2Parent) {
    if (node == stop) {
      return;
    }
    for (RelNode input : node.getInputs()) {
      node2Parent.addParent(input, node);
      updateParentMap(input, stop, node2Parent);
    }
  }

  /**
   * Deep copies a subtree and registers each copy in the parent mapping; leaves are copied with an
   * empty input list.
   */
  private RelNode copyTopDown(RelNode node,
                              OdpsRelOptUtils.RelNode2ParentMapping node2Parent) {
    List<RelNode> clonedInputs = Lists.newArrayList();
    // Below a streamline write nothing is copied: each input is shared through a new project above
    // it.
    if (node instanceof OdpsPhysicalStreamlineWrite) {
      // add a project above each input of streamline_write instead of copying further down
      for (int i = 0; i < node.getInputs().size(); i++) {
        RelNode project = OdpsRelOptUtils.createProject(node.getInput(i));
        node2Parent.addParent(node.getInput(i), project);
        clonedInputs.add(project);
      }
    } else {
      List<RelNode> inputs = node.getInputs();
      if (inputs != null && inputs.size() > 0) {
        clonedInputs = Lists.newArrayList();
        for (RelNode in : inputs) {
          clonedInputs.add(copyTopDown(in, node2Parent));
        }
      }
    }
    RelNode clonedNode = node.copy(node.getTraitSet(), clonedInputs);
    node2Parent.addParent(clonedInputs, clonedNode);
    return clonedNode;
  }

  /**
   * Replaces every input slot of parent that holds child by identity, not just the first.
   */
  private void replaceInput(RelNode parent, RelNode child, RelNode newChild) {
    for (int i = 0; i < parent.getInputs().size(); i++) {
      if (child == parent.getInput(i)) {
        parent.replaceInput(i, newChild);
      }
    }
  }

  /**
   * Builds a new virtual root in which child is replaced, at its position, by all of newChildren
   * while the other inputs keep their order.
   */
  private RelNode createNewVirtualRoot(RelNode virtualRoot, RelNode child, List<RelNode> newChildren,
                                       OdpsRelOptUtils.RelNode2ParentMapping node2Parent) {
    List<RelNode> newInput = new ArrayList<>();
    for (int i = 0; i < virtualRoot.getInputs().size(); i++) {
      if (virtualRoot.getInput(i) == child) {
        newInput.addAll(newChildren);
      } else {
        newInput.add(virtualRoot.getInput(i));
      }
    }
    // The old root is dropped from the mapping before the new root is registered as parent of
    // every input.
    node2Parent.removeParent(virtualRoot);
    RelNode newVirtualRoot = OdpsPhysicalVirtualNode.create(newInput);
    node2Parent.addParent(newInput, newVirtualRoot);

    return newVirtualRoot;
  }

  /**
   * An ordered chain of plan nodes whose first entry is the union to split and whose last entry is
   * the highest node copied, plus branch groups that continue after the last entry.
   */
  static class RewriteGroup implements Iterable<RelNode> {
    private List<RelNode> group = new ArrayList<>();
    /**
     * Branch chains built by mergeGroup; the first node of each branch takes the last node of this
     * group as an input.
     */
    private List<RewriteGroup> next = new ArrayList<>();
    /**
     * Set when the chain stopped below a streamline write it could not include.
     */
    private boolean blocked = false;
    // 创建时所在的union/streamline_write嵌套层数，层数深的group先拆分
    private int depth = 0;
    // group中是否包含了shuffle算子
    private boolean containShuffle = false;
    /**
     * Branch count of the bottom union above which table sinks without dynamic partitions are not
     * added.
     */
    private int tableSinkLimit;

    RewriteGroup(int tableSinkLimit) {
      this.tableSinkLimit = tableSinkLimit;
    }

    RewriteGroup(Collection<RelNode> nodes, int tableSinkLimit) {
      group.addAll(nodes);
      this.tableSinkLimit = tableSinkLimit;
    }

    public void setContainShuffle(boolean containShuffle) {
      this.containShuffle = containShuffle;
    }

    public boolean getContainShuffle() {
      return this.containShuffle;
    }

    public int getDepth() {
      return depth;
    }

    public void setDepth(int depth) {
      this.depth = depth;
    }

    public boolean isBlocked() {
      return blocked;
    }

    public void setBlocked(boolean blocked) {
      this.blocked = blocked;
    }

    /**
     * The type test is checked first, so bottom() is never read while the group is empty, as long
     * as the first node added is not a table sink. A skipped sink leaves the group ending below
     * it, so the split builds a new union under the sink.
     */
    public void add(RelNode node) {
      // union的分支数量超过阈值时，不把非动态分区的table_sink加入group。
      // 这里讨论的是单个union的分支数量。
      if (node instanceof OdpsPhysicalTableSink
          && bottom().getInputs().size() > tableSinkLimit &&
          (((OdpsPhysicalTableSink) node).getPartition() == null
              || ((OdpsPhysicalTableSink) node).getPartition().getDynamicPartitionSpec() == null
              || ((OdpsPhysicalTableSink) node).getPartition().getDynamicPartitionSpec().isEmpty())) {
        return;
      }

      group.add(node);
    }

    /**
     * Adds nodes without the table sink limit check.
     */
    public void add(Collection<RelNode> nodes) {
      group.addAll(nodes);
    }

    void addNext(RewriteGroup group) {
      next.add(group);
    }

    void addNext(Collection<RewriteGroup> groups) {
      next.addAll(groups);
    }

    public List<RewriteGroup> getNext() {
      return next;
    }

    public RewriteGroup getNext(int index) {
      return next.get(index);
    }

    public void setNext(int index, RewriteGroup group) {
      next.set(index, group);
    }

    /**
     * Both ends read from a non-empty list; an empty group throws here.
     */
    public RelNode top() {
      return group.get(group.size() - 1);
    }

    public RelNode bottom() {
      return group.get(0);
    }

    public int size() {
      return group.size();
    }

    public RelNode get(int index) {
      return group.get(index);
    }

    /**
     * Returns null when the range is out of bounds; the copy keeps blocked and depth but has no
     * branches and no shuffle flag.
     */
    public RewriteGroup copy(int start, int end) {
      if (start < 0 || end > this.group.size()) {
        return null;
      }
      RewriteGroup group = new RewriteGroup(this.group.subList(start, end), tableSinkLimit);
      group.setBlocked(blocked);
      group.setDepth(depth);
      return group;
    }

    /**
     * Equality covers nodes, blocked, branches and depth but not containShuffle or tableSinkLimit,
     * so identical chains found on different paths collapse into one set entry.
     */
    @Override
    public int hashCode() {
      return Objects.hash(group, blocked, next, depth);
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof RewriteGroup)) {
        return false;
      }
      RewriteGroup that = (RewriteGroup) obj;
      return this.group.equals(that.group)
          && this.blocked == that.blocked
          && this.next.equals(that.next)
          && this.depth == that.depth;
    }

    @Override
    public Iterator<RelNode> iterator() {
      return group.iterator();
    }

    @Override
    public String toString() {
      return group.toString();
    }
  }

  /**
   * Gives each table sink an origin id from the context if it has none; it does not descend below
   * a sink the first time it reaches it.
   */
  static class TableSinkVisitor extends RelVisitor {
    private Set<RelNode> tableSinkSet = new HashSet<>();
    private final OdpsRelContext context;

    public TableSinkVisitor(OdpsRelContext context) {
      this.context = context;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalTableSink) {
        if (tableSinkSet.add(node)) {
          if (((OdpsPhysicalTableSink) node).getOriginId() == null) {
            ((OdpsPhysicalTableSink) node).setOriginId(context.generateNextTsId());
          }
          return;
        }
      }
      super.visit(node, ordinal, parent);
    }
  }

  /**
   * Walks the plan in post-order. Each node starts with the groups its inputs carried up, then
   * opens a group, extends the open groups, or closes them into total, and hands what stays open
   * to its parent.
   */
  static class UnionGroupRelVisitor extends RelVisitor {
    private int tableSinkLimit;

    public UnionGroupRelVisitor(int tableSinkLimit) {
      this.tableSinkLimit = tableSinkLimit;
    }

    /**
     * Groups closed by cutGroup; groups still open when the walk returns to the root are not
     * recorded.
     */
    private Set<RewriteGroup> total = new LinkedHashSet<>();
    /**
     * Saved open-group sets of the ancestors, restored as each visit returns.
     */
    private Stack<Set<RewriteGroup>> groupStack = new Stack<>();
    private Set<RewriteGroup> current = new LinkedHashSet<>();
    /**
     * Count of unions and streamline writes on the path from the root to the current node, the
     * node itself included while its inputs are visited.
     */
    private int depth = 0;
    // 记录当前路径上遇到的需要上拉的union
    private Stack<RelNode> visitedUnion = new Stack<>();

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      groupStack.push(current);
      current = new LinkedHashSet<>();
      // Incremented before the inputs are visited and decremented after, so a group opened at a
      // union records only the unions and writes above it.
      depth += (node instanceof OdpsPhysicalStreamlineWrite) || (node instanceof OdpsPhysicalUnion) ? 1 : 0;

      if (node instanceof OdpsPhysicalUnion && needPullup((OdpsPhysicalUnion) node)) {
        visitedUnion.push(node);
      }

      // Inputs are visited first; their open groups land in current before this node is
      // classified.
      super.visit(node, ordinal, parent);

      // pop it while going up
      if (!visitedUnion.isEmpty() && node.getId() == visitedUnion.peek().getId()) {
        visitedUnion.pop();
      }

      depth -= (node instanceof OdpsPhysicalStreamlineWrite) || (node instanceof OdpsPhysicalUnion) ? 1 : 0;

      // 根据算子类型决定加入当前group还是切断group
      if (node instanceof OdpsPhysicalUnion && needPullup((OdpsPhysicalUnion) node)
          && current.isEmpty()) {
        // A pulled-up union with nothing open below starts a group with itself as bottom.
        newGroup(node);
      } else if (node instanceof OdpsPhysicalUnion
          && needPullup((OdpsPhysicalUnion) node)
          && !current.isEmpty()) {
        // 如果union下面已经有group则cutGroup
        cutGroup(node, false, false, parent);
        // Groups from inner unions end just below this union so that it can start its own group.
        newGroup(node);
      } else if (node instanceof OdpsPhysicalStreamlineWrite) {
        OdpsPhysicalStreamlineWrite slw = (OdpsPhysicalStreamlineWrite) node;
        // A range-distributed write, or a singleton write carrying a limit, ends the groups and
        // marks them blocked.
        if (!canInclude(slw)) {
          cutGroup(node, false, true, parent);
        } else if (parent instanceof OdpsPhysicalConditionalMapJoin) {
          // 条件mapjoin的输入不拆分，直接丢弃当前group
          current.clear();
        } else {
          // Below a pulled-up union a group may cross one streamline write; after that only nodes
          // handled by the earlier cases, projects and filters can extend it.
          if (visitedUnion.isEmpty()) {
            current.forEach(g -> g.add(node));
          } else {
            boolean visitedShuffle = current.stream().anyMatch(g -> g.getContainShuffle());
            if (visitedShuffle) {
              // 之前已经遇到了shuffle，无法切分了
              cutGroup(node, false, false, parent);
            } else {
              current.forEach(g -> {
                g.add(node);
                g.setContainShuffle(true);
              });
            }
          }
        }
      } else if (node instanceof OdpsPhysicalStreamlineRead) {
        // With no pulled-up union above, a streamline read closes the groups and keeps the read,
        // and possibly its sink parent, as the top.
        if (visitedUnion.isEmpty()) {
          cutGroup(node, true, false, parent);
        } else {
          current.forEach(g -> g.add(node));
        }
      } else if (node instanceof TableSink || node instanceof AdhocSink) {
        // Sinks always end a group and are included in it.
        cutGroup(node, true, false, parent);
      } else if (node instanceof DynamicFilterProducer) {
        // 不考虑带动态过滤的
        cutGroup(node, false, false, parent);
      } else if (node instanceof AbstractAggregate && ((AbstractAggregate) node).isLastStage()) {
        // 聚合的最终阶段处切断group
        cutGroup(node, false, false, parent);
      } else if (node instanceof OdpsPhysicalSort
          && OdpsRelOptUtils.isGlobalLimit((OdpsPhysicalSort) node)
          && ((OdpsPhysicalSort) node).fetch != null) {
        // 全局limit处切断group
        cutGroup(node, false, false, parent);
      } else if (visitedUnion.isEmpty()
          || node instanceof OdpsPhysicalProject
          || node instanceof OdpsPhysicalFilter) {
        // 没有经过union，或者是不改变数据量的project/filter，直接加入group
        current.forEach(g -> g.add(node));
      } else {
        boolean visitedShuffle = current.stream().anyMatch(g -> g.getContainShuffle());
        if (visitedShuffle) {
          // 之前已经遇到了shuffle，无法切分了
          cutGroup(node, false, false, parent);
        } else {
          current.forEach(g -> g.add(node));
        }
      }

      // multijoin中不能拆分的输入：条件mapjoin直接丢弃group，其余切断group
      if (parent instanceof OdpsMultiJoin) {
        // Example: the null-generating side of an outer join, or the right side of an anti join,
        // keeps this node as the group top, so the split puts a new union in that join input
        // instead of copying the join.
        if (joinCanNotSplit((OdpsMultiJoin) parent, ordinal)) {
          if (parent instanceof OdpsPhysicalConditionalMapJoin) {
            current.clear();
          } else {
            cutGroup(node, false, false, parent);
          }
        }
      }

      // Open groups from this subtree join the parent's set and become the current set again.
      Set<RewriteGroup> prevCurrent = groupStack.pop();
      prevCurrent.addAll(current);
      current = prevCurrent;
    }

    /**
     * Records the current depth so sortGroup can rewrite deeper unions first.
     */
    private void newGroup(RelNode node) {
      RewriteGroup group = new RewriteGroup(tableSinkLimit);
      group.setDepth(depth);
      group.add(node);
      current.add(group);
    }

    /**
     * Closes every open group. With include the node joins each group, and a table sink or adhoc
     * sink parent is added too, unless the node is a sorted streamline read whose write is not
     * adaptive. A table sink parent is added only when its table requires distribution ANY.
     */
    private void cutGroup(RelNode node, boolean include, boolean blocked, RelNode parent) {
      if (include) {
        current.forEach(g -> g.add(node));
        boolean addToGroup = false;
        if (parent instanceof OdpsPhysicalAdhocSink) {
          addToGroup = true;
        } else if (parent instanceof OdpsPhysicalTableSink) {
          OdpsPhysicalTableSink tableSink = (OdpsPhysicalTableSink) parent;
          if (((OdpsRelOptTable) tableSink.getTable()).getTable()
              .getRequiredDistribution()
              .getType() == RelDistribution.Type.ANY) {
            addToGroup = true;
          }
        }
        if (addToGroup) {
          if (node instanceof OdpsPhysicalStreamlineRead) {
            OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) node;
            assert sr.getInput() instanceof OdpsPhysicalStreamlineWrite;
            OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) sr.getInput();
            if (!((OdpsPhysicalStreamlineRead) node).getCollation()
                .getFieldCollations().isEmpty()
                && sw.getShuffleType() != OptimizerConfig.ShuffleType.ADAPTIVE) {
              addToGroup = false;
            }
          }
          if (addToGroup) {
            current.forEach(g -> g.add(parent));
          }
        }
      }
      // Blocked groups get a random-hash streamline over each copy during the split.
      if (blocked) {
        current.forEach(g -> g.setBlocked(true));
      }
      total.addAll(current);
      current.clear();
    }

    /**
     * The join item at ordinal - 1 is read for input ordinal, so input 0 never hits the anti-join
     * test and depends only on isNullGenerating.
     */
    private boolean joinCanNotSplit(OdpsMultiJoin join, int ordinal) {
      // antijoin的右表也不是nullgenerating，但是不能合并
      if (ordinal > 0 && join.getJoinItems().get(ordinal - 1).getJoinType() == JoinRelType.ANTI) {
        return true;
      }
      return join.isNullGenerating(ordinal);
    }

    /**
     * Unions with a collation are not used as a group bottom; on a chain they are handled as
     * ordinary nodes.
     */
    private boolean needPullup(OdpsPhysicalUnion union) {
      // 没有指定collation的union才需要上拉拆分
      return union.getCollation() == null;
    }

    /**
     * Singleton writes qualify only with a negative limit; any type other than range qualifies.
     */
    private boolean canInclude(OdpsPhysicalStreamlineWrite slw) {
      RelDistribution dist = slw.getDistribution();
      if (dist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
        return false;
      }
      if (dist.getType() == RelDistribution.Type.SINGLETON) {
        return slw.getLimit() < 0;
      }
      return true;
    }

    /**
     * The same set is returned each time; transform removes from it directly.
     */
    public Set<RewriteGroup> getGroups() {
      return total;
    }
  }
}
