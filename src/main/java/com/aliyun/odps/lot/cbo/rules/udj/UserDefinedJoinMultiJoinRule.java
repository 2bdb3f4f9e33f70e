/*
 * Rewrites a logical user-defined multi-join into a physical user-defined hash join or merge join
 * and hands the result to the planner. onMatch groups the join filters by the pair of inputs they
 * reference and turns each pair into a join item. The item's equality keys come from
 * resolveJoinCondition, in multi-join field positions, and the distinct key lists are collected
 * along the way. When the hash-join option is on, a map-join hint or small enough inputs lead to
 * createHashJoin, which broadcasts one input. Otherwise convertChild redistributes and sorts every
 * input on its keys and a merge join is built.
 */
package com.aliyun.odps.lot.cbo.rules.udj;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.LogicalUserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.rules.PartitionedJoinRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

public class UserDefinedJoinMultiJoinRule extends OdpsRelOptRule{

  /**
   * Single shared rule instance; the constructor is private, so this is the only one.
   */
  public static final UserDefinedJoinMultiJoinRule INSTANCE = new UserDefinedJoinMultiJoinRule();

  /**
   * Positions inside the two-element factor list of a binary condition, and also input indexes
   * when a hash join has exactly two inputs.
   */
  private final static int MULTI_JOIN_LEFT = 0;
  private final static int MULTI_JOIN_RIGHT = 1;

