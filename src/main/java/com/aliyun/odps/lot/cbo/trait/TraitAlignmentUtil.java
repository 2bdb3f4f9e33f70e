/*
 * Helpers for matching operator trait sets to join and grouping requirements. They read pulled-up
 * traits from the metadata query and assemble the standard filter pipelines for each
 * correlated-shuffle mode. They also convert multi-join key references into per-input field
 * indexes, and reshape collations so that grouping or distribution keys appear in them or lead
 * them.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

public class TraitAlignmentUtil {
  public static List<RelTraitSet> pull(RelNode node) {
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery)node.getCluster().getMetadataQuery();
    return mq.pulledUpTraits(node);
  }

  /**
   * OFF keeps only exact matches, PASSIVE the unique-or-partial union, and AGGRESSIVE the overlap
   * filter. A type matched by no case leaves the builder empty, and build then throws.
   */
  public static RequiredTraitFilter defaultTraitFilter(OptimizerConfig.CorrelatedShuffleType type) {
    RequiredTraitFilters.RequiredTraitFilterBuilder builder = RequiredTraitFilters.builder();
    switch (type) {
      case OFF:
        builder.exact();
        break;
      case PASSIVE:
        builder.uniqueOrPartial();
        break;
      case AGGRESSIVE:
        builder.all();
        break;
    }
    return builder.build();
  }

  public static RequiredTraitFilter defaultTop1TraitFilter(OptimizerConfig.CorrelatedShuffleType type) {
    RequiredTraitFilters.RequiredTraitFilterBuilder builder = RequiredTraitFilters.builder();
    switch (type) {
      case OFF:
        builder.exact();
        break;
      case PASSIVE:
        builder.uniqueOrPartial();
        break;
      case AGGRESSIVE:
        builder.all();
        break;
    }
    // Appended after the mode filter, so the top-1 pick runs only on traits that filter kept.
    builder.bestOne();
    return builder.build();
  }

  public static RequiredTraitFilter uniqueKeyTraitFilter() {
    return RequiredTraitFilters.builder()
        .onlyUnique()
        .build();
  }

  /**
   * Returns one key list per input, leftmost first. Each list is shifted from multi-join-wide
   * indexes to the input's own by subtracting the field counts of all earlier inputs. Example:
   * input 0 has 3 fields, so key $4 of the next item becomes 1.
   */
  public static List<List<Integer>> getDistributionKeys(OdpsMultiJoin multiJoin) {
    int shiftOffset = 0;
    List<List<Integer>> inputKeys = new ArrayList<>();
    inputKeys.add(shiftKeys(multiJoin.getLeftMostParentJoinKeys(), shiftOffset));
    shiftOffset += multiJoin.getInput(0).getRowType().getFieldCount();
    for (OdpsJoinItem joinItem : multiJoin.getJoinItems()) {
      inputKeys.add(shiftKeys(joinItem.getJoinKeys(), shiftOffset));
      shiftOffset += multiJoin.getItemParent(joinItem).getRowType().getFieldCount();
    }
    return inputKeys;
  }

  private static List<Integer> shiftKeys(List<RexNode> srcKeys, Integer offset) {
    List<Integer> retKeys = new ArrayList<>();
    for (Ord<RexNode> ord : Ord.zip(srcKeys)) {
      // These checks run only with assertions enabled; otherwise a key that is not an input
      // reference fails at the cast.
      assert ord.getValue() instanceof RexInputRef;
      assert ((RexInputRef) ord.getValue()).getIndex() >= offset;
      retKeys.add(((RexInputRef) ord.getValue()).getIndex() - offset);
    }
    return retKeys;
  }

  public static ImmutableBitSet getCollationKeys(RelCollation collation) {
    ImmutableBitSet.Builder colKeys = ImmutableBitSet.builder();
    // Sort direction is ignored, and a repeated index counts once.
    collation.getFieldCollations().forEach((f) -> colKeys.set(f.getFieldIndex()));
    return colKeys.build();
  }

  public static ImmutableMap<Integer, RelFieldCollation> getCollationMap(RelCollation collation) {
    Map<Integer, RelFieldCollation> map = Maps.newHashMap();
    // A repeated field index keeps its last collation.
    collation.getFieldCollations().forEach((f) -> map.put(f.getFieldIndex(), f));
    return ImmutableMap.copyOf(map);
  }

  /**
   * True when the first b.size() elements of a all occur in b, in any order; an empty b always
   * passes. Example: a=[2,1,3], b=[1,2] is true, while a=[1,3,2], b=[1,2] is false.
   */
  public static boolean prefixedBy(Collection a, Collection b) {
    if (a.size() < b.size()) {
      return false;
    }
    Set set = Sets.newHashSet(b);
    Iterator itra = a.iterator();
    for (Object i : b) {
      if (!set.contains(itra.next())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Appends the group keys missing from the collation in ascending index order, each as a new
   * OdpsRelFieldCollation built from the index alone. Example: collation [2] and group {0,2,5}
   * give [2,0,5]. When nothing is missing, the same collation is returned.
   */
  public static RelCollation addCollationKeysIfNotExists(RelCollation collation, ImmutableBitSet groupSet) {
    ImmutableBitSet groupedSet = getCollationKeys(collation);
    ImmutableBitSet ungroupedSet = groupSet.except(groupedSet);
    if (ungroupedSet.isEmpty()) {
      return collation;
    }
    List<OdpsRelFieldCollation> newCollationFields = Lists.newArrayList(OdpsRelFieldCollation.convert(collation.getFieldCollations()));
    ungroupedSet.forEach(n -> newCollationFields.add(new OdpsRelFieldCollation(n)));
    return OdpsRelCollations.of(newCollationFields);
  }

  public static boolean hasJoinHasher(RelTraitSet t) {
    return OdpsRelDistributions.hasJoinHasher(t.getTrait(RelDistributionTraitDef.INSTANCE));
  }

  // 根据distribution调整collation的顺序,调整后collation的前缀字段顺序与distribution keys一致
  public static RelCollation reorderCollation(RelDistribution distribution, RelCollation collation) {
    // For each distribution key, the first still-unused collation field with that index moves to
    // the front, and the remaining fields follow in their original order. Example: keys [3,1] and
    // collation [1,3,5] give [3,1,5]. A key absent from the collation is skipped, which only the
    // assertion below catches.
    List<Integer> distributionKeys = distribution.getKeys();
    List<Integer> added = new ArrayList<>();
    List<OdpsRelFieldCollation> newFields = new ArrayList<>();
    List<OdpsRelFieldCollation> postFields = new ArrayList<>();
    for (Integer key : distributionKeys) {
      int nthField = 0;
      for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
        if (!added.contains(nthField) && key == fieldCollation.getFieldIndex()) {
          added.add(nthField);
          newFields.add(OdpsRelFieldCollation.convert(fieldCollation));
          break;
        }
        nthField++;
      }
    }
    int nthField = 0;
    for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
      if (!added.contains(nthField)) {
        postFields.add(OdpsRelFieldCollation.convert(fieldCollation));
      }
      nthField++;
    }
    newFields.addAll(postFields);
    assert collation.getFieldCollations().stream().map(RelFieldCollation::getFieldIndex).collect(Collectors.toList()).containsAll(distributionKeys);
    assert newFields.size() == collation.getFieldCollations().size();
    return OdpsRelCollations.of(newFields);
  }
}
