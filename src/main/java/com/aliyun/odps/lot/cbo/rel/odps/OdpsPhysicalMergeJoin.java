/*
 * Implements a cost-based optimizer's physical merge join over several sorted inputs, built on the
 * multi-way join base class. transform reorders the join keys so they follow the sort order the
 * inputs already have and records each key's ascending or descending direction from the first
 * input. The create methods derive a trait set when none is given, and every instance they build
 * starts with probeCandidate -1. getTransitionInfo pushes a parent's distribution and collation
 * down to each input by moving field indexes between the join's combined output and each input's
 * local fields.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollationImpl;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.utils.PairMapping;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsPhysicalMergeJoin extends OdpsPhysicalMultiJoin {
  /**
   * Per-key sort direction, true for ascending, matching the position order of the join keys;
   * stored as an immutable copy, or null when null is passed.
   */
  protected final List<Boolean> orders;
  /**
   * Set to -1 by the create paths; only the three-argument copy can set another value.
   */
  private final int probeCandidate;
  private RelNode.Context context;

  protected OdpsPhysicalMergeJoin(RelOptCluster cluster,
      RelTraitSet traitSet,
      List<RexNode> leftMostParentJoinKeys,
      List<OdpsJoinItem> joinItems,
      List<RelNode> inputs,
      RelDataType rowType,
      List<Boolean> orders,
      int probeCandidate,
      boolean insertedDf,
      RelNode.Context context) {
    super(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs, rowType, insertedDf, context);
    this.orders = orders == null ? null : ImmutableList.copyOf(orders);
    this.probeCandidate = probeCandidate;
    this.context = context;
  }

  @Override
  public RelNode.Context getContext() {
    return context;
  }

  /**
   * For each input, converts the combined-row join key indexes to that input's local indexes by
   * subtracting the field counts of all earlier inputs. For example, with inputs of 3 and 4
   * fields, key 5 of the second input becomes 2. Repeated local keys are kept once, in first-seen
   * order, before the list is checked against that input's collation.
   */
  private boolean checkJoinKeyAndSortKey() {
    int offset = 0;
    for (Ord<List<RexNode>> ord : Ord.zip(getJoinKeys())) {
      List<Integer> joinKeys = OdpsRelOptUtils.convertRexInputRefToKeys(ord.e);
      assert joinKeys.size() == orders.size();
      List<Integer> shiftKeys = Lists.newArrayList();
      Set<Integer> distinctKey = new HashSet<>();
      for (Integer k : joinKeys) {
        int shiftKey = k - offset;
        assert shiftKey >= 0;
        if (!distinctKey.contains(shiftKey)) {
          distinctKey.add(shiftKey);
          shiftKeys.add(shiftKey);
        }
      }
      RelNode input = inputs.get(ord.i);
      RelTraitSet inputTrait = input.getTraitSet();
      if (!joinKeyMatchCollation(shiftKeys, inputTrait.getTrait(RelCollationTraitDef.INSTANCE))) {
        return false;
      }
      offset += input.getRowType().getFieldCount();
    }
    return true;
  }

  /**
   * Passes when, at every position i, the key equals the i-th sort field. Otherwise the key must
   * appear in any equivalence set carried by an OdpsRelCollationImpl. An empty key list always
   * passes, and more keys than sort fields fails.
   */
  private boolean joinKeyMatchCollation(List<Integer> keys, RelCollation collation) {
    if (keys.isEmpty()) {
      return true;
    }

    List<ImmutableBitSet> equivalentBitSet = Lists.newArrayList();
    // Other collation types carry no equivalences, so only exact positional matches can pass for
    // them.
    if (collation instanceof OdpsRelCollationImpl) {
      equivalentBitSet = ((OdpsRelCollationImpl) collation).getEquivalents();
      if (equivalentBitSet == null) {
        equivalentBitSet = Lists.newArrayList();
      }
    }

    List<RelFieldCollation> fieldCollations = collation.getFieldCollations();
    int numOfSortKeys = fieldCollations.size();
    // join keys必须和sort keys对应上，或者join key列在等价关系里面
    for (Ord<Integer> ord : Ord.zip(keys)) {
      if (ord.i >= numOfSortKeys) {
        return false;
      }
      int sortKey = fieldCollations.get(ord.i).getFieldIndex();
      if (ord.e == sortKey) {
        continue;
      } else {
        boolean found = false;
        for (ImmutableBitSet bitSet : equivalentBitSet) {
          // join key列在等价集合中
          if (bitSet.indexOf(ord.e) != -1) {
            found = true;
            break;
          }
        }
        if (!found) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // Keeps every field, probeCandidate included, and changes only the traits and inputs.
    return new OdpsPhysicalMergeJoin(getCluster(), traitSet, leftMostParentJoinKeys, joinItems,
        inputs, rowType, orders, probeCandidate, insertedDf, context);
  }

  /**
   * Same as the two-argument copy, except that the caller chooses the probe candidate.
   */
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs, int probeCandidate) {
    return new OdpsPhysicalMergeJoin(getCluster(), traitSet, leftMostParentJoinKeys, joinItems,
        inputs, rowType, orders, probeCandidate, insertedDf, context);
  }

  @Override
  public OdpsMultiJoin copy(List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems,
      List<RelNode> inputs, RelDataType rowType) {
    // Goes through create with the current non-null trait set, so traits are kept. probeCandidate
    // returns to -1 and insertedDf to false, since createMergeJoinByInputs always passes those
    // values.
    return create(getTraitSet(), leftMostParentJoinKeys, joinItems, inputs, rowType,
        orders, context);
  }

  public static OdpsPhysicalMergeJoin create(RelTraitSet trait,
      List<RexNode> leftMostParentSortKeys,
      List<OdpsJoinItem> joinItems,
      List<RelNode> inputs,
      RelDataType rowType,
      List<Boolean> orders,
      RelNode.Context context) {
    return createMergeJoinByInputs(trait, leftMostParentSortKeys, joinItems, inputs, rowType,
        orders, context);
  }

  /**
   * Rewrites a logical multi-join into a merge join whose key positions follow the inputs'
   * existing sort order. The same position permutation is applied to the left-most parent keys and
   * to each join item's sort keys and equal expressions, so the key lists of all inputs stay
   * aligned position by position.
   */
  public static OdpsPhysicalMergeJoin transform(
      OdpsMultiJoin multiJoin,
      List<RelNode> inputs) {
    List<RelTraitSet> inputTraits = Lists.newArrayList();
    for (RelNode input : inputs) {
      inputTraits.add(input.getTraitSet());
    }

    List<Integer> keyOrder = getJoinKeysOrder(multiJoin, inputTraits);
    // An empty order means the left-most parent keys are empty, so the join has no keys to reorder
    // and is given empty directions.
    if (keyOrder.isEmpty()) {
      return create(multiJoin.leftMostParentJoinKeys, multiJoin.joinItems,
          inputs, multiJoin.getRowType(), ImmutableList.of(), multiJoin.getContext());
    }

    List<RexNode> leftMostParentJoinKeys = multiJoin.getLeftMostParentJoinKeys();
    int numOfKeys = leftMostParentJoinKeys.size();
    // The computed order is expected to be a permutation of key positions. Entry j names the
    // original position that moves to position j.
    assert keyOrder.size() == numOfKeys;
    List<RexNode> newLeftMostJoinKeys = Lists.newArrayList();
    for (Integer o : keyOrder) {
      assert o < numOfKeys;
      newLeftMostJoinKeys.add(leftMostParentJoinKeys.get(o));
    }

    List<OdpsJoinItem> newJoinItems = Lists.newArrayList();
    for (OdpsJoinItem item : multiJoin.getJoinItems()) {
      List<RexNode> sortKeys = item.getJoinKeys();
      List<RexNode> newSortKeys = Lists.newArrayList();
      for (Integer o : keyOrder) {
        assert o < numOfKeys;
        newSortKeys.add(sortKeys.get(o));
      }
      List<OdpsJoinItem.EqualExprs> orgEqualExprs = item.getEqualExprs();
      List<OdpsJoinItem.EqualExprs> newEqualExprs = Lists.newArrayList();
      for (Integer o : keyOrder) {
        assert o < numOfKeys;
        newEqualExprs.add(orgEqualExprs.get(o));
      }

      // All other fields of the item are carried over unchanged; only the key-related lists are
      // permuted.
      newJoinItems.add(new OdpsJoinItem(item.getParent(), item.getJoinType(), item.getCondition(),
          newEqualExprs, item.getLeftFilter(), item.getRightFilter(), item.getNonEqualExprs(),
          newSortKeys,
          item.getUserDefineJoinInfo()));
    }

    List<Boolean> newAscOrder = getJoinAscDescOrder(multiJoin, inputTraits, keyOrder);

    return create(newLeftMostJoinKeys, newJoinItems, inputs, multiJoin.getRowType(), newAscOrder,
        multiJoin.getContext());
  }

  /**
   * Passing a null trait set makes createMergeJoinByInputs derive the traits from the inputs and
   * configuration.
   */
  public static OdpsPhysicalMergeJoin create(List<RexNode> newLeftMostJoinKeys,
      List<OdpsJoinItem> newJoinItems, List<RelNode> inputs, RelDataType rowType,
      List<Boolean> newAscOrder, RelNode.Context ctx) {
    return createMergeJoinByInputs(null, newLeftMostJoinKeys, newJoinItems, inputs, rowType,
        newAscOrder, ctx);
  }

  /**
   * Directions are read only from the first input's collation. Each reordered key position is
   * looked up in a column-to-direction map, so all inputs are assumed to share the first input's
   * directions.
   */
  private static List<Boolean> getJoinAscDescOrder(OdpsMultiJoin multiJoin,
      List<RelTraitSet> inputTraits, List<Integer> order) {
    if (order.isEmpty()) {
      return ImmutableList.of();
    }

    List<List<Integer>> joinKeys = getJoinKeysForInput(multiJoin);

    List<Boolean> ascOrders = Lists.newArrayList();
    Map<Integer, Boolean> column2ascMap = Maps.newHashMap();
    for (RelFieldCollation collationField : inputTraits.get(0).getTrait(
        RelCollationTraitDef.INSTANCE).getFieldCollations()) {
      // STRICTLY_ASCENDING counts as ascending. Every other direction, descending or otherwise,
      // yields false.
      boolean asc = collationField.getDirection() == RelFieldCollation.Direction.ASCENDING
          || collationField.getDirection() == RelFieldCollation.Direction.STRICTLY_ASCENDING;
      column2ascMap.put(collationField.getFieldIndex(), asc);
    }

    for (Integer idx : order) {
      // The first input's keys are local indexes from getJoinKeysForInput, which match the field
      // indexes used in its collation.
      int column = joinKeys.get(0).get(idx);
      assert column2ascMap.containsKey(column);
      boolean asc = column2ascMap.get(column);
      ascOrders.add(asc);
    }
    return ascOrders;
  }

  /**
   * Produces, for each input, its join keys as local field indexes. With inputs of 2 and 3 fields
   * and combined keys [1] and [4], the result is [[1],[2]].
   */
  private static List<List<Integer>> getJoinKeysForInput(OdpsMultiJoin multiJoin) {
    List<List<Integer>> joinKeys = Lists.newArrayList();
    int offset = 0;
    for (Ord<List<RexNode>> ord : Ord.zip(multiJoin.getJoinKeys())) {
      List<Integer> keyIdx = OdpsRelOptUtils.convertRexInputRefToKeys(ord.e);
      List<Integer> inputKeyIdx = Lists.newArrayList();
      // 每个InputRef减去前面各input的字段数之和
      for (Integer k : keyIdx) {
        inputKeyIdx.add(k - offset);
      }
      joinKeys.add(inputKeyIdx);
      offset += multiJoin.getInputs().get(ord.i).getRowType().getFieldCount();
    }
    return joinKeys;
  }

  /**
   * Gathers each input's collation key list and hands them, together with each input's local join
   * keys, to PartialOrder.order to choose a key order. Each input is asserted to be sorted on at
   * least one key.
   */
  private static List<Integer> getJoinKeysOrder(OdpsMultiJoin multiJoin,
      List<RelTraitSet> inputTraits) {
    if (multiJoin.getLeftMostParentJoinKeys().isEmpty()) {
      return ImmutableList.of();
    }

    List<List<Integer>> joinKeys = getJoinKeysForInput(multiJoin);

    List<List<Integer>> keyOrders = Lists.newArrayList();

    for (RelTraitSet t : inputTraits) {
      List<Integer> keyOrder = OdpsRelCollations.getCollationKeys(
          t.getTrait(RelCollationTraitDef.INSTANCE));
      assert !keyOrder.isEmpty();
      keyOrders.add(keyOrder);
    }

    return OdpsRelOptUtils.PartialOrder.order(joinKeys, keyOrders);
  }

  public List<Boolean> getOrders() {
    return orders;
  }

  /**
   * Needs a non-empty input list, because the cluster is taken from the first input.
   */
  private static RelTraitSet getTraitSet(List<RexNode> leftMostParentSortKeys,
      List<OdpsJoinItem> joinItems, List<RelNode> inputs) {
    RelOptCluster cluster = inputs.get(0).getCluster();

    RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
    /**
     * 取第一个可以传递Trait的input，把它的Trait作为Join的Trait；
     * 没有可传递的input时返回NONE convention的Trait
     */
    List<Integer> deliverTraitInputs = OdpsRelOptUtils.getDeliverTraitInput(joinItems);
    if (deliverTraitInputs.isEmpty()) {
      return traitSet;
    }
    // Only the first input able to deliver its trait is used, and its trait becomes the join's
    // trait.
    return OdpsRelOptUtils
        .getDeliveredTrait(deliverTraitInputs.get(0), leftMostParentSortKeys, joinItems, inputs,
            true);
  }

  private static OdpsPhysicalMergeJoin createMergeJoinByInputs(
      RelTraitSet traitSet,
      List<RexNode> leftMostParentJoinKeys,
      List<OdpsJoinItem> joinItems,
      List<RelNode> inputs,
      RelDataType joinRowType,
      List<Boolean> orders,
      RelNode.Context context) {
    // Trait derivation from inputs happens only when the shuffle-remove option is on. Otherwise
    // the cluster's default traits are used, and both paths switch the convention to
    // OdpsRel.CONVENTION.
    RelOptCluster cluster = inputs.get(0).getCluster();
    if (traitSet == null) {
      OdpsRelContext ctx = OdpsRelContext.getInstance(cluster);
      OptimizerConfig optimizerConfig = ctx.getConfig();
      if (optimizerConfig.isShuffleRemoveEnabled()) {
        traitSet = getTraitSet(leftMostParentJoinKeys, joinItems, inputs)
            .replace(OdpsRel.CONVENTION);
      } else {
        traitSet = cluster.traitSet().replace(OdpsRel.CONVENTION);
      }
    }
    return new OdpsPhysicalMergeJoin(cluster, traitSet,
        leftMostParentJoinKeys, joinItems, inputs, joinRowType, orders, -1, false, context);
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    // CPU is the sum of the input row counts, reflecting a single pass over already sorted inputs.
    // For inputs of 100 and 250 rows, dCpu is 350.
    double dCpu = inputs.stream().mapToDouble(mq::getRowCount).sum();
    double dMemory = 0.0;
    for (RelNode input : inputs) {
      dMemory += OdpsRelMdUtils.baseMemoryCost(input.getRowType());
    }

    RelOptCostFactory costFactory = planner.getCostFactory();
    if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
      // The ODPS factory takes five values. Rows is the join's own estimated output, and the third
      // and fifth values stay 0.
      return ((OdpsRelOptCostImpl.OdpsCostFactory) costFactory).makeCost(
          mq.getRowCount(this), // 输出rowcount给rows
          dCpu, // 所有input的rowcount直接加起来
          0.0,
          dMemory,
          0.0);
    }
    // Any other planner factory gets only three values: rows, CPU and the memory sum.
    return costFactory.makeCost(mq.getRowCount(this), dCpu, dMemory);
  }

  /**
   * Inverts the bottom-up shift, mapping positions in the combined output back to local fields of
   * the given input.
   */
  public Mappings.TargetMapping getMappingsTopDown(int nthInput, int maxFieldCount) {
    return getMappingBottomUp(nthInput, maxFieldCount).inverse();
  }

  /**
   * Maps local field i of the given input to position shiftSize + i of the combined output, where
   * shiftSize is the total field count of all earlier inputs. With inputs of 3 and 4 fields, input
   * 1 maps fields 0..3 to 3..6.
   */
  public Mappings.TargetMapping getMappingBottomUp(int nthInput, int maxFieldCount) {
    // 第nthInput个input的字段在整体输出中的偏移
    int shiftSize = 0;
    if (nthInput >= inputs.size()) {
      throw new IllegalArgumentException("Input is more than the number of all inputs:" + nthInput);
    }
    int tmpNthInput = 0;
    for (RelNode input : inputs) {
      int fieldCnt = input.getRowType().getFieldCount();
      if (tmpNthInput == nthInput) {
        return org.apache.calcite.util.mapping.Mappings.createShiftMapping(
            maxFieldCount, shiftSize, 0, fieldCnt);
      }
      shiftSize += fieldCnt;
      tmpNthInput++;
    }
    assert false;
    throw new IllegalArgumentException("Input is more than the number of all inputs:" + nthInput);
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    // 根据上层传下来的Trait，推导各个input需要的Trait以及Join输出的Trait
    RelDistribution distribution = parentTraits.getTrait(RelDistributionTraitDef.INSTANCE);
    List<Integer> distKeys = distribution.getKeys();
    OdpsRelContext ctx = OdpsRelContext.getInstance(inputs.get(0).getCluster());
    OptimizerConfig optimizerConfig = ctx.getConfig();
    // A distribution with no keys, such as a singleton or broadcast, gives nothing to align the
    // join keys with, so no traits are pushed down.
    if (distKeys.isEmpty()) {
      return TraitTransitionInfo.NONE;
    }

    // distribution的并行度不可传递时不传递给input
    if (!OdpsRelOptUtils.isParallelismTransitive(distribution, optimizerConfig)) {
      return TraitTransitionInfo.NONE;
    }

    // 获取可以传递Trait的input
    List<Integer> deliverTraitInputs = OdpsRelOptUtils.getDeliveredTraitInput(this);

    // 获取各个input的join key，并且针对每个input对应偏移
    List<List<RexNode>> allJoinRexKeys = getJoinKeys();
    // These indexes are in combined-row numbering, the same space as the parent's distribution and
    // collation keys. The mapped lists below hold each input's local numbering.
    List<List<Integer>> allJoinKeysIndex = getJoinKeysIndex(allJoinRexKeys);
    List<List<Integer>> mappingInputJoinKeys = getMappingInputJoinKeys(allJoinKeysIndex, inputs);

    // 找到相应的collation Key来直接传递, 需要包含distribution key
    int transitionInputId = getTransitionInput(deliverTraitInputs, allJoinKeysIndex, distKeys);

    if (transitionInputId == -1) {
      return TraitTransitionInfo.NONE;
    }

    List<Integer> transitionJoinKeys = allJoinKeysIndex.get(transitionInputId);
    // join key中有重复列时不传递
    if (ImmutableBitSet.of(transitionJoinKeys).cardinality() != transitionJoinKeys.size()) {
      return TraitTransitionInfo.NONE;
    }

    List<Integer> collationKeys =
        OdpsRelCollations.getCollationKeys(parentTraits.getTrait(RelCollationTraitDef.INSTANCE));

    boolean isTransitive = false;

    // join key与distribution key、collation key都相同时才可传递
    if (OdpsRelOptUtils.keysEqual(allJoinKeysIndex.get(transitionInputId), distKeys)
        && OdpsRelOptUtils.keysEqual(allJoinKeysIndex.get(transitionInputId), collationKeys)
        && (
            // 所有input都能传递Trait
            deliverTraitInputs.size() == inputs.size()
                // 或者开关打开
                || optimizerConfig.isJoinDeliverHashTrait())) {
      isTransitive = true;
    }

    // If any input already carries a join hasher trait, even a transitive pushdown is dropped.
    if (isTransitive) {
      for (RelNode input : inputs) {
        if (TraitAlignmentUtil.hasJoinHasher(input.getTraitSet())) {
          return TraitTransitionInfo.NONE;
        }
      }
    }

    if (optimizerConfig.getCorrelatedShuffleType()
        == OptimizerConfig.CorrelatedShuffleType.AGGRESSIVE || isTransitive) {
      /**
       * 策略如下：
       * 针对每个Input的key来进行对比，看是否有等价关系，有的话，就用该Key作为所有Input的分区+分桶的Key
       */
      int maxFieldCount = getTotalFieldCount(inputs);

      // 接收方的Distribution已经准备好了
      RelDistribution newDistribution = distribution.apply(getMappingsTopDown(
          transitionInputId, maxFieldCount));
      if (distribution.getType() != newDistribution.getType()
          || distribution.getKeys().size() != newDistribution.getKeys().size()) {
        throw new RuntimeException("SortedMergeJoin enforce input trait fail!");
      }
      // 按新的distribution重排传递input的collation
      RelCollation newCollation = TraitAlignmentUtil
          .reorderCollation(newDistribution, inputs.get(transitionInputId).getTraitSet()
                  .getTrait(RelCollationTraitDef.INSTANCE));
      List<Integer> newCollationKeys =
          newCollation.getFieldCollations().stream().map(c -> c.getFieldIndex()).collect(
              Collectors.toList());

      List<Integer> transitionCollationKeys = mappingInputJoinKeys.get(transitionInputId);

      List<RelTraitSet> newInputTraits = new ArrayList<>();

      for (int i = 0; i < inputs.size(); i++) {
        if (i == transitionInputId) {
          // The chosen input receives the mapped distribution and reordered collation directly.
          // Its other traits come from the parent.
          newInputTraits.add(parentTraits.replace(newDistribution).replace(newCollation));
        } else {
          List<Integer> inputCollationKeys = mappingInputJoinKeys.get(i);
          // 这里其实是进行相应的Key的Pair匹配，然后作用到Distribution和Collation上面
          PairMapping<Integer> pairMapping =
              PairMapping.create(transitionCollationKeys, inputCollationKeys);
          Map<Integer, Integer> distKeysMap = pairMapping.mapping();
          Mappings.TargetMapping mapping =
              org.apache.calcite.util.mapping.Mappings.target(distKeysMap, maxFieldCount,
                  maxFieldCount);
          RelDistribution inputDistribution = newDistribution.apply(mapping);
          List<Integer> mappingCollationKeys = pairMapping.mapping(newCollationKeys);
          RelCollation inputCollation = OdpsRelCollations.replace(newCollation, mappingCollationKeys);
          newInputTraits.add(parentTraits.replace(inputDistribution).replace(inputCollation));
        }
      }

      // 输出的Trait由传递input的Trait映射回Join输出得到
      assert !deliverTraitInputs.isEmpty();
      // The join's output trait is the chosen input's new trait shifted back into combined-row
      // numbering.
      RelTraitSet newParentTrait =
          RelTraitSetUtil.applyStrict(newInputTraits.get(transitionInputId),
              getMappingBottomUp(transitionInputId, maxFieldCount));

      // Returned in undetermined mode with the per-input traits listed in input order.
      return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.UNDETERMINED,
          newInputTraits, newParentTrait);
    }

    return TraitTransitionInfo.NONE;
  }

  private int getTotalFieldCount(List<RelNode> inputs) {
    int maxFieldCnt = 0;
    for (Ord<RelNode> ord : Ord.zip(inputs)) {
      maxFieldCnt += ord.getValue().getRowType().getFieldCount();
    }
    return maxFieldCnt;
  }

  /**
   * Returns the first qualifying input in input order. Both the join keys and the distribution
   * keys here use combined-row numbering.
   */
  private int getTransitionInput(List<Integer> transitionInputIds,
      List<List<Integer>> allJoinKeysIndex, List<Integer> distKeys) {
    for (Ord<List<Integer>> ord : Ord.zip(allJoinKeysIndex)) {
      if (transitionInputIds.contains(ord.getKey())) {
        if (ord.getValue().containsAll(distKeys)) {
          return ord.getKey();
        }
      }
    }
    return -1;
  }

  /**
   * Subtracts the total field count of earlier inputs from each input's keys. With inputs of 3 and
   * 4 fields, keys [1] and [4] become [1] and [1].
   */
  private List<List<Integer>> getMappingInputJoinKeys(List<List<Integer>> allJoinKeysIndex,
      List<RelNode> inputs) {
    List<List<Integer>> allMappingInputJoinKeys = Lists.newArrayList();
    int shift = 0;
    for (Ord<RelNode> ord : Ord.zip(inputs)) {
      allMappingInputJoinKeys.add(shiftCollationKeys(allJoinKeysIndex.get(ord.getKey()), shift));
      shift += ord.getValue().getRowType().getFieldCount();
    }
    return allMappingInputJoinKeys;
  }

  private static List<List<Integer>> getJoinKeysIndex(List<List<RexNode>> allJoinRexKeys) {
    List<List<Integer>> allJoinKeysIndex = Lists.newArrayList();
    for (List<RexNode> rexKeys : allJoinRexKeys) {
      allJoinKeysIndex.add(OdpsRelOptUtils.convertRexInputRefToKeys(rexKeys));
    }
    return allJoinKeysIndex;
  }

  /**
   * Subtracting can give a negative index only if a key lies before its input's first field.
   */
  private List<Integer> shiftCollationKeys(List<Integer> keys, int shift) {
    return keys.stream().map(k -> k - shift).collect(Collectors.toList());
  }

  public int getProbeCandidate() {
    return probeCandidate;
  }
}

// End OdpsPhysicalMergeJoin.java
