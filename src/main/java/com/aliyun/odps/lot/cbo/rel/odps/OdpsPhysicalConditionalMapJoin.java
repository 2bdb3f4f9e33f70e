/*
 * Conditional join that keeps two alternative physical plans over the same inputs. In the map-join
 * plan every input except the prime one is broadcast. In the sort-merge plan the prime input is
 * repartitioned and sorted on its join keys, and each other input is read again with the layout of
 * the streamline write already above it. recomputePaths builds both plans and records the
 * streamline nodes each one inserts; it runs in the constructor and after every input replacement.
 * computeSelfCost weights the two plans' costs by the configured map-join probability.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.core.HashJoin;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.rules.PartitionedJoinRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

/**
 * 带有条件的join算子,runtime时根据数据量大小、内存等条件判断选择k2k方式join还是mapjoin
 */
public class OdpsPhysicalConditionalMapJoin extends HashJoin {
  /**
   * Maps each alternative join root to the streamline nodes added beneath it. After recomputePaths
   * it holds two entries in insertion order: the hash join, then the merge join.
   */
  private ImmutableMap<RelNode, List<RelNode>> paths;

  private OdpsPhysicalConditionalMapJoin(RelOptCluster cluster, RelTraitSet traits,
      List<RexNode> leftMostParentJoinKeys,
      List<OdpsJoinItem> joinItems,
      int prime,
      List<RelNode> inputs,
      RelDataType rowType,
      boolean insertedDf) {
    // Paths are built during construction, so they exist before any cost query.
    super(cluster, traits, leftMostParentJoinKeys, joinItems, prime, inputs, rowType, insertedDf, null);
    recomputePaths();
  }

  protected boolean retainPrimeCollation() {
    return false;
  }

  /**
   * 在给定的路径上的所有节点
   *
   * @param node 路径顶端的节点
   * @param leaf 路径底端的节点
   * @return 给定的路径[node, leaf)上的所有节点
   */
  private List<RelNode> pathNodes(RelNode node, RelNode leaf) {
    List<RelNode> pathNodes = Lists.newArrayList();
    RelNode inputNode = node;

    // Walks down first inputs from node, comparing recomputed digests, until it meets a node whose
    // digest equals leaf's. Each node passed must have a single input. If node already matches
    // leaf, the list is empty.
    while (!inputNode.recomputeDigest().equals(leaf.recomputeDigest())) {
      assert inputNode instanceof SingleRel;
      pathNodes.add(inputNode);
      inputNode = inputNode.getInputs().get(0);
      assert inputNode != null;
    }
    return pathNodes;
  }

  /**
   * Builds a broadcast chain on top of parent: a singleton read, a broadcast write, then a
   * broadcast read. The top read is returned, and pathNodes later collects the chain down to
   * parent.
   */
  private RelNode broadcastStreamlineRead(RelNode parent) {
    RelNode srMergeRel =
        OdpsRelOptRule
            .streamlineRead(parent, OdpsRelDistributions.SINGLETON, OdpsRelCollations.EMPTY);
    RelNode broadcastSw =
        OdpsRelOptRule
            .streamlineWrite(srMergeRel, OdpsRelDistributions.BROADCAST_DISTRIBUTED,
                             OdpsRelCollations.EMPTY);
    return OdpsRelOptRule
        .streamlineRead(broadcastSw, OdpsRelDistributions.BROADCAST_DISTRIBUTED,
                        OdpsRelCollations.EMPTY);
  }

  /**
   * Reads again with the same distribution and collation as the streamline write beneath. That
   * write may be parent itself, the original of a Volcano subset or the current rel of a Hep
   * vertex. Any other kind of parent raises an exception.
   */
  private RelNode shuffleStreamlineRead(RelNode parent) {
    OdpsPhysicalStreamlineWrite sw;
    if (parent instanceof OdpsPhysicalStreamlineWrite) {
      sw = (OdpsPhysicalStreamlineWrite) parent;
    } else if (parent instanceof RelSubset) {
      sw = (OdpsPhysicalStreamlineWrite) ((RelSubset) parent).getOriginal();
    } else if (parent instanceof HepRelVertex) {
      sw = (OdpsPhysicalStreamlineWrite) ((HepRelVertex) parent).getCurrentRel();
    } else {
      throw new RuntimeException("Unexpected input of sr:" + parent);
    }
    return OdpsRelOptRule
        .streamlineRead(parent, sw.getDistribution(), sw.getCollation());
  }

