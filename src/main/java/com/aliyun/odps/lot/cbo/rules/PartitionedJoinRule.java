/*
 * Turns a logical multi-way join into a physical join, either a sorted merge join or a partitioned
 * hash join, depending on the rule instance. onMatch first peels off a rewrite projection and a
 * filter holding the non-equality conditions, then chooses how each input should be partitioned.
 * If shuffle removal is off, inputs are hash-partitioned on their join keys; otherwise it tries
 * range repartitioning or trait alignment. Alignment merges default traits with traits pulled up
 * from the inputs into candidate lists. Each chosen candidate becomes a physical join, re-wrapped
 * in the peeled filter and projection before being handed to the planner.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.AlignStrategy;
import com.aliyun.odps.lot.cbo.trait.EnforceStrategy;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RangeAlignStrategy;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RequiredTraitFilter;
import com.aliyun.odps.lot.cbo.trait.TotalRequiredTraitFilter;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.aliyun.odps.lot.cbo.utils.JoinUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.Pair;

/**
 * A rule instance with sorted=true builds merge joins whose inputs are also sorted on the join
 * keys; with sorted=false it builds hash joins whose inputs carry no required collation.
 */
public class PartitionedJoinRule extends OdpsRelOptRule {
  public static final PartitionedJoinRule SORTED_MERGE_JOIN =
      new PartitionedJoinRule(true, "SortedMergeJoinRule");
  public static final PartitionedJoinRule HASH_JOIN =
      new PartitionedJoinRule(false, "PartitionedHashJoinRule");
  /**
   * Caps both the number of pulled-trait rounds in align and the number of candidate trait lists
   * onMatch turns into joins.
   */
  private static final int ENFORCE_TRAIT_MAX_NUM = 3;
  private final boolean sorted;

  public PartitionedJoinRule(boolean sorted, String description) {
    // Only multi-joins in the NONE convention qualify, and map joins are excluded by the
    // predicate, so this rule never competes with map-join planning.
    super(
        operandJ(OdpsMultiJoin.class, Convention.NONE,
            join -> !(join instanceof OdpsMultiMapJoin),
            any()),
        description
    );
    this.sorted = sorted;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsMultiJoin multiJoin = call.rel(0);

    RelNode topProject = null;
    RelNode topFilter = null;
    // The rewrite returns a node whose first input is the rewritten multi-join; the rest of the
    // method works on that inner join and re-wraps it at the end.
    if (JoinRewriter.needRewrite(multiJoin)) {
      topProject = JoinRewriter.rewrite(multiJoin);
      multiJoin = (OdpsMultiJoin) topProject.getInput(0);
    }

    // Conditions that are not key equalities are split into a Filter above the join. The
    // partitioning below then needs only the equality keys.
    RelNode nonEqual = JoinUtil.extractJoinNonEqualFilter(multiJoin);
    if (nonEqual instanceof Filter) {
      topFilter = nonEqual;
      multiJoin = (OdpsMultiJoin) nonEqual.getInput(0);
    }

    OptimizerConfig optimizerConfig = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig();

    // With shuffle removal disabled no input traits are consulted; every input is repartitioned on
    // its own join keys.
    if (!optimizerConfig.isShuffleRemoveEnabled()) {
      apply(call, multiJoin, topProject, topFilter);
      return;
    }

    // enforce range trait
    if (sorted && isPartialRangeJoinable(multiJoin)) {
      List<RelNode> joinInputs = repartitionRange(multiJoin);
      if (joinInputs != null) {
        innerTransform(call, topProject, topFilter, OdpsPhysicalMergeJoin.transform(multiJoin, joinInputs));
        return;
      }
    }

    // do align
    Set<List<RelTraitSet>> inputTrait = align(multiJoin);
    // align always adds the default trait list, so an empty result only arises if that list itself
    // is empty; the plain repartitioning path is used then.
    if (inputTrait.isEmpty()) {
      apply(call, multiJoin, topProject, topFilter);
      return;
    }

    int apply = 0;
    for (List<RelTraitSet> traits : inputTrait) {
      // Candidates are applied in the set's insertion order, default first; once four have been
      // applied, the next iteration returns.
      if (apply > ENFORCE_TRAIT_MAX_NUM) {
        return;
      }

      List<RelNode> newInputs = convertChildren(multiJoin.getInputs(), traits);

      // The hash path gets an empty order list; buildHashJoin does not read orders.
      List<Boolean> ascOrders = Lists.newArrayList();
      if (sorted) {
        innerTransform(call, topProject, topFilter, OdpsPhysicalMergeJoin.transform(multiJoin, newInputs));
      } else {
        apply(call, multiJoin, newInputs, ascOrders, topProject, topFilter);
      }
      apply++;
    }
  }

