/*
 * Computes, for each kind of relational node, the candidate trait sets (distribution plus
 * collation) that its output can deliver without a new shuffle, by pulling traits up from its
 * inputs. Calcite's reflective metadata dispatch calls the most specific traits overload for the
 * node's runtime class. Each overload recurses into its inputs through
 * OdpsRelMetadataQuery.pulledUpTraits, then remaps the input traits into its own field positions.
 * Join-shaped nodes also add a fresh hash-on-join-keys candidate per input, bucket the candidates
 * by the input's row count so smaller inputs come first, and pass the flattened list through
 * RelTraitSetUtil.throttle.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.BroadcastJoinRules;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.SetOp;
import org.apache.calcite.rel.core.SortExchange;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Util;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.MappingType;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsRelMdPulledUpTraits implements MetadataHandler<OdpsMetadata.PulledUpTraits> {

  /**
   * Registers one instance as a reflective provider for the PulledUpTraits traits method; Calcite
   * then dispatches on the node's class to the most specific overload below.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          new OdpsRelMdPulledUpTraits(),
          Types.lookupMethod(OdpsMetadata.PulledUpTraits.class, "traits"));

  /**
   * Shared immutable empty result, so callers must not add to lists returned from it.
   */
  private static ImmutableList<RelTraitSet> EMPTY = ImmutableList.of();

  @Override
  public MetadataDef<OdpsMetadata.PulledUpTraits> getDef() {
    return OdpsMetadata.PulledUpTraits.DEF;
  }

  /**
   * Fallback for node classes with no more specific overload: they deliver no pulled-up traits.
   */
  public List<RelTraitSet> traits(RelNode rel, RelMetadataQuery mq) {
    return EMPTY;
  }

  /**
   * A spool only buffers its input, so its candidates are the input's candidates unchanged.
   */
  public List<RelTraitSet> traits(Spool rel, RelMetadataQuery mq) {
    return ((OdpsRelMetadataQuery) mq).pulledUpTraits(rel.getInput());
  }

  public List<RelTraitSet> traits(RelSubset rel, RelMetadataQuery mq) {
    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // Inside the Volcano planner, a subset reports the traits of its best plan once one exists,
    // and otherwise those of the rel it was created from.
    return omq.pulledUpTraits(Util.first(rel.getBest(), rel.getOriginal()));
  }

  /**
   * Pulls up traits from each delivered input by its equi-join keys,
   * ordered by the input's row count.
   */
  public List<RelTraitSet> traits(Join rel, RelMetadataQuery mq) {
    // A condition that is plain TRUE yields no conjuncts, so a cross join reports no traits.
    List<RexNode> rexList = new ArrayList<>();
    RelOptUtil.decomposeConjunction(rel.getCondition(), rexList);
    if (rexList.isEmpty()) {
      return Lists.newArrayList();
    }
    // Maps each input index to the sets of its equi-join columns, in join-row positions; empty
    // when any equality is not between two column references.
    Map<Integer, List<ImmutableBitSet>> joinKeys = resolveJoinKey(rel.getInputs(), rexList);
    if (joinKeys.isEmpty()) {
      return Lists.newArrayList();
    }

    List<Integer> deliveredInputs = OdpsRelOptUtils.getDeliveredTraitInput(rel);
    if (deliveredInputs.isEmpty()) {
      return Lists.newArrayList();
    }

    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();
    // Keyed by input row count, so the flattened result lists candidates from smaller inputs
    // first; inputs with equal row counts share one bucket.
    TreeMap<Double, List<RelTraitSet>> traitsMap = Maps.newTreeMap();
    int fieldCnt = rel.getRowType().getFieldCount();
    int nextShift = 0;
    for (Ord<RelNode> ord : Ord.zip(rel.getInputs())) {
      // Offset of this input's first field in the join row.
      int shift = nextShift;
      // Advanced before the delivered-input check, so skipped inputs still move the offset of
      // later inputs.
      nextShift += rel.getInput(ord.getKey()).getRowType().getFieldCount();
      if (!deliveredInputs.contains(ord.i)) {
        continue;
      }
      assert mq instanceof OdpsRelMetadataQuery;
      OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
      Double rowCount = omq.getRowCount(ord.e);
      RelNode input = rel.getInput(ord.getKey());
      List<RelTraitSet> inputTraits = omq.pulledUpTraits(input);
      for (ImmutableBitSet keys : joinKeys.get(ord.getKey())) {
        // Maps input-local column to join-row column. Example: left has 3 fields, right 2,
        // condition $1 = $4; the right key set is {4}, shift is 3, so the map is 1 -> 4.
        Map<Integer, Integer> map = new HashMap<>();
        for (Integer k : keys.asList()) {
          map.put(k - shift, k);
        }
        Mappings.TargetMapping mapping = Mappings.target(map, fieldCnt, fieldCnt);
        // Translates the input's own candidates into join-row positions through the mapping,
        // limited by this key set.
        List<RelTraitSet> traits = RelTraitSetUtil.deduceTraits(inputTraits, mapping, keys, config);
        // Adds a new candidate: hash on this input's join keys, with a collation on the same keys
        // in ascending index order.
        RelTraitSet t = createTraitByKeys(rel.getTraitSet(), keys.asList());
        traits.add(t);
        if (traitsMap.containsKey(rowCount)) {
          traitsMap.get(rowCount).addAll(traits);
        } else {
          traitsMap.put(rowCount, traits);
        }
      }
    }

    List<RelTraitSet> traits = Lists.newArrayList();
    traitsMap.values().forEach(traits::addAll);
    // Flattens the buckets in ascending row-count order before throttling.
    return RelTraitSetUtil.throttle(traits);
  }

  public List<RelTraitSet> traits(OdpsMultiJoin rel, RelMetadataQuery mq) {
    List<Integer> deliveredInputs = OdpsRelOptUtils.getDeliveredTraitInput(rel);
    if (deliveredInputs.isEmpty()) {
      return Lists.newArrayList();
    }

    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();
    // Index of the input whose traits are carried through whole; -1 means no such input.
    int prime = -1;
    if (rel instanceof OdpsMultiMapJoin) {
      prime = ((OdpsMultiMapJoin) rel).getPrime();
    } else {
      double bound = OdpsRelContext.getInstance(rel.getCluster()).getConfig()
          .getAutoMapjoinMemoryThreshold();
      double ratio = OdpsRelContext.getInstance(rel.getCluster())
          .getConfig().getPulluptraitMapjoinThresholdRatio();
      // The size bound is the auto-mapjoin memory threshold scaled by the configured ratio, e.g. a
      // threshold of 512 and a ratio of 0.5 give 256.
      prime = BroadcastJoinRules.getPrime(rel, 0D, ratio * bound);
    }

    TreeMap<Double, List<RelTraitSet>> traitsMap = Maps.newTreeMap();

    // Total width of all inputs, which is the join-row width that all mappings below target.
    int fieldCnt = 0;
    for (RelNode input : rel.getInputs()) {
      fieldCnt += input.getRowType().getFieldCount();
    }

    int nextShift = 0;
    for (Ord<RelNode> ord : Ord.zip(rel.getInputs())) {
      // Offset of this input's first field in the join row.
      int shift = nextShift;
      nextShift += rel.getInput(ord.getKey()).getRowType().getFieldCount();
      // For a map join only the prime input contributes; other inputs are skipped but have already
      // advanced the offset.
      if (!deliveredInputs.contains(ord.i) || (
          rel instanceof OdpsMultiMapJoin && prime != ord.i)) {
        continue;
      }
      RelNode input = rel.getInput(ord.getKey());
      Double rowCount = omq.getRowCount(ord.e);
      List<RelTraitSet> inputTraits = omq.pulledUpTraits(input);
      List<Integer> keys;
      // Input 0 takes its keys from the left-most parent join keys; input i takes them from join
      // item i - 1. The keys are join-row positions.
      if (ord.getKey() == 0) {
        keys = OdpsRelOptUtils.convertRexInputRefToKeys(rel.getLeftMostParentJoinKeys());
      } else {
        keys = OdpsRelOptUtils.convertRexInputRefToKeys(
            rel.getJoinItems().get(ord.getKey() - 1).getJoinKeys());
      }
      // An input with no join keys contributes nothing, even if it is the prime input.
      if (keys.isEmpty()) {
        continue;
      }
      List<RelTraitSet> traits = Lists.newArrayList();
      // The prime input's whole field range is shifted into the join row. Example: prime is input
      // 1 and input 0 has 3 fields, so input field 0 maps to join field 3. No key set restricts
      // this deduction.
      if (prime == ord.i) {
        int inputFieldCount = input.getRowType().getFieldCount();
        Mappings.TargetMapping mapping = Mappings.offsetTarget(
            Mappings.createIdentity(inputFieldCount), shift, fieldCnt);
        List<RelTraitSet> deduceTraits = RelTraitSetUtil.deduceTraits(inputTraits, mapping, null, config);
        if (!deduceTraits.isEmpty()) {
          traits.addAll(deduceTraits);
        }
      }
      // Outside map joins, input traits are also translated restricted to the join keys, in the
      // same way as for a binary join.
      if (!(rel instanceof OdpsMultiMapJoin)) {
        Map<Integer, Integer> map = new HashMap<>();
        for (Integer k : keys) {
          map.put(k - shift, k);
        }
        Mappings.TargetMapping mapping = Mappings.target(map, fieldCnt, fieldCnt);
        List<RelTraitSet> deduceTraits = RelTraitSetUtil.deduceTraits(inputTraits, mapping, ImmutableBitSet.of(keys), config);
        if (!deduceTraits.isEmpty()) {
          traits.addAll(deduceTraits);
        }
      }
      // The hash-on-keys candidate is added for every input that gets this far, in map joins as
      // well.
      RelTraitSet t = createTraitByKeys(rel.getTraitSet(), keys);
      traits.add(t);
      if (traitsMap.containsKey(rowCount)) {
        traitsMap.get(rowCount).addAll(traits);
      } else {
        traitsMap.put(rowCount, traits);
      }
    }

    List<RelTraitSet> traits = Lists.newArrayList();
    traitsMap.values().forEach(traits::addAll);
    return RelTraitSetUtil.throttle(traits);
  }

  private Map<Integer, List<ImmutableBitSet>> resolveJoinKey(List<RelNode> inputs,
                                                             List<RexNode> rexList) {
    // Holds each input's exclusive end offset in the join row; for input widths 3, 2, 4 it is [3,
    // 5, 9].
    List<Integer> relShifts = new ArrayList<>();
    int tmpShift = 0;
    for (RelNode node : inputs) {
      tmpShift += node.getRowType().getFieldCount();
      relShifts.add(tmpShift);
    }
    Map<Pair<Integer, Integer>, Set<Pair<Integer, Integer>>> edges = Maps.newLinkedHashMap();
    for (RexNode r : rexList) {
      // Conjuncts other than equality calls are ignored and do not abort the resolution.
      if (r instanceof RexCall && r.getKind() == SqlKind.EQUALS) {
        RexCall call = (RexCall) r;
        List<RexNode> operands = call.getOperands();
        if (operands.get(0) instanceof RexInputRef && operands.get(1) instanceof RexInputRef) {
          int key1 = ((RexInputRef) operands.get(0)).getIndex();
          int key2 = ((RexInputRef) operands.get(1)).getIndex();
          // Orders the pair so the lower column comes first, which makes the owning inputs ordered
          // too (e1 <= e2) and gives one edge per unordered input pair.
          if (key1 > key2) {
            int tmp = key1;
            key1 = key2;
            key2 = tmp;
          }
          int e1 = -1;
          int e2 = -1;
          int i = 0;
          // Finds the first input whose end offset exceeds the column. With [3, 5, 9], column 4
          // falls in input 1.
          for (Integer s : relShifts) {
            if (e1 == -1) {
              if (key1 < s) {
                e1 = i;
              }
            }
            if (e2 == -1) {
              if (key2 < s) {
                e2 = i;
              }
            }
            i++;
          }
          assert e1 != -1 && e2 != -1;
          // Equalities between two columns of the same input are not join keys and are dropped.
          if (e1 != e2) {
            Set<Pair<Integer, Integer>>
                edge =
                edges.get(Pair.of(e1, e2));
            if (edge == null) {
              edge = Sets.newLinkedHashSet();
            }
            // Collects all column pairs per input pair in insertion order.
            edge.add(Pair.of(key1, key2));
            edges.put(Pair.of(e1, e2), edge);
          }
        } else {
          // A single equality on a non-column operand discards every key found so far, so the
          // caller returns no traits.
          return Maps.newHashMap();
        }
      }
    }
    // For each input pair, each side gets one bitset of its columns. Example: $1 = $4 and $2 = $5
    // between inputs 0 and 1 give input 0 {1, 2} and input 1 {4, 5}. An input joined to two
    // partners gets two sets, and duplicate sets are kept once.
    Map<Integer, List<ImmutableBitSet>> joinKeys = new HashMap<>();
    for (Map.Entry<Pair<Integer, Integer>, Set<Pair<Integer, Integer>>> entry: edges.entrySet()) {
      int left = entry.getKey().getKey();
      int right = entry.getKey().getValue();
      ImmutableBitSet.Builder leftBitSetBuilder = ImmutableBitSet.builder();
      ImmutableBitSet.Builder rightBitSetBuilder = ImmutableBitSet.builder();
      for (Pair<Integer, Integer> k : entry.getValue()) {
        leftBitSetBuilder.set(k.getKey());
        rightBitSetBuilder.set(k.getValue());
      }

      List<ImmutableBitSet> leftKeys = joinKeys.get(left);
      if (leftKeys == null) {
        leftKeys = new ArrayList<>();
      }
      ImmutableBitSet leftBitSet = leftBitSetBuilder.build();
      if (!leftKeys.contains(leftBitSet)) {
        leftKeys.add(leftBitSet);
      }
      joinKeys.put(left, leftKeys);

      List<ImmutableBitSet> rightKeys = joinKeys.get(right);
      if (rightKeys == null) {
        rightKeys = new ArrayList<>();
      }
      ImmutableBitSet rightBitSet = rightBitSetBuilder.build();
      if (!rightKeys.contains(rightBitSet)) {
        rightKeys.add(rightBitSet);
      }
      joinKeys.put(right, rightKeys);
    }
    return joinKeys;
  }

  public List<RelTraitSet> traits(MultiJoin rel, RelMetadataQuery mq) {
    // Full outer multi-joins report no traits.
    if (rel.isFullOuterJoin()) {
      return Lists.newArrayList();
    }

    List<RexNode> rexList = new ArrayList<>();
    // Keys come from the inner join filter together with every outer join condition.
    RelOptUtil.decomposeConjunction(rel.getJoinFilter(), rexList);
    for (RexNode r : rel.getOuterJoinConditions()) {
      RelOptUtil.decomposeConjunction(r, rexList);
    }
    if (rexList.isEmpty()) {
      return Lists.newArrayList();
    }
    Map<Integer, List<ImmutableBitSet>> joinKeys = resolveJoinKey(rel.getInputs(), rexList);
    if (joinKeys.isEmpty()) {
      return Lists.newArrayList();
    }

    List<Integer> deliveredInputs = OdpsRelOptUtils.getDeliveredTraitInput(rel);
    if (deliveredInputs.isEmpty()) {
      return Lists.newArrayList();
    }

    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();
    TreeMap<Double, List<RelTraitSet>> traitsMap = Maps.newTreeMap();
    int fieldCnt = 0;
    for (RelNode input : rel.getInputs()) {
      fieldCnt += input.getRowType().getFieldCount();
    }
    int nextShift = 0;
    for (Ord<RelNode> ord : Ord.zip(rel.getInputs())) {
      // Offset of this input's first field in the join row.
      int shift = nextShift;
      nextShift += rel.getInput(ord.getKey()).getRowType().getFieldCount();
      if (!deliveredInputs.contains(ord.getKey())) {
        continue;
      }
      assert mq instanceof OdpsRelMetadataQuery;
      OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
      Double rowCount = omq.getRowCount(ord.e);
      RelNode input = rel.getInput(ord.getKey());
      List<RelTraitSet> inputTraits = omq.pulledUpTraits(input);
      // An input that takes part in no equi-join has no key sets and adds no candidates.
      if (joinKeys.get(ord.getKey()) == null) {
        continue;
      }
      for (ImmutableBitSet keys : joinKeys.get(ord.getKey())) {
        Map<Integer, Integer> map = new HashMap<>();
        for (Integer k : keys.asList()) {
          map.put(k - shift, k);
        }
        Mappings.TargetMapping mapping = Mappings.target(map, fieldCnt, fieldCnt);
        final Mappings.TargetMapping finalMapping = mapping;
        final Mapping outputMapping = rel.getOutputMapping();
        // Chains the key map with the output mapping: input-local column -> join-row column ->
        // output column. Columns outside the key map, or with no output target, give -1.
        mapping = Mappings.target(new IntFunction<Integer>() {
          @Override
          public Integer apply(int i) {
            Integer i0 = map.get(i);
            if (i0 == null) {
              return -1;
            }
            return outputMapping.getTargetOpt(i0);
          }
        }, fieldCnt, fieldCnt);
        List<RelTraitSet> traits = RelTraitSetUtil.deduceTraits(inputTraits, mapping, keys, config);
        RelTraitSet t = createTraitByKeys(rel.getTraitSet(), keys.asList());
        // The hash-on-keys trait is built in join-row positions, so it is moved to output
        // positions through the same output mapping.
        t = RelTraitSetUtil.deduceTrait(t, outputMapping, null, config);
        traits.add(t);
        if (traitsMap.containsKey(rowCount)) {
          traitsMap.get(rowCount).addAll(traits);
        } else {
          traitsMap.put(rowCount, traits);
        }
      }
    }

    List<RelTraitSet> traits = Lists.newArrayList();
    traitsMap.values().forEach(traits::addAll);
    return RelTraitSetUtil.throttle(traits);
  }

  public List<RelTraitSet> traits(TableScan scan, RelMetadataQuery mq) {
    // A local table scan is reported as singleton-distributed, whatever the config says.
    if (scan instanceof OdpsLogicalLocalTableScan) {
      List<RelTraitSet> ret = Lists.newArrayList();
      ret.add(scan.getCluster().traitSet().replace(RelDistributions.SINGLETON));
      return ret;
    }

    OptimizerConfig config = OdpsRelContext.getInstance(scan.getCluster()).getConfig();
    if (!config.enableClusterTableShuffleOptimization()) {
      // Without cluster-table shuffle optimization, scans report no traits.
      return EMPTY;
    }

    RelTraitSet baseTrait = scan.getCluster().traitSet();
    OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
    RelTraitSet traitSet;
    // Taken when the table is partitioned and the query does not narrow it to exactly one
    // qualified partition (none recorded, or several).
    if (table.getTable().isPartitioned()
        && (table.getQualifiedPartitions() == null || table.getQualifiedPartitions().size()
        != 1)) {
      List<RelOptPartition> relOptPartitions = table.getPartitionsIfDeliverTrait();
      // RelTrait - partition
      Map<RelTraitSet, List<Partition>> groupedPartitions = new LinkedHashMap<>();
      if (relOptPartitions != null) {
        for (RelOptPartition partition : relOptPartitions) {
          Partition p = partition.getPartition().getInnerPartition();
          Pair<RelDistribution, RelCollation>
              subPair =
              table.getTraitForOnePartition(p.getCluster(), false);
          RelTraitSet
              subTrait =
              baseTrait.replace(subPair.getKey()).replace(subPair.getValue());
          List<Partition>
              partitions =
              groupedPartitions.computeIfAbsent(subTrait, k -> new ArrayList<>());
          partitions.add(p);
        }
      }

      // Traits are reported only if every partition agrees on one trait set; no partitions, or
      // partitions with different layouts, give nothing.
      if (groupedPartitions.isEmpty() || groupedPartitions.size() != 1) {
        return EMPTY;
      }
      traitSet = groupedPartitions.keySet().iterator().next();
      assert traitSet != null;
    } else {
      // Non-partitioned tables, and partitioned tables narrowed to one partition, use the table's
      // internal distribution and its first collation.
      traitSet = scan.getCluster().traitSet()
          .replace(table.getInternalDistribution())
          .replace((RelTrait) table.getInternalCollationList().get(0));
    }

    RelDistribution d = traitSet.getTrait(
        RelDistributionTraitDef.INSTANCE);
    // An ANY distribution carries no usable layout, so nothing is reported.
    if (d.getType() == RelDistribution.Type.ANY) {
      return EMPTY;
    }

    List<RelTraitSet> ret = Lists.newArrayList();
    ret.add(traitSet);
    return ret;
  }

  public List<RelTraitSet> traits(OdpsExpand expand, RelMetadataQuery mq) {
    RelNode input = expand.getInput();
    assert mq instanceof OdpsRelMetadataQuery;

    // Keyed by the referenced input field, with the output position as the value. Computed columns
    // are left out. When a field is projected twice, the last position wins.
    Map<Integer, Integer> inputRefs = expand.getCommonProjects().stream().filter(f -> f.e instanceof RexInputRef)
        .collect(Collectors.toMap(k -> ((RexInputRef) k.e).getIndex(), k -> k.i, (a, b) -> b));

    List<RelTraitSet> traitSets = ((OdpsRelMetadataQuery) mq).pulledUpTraits(input);
    // Each input field listed in inputRefs maps to its output position; fields that reach the
    // output only through computed columns do not appear in inputRefs.
    Mappings.TargetMapping mapping = Mappings.target(
        inputRefs::get,
        input.getRowType().getFieldCount(),
        expand.getRowType().getFieldCount());
    return traits(mapping, traitSets, OdpsRelContext.getInstance(expand.getCluster()).getConfig());
  }

  public List<RelTraitSet> traits(Project project, RelMetadataQuery mq) {
    RelNode input = project.getInput();
    assert mq instanceof OdpsRelMetadataQuery;

    // Input field -> output position for plain column references; a field projected twice keeps
    // its last position. Example: projects [$2, $0, $2] give {2 -> 2, 0 -> 1}.
    Map<Integer, Integer> inputRefs = new HashMap<>();
    int i = 0;
    for (RexNode rexNode : project.getProjects()) {
      if (rexNode instanceof RexInputRef) {
        inputRefs.put(((RexInputRef) rexNode).getIndex(), i);
      }
      i++;
    }

    List<RelTraitSet> traitSets = ((OdpsRelMetadataQuery) mq).pulledUpTraits(input);
    Mappings.TargetMapping mapping = Mappings.target(
        inputRefs::get,
        input.getRowType().getFieldCount(),
        project.getRowType().getFieldCount());
    // Input candidates are remapped to output positions through the mapping built above.
    return traits(mapping, traitSets, OdpsRelContext.getInstance(project.getCluster()).getConfig());
  }

  private List<RelTraitSet> traits(Mappings.TargetMapping mapping,
                                   List<RelTraitSet> traitSets,
                                   OptimizerConfig config) {
    // In AGGRESSIVE correlated shuffle mode partialApply is used; otherwise apply is used. Both
    // get the range-partial-partitioning flag.
    if (config.getCorrelatedShuffleType() == OptimizerConfig.CorrelatedShuffleType.AGGRESSIVE) {
      return RelTraitSetUtil.partialApply(traitSets, mapping, config.enableRangePartialPartitioning());
    } else {
      return RelTraitSetUtil.apply(traitSets, mapping, config.enableRangePartialPartitioning());
    }
  }

  public List<RelTraitSet> traits(Values values, RelMetadataQuery mq) {
    // Literal rows are reported as broadcast-distributed.
    return ImmutableList.of(values.getCluster().traitSet().replace(OdpsRelDistributions.BROADCAST_DISTRIBUTED));
  }

  public List<RelTraitSet> traits(Exchange rel, RelMetadataQuery mq) {
    // The exchange's own distribution, plus its collation for a sort exchange, is always the first
    // candidate.
    RelTraitSet required = rel.getCluster().traitSet().replace(rel.distribution);
    if (rel instanceof SortExchange) {
      required = required.replace(((SortExchange) rel).getCollation());
    }
    RelTraitSet req = required;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // Only input candidates that already satisfy the exchange's own layout are kept after it.
    List<RelTraitSet> satisfied = omq.pulledUpTraits(rel.getInput()).stream()
        .filter(t1 -> {
          RelDistribution d1 = t1.getTrait(RelDistributionTraitDef.INSTANCE);
          if (d1 instanceof RelHashDistribution) {
            // A hash candidate is tested after copying it with bucket number -1 into a trait set
            // that is otherwise the same.
            RelDistribution d2 = ((RelHashDistribution) d1).copyWithBucketNum(-1);
            RelTraitSet t2 = t1.replace(d2);
            return t2.satisfies(req);
          }
          return t1.satisfies(req);
        })
        .collect(Collectors.toList());

    List<RelTraitSet> traits = Lists.newArrayList();
    traits.add(required);
    traits.addAll(satisfied);
    return traits;
  }

  /**
   * Set operations other than Union, which has its own overload below, report no traits.
   */
  public List<RelTraitSet> traits(SetOp apply, RelMetadataQuery mq) {
    return EMPTY;
  }

  /**
   * a,b,c -->   group -> 0,1,2     | d -> 3
   */
  public List<RelTraitSet> traits(Aggregate agg, RelMetadataQuery mq) {
    RelNode input = agg.getInput();
    assert mq instanceof OdpsRelMetadataQuery;
    List<RelTraitSet> traitSets = ((OdpsRelMetadataQuery) mq).pulledUpTraits(input);

    // Maps each grouping column of the input to its output position. Example: group set {2, 5}
    // gives 2 -> 0 and 5 -> 1, since group columns occupy the first outputs.
    Mappings.TargetMapping mapping =
        Mappings.create(MappingType.INVERSE_SURJECTION,
            input.getRowType().getFieldCount(),
            agg.getGroupCount());
    List<Integer> groupSet = agg.getGroupSet().asList();
    for (int i = 0; i < agg.getGroupCount(); i++) {
      mapping.set(groupSet.get(i), i);
    }

    OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
    List<RelTraitSet>
        ret =
        RelTraitSetUtil.deduceTraits(traitSets, mapping, ImmutableBitSet.of(groupSet), config);

    // Adds hash on all group outputs 0..groupCount-1; a global aggregate with no group keys adds
    // nothing.
    List<Integer> keys = ImmutableBitSet.range(0, agg.getGroupCount()).toList();
    if (!keys.isEmpty()) {
      ret.add(createTraitByKeys(input.getCluster().traitSet(), keys));
    }
    return RelTraitSetUtil.throttle(ret);
  }

  private RelTraitSet createTraitByKeys(RelTraitSet traitSet, List<Integer> distKeys) {
    // Builds the collation from distKeys in the order given, one field per key.
    RelCollation order = OdpsRelCollations.of(
        distKeys.stream().map(OdpsRelFieldCollation::new).collect(Collectors.toList()));
    return createTraitByKeys(traitSet, distKeys, order);
  }

  private RelTraitSet createTraitByKeys(RelTraitSet traitSet,
                                        List<Integer> distKeys,
                                        RelCollation order) {
    // Replaces the distribution with hash on distKeys and the collation with the given order,
    // keeping the other traits of the base set.
    return traitSet
        .replace(OdpsRelDistributions.hash(distKeys))
        .replace(order);
  }

  public List<RelTraitSet> traits(Window window, RelMetadataQuery mq) {
    RelNode input = window.getInput();
    // Only the first window group's partition and order keys are used.
    Window.Group group = window.groups.get(0);
    assert mq instanceof OdpsRelMetadataQuery;
    List<RelTraitSet> traitSets = ((OdpsRelMetadataQuery) mq).pulledUpTraits(input);

    int maxFieldCnt = input.getRowType().getFieldCount();
    // Maps each partition key to the same position, since the window's output begins with the
    // input fields; other fields stay unmapped.
    Mappings.TargetMapping mapping =
        Mappings.create(MappingType.INVERSE_SURJECTION,
            maxFieldCnt,
            maxFieldCnt);

    for (Integer i : group.keys) {
      mapping.set(i, i);
    }

    OptimizerConfig config = OdpsRelContext.getInstance(window.getCluster()).getConfig();
    List<RelTraitSet> ret = RelTraitSetUtil.deduceTraits(traitSets, mapping, group.keys, config);

    List<Integer> keys = group.keys.toList();
    RelCollation order = group.orderKeys;
    ImmutableBitSet orderKeys = TraitAlignmentUtil.getCollationKeys(order);
    // Partition keys not already among the order keys. Example: partition by {1, 3}, order by 3
    // gives {1}, so the collation becomes [1, 3].
    ImmutableBitSet unordered = ImmutableBitSet.of(keys).except(orderKeys);
    if (!unordered.isEmpty()) {
      // distribute by partition by;  sort by [partition by, order by];
      List<OdpsRelFieldCollation> newCollationFields = Lists.newArrayList();
      unordered.forEach(n ->
                            newCollationFields.add(new OdpsRelFieldCollation(n)));
      newCollationFields.addAll(OdpsRelFieldCollation.convert(order.getFieldCollations()));
      order = OdpsRelCollations.of(newCollationFields);
    }
    // Without partition keys no hash candidate is added.
    if (!keys.isEmpty()) {
      ret.add(createTraitByKeys(input.getCluster().traitSet(), keys, order));
    }
    return RelTraitSetUtil.throttle(ret);
  }

  public List<RelTraitSet> traits(Filter rel, RelMetadataQuery mq) {
    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // A filter keeps its input's row layout, so the input's candidates pass through unchanged.
    return omq.pulledUpTraits(rel.getInput());
  }

  public List<RelTraitSet> traits(AbstractQueryableTableScan rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // Reports the traits of the scan's root rel.
    return omq.pulledUpTraits(rel.getRoot());
  }

  public List<RelTraitSet> traits(Union rel, RelMetadataQuery mq) {
    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

    // Concatenates every input's candidates in input order, then throttles the combined list.
    List<RelTraitSet> traitSets = Lists.newArrayList();
    for (RelNode input : rel.getInputs()) {
      traitSets.addAll(omq.pulledUpTraits(input));
    }
    return RelTraitSetUtil.throttle(traitSets);
  }
}
