/*
 * Chooses the trait set that every input of an OdpsMultiJoin must deliver so their partitions line
 * up, and rewrites it into one trait set per input. align scans the inputs' delivered traits for
 * the best range and hash candidates, then maps the chosen candidate onto each input's join keys
 * through enforceInputsTrait. A hash candidate is used only if isValidParallelism accepts its
 * parallelism, and it then replaces any range result. An empty list means no alignment could be
 * enforced.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class EnforceStrategy implements AlignStrategy {

  @Override
  public List<RelTraitSet> align(OdpsMultiJoin node, List<RelTraitSet> inputTraits,
      RelTraitSet requiredTrait, boolean requiredSort) {

    // Index of the input whose trait is chosen; -1 means no input offered a usable trait of that
    // kind.
    int nthInputHashDeliverTrait = -1;
    int nthInputRangeDeliverTrait = -1;

    //Combined Trait
    RelTraitSet hashTrait = null;
    RelTraitSet rangeTrait = null;

    // Ord.zip pairs each trait set with its input index, which becomes the delivering input used
    // later to read that input's distribution keys.
    for (Ord<RelTraitSet> ord : Ord.zip(inputTraits)) {
      RelTraitSet traitSet = ord.getValue();
      RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);

      switch (distribution.getType()) {
      case HASH_DISTRIBUTED:
        // TODO: Considering the size of the different operators
        // TODO: Considering the collation. As nlj is not possible now, no need to care
        // TODO: In processOrderedJoin. we should construct orderedJoin as orderedJoin(orderedJoin(T1,T2),orderedJoin(T3,T4)) instea of orderedJoin(orderedJoin(orderedJoin(T1,T2),T3),T4)
        // TODO: In processOrderedJoin. Considering the cost of shuffle. The larger table choosed as the first to determine the deliver dristribution. The costly part.
        if (hashTrait == null) {
          hashTrait = traitSet;
          nthInputHashDeliverTrait = ord.getKey();
        } else {
          RelHashDistribution chosed =
              (RelHashDistribution) hashTrait.getTrait(RelDistributionTraitDef.INSTANCE);
          // A later hash input wins if it has more keys or a larger bucket count; either condition
          // alone is enough, so the last input that beats the current choice on either one is
          // kept.
          if (distribution.getKeys().size() > chosed.getKeys().size()
              || ((RelHashDistribution) distribution).getBucketNum() > chosed.getBucketNum()) {
            hashTrait = traitSet;
            nthInputHashDeliverTrait = ord.getKey();
          }
        }
        break;
      case RANGE_DISTRIBUTED:
        RelRangeDistribution cmpRangeDistribution = (RelRangeDistribution) distribution;
        // Inside the switch, continue moves on to the next input, so an undetermined or required
        // range distribution is never chosen.
        if (cmpRangeDistribution.getBoundaryList() == null || cmpRangeDistribution.getBoundaryList()
            .isEmpty() || cmpRangeDistribution.isRequired()) {
          // Range distribution undetermined or required, not considered.
          continue;
        }
        // The first qualifying range input is compared with itself below; the sizes are equal, so
        // it stays chosen. A later input replaces it only when it has strictly more boundaries.
        if (rangeTrait == null) {
          rangeTrait = traitSet;
          nthInputRangeDeliverTrait = ord.getKey();
        }
        RelRangeDistribution enforceRangeDistribution = (RelRangeDistribution) rangeTrait
            .getTrait(RelDistributionTraitDef.INSTANCE);
        if (enforceRangeDistribution.getBoundaryList() != null
            && (cmpRangeDistribution.getBoundaryList() == null
            || enforceRangeDistribution.getBoundaryList().size() >= cmpRangeDistribution
            .getBoundaryList().size())) {
          continue;
        }
        rangeTrait = traitSet;
        nthInputRangeDeliverTrait = ord.getKey();
        break;
      default:
        //ignore
        break;
      }
    }

    List<RelTraitSet> alignedTraits = new ArrayList<>();

    //TODO( Should be Pruned RowType: joinFieldCount)The max FieldCount. To ensure the final schema are the same.
    int maxFieldCount = -1;
    // The widest input row type sizes the key mapping built in enforceInputsTrait, so every
    // input's key index fits inside it.
    for (RelNode rel : node.getInputs()) {
      int tmp = rel.getRowType().getFieldCount();
      maxFieldCount = tmp > maxFieldCount ? tmp : maxFieldCount;
    }
    assert maxFieldCount != -1;

    List<List<Integer>> distKeys = getDistributionKeys(node);

    // A range trait is enforced first, but a valid hash trait below overwrites alignedTraits, so
    // hash takes priority when both exist.
    if (rangeTrait != null) {
      RelRangeDistribution rangeDistribution = (RelRangeDistribution) rangeTrait
          .getTrait(RelDistributionTraitDef.INSTANCE);
      rangeTrait = rangeTrait.replace(AlignUtil.aligned(rangeDistribution, false));
      alignedTraits = enforceInputsTrait(rangeTrait,
                                         nthInputRangeDeliverTrait,
                                         distKeys,
                                         maxFieldCount,
                                         requiredSort);
    }

    // Hash alignment also needs the delivering input's bucket count to fit the data and the other
    // inputs, as checked by isValidParallelism.
    if (hashTrait != null && isValidParallelism(node, nthInputHashDeliverTrait, inputTraits)) {
      RelHashDistribution hashDist =
          (RelHashDistribution) hashTrait.getTrait(RelDistributionTraitDef.INSTANCE);
      RelCollation hashCollation = hashTrait.getTrait(RelCollationTraitDef.INSTANCE);

      // NOTE: suppose that input 1 can deliver hash[1,2], collation[2,1]. if we do not re-arrange distribution keys, then, after join pruning, the distributionkeys of input 2 will be like [1,2]. Then, input 2 will not be aligned with input 1.
      List<Integer> collationKeys = OdpsRelCollations.getCollationKeys(hashCollation);
      ImmutableBitSet bs1 = ImmutableBitSet.of(hashDist.getKeys());
      List<Integer> nthDistKeys = distKeys.get(nthInputHashDeliverTrait);
      // Example: input 1 delivers hash {1,2} with collation [2,1] and its join keys are [1,2]. The
      // indices become [2→1, 1→0] = [1,0], so every input's key list is reordered by [1,0]; an
      // input with keys [5,7] gets [7,5]. This keeps each input's keys in the collation order.
      if (bs1.equals(ImmutableBitSet.of(collationKeys))
          && collationKeys.size() == nthDistKeys.size() && !collationKeys.equals(nthDistKeys)) {
        // The problematic case
        List<Integer> indices = new ArrayList<>();
        for (int colKey : collationKeys) {
          indices.add(distKeys.get(nthInputHashDeliverTrait).indexOf(colKey));
        }
        List<List<Integer>> newDistKeys = new ArrayList<>();
        for (List<Integer> distKey : distKeys) {
          List<Integer> newDistKey = indices.stream().map(i -> distKey.get(i))
              .collect(Collectors.toList());
          newDistKeys.add(newDistKey);
        }
        distKeys = newDistKeys;
      }

      alignedTraits = enforceInputsTrait(hashTrait,
                                         nthInputHashDeliverTrait,
                                         distKeys,
                                         maxFieldCount,
                                         requiredSort);
    }

    return alignedTraits;
  }

  /**
   * Accepts the delivering input's parallelism unless it is far from what the data size suggests,
   * or it would force a much larger input to repartition. An unknown parallelism (-1) and the two
   * config switches bypass every check.
   */
  private boolean isValidParallelism(RelNode node, int nthInputDeliverTrait,
      List<RelTraitSet> inputTraits) {
    int baseParallelism = OdpsRelDistributions
        .getParallelism(
            inputTraits.get(nthInputDeliverTrait).getTrait(RelDistributionTraitDef.INSTANCE));
    if (baseParallelism == -1) {
      return true;
    }

    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery)
        node.getCluster().getMetadataQuery();
    OptimizerConfig config = OdpsRelContext.getInstance(node.getCluster()).getConfig();

    if (config.enforceJoinAlign()) {
      return true;
    }

    if (config.isJoinDeliverHashTrait()) {
      // skip parallelism diff check for join deliver trait
      return true;
    }

    double ratio = config.getDouble("odps.optimizer.max.enforce.ratio", 1.0);
    double baseRowCount = mq.getConfidenceRowCount(node.getInput(nthInputDeliverTrait));
    // A negative confidence row count means the size is unknown, so no estimate can back the hash
    // trait.
    if (baseRowCount < 0) {
      return false;
    }

    // Check that the delivered parallelism is close to the one expected from the data size.
    Double avgRowSize = mq.getAverageRowSize(node.getInput(nthInputDeliverTrait));
    if (avgRowSize != null && avgRowSize > 0 && baseRowCount > 0 && baseParallelism > 0) {
      int splitSize = config.getSplitSizeMb() * 1024 * 1024;
      // Example: 10^6 rows of 100 bytes against a 256 MiB split gives 0, which is raised to 1.
      // With base parallelism 10 and tolerance 5, 10 / 1 = 10 > 5 rejects the trait.
      int expectedDOP = Math.max((int) (baseRowCount * avgRowSize / splitSize), 1);
      int tolerance = config.getDOPRatioTolerance();
      // Integer division only looks at whole ratios, so 10 against 6 gives 1 in both directions
      // and passes any tolerance of 1 or more.
      if (expectedDOP / baseParallelism > tolerance || baseParallelism / expectedDOP > tolerance) {
        return false;
      }
    }

    // Another input with fewer partitions that cannot be split or merged into the base
    // partitioning must be repartitioned. That is allowed only if its row count is at most ratio
    // times the delivering input's.
    for (int i = 0; i < node.getInputs().size(); ++i) {
      if (i != nthInputDeliverTrait) {
        RelTraitSet traits = inputTraits.get(i);
        RelDistribution distribution = traits.getTrait(RelDistributionTraitDef.INSTANCE);
        int inputParallelism = OdpsRelDistributions.getParallelism(distribution);

        // check partial mutual partitioning
        if (inputParallelism < baseParallelism
            && !canPartitioningSplitMerge(baseParallelism, inputParallelism,
                                          config.getHashPartialRepartitioningMaxRatio())) {
          double inputRowCount = mq.getConfidenceRowCount(node.getInput(i));
          if (inputRowCount < 0) {
            return false;
          }

          // smaller input will send more data to more partitions
          if (inputRowCount / baseRowCount > ratio) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * True when both parallelisms are known, one divides the other, and the quotient is at most
   * ratio. Example: base 8 and other 4 with ratio 4 gives 8 % 4 == 0 and 8 / 4 = 2 ≤ 4, so the
   * result is true.
   */
  private boolean canPartitioningSplitMerge(int baseParallelism, int otherParallelsim, int ratio) {
    if (otherParallelsim == -1 || baseParallelism == -1) {
      return false;
    }
    if (otherParallelsim % baseParallelism != 0 && baseParallelism % otherParallelsim != 0) {
      return false;
    }
    if (otherParallelsim / baseParallelism > ratio) {
      return false;
    }
    if (baseParallelism / otherParallelsim > ratio) {
      return false;
    }
    return true;
  }

  public List<List<Integer>> getDistributionKeys(RelNode node) {
    assert node instanceof OdpsMultiJoin;
    return TraitAlignmentUtil.getDistributionKeys((OdpsMultiJoin) node);
  }

  /**
   * A null result makes addDefaultTrait build each collation from the input's own keys.
   */
  public List<RelCollation> getCollations(RelNode node) {
    // TODO unsupported now;
    return null;
  }

  /**
   * Builds one trait set per key list from the node's traits. An empty key list gives SINGLETON,
   * and any other list gives a hash on those keys. When collations is null, the collation follows
   * the keys in order; otherwise the i-th collation is used.
   */
  public List<RelTraitSet> addDefaultTrait(RelNode node, List<List<Integer>> inputKeys,
      List<RelCollation> collations) {
    List<RelTraitSet> defaultTraits = new ArrayList<>();
    int i = 0;
    for (List<Integer> keys : inputKeys) {
      RelDistribution distribution;
      if (keys.isEmpty()) {
        distribution = OdpsRelDistributions.SINGLETON;
      } else {
        distribution = OdpsRelDistributions.hash(keys);
      }

      List<OdpsRelFieldCollation> fieldCollations = Lists.newArrayList();
      RelCollation collation;
      if (collations == null) {
        for (Integer key : keys) {
          fieldCollations
              .add(new OdpsRelFieldCollation(key));
        }
        collation = OdpsRelCollations.of(fieldCollations);
      } else {
        collation = collations.get(i);
      }

      RelTraitSet traitSet = node.getTraitSet().replace(distribution)
          .replace(collation);
      defaultTraits.add(traitSet);
      i++;
    }
    assert defaultTraits.isEmpty() || defaultTraits.size() == inputKeys.size();
    return defaultTraits;
  }

  /**
   * Maps the chosen trait from input traitFromInput onto every input by pairing keys position by
   * position. All inputs must end up with the same distribution type. An empty result means the
   * trait cannot be carried over.
   */
  private List<RelTraitSet> enforceInputsTrait(RelTraitSet trait, int traitFromInput,
      List<List<Integer>> requiredKeys, int maxFieldCount, boolean requiredSort) {
    RelCollation srcCollation = trait.getTrait(RelCollationTraitDef.INSTANCE);
    List<RelTraitSet> oneGroupRelTraits = new ArrayList<>();

    Map<Integer, List<Integer>> inputJoinKeysMap = new HashMap<>();

    for (int i = 0; i < requiredKeys.size(); i++) {
      inputJoinKeysMap.put(i, requiredKeys.get(i));
    }

    for (List<Integer> inputKeys : requiredKeys) {
      // When sorting is required, the source collation must cover at least as many fields as each
      // input's key list.
      if (requiredSort && srcCollation.getFieldCollations().size() < inputKeys.size()) {
        // Check Srcinfo's collation here
        return new ArrayList<>();
      }
      // Example: the delivering input has keys [0,2] and this input has [1,3], giving the mapping
      // 0→1 and 2→3. For the delivering input itself the mapping is the identity. A key repeated
      // in the delivering list cannot map to two targets, so that case gives up.
      Map<Integer, Integer> distKeysMap = new HashMap<>();
      int nthKey = 0;
      for (Integer k : inputJoinKeysMap.get(traitFromInput)) {
        Integer val = distKeysMap.get(k);
        if (val == null) {
          distKeysMap.put(k, inputKeys.get(nthKey));
        } else {
          // Variable Existed. Invalid. As we do not support duplicate join Function
          return Lists.newArrayList();
        }
        ++nthKey;
      }

      Mappings.TargetMapping mapping = Mappings.target(distKeysMap, maxFieldCount, maxFieldCount);

      RelTraitSet inputTrait;
      RelDistribution distribution = trait.getTrait(RelDistributionTraitDef.INSTANCE);
      // Hash traits use a partial apply and other types a full apply. If the mapped distribution
      // turns into ANY, that input cannot deliver it, and the whole result is abandoned.
      if (distribution.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
        inputTrait = RelTraitSetUtil.partialApply(trait, mapping);
      } else {
        inputTrait = RelTraitSetUtil.apply(trait, mapping);
      }
      distribution = inputTrait.getTrait(RelDistributionTraitDef.INSTANCE);
      if (distribution.getType() == RelDistribution.Type.ANY) {
        return new ArrayList<>();
      }
      if (!requiredSort) {
        // NOTE: avoid to pass cluster columns info to lower tables, if a join-sort relationship exists on cluster columns.
        inputTrait = inputTrait.replace(OdpsRelCollations.EMPTY);
      } else {
        List<RelFieldCollation> collationFields = inputTrait
            .getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations();
        List<OdpsRelFieldCollation> newColFields = Lists.newArrayList();
        // The collation is rebuilt on this input's keys in key order. A position keeps the mapped
        // direction and null direction only when the mapped collation has the same field at that
        // position; otherwise it gets a plain OdpsRelFieldCollation.
        for (Ord<Integer> o : Ord.zip(inputKeys)) {
          RelFieldCollation f = null;
          if (o.i < collationFields.size()) {
            f = collationFields.get(o.i);
          }
          if (f == null || o.e != f.getFieldIndex()) {
            newColFields.add(new OdpsRelFieldCollation(o.e));
          } else {
            newColFields
                .add(new OdpsRelFieldCollation(f.getFieldIndex(), f.direction, f.nullDirection));
          }
        }
        inputTrait = inputTrait.replace(OdpsRelCollations.of(newColFields));
      }
      oneGroupRelTraits.add(inputTrait);
    }

    // Compares each input's distribution type with the first input's, which the enforcement must
    // keep uniform.
    int i = 0;
    RelDistribution.Type type = null;
    for (RelTraitSet t : oneGroupRelTraits) {
      if (i == 0) {
        type = oneGroupRelTraits
            .get(i)
            .getTrait(RelDistributionTraitDef.INSTANCE)
            .getType();
      } else if (type != oneGroupRelTraits.get(i).getTrait(RelDistributionTraitDef.INSTANCE)
          .getType()) {
        throw new RuntimeException("Input Traits are not the same when enforce Join!");
      }
      i++;
    }

    assert oneGroupRelTraits.size() == requiredKeys.size();
    return oneGroupRelTraits;

  }

}