  /**
   * Rebuilds the stack filter-over-join and then project-over-filter, matching the order they were
   * peeled off in onMatch. Copying them with the new join as the only input keeps their trait
   * sets.
   */
  private void innerTransform(RelOptRuleCall call, RelNode topProject, RelNode topFilter, OdpsMultiJoin join) {
    RelNode cur = join;
    if (topFilter != null) {
      cur = topFilter.copy(topFilter.getTraitSet(), Collections.singletonList(cur));
    }
    if (topProject != null) {
      cur = topProject.copy(topProject.getTraitSet(), Collections.singletonList(cur));
    }
    call.transformTo(cur);
  }

  /**
   * Range partial partitioning is allowed only when the config enables it, no item is FULL, ANTI
   * or of another kind, and at most one item is LEFT or RIGHT. Example: A LEFT JOIN B passes; A
   * LEFT JOIN B INNER JOIN C fails on the item-count check.
   */
  private boolean isPartialRangeJoinable(OdpsMultiJoin multiJoin) {
    OptimizerConfig config = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig();
    if (!config.enableRangePartialPartitioning()) {
      return false;
    }

    int outerCount = 0;
    for (OdpsJoinItem item : multiJoin.getJoinItems()) {
      switch (item.getJoinType()) {
        case FULL:
          return false;
        case LEFT:
        case RIGHT:
          if (++outerCount > 1) {
            return false;
          }
          break;
        case ANTI:
          return false;
        case INNER:
        case SEMI:
          break;
        default:
          return false;
      }
    }

    if (outerCount == 1 && multiJoin.getJoinItems().size() != 1) {
      return false;
    }
    return true;
  }

  /**
   * Returns converted inputs that share an aligned range distribution, or null if any input has no
   * usable range trait or the strategy cannot align them.
   */
  private List<RelNode> repartitionRange(OdpsMultiJoin multiJoin) {
    RequiredTraitFilter traitFilter = new TotalRequiredTraitFilter();
    List<RelTraitSet> traitSets = new ArrayList<>();

    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) multiJoin.getCluster().getMetadataQuery();
    int size = multiJoin.getInputs().size();
    int offset = 0;
    for (int i = 0; i < size; i++) {
      RelNode input = multiJoin.getInput(i);
      int finalOffset = offset;
      List<Integer> keys = new ArrayList<>();
      List<RelTraitSet> traits = new ArrayList<>();
      // Join keys index the concatenated row of all inputs, so subtracting the widths of earlier
      // inputs gives input-local positions. Example: input 0 has 3 fields; a key at index 4 on
      // input 1 becomes local field 1.
      multiJoin.getJoinKeys().get(i).forEach(r -> keys.add(((RexInputRef) r).getIndex() - finalOffset));
      traits.add(mq.deriveRangeTrait(input, null));
      offset += input.getRowType().getFieldCount();

      List<RelTraitSet> result = traitFilter.filter(input, traits, keys);
      // One input without a range trait that survives the filter makes the whole range plan
      // impossible.
      if (result.size() == 0) {
        return null;
      }
      assert result.size() == 1;
      traitSets.add(result.get(0));
    }