  private UserDefinedJoinMultiJoinRule() {
    // Fires on any LogicalUserDefinedMultiJoin regardless of its inputs.
    super(operand(LogicalUserDefinedMultiJoin.class, any()));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    LogicalUserDefinedMultiJoin multiJoinRel =
        (LogicalUserDefinedMultiJoin) call.rel(0);
    LoptMultiJoin4Udj multiJoin = new LoptMultiJoin4Udj(multiJoinRel);
    List<RexNode> leftJoinKeys = Lists.newArrayList();
    // Build an offset mapping for each join factor.
    List<Mappings.TargetMapping> factorMappings = Lists.newArrayList();
    int fieldNum = 0;
    for (int i = 0; i < multiJoin.getNumJoinFactors(); i++) {
      RelNode rel = multiJoin.getJoinFactor(i);
      int fieldCount = rel.getRowType().getFieldCount();
      // Maps a multi-join field position to the factor's own position: for factors of 3 and 4
      // fields, the second factor's mapping sends source 3..6 to target 0..3.
      Mappings.TargetMapping mapping =
          Mappings.offsetSource(
              Mappings.createIdentity(fieldCount),
              fieldNum,
              multiJoin.getNumTotalFields());
      factorMappings.add(mapping);
      fieldNum += fieldCount;
    }
    assert fieldNum == multiJoin.getNumTotalFields();
    List<List<RexNode>> nodeKeyList = new ArrayList<>();
    ArrayListMultimap<ImmutableBitSet, RexNode> binaryConditions = ArrayListMultimap.create();
    for (RexNode node : multiJoin.getJoinFilters()) {
      // The bitmap lists the factors a filter touches; only filters over exactly two factors are
      // expected, and filters on the same pair are grouped under one key.
      ImmutableBitSet filterFactors = multiJoin.getJoinFilterFactorBitmap(node, false);
      assert filterFactors.cardinality() == 2;
      binaryConditions.put(filterFactors, node);
    }
    List<OdpsJoinItem> joinItems = Lists.newArrayList();
    int itemIndex = 0;
    List<UserDefineJoinInfo> inputJoinInfo = multiJoinRel.getInputJoinInfo();
    // One join item is built per distinct factor pair, in the multimap's key order, and item k
    // takes the k-th entry of the input join info.
    for (ImmutableBitSet twoFactor : binaryConditions.keySet()) {
      List<RexNode> completeConditions = Lists.newArrayList(binaryConditions.get(twoFactor));
      List<Integer> factors = twoFactor.toList();
      // All filters of the pair are ANDed into a single condition before it is split into keys.
      RexNode condition = RexUtil.composeConjunction(
          multiJoinRel.getCluster().getRexBuilder(),
          completeConditions,
          false);
      OdpsRelOptUtils.JoinConditionSplitRes splitOnCodition = resolveJoinCondition(
          multiJoin,
          factorMappings,
          factors,
          multiJoinRel.getInput(factors.get(MULTI_JOIN_LEFT)),
          multiJoinRel.getInput(factors.get(MULTI_JOIN_RIGHT)),
          JoinRelType.INNER,
          condition);
      multiJoinRel.getInput(factors.get(MULTI_JOIN_LEFT));
      multiJoinRel.getInput(factors.get(MULTI_JOIN_RIGHT));
      List<RexNode> leftJoinKeys1 = Lists.newArrayList();
      List<RexNode> rigthJoinKeys1 = Lists.newArrayList();
      for (OdpsJoinItem.EqualExprs e : splitOnCodition.getEqualExprs()) {
        leftJoinKeys1.add(e.getLeftReference());
        rigthJoinKeys1.add(e.getRightReference());
      }

      // The contains check keeps key lists unique, so a factor's list is stored once even when it
      // appears in several pairs; later steps index this list by factor or input number.
      if (!nodeKeyList.contains(leftJoinKeys1)) {
        nodeKeyList.add(leftJoinKeys1);
      }

      if (!nodeKeyList.contains(rigthJoinKeys1)) {
        nodeKeyList.add(rigthJoinKeys1);
      }

      UserDefineJoinInfo userDefineJoinInfo = inputJoinInfo.get(itemIndex);
      // Item k takes collations k and k+1 as its left and right collations. This happens only when
      // at least k+2 collations exist, so both collations are present in that case.
      if (multiJoinRel.getInputCollations().size() > itemIndex + 1) {
        // 传递collation信息给底层算子
        userDefineJoinInfo.setLeftCollation(multiJoinRel.getInputCollations().get(itemIndex));
        // 传递collation信息给底层算子
        userDefineJoinInfo.setRightCollation(multiJoinRel.getInputCollations().get(itemIndex + 1));
      }
      OdpsJoinItem joinItem = new OdpsJoinItem(1, JoinRelType.INNER,
          condition, splitOnCodition.getEqualExprs(), ImmutableList.<RexNode>of(), ImmutableList.<RexNode>of(),
          ImmutableList.<RexNode>of(), rigthJoinKeys1, userDefineJoinInfo);
      // The index is advanced before setParent, so item k is given parent k+1.
      itemIndex++;
      joinItem.setParent(itemIndex);
      joinItems.add(joinItem);
    }
    // The physical join declares no distribution or collation of its own, only the ODPS
    // convention.
    RelTraitSet traitSet = multiJoinRel.getTraitSet()
        .replace(OdpsRelDistributions.ANY)
        .replace(OdpsRelCollations.EMPTY)
        .replace(OdpsRel.CONVENTION);
    UserDefineJoinInfo userDefineJoinInfo = multiJoinRel.getUserDefineJoinInfo();
    RelCollation leftCollation = null;
    RelCollation rightCollation = null;
    if (userDefineJoinInfo.getLeftCollation() != null) {
      leftCollation = userDefineJoinInfo.getLeftCollation();
    }
    if (userDefineJoinInfo.getRightCollation() != null) {
      rightCollation = userDefineJoinInfo.getRightCollation();
    }
    // Defaults to the left collation; the two-input hint branch may replace it with the right one.
    RelCollation relCollation = leftCollation;
    OptimizerConfig config = OdpsRelContext.getInstance(multiJoinRel.getCluster()).getConfig();
    // Hash join is opt-in and is off unless this key is set.
    boolean enableHashJoin = config.getBool("odps.optimizer.udj.enable.hash.join", false);
    if (enableHashJoin) {
      // use mapjoin hint
      if (userDefineJoinInfo.hasMapJoinHint()) {
        if (multiJoinRel.getInputs().size() == 2) {
          relCollation =
              userDefineJoinInfo.isLeftDrive() ?
                  leftCollation : rightCollation;
          // The input on the side opposite the driving side is the one createHashJoin broadcasts.
          int theBigOne = userDefineJoinInfo.isLeftDrive() ? MULTI_JOIN_RIGHT : MULTI_JOIN_LEFT;
          RelNode node = createHashJoin(theBigOne, multiJoinRel, leftJoinKeys, joinItems, relCollation);
          call.transformTo(node);
        } else {
          // With more than two inputs, the hint path always broadcasts input 0 with the left
          // collation.
          assert !userDefineJoinInfo.isLeftDrive();
          RelNode node = createHashJoin(MULTI_JOIN_LEFT, multiJoinRel, leftJoinKeys, joinItems, relCollation);
          call.transformTo(node);
        }
        return ;
      }

      // Threshold compared against the size estimate of each input below.
      double memThreshold = config.getAutoMapjoinMemoryThreshold();

      List<Double> allJoinParentSize = OdpsRelMdUtils.getSize(multiJoinRel.getInputs());
      // a map join is possible only if at most one input reaches the memory threshold
      boolean mapJoin = true;
      int theBigOne = -1 ;
      for (int i = 0; i < allJoinParentSize.size(); i++) {
        // Written as a negated less-than so that a NaN size also counts as reaching the threshold.
        // Example: sizes [10, 500, 20] with threshold 100 give theBigOne = 1 and a map join, while
        // [500, 600] stops at the second input and falls through to the merge join.
        if (!(allJoinParentSize.get(i) < memThreshold)) {
          if (theBigOne > -1) {
            mapJoin = false;
            break;
          } else {
            theBigOne = i;
          }
        }
      }
      if (mapJoin) {
        // When every input is under the threshold, input 0 is the one broadcast.
        theBigOne = theBigOne == -1 ? 0 : theBigOne;
        RelNode hashJoin = createHashJoin(theBigOne, multiJoinRel, nodeKeyList.get(theBigOne), joinItems, null);
        call.transformTo(hashJoin);
        return;
      }
    }
    List<RelCollation> inputRelCollation = multiJoinRel.getInputCollations();

    int factorIndex = 0;
    int columnCount = 0;
    List<RelNode> newInputs = Lists.newArrayList();
    for (int i = 0; i < multiJoin.getNumJoinFactors(); i++) {
      RelNode rel = multiJoin.getJoinFactor(i);
      // Assumes the key list at position i belongs to factor i, which follows from the order in
      // which pairs first stored their lists.
      List<RexNode> joinKeys = nodeKeyList.get(i);
      List<RexNode> joinKeysNew;
      // The first factor's keys already sit at positions 0 and up, so they are used unchanged and
      // also become the merge join's left keys.
      if (factorIndex == MULTI_JOIN_LEFT) {
        leftJoinKeys = joinKeys;
        joinKeysNew = joinKeys;
      } else {
        // Later factors pass the number of fields of all earlier factors, for example 3 for the
        // second factor after a 3-field first factor, so their multi-join key positions are
        // related to the factor's own fields.
        joinKeysNew = OdpsRelOptUtils.getRealInputRefList(joinKeys, columnCount);
      }
      columnCount += rel.getRowType().getFieldCount();
      RelCollation relCollation1 = null;
      // Inputs without a matching collation entry get null, which leaves the default required
      // traits in place.
      if (inputRelCollation.size() > factorIndex) {
        relCollation1 = inputRelCollation.get(factorIndex);
      }
      newInputs.add(convertChild(rel, joinKeysNew, relCollation1));
      factorIndex++;
    }
    RelNode node = new OdpsPhysicalUserDefinedMergeJoin(
        multiJoinRel.getCluster(),
        traitSet,
        0,
        leftJoinKeys,
        joinItems,
        newInputs,
        multiJoinRel.getRowType());
    call.transformTo(node);
  }

