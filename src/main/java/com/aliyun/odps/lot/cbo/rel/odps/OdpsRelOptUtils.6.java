package com.aliyun.odps.lot.cbo.rel.odps;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ControlFlowException;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsRelOptUtils {

  /**
   * Works out the distribution and collation a multi-way join delivers from its prime input,
   * expressed in output field positions. Semi-join inputs add no output fields, so input and
   * output offsets can drift apart after them.
   */
  public static RelTraitSet getDeliveredTrait(
      int prime, List<RexNode> leftMostParentSortKeys, List<OdpsJoinItem> joinItems,
      List<RelNode> inputs, boolean buildCollationEquivalence) {
    RelOptCluster cluster = inputs.get(0).getCluster();
    RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);

    List<Integer> deliverTraitInputs = getDeliverTraitInput(joinItems);
    if (deliverTraitInputs.isEmpty()) {
      return traitSet;
    }

    // A broadcast hash join keeps the prime input's distribution unchanged except for an offset.
    if (isBroadcastHashJoin(inputs, prime) && deliverTraitInputs.contains(prime)) {
      RelDistribution primeDistribution = inputs.get(prime).getTraitSet()
          .getTrait(RelDistributionTraitDef.INSTANCE);
      RelDistribution deliveredDistribution;
      if (prime != 0) {
        int shift = 0;
        // The loop stops at the first i equal to prime, so shift is the field count of the inputs
        // before prime. With prime 2 and inputs of 3 and 4 fields, the shift is 7.
        for (int i = 0; i < inputs.size() && i != prime; ++i) {
          shift += inputs.get(i).getRowType().getFieldCount();
        }
        int primeInputFieldCount = inputs.get(prime).getRowType().getFieldCount();

        // build prime hash distribution mapping
        Map<Integer, Integer> map = Maps.newHashMap();
        for (Integer key : primeDistribution.getKeys()) {
          map.put(key, key + shift);
        }
        Mappings.TargetMapping mapping =
            Mappings.target(map::get, primeInputFieldCount, primeInputFieldCount + shift);

        deliveredDistribution = primeDistribution.apply(mapping);
      } else {
        deliveredDistribution = primeDistribution;
      }
      return cluster.traitSet().replace(deliveredDistribution).replace(OdpsRel.CONVENTION);
    }

    List<Integer> outputShiftSizes = new ArrayList<>();
    List<Integer> inputShiftSizes = Lists.newArrayList();
    List<List<RexNode>> joinKeys = new ArrayList<>();
    List<List<Integer>> deliverableKeys = new ArrayList<>();
    int inputShift = 0;
    int outputShift = 0;
    for (Ord<RelNode> ord : Ord.zip(inputs)) {
      RelNode input = ord.getValue();
      inputShiftSizes.add(inputShift);
      outputShiftSizes.add(outputShift);
      if (ord.getKey() == 0) {
        joinKeys.add(leftMostParentSortKeys);
      } else {
        joinKeys.add(joinItems.get(ord.getKey() - 1).getJoinKeys());
      }
      // collect the join keys of non-broadcast inputs that deliver their trait
      if (deliverTraitInputs.contains(ord.i) && !broadcasted(input)) {
        List<RexNode> keys;
        keys = joinKeys.get(joinKeys.size() - 1);
        // After a semi join the input offset is larger than the output offset. The keys are moved
        // by the difference so they name output fields.
        if (ord.i > 0 && inputShiftSizes.get(ord.i) != outputShiftSizes.get(ord.i)) {
          keys = Lists.newArrayList(
              RexUtil.shift(keys, outputShiftSizes.get(ord.i) - inputShiftSizes.get(ord.i)));
        }
        deliverableKeys.add(convertRexInputRefToKeys(keys));
      }
      inputShift += input.getRowType().getFieldCount();
      if (ord.getKey() > 0) {
        if (joinItems.get(ord.getKey() - 1).getSemiJoinType() != null) {
          continue;
        }
      }
      outputShift += input.getRowType().getFieldCount();
    }

    // Hash keys of the prime input are remapped from input-local indexes to output positions. Only
    // plain field references in its join keys become mapping entries.
    Map<Integer, Integer> map = new HashMap<>();
    joinKeys.get(prime).stream().filter(rex -> rex instanceof RexInputRef).forEach(rex -> {
      int idx = ((RexInputRef)rex).getIndex();
      map.put(idx - inputShiftSizes.get(prime), idx - inputShiftSizes.get(prime)
          + outputShiftSizes.get(prime));
    });
    Mappings.TargetMapping mapping =
        Mappings.target(map::get, inputShift, inputShift);
    RelTraitSet inputTrait = inputs.get(prime).getTraitSet();
    RelDistribution inputDistribution = inputTrait.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation inputCollation = inputTrait.getTrait(RelCollationTraitDef.INSTANCE);
    RelCollation deliveredCollation =
        OdpsRelCollations.shift(inputCollation, outputShiftSizes.get(prime));
    RelDistribution deliveredDistribution = inputDistribution.apply(mapping);
    OptimizerConfig config = OdpsRelContext.getInstance(inputs.get(0).getCluster()).getConfig();
    List<ImmutableBitSet> bitSetList = ImmutableList.of();
    List<ImmutableBitSet> collationEquivalentBitSets = ImmutableList.of();
    if (config.enableEquivalentShuffle()) {
      bitSetList = buildEquivalentBitSets(deliverableKeys);
    }
    if (config.enableEquivalentShuffle() && buildCollationEquivalence) {
      // Build equivalence on the delivered collation.
      collationEquivalentBitSets = Lists.newArrayList();
      // Each collation field gets the first equivalence set that contains it, or an empty set when
      // none does, so the list lines up with the field collations.
      if (!bitSetList.isEmpty()) {
        for (RelFieldCollation f : deliveredCollation.getFieldCollations()) {
          ImmutableBitSet bitSets = ImmutableBitSet.of();
          for (ImmutableBitSet b : bitSetList) {
            if (b.indexOf(f.getFieldIndex()) != -1) {
              bitSets = b;
              break;
            }
          }
          collationEquivalentBitSets.add(bitSets);
        }
        assert collationEquivalentBitSets.size() == deliveredCollation.getFieldCollations().size();
      }
    }
    RelCollation collation = OdpsRelCollations.of(
        OdpsRelFieldCollation.convert(deliveredCollation.getFieldCollations()),
        collationEquivalentBitSets);

    switch (deliveredDistribution.getType()) {
      case HASH_DISTRIBUTED:
        RelHashDistribution hashDistribution = (RelHashDistribution) deliveredDistribution;
        traitSet = traitSet.replace(OdpsRelDistributions.hash(
            hashDistribution.getKeys(),
            hashDistribution.getBucketNum(),
            hashDistribution.isJoinHasher(),
            ImmutableList.copyOf(bitSetList),
            hashDistribution.getHasher()
        )).replace(collation);
        break;
      case RANGE_DISTRIBUTED:
        RelRangeDistribution rangeDistribution = (RelRangeDistribution) deliveredDistribution;
        traitSet = traitSet.replace(OdpsRelDistributions.range(
            rangeDistribution.getCollation(), rangeDistribution.getBoundaryList(),
            ImmutableList.copyOf(bitSetList)
        )).replace(collation);
        break;
      case SINGLETON:
        traitSet = traitSet.replace(OdpsRelDistributions.SINGLETON).replace(collation);
        break;
      default:
        // Any other distribution type keeps the bare traitSet. It must carry no keys.
        assert deliveredDistribution.getKeys().isEmpty();
    }

    return traitSet;
  }

  public static class InterestedPredExtractor {
    private final RexBuilder rexBuilder;
    private final RexExecutor rexExecutor;
    private final boolean aggressiveMode;
    private int maxComponentCount;
    int currentCount;

    public InterestedPredExtractor(
        RelOptCluster cluster, boolean aggressiveMode) {
      this(cluster.getRexBuilder(),
          cluster.getPlanner().getExecutor(),
          OdpsRelContext.getInstance(cluster)
              .getConfig()
              .getRexNodeComponentLimit(),
          aggressiveMode);
    }

    InterestedPredExtractor(
        RexBuilder rexBuilder, RexExecutor rexExecutor, int maxComponentCount,
        boolean aggressiveMode) {
      this.rexBuilder = rexBuilder;
      this.rexExecutor = rexExecutor;
      this.maxComponentCount = maxComponentCount;
      this.aggressiveMode = aggressiveMode;
    }

    /**
     * Splits a predicate into (interested, rest), where interested holds the parts the checker
     * accepts. Either side may be null, meaning nothing or TRUE. If the recursive split grows past
     * the component limit, it restarts with the cheaper conjunct-level split, and the count is
     * reset so getComponentCount reflects only the pass that finished.
     */
    public Pair<RexNode, RexNode> extract(RexNode rexNode, RexVisitor<Boolean> checker) {
      try {
        currentCount = 0;
        Pair<RexNode, RexNode> result = extractInterestedPredInternal(rexNode, checker);
        return result;
      } catch (OverflowError e) {
        currentCount = 0;
        Pair<RexNode, RexNode> result = simpleExtractInterestedPredInternal(rexNode, checker);
        return result;
      }
    }

    public int getComponentCount() {
      return currentCount;
    }

    /**
     * Works one top-level conjunct at a time. An OR conjunct yields an interested part only when
     * every branch has one. In aggressive mode, AND branches inside an OR are split too, and the
     * original OR stays in the rest whenever any branch kept a rest.
     */
    public Pair<RexNode, RexNode> simpleExtractInterestedPredInternal(
        RexNode rexNode,
        RexVisitor<Boolean> checker) {
      rexNode = moveNotExprToLeaf(rexNode, false);

      List<RexNode> interestedList = Lists.newArrayList();
      List<RexNode> restList = Lists.newArrayList();
      List<RexNode> andList = RelOptUtil.conjunctions(rexNode);

      for (RexNode and : andList) {
        switch (and.getKind()) {
          case OR:
            List<RexNode> orInterestedList = Lists.newArrayList();
            List<RexNode> orRestList = Lists.newArrayList();
            List<RexNode> orAndInterestedList = Lists.newArrayList();
            List<RexNode> orAndRestList = Lists.newArrayList();
            RexNode orInterested;
            boolean canNotExtract = false;
            boolean hasRestNode = false;
            for (RexNode or : RelOptUtil.disjunctions(and)) {
              if (or.getKind() == SqlKind.AND && aggressiveMode) {
                // try extracting from each AND expr in OR
                orAndInterestedList.clear();
                orAndRestList.clear();
                for (RexNode orAndChild : RelOptUtil.conjunctions(or)) {
                  if (orAndChild.accept(checker)) {
                    orAndInterestedList.add(orAndChild);
                  } else {
                    orAndRestList.add(orAndChild);
                  }
                }
                if (!orAndInterestedList.isEmpty()) {
                  orInterestedList.add(OdpsRexUtil.composeConjunction(
                      rexBuilder, orAndInterestedList, false));
                  if (orAndRestList.isEmpty()) {
                    orRestList.add(rexBuilder.makeLiteral(true));
                  } else {
                    hasRestNode = true;
                    orRestList.add(OdpsRexUtil.composeConjunction(rexBuilder, orAndRestList, false));
                  }
                } else {
                  canNotExtract = true;
                  break;
                }
              } else {
                if (or.accept(checker)) {
                  orInterestedList.add(or);
                  orRestList.add(rexBuilder.makeLiteral(true));
                } else {
                  canNotExtract = true;
                  break;
                }
              }
            }
            if (canNotExtract) {
              restList.add(and);
            } else if (!hasRestNode) {
              interestedList.add(and);
            } else {
              restList.add(and);
              orInterested = OdpsRexUtil.composeDisjunction(rexBuilder, orInterestedList, true);
              if (orInterested != null) {
                interestedList.add(orInterested);
              }
            }
            break;
          default:
            if (and.accept(checker)) {
              interestedList.add(and);
            } else {
              restList.add(and);
            }
        }
      }

      RexNode rest = rexNode;
      RexNode interested = null;
      // With nothing interested, the rest is the NOT-normalised expression, not the caller's
      // original node.
      if (!interestedList.isEmpty()) {
        interested =
            OdpsRexUtil.composeConjunction(rexBuilder, interestedList, false);
        rest = restList.isEmpty() ? null :
            OdpsRexUtil.composeConjunction(rexBuilder, restList, false);
      }
      return Pair.of(interested, rest);
    }

    public Pair<RexNode, RexNode> extractInterestedPredInternal(RexNode rexNode,
                                                                RexVisitor<Boolean> checker) {
      rexNode = moveNotExprToLeaf(rexNode, false);
      RexNode interested = null;
      RexNode rest = rexNode;

      List<RexNode> interestList = Lists.newArrayList();
      List<RexNode> restList = Lists.newArrayList();
      switch (rexNode.getKind()) {
        case AND:
          for (RexNode child : ((RexCall) rexNode).getOperands()) {
            Pair<RexNode, RexNode> op = extractInterestedPredInternal(child, checker);
            if (op.getKey() != null) {
              incrementAndCheck();
              interestList.add(op.getKey());
              if (op.getValue() != null) {
                incrementAndCheck();
                restList.add(op.getValue());
              }
            } else {
              incrementAndCheck();
              restList.add(child);
            }
          }
          if (!interestList.isEmpty()) {
            incrementAndCheck();
            interested =
                OdpsRexUtil.composeConjunction(rexBuilder, interestList, false);
            rest = restList.isEmpty() ? null :
                OdpsRexUtil.composeConjunction(rexBuilder, restList, false);
          }
          break;

        case OR:
          // Pulling common factors out first may turn the OR into an AND, such as (a AND b) OR (a
          // AND c) into a AND (b OR c). That form is re-extracted so a common interested factor
          // can be split off.
          RexNode commonFactor = RexUtil.pullFactors(rexBuilder, rexNode);
          if (!commonFactor.isA(SqlKind.OR)) {
            return extractInterestedPredInternal(commonFactor, checker);
          }

          for (RexNode children : ((RexCall) rexNode).getOperands()) {
            Pair<RexNode, RexNode> op = extractInterestedPredInternal(children, checker);
            if (op.getKey() == null) {
              // An OR can only be narrowed when every branch has an interested part, otherwise
              // rows from the uncovered branch would be lost. So one such branch sends the whole
              // OR to the rest.
              return Pair.of(null, rexNode);
            }
            interestList.add(op.getKey());
            if (op.getValue() != null && !op.getValue().isAlwaysTrue()) {
              restList.add(op.getValue());
            } else {
              restList.add(rexBuilder.makeLiteral(true));
            }
          }
          int notTrueRestList = 0;
          for (RexNode r : restList) {
            if (!r.isAlwaysTrue()) {
              notTrueRestList++;
            }
          }
          // Every branch was fully interested, so the OR as a whole is interested and nothing is
          // left over.
          if (notTrueRestList == 0) {
            return Pair.of(rexNode, null);
          }
          // Composing the rest enumerates 2^n - 1 conjuncts of n terms each, so past 8 branches
          // the whole OR is kept as the rest rather than building more than 255 components.
          if (restList.size() > 8) {
            rest = rexNode;
          } else {
            rest = composeRest(rexBuilder, interestList, restList);
          }
          // When the composed rest is no smaller than the original OR, the interested part adds
          // only a redundant filter. It is kept only in aggressive mode.
          if (RexUtil.eq(rest, rexNode) && !aggressiveMode) {
            break;
          }
          interested = OdpsRexUtil.composeDisjunction(rexBuilder, interestList, false);
          break;

        case NOT:
          RexNode child = ((RexCall) rexNode).getOperands().get(0);
          Pair<RexNode, RexNode> op = extractInterestedPredInternal(child, checker);
          // A negation is interested only when its operand is fully interested with no rest,
          // because NOT does not distribute over a split of its operand.
          if (op.getKey() != null && op.getValue() == null) {
            interested = rexNode;
            rest = null;
          }
          break;

        default:
          if (rexNode.accept(checker)) {
            interested = rexNode;
            rest = null;
          }
      }

      if (interested != null && interested.isAlwaysTrue()) {
        interested = null;
      }
      if (rest != null && rest.isAlwaysTrue()) {
        rest = null;
      }
      return Pair.of(interested, rest);
    }

    /**
     * Pushes NOT down to the leaves using De Morgan. The reverse flag records an odd number of
     * enclosing NOTs, under which AND and OR swap. A leaf call is negated through negate when that
     * succeeds, otherwise it is wrapped in NOT.
     */
    public RexNode moveNotExprToLeaf(RexNode rexNode, boolean reverse) {
      switch (rexNode.getKind()) {
        case AND: {
          List<RexNode> exprs = Lists.newArrayList();
          ((RexCall) rexNode).getOperands().forEach(op -> {
            exprs.add(moveNotExprToLeaf(op, reverse));
          });
          if (reverse) {
            return RexUtil.composeDisjunction(rexBuilder, exprs, false);
          } else {
            return RexUtil.composeConjunction(rexBuilder, exprs, false);
          }
        }
        case OR: {
          List<RexNode> exprs = Lists.newArrayList();
          ((RexCall) rexNode).getOperands().forEach(op -> {
            exprs.add(moveNotExprToLeaf(op, reverse));
          });
          if (reverse) {
            return RexUtil.composeConjunction(rexBuilder, exprs, false);
          } else {
            return RexUtil.composeDisjunction(rexBuilder, exprs, false);
          }
        }
        case NOT:
          RexNode child = ((RexCall) rexNode).getOperands().get(0);
          return moveNotExprToLeaf(child, !reverse);
        default:
          if (reverse) {
            if (rexNode instanceof RexCall) {
              RexNode negate = OdpsRelOptUtils.negate(rexBuilder, (RexCall) rexNode);
              return negate == null ? RexUtil.notFn(rexBuilder).apply(rexNode) : negate;
            } else {
              return RexUtil.notFn(rexBuilder).apply(rexNode);
            }
          } else {
            return rexNode;
          }
      }
    }

    private RexNode composeRest(RexBuilder builder, List<RexNode> interestList, List<RexNode> restList) {
      if (restList.isEmpty()) {
        return null;
      }
      assert restList.size() <= 64;

      // Covers every non-empty subset of the OR branches: a set bit i takes rest i, a clear bit
      // takes interest i, and word 0 (all interest) is skipped because that conjunct is the
      // interested disjunction itself. With 3 branches the loop runs words 7 down to 1, giving 7
      // components. Callers cap restList at 8, so the word stays within 255.
      long word = ((long)Math.pow(2, interestList.size())) - 1;
      List<RexNode> components = Lists.newArrayList();

      for (;word > 0; --word) {
        BitSet b = BitSet.valueOf(new long[]{word});
        List<RexNode> exprs = Lists.newArrayList();
        for(int i = 0; i < restList.size(); ++i) {
          RexNode n = (b.get(i) ? restList.get(i) : interestList.get(i));
          exprs.add(n);
          incrementAndCheck();
        }
        RexSimplify simplifier = new RexSimplify(builder, RelOptPredicateList.EMPTY, rexExecutor, true);
        components.add(simplifier.simplifyOrs(exprs));
      }
      incrementAndCheck();

      return OdpsRexUtil.composeConjunction(builder, components, false);
    }

    private void incrementAndCheck() {
      // A negative limit disables the check. The counter is shared across the whole extract call,
      // so every recursive step adds to one budget.
      if (maxComponentCount >= 0 && ++currentCount > maxComponentCount) {
        throw OverflowError.INSTANCE;
      }
    }

    /**
     * Thrown as a single shared instance, without building a stack, to unwind deep recursion. It
     * is only caught in extract.
     */
    private static class OverflowError extends ControlFlowException {
      protected static final OverflowError INSTANCE = new OverflowError();
    }
  }
}