    AlignStrategy alignStrategy = new RangeAlignStrategy();
    List<RelTraitSet> newTraits = alignStrategy.align(multiJoin, traitSets, null);
    if (newTraits == null || newTraits.size() == 0) {
      return null;
    }

    assert newTraits.size() == size;
    List<RelNode> newInputs = convertChildren(multiJoin.getInputs(), newTraits);
    return newInputs;
  }

  /**
   * The largest input by estimated size is streamed; every other input is cached in memory by each
   * task. The join is built only if the cached share per task stays below the configured
   * threshold. Otherwise it returns null.
   */
  public static OdpsMultiJoin buildHashJoin(
      List<RexNode> leftMostParentHashKeys,
      List<OdpsJoinItem> joinItems,
      List<RelNode> inputs,
      RelDataType rowType,
      OptimizerConfig config) {
    // build stream & cached table
    int prime = -1;
    double gtSize = 0.0;

    List<Double> sizes = OdpsRelMdUtils.getSize(inputs);

    for (int i = 0; i < inputs.size(); i++) {
      double size = sizes.get(i);
      // Strict comparison keeps the earliest input on ties. If no size is above zero, prime stays
      // -1 and no join is built.
      if (size > gtSize) {
        gtSize = size;
        prime = i;
      }
    }
    if (prime < 0) {
      return null;
    }

    // An estimate of map parallelism
    double splitSizeMb = config.getInteger(
        "odps.optimizer.estimate.split.size", 256);
    // Parallelism is the prime size divided by the split size in bytes. Example: 2048 MiB with 256
    // MiB splits gives 8; other inputs totalling 100 MiB give a cached size of 12.5 MiB per task.
    double parallelism = sizes.get(prime) / (splitSizeMb * 1024 * 1024);
    double otherSize = sizes.stream().mapToDouble(Double::doubleValue).sum() - sizes.get(prime);
    double cachedSize = otherSize / parallelism;
    double memThreshold = config.getPartitionedHashjoinMemoryThreshold();
    if (cachedSize < memThreshold) {
      return OdpsPhysicalHashJoin.create(leftMostParentHashKeys, joinItems,
              prime, inputs, rowType, null);
    }
    return null;
  }


  /**
   * Builds the physical join over already converted inputs. The merge path always transforms; the
   * hash path transforms only when buildHashJoin returns a join.
   */
  private void apply(RelOptRuleCall call, OdpsMultiJoin multiJoin,
                     List<RelNode> inputs, List<Boolean> orders, RelNode project, RelNode filter) {
    if (sorted) {
      OdpsMultiJoin join = OdpsPhysicalMergeJoin
          .create(multiJoin.getLeftMostParentJoinKeys(), multiJoin.getJoinItems(),
              inputs, multiJoin.getRowType(), orders, multiJoin.getContext());
      innerTransform(call, project, filter, join);
    } else {
      OdpsMultiJoin join = buildHashJoin(multiJoin.getLeftMostParentJoinKeys(),
          multiJoin.getJoinItems(), inputs, multiJoin.getRowType(),
          OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig());
      if (join != null) {
        innerTransform(call, project, filter, join);
      }
    }
  }

  /**
   * The fallback that repartitions each input on its join keys without looking at existing traits;
   * force is false. The sort flag comes from the rule instance and the join-hasher flag from the
   * multi-join.
   */
  private void apply(RelOptRuleCall call, OdpsMultiJoin multiJoin, RelNode project, RelNode filter) {
    boolean joinHasher = multiJoin.joinHasherAvailable();
    List<RelNode> newInputs = Lists.newArrayList();

    RelNode rel = convertChild(multiJoin.getInput(0),
        multiJoin.getLeftMostParentJoinKeys(), sorted, false, joinHasher);
    newInputs.add(rel);
    int leftFieldCnt = rel.getRowType().getFieldCount();

    for (OdpsJoinItem joinItem : multiJoin.getJoinItems()) {
      // Item join keys refer to the concatenated row, so they are rebased by the field count of
      // all inputs to their left before clustering on them.
      List<RexNode> joinKeys = OdpsRelOptUtils.getRealInputRefList(
          joinItem.getJoinKeys(), leftFieldCnt);

      RelNode joinRel = convertChild(multiJoin.getItemParent(joinItem), joinKeys, sorted, false, joinHasher);
      newInputs.add(joinRel);

      leftFieldCnt += multiJoin.getItemParent(joinItem).getRowType().getFieldCount();
    }

    List<Boolean> orders  = Lists.newArrayList();
    // One ascending order per left-most key, matching the ascending collations requested for the
    // sorted inputs.
    for (RexNode rexNode : multiJoin.getLeftMostParentJoinKeys()) {
      orders.add(true);
    }

    apply(call, multiJoin, newInputs, orders, project, filter);
  }

  /**
   * Picks one trait set per input: the first candidate the filter accepts, with the input's join
   * keys appended to its collation if missing. If no candidate survives, the cluster's empty trait
   * set is used instead.
   */
  private static List<RelTraitSet> filterPulledUpTraits(
      OdpsMultiJoin multiJoin, List<Pair<List<Integer>, List<RelTraitSet>>> allInputTraits, RequiredTraitFilter filter) {
    List<RelTraitSet> pulledTraits = new ArrayList<>();
    for (Ord<RelNode> ord : Ord.zip(multiJoin.getInputs())) {
      List<Integer> keys = allInputTraits.get(ord.i).left;
      List<RelTraitSet> traits = filter.filter(ord.e, allInputTraits.get(ord.i).right, keys);
      RelTraitSet t;
      if (traits.isEmpty()) {
        t = multiJoin.getCluster().traitSet();
      } else {
        t = traits.get(0);
        RelCollation collation = t.getTrait(RelCollationTraitDef.INSTANCE);
        collation = TraitAlignmentUtil.addCollationKeysIfNotExists(collation, ImmutableBitSet.of(keys));
        t = t.replace(collation);
      }
      pulledTraits.add(t);
    }
    return pulledTraits;
  }

  /**
   * Like filterPulledUpTraits but strict. It returns an empty list if any input has no unique-key
   * trait, or if the inputs' distribution keys sit at different join-key positions.
   */
  private static List<RelTraitSet> filterPulledTraitsUniqueKeys(
      OdpsMultiJoin multiJoin, List<Pair<List<Integer>, List<RelTraitSet>>> allInputTraits) {
    List<RelTraitSet> pulledTraits = new ArrayList<>();
    RequiredTraitFilter filter = TraitAlignmentUtil.uniqueKeyTraitFilter();
    List<List<Integer>> allKeys = Lists.newArrayList();

    for (Ord<RelNode> ord : Ord.zip(multiJoin.getInputs())) {
      List<Integer> keys = allInputTraits.get(ord.i).left;
      List<RelTraitSet> traits = filter.filter(ord.e, allInputTraits.get(ord.i).right, keys);
      if (traits.isEmpty()) {
        return ImmutableList.of();
      }
      RelTraitSet t = traits.get(0);
      RelCollation collation = t.getTrait(RelCollationTraitDef.INSTANCE);
      collation = TraitAlignmentUtil.addCollationKeysIfNotExists(collation, ImmutableBitSet.of(keys));
      t = t.replace(collation);
      allKeys.add(keys);
      pulledTraits.add(t);
    }
    if (!matchKeys(pulledTraits, allKeys)) {
      return ImmutableList.of();
    }
    return pulledTraits;
  }

  /**
   * @param traitSets not empty.
   **/
  private static boolean matchKeys(List<RelTraitSet> traitSets, List<List<Integer>> keys) {
    // The distribution keys are compared by position inside each input's own join-key list, not by
    // field index. Example: keys [2,5] with distribution [5] and keys [0,3] with distribution [3]
    // both give [1] and match.
    assert !traitSets.isEmpty() && traitSets.size() == keys.size();
    if (traitSets.size() == 1) {
      return true;
    }
    RelTraitSet baseTrait = traitSets.get(0);
    List<Integer> baseIndexes = index(baseTrait, keys.get(0));

    for (Ord<RelTraitSet> ord : Ord.zip(traitSets)) {
      if (ord.i == 0) {
        continue;
      }
      List<Integer> otherIndex = index(ord.e, keys.get(ord.i));
      if (!baseIndexes.equals(otherIndex)) {
        return false;
      }
    }
    return true;
  }

  private static List<Integer> index(RelTraitSet t, List<Integer> keys) {
    List<Integer> baseDistKeys = t.getTrait(RelDistributionTraitDef.INSTANCE).getKeys();

    //position of each distribution key within keys
    List<Integer> indexes = Lists.newArrayList();
    for (Integer k : baseDistKeys) {
      int idx = keys.indexOf(k);
      // Every distribution key must appear among the join keys; with assertions off a missing key
      // yields -1 and the position lists differ.
      assert idx != -1;
      indexes.add(idx);
    }
    return indexes;
  }

  /**
   * Pulls the traits each input already delivers, rebases join keys to input-local positions, and
   * keeps one filtered trait set per input in input order.
   */
  public static List<RelTraitSet> getPulledTraits(OdpsMultiJoin multiJoin) {
    // all pulledTraits and key2put has an order relation from left to right
    List<Pair<List<Integer>, List<RelTraitSet>>> key2put = Lists.newArrayList();
    int offset = 0;
    for (Ord<RelNode> ord : Ord.zip(multiJoin.getInputs())) {
      int finalOffset = offset;
      List<Integer> keys = Lists.newArrayList();

      multiJoin.getJoinKeys().get(ord.i).forEach(r -> keys.add(((RexInputRef) r).getIndex() - finalOffset));
      List<RelTraitSet> tempTraits = TraitAlignmentUtil.pull(ord.e);
      key2put.add(Pair.of(keys, tempTraits));
      offset += ord.e.getRowType().getFieldCount();
    }

    OptimizerConfig config = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig();
    RequiredTraitFilter filter = TraitAlignmentUtil.defaultTraitFilter(config.getCorrelatedShuffleType());
    List<RelTraitSet> pulledTraits = filterPulledUpTraits(multiJoin, key2put, filter);
    return pulledTraits;
  }

  /**
   * Per input, requests a singleton distribution when it has no keys and hash distribution on the
   * keys otherwise. For the sorted rule it also requests a collation on the keys in the given
   * order.
   */
  public List<RelTraitSet> defaultRequiredTraits(RelTraitSet empty, List<List<Integer>> inputKeys) {
    List<RelTraitSet> defaultTraits = new ArrayList<>();

    for (List<Integer> keys : inputKeys) {
      RelDistribution distribution;
      if (keys.isEmpty()) {
        distribution = OdpsRelDistributions.SINGLETON;
      } else {
        distribution = OdpsRelDistributions.hash(keys);
      }

      List<OdpsRelFieldCollation> fieldCollations = Lists.newArrayList();
      RelCollation collation = OdpsRelCollations.EMPTY;
      if (sorted) {
        for (Integer key : keys) {
          fieldCollations.add(new OdpsRelFieldCollation(key));
        }
        collation = OdpsRelCollations.of(fieldCollations);
      }

      RelTraitSet traitSet = empty.replace(distribution).replace(collation);
      defaultTraits.add(traitSet);
    }

    assert defaultTraits.isEmpty() || defaultTraits.size() == inputKeys.size();
    return defaultTraits;
  }

  /**
   * Returns copies with the join-hasher flag set true, at the position the static
   * defaultRequiredTraits fills from isJoinHash. This happens only when the join hasher is
   * available, every trait is hash-distributed with bucket number -1, and at least one item is
   * LEFT, FULL or RIGHT; otherwise the input list is returned unchanged.
   */
  private List<RelTraitSet> setIsJoinHasherForOuterJoin(OdpsMultiJoin multiJoin, List<RelTraitSet> alignedTraits) {
    if (!multiJoin.joinHasherAvailable()) {
      return alignedTraits;
    }
    List<RelTraitSet> newAlignedTraits = Lists.newArrayList();
    for (RelTraitSet t : alignedTraits) {
      RelDistribution distribution = t.getTrait(RelDistributionTraitDef.INSTANCE);
      if (distribution.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
        RelHashDistribution hashDistribution = (RelHashDistribution) distribution;
        if (hashDistribution.getBucketNum() != -1) {
          return alignedTraits;
        }
        newAlignedTraits.add(t.replace(OdpsRelDistributions.hash(
            hashDistribution.getKeys(),
            hashDistribution.getBucketNum(),
            true,
            hashDistribution.getEquivalents(),
            hashDistribution.getHasher())));
      } else {
        return alignedTraits;
      }
    }

    boolean needIsJoinHasher = false;
    for (OdpsJoinItem item : multiJoin.getJoinItems()) {
      if (item.getJoinType() == JoinRelType.LEFT
              || item.getJoinType() == JoinRelType.FULL
              || item.getJoinType() == JoinRelType.RIGHT) {
        needIsJoinHasher = true;
        break;
      }
    }
    if (!needIsJoinHasher) {
      return alignedTraits;
    }

    assert alignedTraits.size() == newAlignedTraits.size();

    return newAlignedTraits;
  }

  /**
   * Collects candidate input-trait lists in a LinkedHashSet. Duplicates are dropped and the
   * default list stays first.
   */
  private Set<List<RelTraitSet>> align(OdpsMultiJoin multiJoin) {
    Set<List<RelTraitSet>> ret = Sets.newLinkedHashSet();
    List<List<RelTraitSet>> traits = Lists.newArrayList();
    boolean enableJoinTraits = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig().isJoinDeliverHashTrait();

    List<RelTraitSet> defaultTraits =
        defaultRequiredTraits(multiJoin.getTraitSet(), TraitAlignmentUtil.getDistributionKeys(multiJoin));

    if (!enableJoinTraits) {
      defaultTraits = setIsJoinHasherForOuterJoin(multiJoin, defaultTraits);
    }
    ret.add(defaultTraits);

    OptimizerConfig config = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig();
    RequiredTraitFilter filter =
        TraitAlignmentUtil.defaultTraitFilter(config.getCorrelatedShuffleType());

    int offset = 0;
    for (Ord<RelNode> ord : Ord.zip(multiJoin.getInputs())) {
      List<RelTraitSet> inputTraits = TraitAlignmentUtil.pull(ord.e);
      int finalOffset = offset;

      List<Integer> keys = Lists.newArrayList();
      multiJoin.getJoinKeys().get(ord.i).forEach(r -> keys.add(((RexInputRef) r).getIndex() - finalOffset));

      inputTraits = filter.filter(ord.e, inputTraits, keys);
      traits.add(inputTraits);
      offset += ord.e.getRowType().getFieldCount();
    }

    RelTraitSet empty = multiJoin.getCluster().traitSet();
    // Round i takes each input's i-th filtered trait, or its last one if it has fewer, or the
    // empty trait set if it has none. Rounds stop once no input has an i-th candidate. Example:
    // candidate counts [2,0] give rounds 0 and 1, then stop at 2.
    for (int i = 0; i < ENFORCE_TRAIT_MAX_NUM; i++) {
      List<RelTraitSet> cursor = Lists.newArrayList();

      boolean hit = false;
      for (List<RelTraitSet> ts : traits) {
        int c = Math.min(i, ts.size() - 1);
        if (c == i) {
          hit = true;
        }

        RelTraitSet t = c >= 0 ? ts.get(c) : empty;
        cursor.add(t);
      }
      if (!hit) {
        break;
      }

      List<RelTraitSet> alignedTraits = new EnforceStrategy().align(
          multiJoin, cursor, null, sorted);

      if (!alignedTraits.isEmpty()) {
        // EnforceStrategy must return exactly one trait set per input; anything else is treated as
        // an internal error.
        if (alignedTraits.size() != multiJoin.getInputs().size()) {
          throw new RuntimeException("Enforce traits are not matched with inputs" + multiJoin);
        }

        RelDistribution distribution = alignedTraits.get(0).getTrait(RelDistributionTraitDef.INSTANCE);
        // Only the first input's distribution is checked. A range-distributed result is discarded
        // when range shuffle is disabled in the config.
        if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED
            && !OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig().enableRangeShuffle()) {
          alignedTraits = null;
        }

        if (alignedTraits != null) {
          if (!enableJoinTraits) {
            alignedTraits = setIsJoinHasherForOuterJoin(multiJoin, alignedTraits);
          }
          ret.add(alignedTraits);
        }
      }
    }
    return ret;
  }

  private List<RelNode> convertChildren(List<RelNode> inputs, List<RelTraitSet> reqTraits) {
    List<RelNode> newInputs = Lists.newArrayList();
    for (int i = 0; i < inputs.size(); i++) {
      RelNode input = inputs.get(i);
      // Requirements are turned into this engine's physical convention before conversion, so the
      // converted inputs are physical nodes.
      RelTraitSet reqTrait = reqTraits.get(i).replace(OdpsRel.CONVENTION);

      // The hash rule must never ask its inputs for a sort order.
      assert sorted || reqTrait.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations().isEmpty();
      newInputs.add(convertRequired(input, reqTrait));
    }
    return newInputs;
  }

  /**
   * Keeps the input's own traits and replaces the distribution. Without keys it is singleton;
   * otherwise it is hash on the clustering keys with bucket number -1 and the default hasher
   * version. The input's existing collation is kept unless sort requests ascending order on the
   * keys.
   */
  public static RelTraitSet defaultRequiredTraits(
      RelNode input,
      List<Integer> clusteringKeys,
      boolean sort,
      boolean isJoinHash) {
    RelDistribution distribution;
    if (clusteringKeys.isEmpty()) {
      distribution = OdpsRelDistributions.SINGLETON;
    } else {
      distribution = OdpsRelDistributions.hash(
          clusteringKeys, -1, isJoinHash, TypeHasher.getDefaultVersion());
    }

    RelCollation collation = input.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
    if (sort) {
      List<OdpsRelFieldCollation> fieldCollations = Lists.newArrayList();
      for (Integer i : clusteringKeys) {
        OdpsRelFieldCollation asc = new OdpsRelFieldCollation(i, RelFieldCollation.Direction.ASCENDING);
        fieldCollations.add(asc);
      }
      collation = OdpsRelCollations.of(fieldCollations);
    }

    return input.getTraitSet().replace(distribution).replace(collation);
  }

  public static RelNode convertChild(
      RelNode rel,
      List<RexNode> keys,
      boolean sort,
      boolean force,
      boolean joinHasher) {
    // Keys must be plain input references; their indexes become the clustering keys for the
    // requested distribution.
    List<Integer> clusteringKeys = getImmutableIntListFromRexNodeList(keys);
    RelTraitSet traits = defaultRequiredTraits(rel, clusteringKeys, sort, joinHasher);
    return repartition(rel, traits, force);
  }

  public static ImmutableIntList getImmutableIntListFromRexNodeList(List<RexNode> rexNodeList) {
    List<Integer> r = Lists.newArrayList();
    for (RexNode rexNode : rexNodeList) {
      // A key that is not an input reference fails the assertion, or throws a ClassCastException
      // on the cast when assertions are disabled.
      assert rexNode instanceof RexInputRef;
      RexInputRef inputRef = (RexInputRef) rexNode;
      r.add(inputRef.getIndex());
    }
    return ImmutableIntList.copyOf(r.iterator());
  }

  /**
   * Tells callers which of the two join kinds this rule instance produces.
   */
  public boolean isSorted() {
    return sorted;
  }
}