  /**
   * Builds the traits an input must have for the merge join, distributed and sorted on the given
   * keys, and returns the input repartitioned to them. A supplied collation is merged into the
   * default sort order instead of replacing it.
   */
  private static RelNode convertChild(RelNode rel, List<RexNode> keys, RelCollation collation) {
    RelTraitSet traits =
        PartitionedJoinRule.defaultRequiredTraits(
            rel, PartitionedJoinRule.getImmutableIntListFromRexNodeList(keys), true, false);

    RelDistribution distribution = traits.getTrait(RelDistributionTraitDef.INSTANCE);
    // A null or empty collation leaves the default required traits from defaultRequiredTraits
    // untouched.
    if (collation == null ||
        collation == OdpsRelCollations.EMPTY ||
        collation.getFieldCollations() == null ||
        collation.getFieldCollations().isEmpty()) {
    } else {
      List<OdpsRelFieldCollation> fieldCollations = Lists.newArrayList();
      List<RelFieldCollation> fieldCollations1 = traits.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations();
      for (RelFieldCollation relFieldCollation : fieldCollations1) {
        OdpsRelFieldCollation fieldCollation = (OdpsRelFieldCollation) relFieldCollation;
        // A default sort field is switched to descending, with its default null order, only when
        // the supplied collation holds that exact descending entry. Example: default [0 ASC] with
        // supplied [0 DESC, 2 ASC] gives [0 DESC] here.
        OdpsRelFieldCollation relFieldCollationNew = new OdpsRelFieldCollation(
            relFieldCollation.getFieldIndex(),
            RelFieldCollation.Direction.DESCENDING,
            RelFieldCollation.Direction.DESCENDING.defaultNullDirection());
        if (collation.getFieldCollations().contains(relFieldCollationNew)) {
          fieldCollations.add(relFieldCollationNew);
        } else {
          fieldCollations.add(fieldCollation);
        }
      }
      // Supplied entries not already present are appended after the key fields, so the example
      // above ends as [0 DESC, 2 ASC].
      for (RelFieldCollation relFieldCollation : collation.getFieldCollations()) {
        if (!fieldCollations.contains(relFieldCollation)) {
          OdpsRelFieldCollation fieldCollation = (OdpsRelFieldCollation) relFieldCollation;
          fieldCollations.add(fieldCollation);
        }
      }
      collation = OdpsRelCollations.of(fieldCollations);
      // The kept distribution comes from the default traits, while the collation is the merged
      // one.
      traits = rel.getTraitSet().replace(distribution).replace(collation);
    }
    return PartitionedJoinRule.repartition(rel, traits, false);
  }

