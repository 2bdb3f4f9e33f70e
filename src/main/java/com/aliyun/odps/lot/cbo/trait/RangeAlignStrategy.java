/*
 * Aligns the range boundaries of every input of a multi-way join so that matching key ranges meet
 * in the same partitions, returning one new trait set per input or null when alignment is
 * impossible. align derives each input's range trait through the metadata query, then chooses
 * boundaries: for a two-input left or right outer join the outer input drives and the inner input
 * is enforced against it; otherwise boundary lists are intersected in eager mode or enforced onto
 * the input with most buckets in lazy mode.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;

public class RangeAlignStrategy implements AlignStrategy {

  @Override
  public List<RelTraitSet> align(OdpsMultiJoin multiJoin, List<RelTraitSet> traitSets,
      RelTraitSet requiredTrait, boolean sort) {
    if (!sort) {
      // Can't know the boundaries before sort, so can't align join inputs.
      return null;
    }

    // Get sortkeys
    List<ClusteredByDesc.KeyInfo> keyInfos = new ArrayList<>();
    // The first input's distribution must be a range distribution; its orders become the key
    // descriptions passed to every boundary merge, all tagged with input 0.
    RelDistribution distribution0 = traitSets.get(0).getTrait(RelDistributionTraitDef.INSTANCE);
    ((RelRangeDistribution) distribution0).getOrders().forEach(b ->
        keyInfos.add(new ClusteredByDesc.KeyInfo(0, b)));

    // Collect boundaries from all inputs of join
    // Outer input's boundaries may be selected as the driver.
    int outerIndex = -1;
    // The join type comes from the first join item only; a left join makes input 0 the outer side,
    // and any other outer type is expected to be a right join with input 1 outer.
    JoinRelType joinType = multiJoin.getJoinItems().get(0).getJoinType();
    if (joinType.isOuterJoin()) {
      assert multiJoin.getInputs().size() == 2;
      if (joinType == JoinRelType.LEFT) {
        outerIndex = 0;
      } else {
        assert joinType == JoinRelType.RIGHT;
        outerIndex = 1;
      }
    }

    OptimizerConfig config = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig();
    List<ClusteredByDesc.KeyRange> joinedBoundaries = null;

    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) multiJoin.getCluster().getMetadataQuery();

    int size = multiJoin.getInputs().size();
    List<List<ClusteredByDesc.KeyRange>> rangeLists = new ArrayList<>(size);
    int mostBuckets = 0;
    int primeId = -1;
    for (int i = 0; i < size; i++) {
      RelNode input = multiJoin.getInput(i);
      // Ranges are read from the derived trait, so an input is usable here only if derivation
      // yields a range distribution.
      RelTraitSet traitSet = mq.deriveRangeTrait(input, traitSets.get(i));
      RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
      if (distribution.getType() != RelDistribution.Type.RANGE_DISTRIBUTED) {
        // Can't align other type
        return null;
      }

      RelRangeDistribution rangeDist = (RelRangeDistribution) distribution;
      List<ClusteredByDesc.KeyRange> rangeList = rangeDist.getBoundaryList();
      rangeLists.add(rangeList);

      // Strict greater-than keeps the earliest input on ties; e.g. boundary counts 4, 6, 6 make
      // input 1 the prime.
      if (rangeList != null && rangeList.size() > mostBuckets) {
        mostBuckets = rangeList.size();
        primeId = i;
      }

      if (outerIndex == -1) {
        if (rangeList == null || rangeList.isEmpty()) {
          // Any inputs has unknown ranges, makes other inputs to be equi-partition
          joinedBoundaries = new ArrayList<>();
          break;
        }
      } else {
        if (i == outerIndex) {
          // For OUTER JOIN, use outer input's ranges to align inner input
          joinedBoundaries = rangeList;
        }
      }
    }

    List<List<ClusteredByDesc.KeyRange>> outerJoinBoundaries = new ArrayList<>(2);
    // Reached only when every input had a non-empty boundary list, so primeId is set and every
    // entry of rangeLists is filled.
    if (outerIndex == -1 && joinedBoundaries == null) {
      if (config.enableEagerRangePartitioning()) {
        // Eager mode: intersect all inputs ranges to produce joinedBoundaries
        for (int i = 0; i < size; i++) {
          List<ClusteredByDesc.KeyRange> rangeList = rangeLists.get(i);
          if (joinedBoundaries == null) {
            joinedBoundaries = rangeList;
          } else {
            // Folds left to right: with three inputs this is intersect(intersect(r0, r1), r2).
            joinedBoundaries = AlignUtil.intersectRanges(joinedBoundaries, rangeList, keyInfos);
          }
        }
      } else {
        // Lazy mode: select the prime input to produce joinedBoundaries, and align other inputs
        // Use primeIndex->mostBuckets to minimize other inputs modification
        joinedBoundaries = rangeLists.get(primeId);
        for (int i = 0; i < size; i++) {
          if (i != primeId) {
            List<ClusteredByDesc.KeyRange> rangeList = rangeLists.get(i);
            // Each non-prime list is enforced onto the running result in input order, so later
            // inputs see boundaries already adjusted by earlier ones.
            joinedBoundaries = AlignUtil.enforceRanges(joinedBoundaries, rangeList, keyInfos);
          }
        }
      }
    } else if (outerIndex != -1) {

      assert size == 2;
      joinedBoundaries = rangeLists.get(outerIndex);
      // Walks inputs in order so outerJoinBoundaries ends up indexed by input position, which the
      // final loop relies on.
      for (int i = 0; i < size; i++) {
        if (i == outerIndex) {
          // Currently we always generate driver from outer input
          outerJoinBoundaries.add(joinedBoundaries);
        } else {
          List<ClusteredByDesc.KeyRange> rangeList = rangeLists.get(i);
          List<ClusteredByDesc.KeyRange> innerBoundaries = AlignUtil.enforceOuterJoinRanges(
              joinedBoundaries, rangeList, keyInfos);
          outerJoinBoundaries.add(innerBoundaries);
        }
      }
    }

    List<RelTraitSet> newTraits = new ArrayList<>();
    int i = 0;
    // Collation and equivalents come from the caller's trait sets, not the derived ones; only
    // boundaries change. Each distribution is cast to a range distribution, so every caller trait
    // set must already be range-distributed.
    for (RelTraitSet relTraitSet : traitSets) {
      RelDistribution distribution = relTraitSet.getTrait(RelDistributionTraitDef.INSTANCE);
      RelRangeDistribution rd = (RelRangeDistribution) distribution;

      // For non-outer joins all inputs share one list, which is empty when some input had unknown
      // ranges.
      List<ClusteredByDesc.KeyRange> newBoundaries = (outerIndex == -1) ? joinedBoundaries : outerJoinBoundaries.get(i);
      RelDistribution newRangeDist = OdpsRelDistributions.range(rd.getCollation(),
          newBoundaries, rd.getEquivalents());
      RelTraitSet newTrait = relTraitSet.replace(newRangeDist);
      newTraits.add(newTrait);
      i++;
    }

    return newTraits;
  }
}