  public List<RelNode> getPaths() {
    // Returns a new list of the two join roots, hash join first.
    return Lists.newArrayList(paths.keySet());
  }

  /**
   * True if either join root, or any node inserted on either path, is a Project.
   */
  public boolean pathHasProject() {
    for (Map.Entry<RelNode, List<RelNode>> path: paths.entrySet()) {
      if (path.getKey() instanceof Project) {
        return true;
      }
      for (RelNode node : path.getValue()) {
        if (node instanceof Project) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 重算路径并保存。由于join算子包含两条路径（对应运行时的两种执行方式），所以最终会缓存两条路
   * 径，该conditional map join的代价由两条路径的代价按mapjoin概率加权求和得到。
   */
  public void recomputePaths() {

    ImmutableMap.Builder<RelNode, List<RelNode>> builder = ImmutableMap.builder();
    List<RelNode> newInputs = Lists.newArrayList();
    RelNode node = inputs.get(0);
    List<RelNode> pathNodes = Lists.newArrayList();

    // Prime 0 means input 0 is the one left unbroadcast in the map join.
    if (this.prime == 0) {
      newInputs.add(node);
    } else {
      RelNode broadcastNode = broadcastStreamlineRead(node);
      newInputs.add(broadcastNode);
      pathNodes.addAll(pathNodes(broadcastNode, node));
    }

    for (int i = 0; i < this.joinItems.size(); i++) {
      OdpsJoinItem item = this.joinItems.get(i);
      RelNode parent = getItemParent(item);
      // Join item i is input i + 1, so it stays unbroadcast only when it is the prime input. For
      // example, prime 2 keeps item 1 as it is and broadcasts input 0 and item 0.
      if (this.prime - 1 != i) {
        RelNode broadcastNode = broadcastStreamlineRead(parent);
        newInputs.add(broadcastNode);
        pathNodes.addAll(pathNodes(broadcastNode, parent));
      } else {
        newInputs.add(parent);
      }
    }

    RelNode mapjoin = OdpsPhysicalHashJoin
        .create(leftMostParentJoinKeys, joinItems, prime, newInputs, getRowType(),null);
    builder.put(mapjoin, pathNodes);

    // Whether a join hasher can be used is asked once and applied to every forced repartition
    // below.
    boolean joinHasher = joinHasherAvailable();

    newInputs.clear();
    pathNodes = Lists.newArrayList();
    // offset is the field count of all earlier inputs; it is passed with the prime item's join
    // keys to getRealInputRefList. For example, if input 0 has 3 fields and prime is 1, item 0's
    // keys are passed with offset 3.
    int offset = 0;
    // In the merge-join plan the prime input is repartitioned and sorted on its own keys. Every
    // other input reuses the layout of the write already above it.
    if (this.prime == 0) {
      node = forceRepartition(node, leftMostParentJoinKeys, true, joinHasher);
    } else {
      node = shuffleStreamlineRead(node);
    }
    newInputs.add(node);
    // Paths are measured down to the original inputs, so each recorded chain stops just above its
    // input.
    pathNodes.addAll(pathNodes(node, inputs.get(0)));
    offset += inputs.get(0).getRowType().getFieldCount();

    for (int i = 0; i < this.joinItems.size(); i++) {
      OdpsJoinItem item = this.joinItems.get(i);
      if (this.prime == i + 1) {
        List<RexNode> endJoinKeyList = OdpsRelOptUtils
            .getRealInputRefList(item.getJoinKeys(), offset);
        node = forceRepartition(getItemParent(item), endJoinKeyList, true, joinHasher);
      } else {
        node = shuffleStreamlineRead(getItemParent(item));
      }
      newInputs.add(node);
      pathNodes.addAll(pathNodes(node, getItemParent(item)));
      offset += getItemParent(item).getRowType().getFieldCount();
    }
    // Every join key sorts ascending; the loop only makes the list as long as the key list.
    List<Boolean> ascOrder = Lists.newArrayList();
    for (RexNode key : getLeftMostParentJoinKeys()) {
      ascOrder.add(true);
    }
    RelNode smj = OdpsPhysicalMergeJoin.create(leftMostParentJoinKeys, joinItems,
                                               newInputs, getRowType(), ascOrder,null);
    builder.put(smj, pathNodes);
    // The built map keeps insertion order: hash join first, then merge join.
    paths = builder.build();
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return new OdpsPhysicalConditionalMapJoin(getCluster(), traitSet, getLeftMostParentJoinKeys(),
                                              getJoinItems(), getPrimeIdx(), inputs, getRowType(),
                                              this.insertedDf);
  }

  /**
   * Takes the distribution and collation that PartitionedJoinRule requires for these key indexes,
   * then wraps root in a streamline write and a streamline read with exactly those traits.
   */
  private RelNode forceRepartition(RelNode root, List<RexNode> joinKeys, boolean sort,
      boolean joinHasher) {
    List<Integer> joinKeyIndexes = PartitionedJoinRule.getImmutableIntListFromRexNodeList(joinKeys);
    RelTraitSet traitSet = PartitionedJoinRule
        .defaultRequiredTraits(root, joinKeyIndexes, sort, joinHasher);
    RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation collation = traitSet.getTrait(RelCollationTraitDef.INSTANCE);
    RelNode smRels = PartitionedJoinRule.streamlineWrite(root, distribution, collation);
    return PartitionedJoinRule.streamlineRead(smRels, distribution, collation);
  }

  /**
   * Keeps this join's prime index and insertedDf when rebuilding with new keys, items and inputs.
   */
  @Override
  public OdpsMultiJoin copy(List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems,
      List<RelNode> inputs, RelDataType rowType) {
    return create(leftMostParentJoinKeys, joinItems, prime, inputs, rowType, this.insertedDf);
  }

  public static OdpsPhysicalConditionalMapJoin create(List<RexNode> leftMostParentJoinKeys,
      List<OdpsJoinItem> joinItems, int prime, List<RelNode> inputs,
      RelDataType rowType, boolean insertedDf) {
    RelOptCluster cluster = inputs.get(0).getCluster();
    // The traits are the cluster defaults in the ODPS convention, not traits derived from the
    // inputs.
    return new OdpsPhysicalConditionalMapJoin(cluster,
                                              cluster.traitSet().replace(OdpsRel.CONVENTION),
                                              leftMostParentJoinKeys, joinItems,
                                              prime, inputs, rowType, insertedDf);
  }

  /**
   * Each path's cost is its join root's own cost plus each inserted node's own cost; the original
   * inputs are not counted. The hash path is weighted by p and the merge path by 1 - p. For
   * example, with p = 0.3, a hash path of 100 rows and a merge path of 200 rows give 0.3*100 +
   * 0.7*200 = 170 rows.
   */
  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {

    RelOptCost totalCost = OdpsRelOptCostImpl.FACTORY.makeZeroCost();
    assert paths.size() == 2;
    double mapJoinPossibility = OdpsRelContext.getInstance(getCluster())
        .getConfig().getConditionalMapJoinPossibility();
    for (Map.Entry<RelNode, List<RelNode>> e : paths.entrySet()) {
      RelOptCost pathCost = OdpsRelOptCostImpl.FACTORY.makeZeroCost();
      pathCost = pathCost.plus(mq.getNonCumulativeCost(e.getKey()));
      for (RelNode n : e.getValue()) {
        pathCost = pathCost.plus(mq.getNonCumulativeCost(n));
      }
      if (e.getKey() instanceof OdpsPhysicalHashJoin) {
        totalCost = totalCost.plus(pathCost.multiplyBy(mapJoinPossibility));
      } else {
        assert e.getKey() instanceof OdpsPhysicalMergeJoin;
        totalCost = totalCost.plus(pathCost.multiplyBy(1.0 - mapJoinPossibility));
      }
    }

    // An infinite total stays infinite. Otherwise the sum is rebuilt through the factory with all
    // five components, reading memory and network from the ODPS cost type.
    if (totalCost.isInfinite()) {
      return OdpsRelOptCostImpl.FACTORY.makeInfiniteCost();
    } else {
      return OdpsRelOptCostImpl.FACTORY.makeCost(totalCost.getRows(),
                                                 totalCost.getCpu(),
                                                 totalCost.getIo(),
                                                 ((OdpsRelOptCostImpl) totalCost).getMemory(),
                                                 ((OdpsRelOptCostImpl) totalCost).getNetwork());
    }
  }

  @Override public int getSignature(boolean eliminateCorrelation) {
    // XORing in the prime index gives different signatures to conditional joins that differ only
    // in which input is prime.
    return super.getSignature(eliminateCorrelation) ^ getPrimeIdx();
  }

  @Override public void replaceInput(int ordinalInParent, RelNode p) {
    super.replaceInput(ordinalInParent, p);
    // The paths hold nodes built over the old inputs, so they are rebuilt after every input swap
    // to keep the cost tied to the current inputs.
    recomputePaths();
  }
}