  /**
   * Maps the join condition of two factors onto their inputs, splits it, and maps
   * the resulting parts back to the field positions of the multi-join.
   */
  private OdpsRelOptUtils.JoinConditionSplitRes resolveJoinCondition(
      LoptMultiJoin4Udj multiJoin,
      List<Mappings.TargetMapping> mappings,
      List<Integer> factors,
      RelNode left,
      RelNode right,
      JoinRelType type,
      RexNode joinCondition) {
    // Builds one mapping from multi-join positions to a combined left-then-right row. Example:
    // with factors of 3, 4 and 2 fields, the pair (0, 2) maps positions 0..2 to 0..2 and 7..8 to
    // 3..4.
    assert mappings.size() > 1;
    Mappings.TargetMapping mapping = mappings.get(factors.get(0));
    // Starts the offset at the first factor's width so that each following factor's fields are
    // placed after the earlier ones.
    int offset = multiJoin.getNumFieldsInJoinFactor(factors.get(0));
    for (int i = 1; i < factors.size(); i++) {
      int factor = factors.get(i);
      mapping = Mappings.merge(
          mapping,
          Mappings.offsetTarget(mappings.get(factor), offset));
      offset += multiJoin.getNumFieldsInJoinFactor(factor);
    }

    RexVisitor<RexNode> shuttle = new RexPermuteInputsShuttle(mapping, left, right);
    // Rewrites the condition so that its input references point into the left and right inputs
    // rather than the whole multi-join.
    joinCondition = joinCondition.accept(shuttle);

    OdpsRelOptUtils.JoinConditionSplitRes resolveResult =
        OdpsRelOptUtils.analyzeJoinCondition(
            left,
            right,
            joinCondition,
            null,
            type,
            true,
            true,
            true);
    // The inverse turns split results back into multi-join positions, so callers can compare and
    // index keys across pairs.
    Mapping inverseMapping = mapping.inverse();
    RexVisitor<RexNode> inverseShuttle =
        new RexPermuteInputsShuttle(inverseMapping, left, right);
    // Map the results back to the multi-join field order
    List<OdpsJoinItem.EqualExprs> newEqualExprs = Lists.newArrayList();
    List<RexNode> newLeftFilters = Lists.newArrayList();
    List<RexNode> newRightFilters = Lists.newArrayList();
    List<RexNode> newNonEqualExprs = Lists.newArrayList();

    for (OdpsJoinItem.EqualExprs equalExprs : resolveResult.getEqualExprs()) {
      RexNode leftRexNode = equalExprs.getLeftReference();
      RexNode rightRexNode = equalExprs.getRightReference();

      RexNode newLeftRexNode = leftRexNode.accept(inverseShuttle);
      RexNode newRightRexNode = rightRexNode.accept(inverseShuttle);
      newEqualExprs.add(
          OdpsJoinItem.EqualExprs.of(
              newLeftRexNode,
              newRightRexNode,
              equalExprs.isComparingNulls()));
    }

    for (RexNode rexNode : resolveResult.getLeftFilter()) {
      newLeftFilters.add(rexNode.accept(inverseShuttle));
    }

    for (RexNode rexNode : resolveResult.getRightFilter()) {
      // right filters refer to the right input only, so shift them past the left fields first
      newRightFilters.add(RexUtil.shift(rexNode, left.getRowType().getFieldCount()).accept(inverseShuttle));
    }

    for (RexNode rexNode : resolveResult.getNonEqualExprs()) {
      newNonEqualExprs.add(rexNode.accept(inverseShuttle));
    }
    return new OdpsRelOptUtils.JoinConditionSplitRes(
        newEqualExprs,
        newLeftFilters,
        newRightFilters,
        newNonEqualExprs);
  }


  /**
   * Builds the hash join: the input at theBigOne is broadcast with the given collation, or none
   * when it is null, while every other input only changes convention and keeps its traits. The
   * chosen index is also passed to the physical node.
   */
  private RelNode createHashJoin(int theBigOne, LogicalUserDefinedMultiJoin userDefinedJoin,
                                 List<RexNode> leftJoinKeys, List<OdpsJoinItem> joinItems,
                                 RelCollation relCollation) {
    RelTraitSet traitSet = userDefinedJoin.getTraitSet()
        .replace(OdpsRelDistributions.ANY)
        .replace(OdpsRelCollations.EMPTY)
        .replace(OdpsRel.CONVENTION);
    RelCollation relCollation1 = OdpsRelCollations.EMPTY;
    if (relCollation != null) {
      relCollation1 = relCollation;
    }
    List<RelNode> newInputs = new ArrayList<>();
    for (int i = 0 ; i < userDefinedJoin.getInputs().size() ; i++) {
      if (theBigOne == i) {
        newInputs.add(repartition(
            userDefinedJoin.getInput(i),
            OdpsRelDistributions.BROADCAST_DISTRIBUTED,
            relCollation1, false));
      } else {
        newInputs.add(convertRequired(
            userDefinedJoin.getInput(i),
            userDefinedJoin.getInput(i).getTraitSet().replace(OdpsRel.CONVENTION)));
      }
    }
    return new OdpsPhysicalUserDefinedHashJoin(
        userDefinedJoin.getCluster(),
        traitSet,
        0,
        leftJoinKeys,
        joinItems,
        theBigOne,
        newInputs,
        userDefinedJoin.getRowType());
  }


}
