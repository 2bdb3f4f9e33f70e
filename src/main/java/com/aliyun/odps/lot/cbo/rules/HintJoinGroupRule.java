/*
 * Folds a chain of hinted binary joins (map joins and dynamic-filter joins) into one flat
 * multi-way join node of the matching kind during Calcite planning. When the rule fires, group
 * splits the join condition. The subclass's combine then either splices the left child's inputs,
 * join items and left-most parent keys into fresh lists, when that child is a compatible
 * multi-join, or adds the child as a single input. The right child is appended as a new input with
 * its own join item, and generateOdpsHintMultiJoin builds the node from the lists and a per-match
 * Context. combine must run before the node is built, since it rewrites the context's input
 * indexes for the flattened inputs.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.DynamicFilterJoin;
import com.aliyun.odps.lot.cbo.rel.core.HintJoin;
import com.aliyun.odps.lot.cbo.rel.core.MapJoin;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsHintMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiDynamicFilterJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;

public abstract class HintJoinGroupRule extends OdpsRelOptRule {

  public static class DynamicFilterJoinGroupRule extends HintJoinGroupRule {

    /**
     * Holds the filter id, producer index and consumer indexes taken from the join; combine
     * replaces producer and consumers so they index into the flattened input list.
     */
    static class DynamicFilterJoinContext implements Context {

      long dfId;
      Integer producer;
      Integer[] consumers;

      public DynamicFilterJoinContext(DynamicFilterJoin.DynamicFilterContext context) {
        this.dfId = context.getDfId();
        this.producer = context.getProducer();
        this.consumers = context.getConsumers();
      }
    }

    public DynamicFilterJoinGroupRule() {
      super(DynamicFilterJoin.class);
    }

    /**
     * A fresh context is built on every match, and combine replaces its fields instead of writing
     * into the consumer array it received.
     */
    Context getContext(HintJoin join) {
      return new DynamicFilterJoinContext(((DynamicFilterJoin) join).getContext());
    }

    @Override
    protected OdpsHintMultiJoin generateOdpsHintMultiJoin(RelDataType rowType,
                                                          List<RelNode> newInputs,
                                                          List<OdpsJoinItem> joinItems,
                                                          List<RexNode> leftMostParentHashKeys,
                                                          Context context) {
      DynamicFilterJoinContext dfCtx = (DynamicFilterJoinContext)context;
      return OdpsMultiDynamicFilterJoin.create(leftMostParentHashKeys,
                                               joinItems,
                                               newInputs,
                                               rowType,
                                               dfCtx.dfId,
                                               dfCtx.producer,
                                               dfCtx.consumers);

    }

    /**
     * Adds to the base checks that the left child is a dynamic-filter multi-join with the same
     * filter id, so only joins of one dynamic filter are merged.
     */
    protected boolean canCombine(RelNode left,
                                 OdpsRelOptUtils.JoinConditionSplitRes res,
                                 Object context) {
      if (!super.canCombine(left, res, context)) {
        return false;
      }
      if (!(left instanceof OdpsMultiDynamicFilterJoin)) {
        return false;
      }
      assert context instanceof DynamicFilterJoinContext;
      return ((OdpsMultiDynamicFilterJoin) left).getDynamicFilterContext().getDfId()
             == ((DynamicFilterJoinContext) context).dfId;
    }

    protected boolean combine(RelNode leftNode,
                              List<RelNode> newInputs,
                              List<OdpsJoinItem> newJoinItems,
                              List<RexNode> newLeftMostParentKeys,
                              Context ctx,
                              OdpsRelOptUtils.JoinConditionSplitRes res,
                              JoinRelType joinType) {

      // When not merged, the left child becomes input 0, and its side of the equality keys serves
      // as the left-most parent keys.
      if (!canCombine(leftNode, res, ctx)) {
        newInputs.add(leftNode);
        newLeftMostParentKeys.addAll(res.getLeftJoinKeys());
        return false;
      }

      OdpsHintMultiJoin left = (OdpsHintMultiJoin) leftNode;
      DynamicFilterJoinContext context = (DynamicFilterJoinContext) ctx;
      OdpsMultiDynamicFilterJoin leftChild = (OdpsMultiDynamicFilterJoin) left;
      DynamicFilterJoin.DynamicFilterContext ldfContext = leftChild.getDynamicFilterContext();
      assert (ldfContext.getDfId() == context.dfId);

      // A producer already set inside the left group keeps its index, since the group's inputs
      // keep their positions. Otherwise this join's index was relative to a two-input join and is
      // shifted by the extra inputs the group brings: with a 3-input group, producer 1 becomes 3,
      // the index the right input receives.
      if (ldfContext.getProducer() != null) {
        context.producer = ldfContext.getProducer();
      } else {
        context.producer += left.getInputs().size() - 1;
      }

      assert ldfContext.getConsumers() != null;
      // Consumers are concatenated: the left group's indexes unchanged, then this join's indexes
      // shifted by the group's input count minus one. For example, a 4-input group and consumer 1
      // gives 4.
      int nConsumer = ldfContext.getConsumers().length + ((DynamicFilterJoinContext) ctx).consumers.length;
      Integer[] consumers = new Integer[nConsumer];
      int i = 0;
      for (; i < ldfContext.getConsumers().length; i++) {
        consumers[i] = ldfContext.getConsumers()[i];
      }
      for (; i < nConsumer; i++) {
        consumers[i] = context.consumers[i - ldfContext.getConsumers().length]
                       + left.getInputs().size() - 1;
      }
      context.consumers = consumers;

      // The group's lists are appended in their own order, so its inputs keep indexes 0..n-1 and
      // the right input lands at n.
      newLeftMostParentKeys.addAll(left.getLeftMostParentJoinKeys());
      newInputs.addAll(left.getInputs());
      newJoinItems.addAll(left.getJoinItems());
      return true;
    }

  }

  public static class MapJoinGroupRule extends HintJoinGroupRule {

    /**
     * prime is the value handed to the new multi map join and may be replaced by combine; both
     * fields start from the join's own prime.
     */
    public static class MapJoinContext implements Context {

      public int joinPrime;
      public int prime;

      public MapJoinContext(int prime) {
        this.joinPrime = prime;
        this.prime = prime;
      }

    }

    public MapJoinGroupRule() {
      super(MapJoin.class);
    }

    /**
     * Here context is the join type of the join being grouped, not a Context, because combine
     * passes the join type.
     */
    @Override
    protected boolean canCombine(RelNode left, OdpsRelOptUtils.JoinConditionSplitRes res, Object context) {
      assert context instanceof JoinRelType;
      if (!super.canCombine(left, res, context)) {
        return false;
      }

      if (!(left instanceof OdpsMultiMapJoin)) {
        return false;
      }
      OdpsMultiJoin multiJoin = (OdpsMultiJoin) left;
      boolean nullGenerator = false;
      // Marks the left group when any of its items is a LEFT, ANTI or SEMI join.
      for (OdpsJoinItem i : multiJoin.getJoinItems()) {
        JoinRelType t = i.getJoinType();
        switch(t) {
          case LEFT:
          case ANTI:
          case SEMI:
            nullGenerator = true;
            break;
          // FULL falls through to default after the assertion, so with assertions off it does not
          // mark the group.
          case FULL:
            assert false: "Unexpected full map join.";
          default:
        }
      }

      // a right join is not combined on top of a null-generating map join
      if (nullGenerator && context == JoinRelType.RIGHT) {
        return false;
      }
      return true;
    }

    /**
     * With prime 0 the left group's prime is kept. With prime 1 on a group whose prime is -1, the
     * result is the group's input count, which is the index the right input will get (3 inputs
     * gives 3). Every other pairing yields -1, which combine reads as no merge.
     */
    private int getNewPrime(int joinPrime, OdpsMultiMapJoin leftChild) {
      int leftChildPrime = leftChild.getPrime();

      if (joinPrime == 0) {
        return leftChildPrime;
      }

      if (joinPrime == 1 && leftChildPrime == -1) {
        return leftChild.getInputs().size();
      }

      return -1;
    }

    @Override
    Context getContext(HintJoin join) {
      assert join instanceof MapJoin;
      return new MapJoinContext(((MapJoin) join).getPrime());
    }


    @Override
    protected OdpsHintMultiJoin generateOdpsHintMultiJoin(RelDataType rowType,
                                                          List<RelNode> newInputs,
                                                          List<OdpsJoinItem> joinItems,
                                                          List<RexNode> leftMostParentHashKeys,
                                                          Context ctx) {
      MapJoinContext context = (MapJoinContext)ctx;
      OdpsHintMultiJoin newJoin = OdpsMultiMapJoin.create(leftMostParentHashKeys,
                                                          joinItems,
                                                          newInputs,
                                                          rowType,
                                                          context.prime,
                                                          false);

      return newJoin;
    }

    protected boolean combine(RelNode leftNode,
                              List<RelNode> newInputs,
                              List<OdpsJoinItem> newJoinItems,
                              List<RexNode> newLeftMostParentKeys,
                              Context ctx,
                              OdpsRelOptUtils.JoinConditionSplitRes res,
                              JoinRelType joinType) {
      // canCombine receives the join type, not the context.
      if (!canCombine(leftNode, res, joinType)) {
        newInputs.add(leftNode);
        newLeftMostParentKeys.addAll(res.getLeftJoinKeys());
        return false;
      }

      OdpsHintMultiJoin left = (OdpsHintMultiJoin) leftNode;
      MapJoinContext context = (MapJoinContext)ctx;
      boolean success = false;

      // A prime of -1 merges with no prime bookkeeping and leaves the prime at -1.
      if (context.prime == -1) {
        success = true;
        newLeftMostParentKeys.addAll(left.getLeftMostParentJoinKeys());
        newInputs.addAll(left.getInputs());
        newJoinItems.addAll(left.getJoinItems());
      } else {
        int newPrime = getNewPrime(context.prime, (OdpsMultiMapJoin)left);
        if (newPrime != -1) {
          success = true;
          newLeftMostParentKeys.addAll(left.getLeftMostParentJoinKeys());
          newInputs.addAll(left.getInputs());
          newJoinItems.addAll(left.getJoinItems());
          context.prime = newPrime;
        } else {
          // The prime pairing was rejected, so the left group stays a single input at index 0, as
          // in the early return above.
          newInputs.add(left);
          newLeftMostParentKeys.addAll(res.getLeftJoinKeys());
        }
      }

      return success;
    }

  }

  public interface Context { }

  /**
   * Shared rule instances that keep no per-match state; each match builds its own Context.
   */
  public static RelOptRule MAPJOIN = new MapJoinGroupRule();
  public static RelOptRule DYNAMIC_FILTER_JOIN = new DynamicFilterJoinGroupRule();

  abstract Context getContext(HintJoin join);

  /**
   * Matches a node of targetClz with two inputs of any type; onMatch reads them as rel(1) and
   * rel(2).
   */
  public HintJoinGroupRule(Class targetClz) {
    super(operand(targetClz, operand(RelNode.class, any()),
                  operand(RelNode.class, any())));
  }

  /**
   * Builds the grouped node for one join. isMapJoin only enables the semi-join remapping below,
   * and the returned node's kind comes from the subclass.
   */
  public OdpsHintMultiJoin
  group(RelNode left, RelNode right, RexNode condition,
        JoinRelType joinType, RelDataType rowType, Context context, boolean isMapJoin) {
    List<RelNode> newInputs = Lists.newArrayList();
    List<OdpsJoinItem> joinItems = Lists.newArrayList();
    List<RexNode> leftMostParentHashKeys = Lists.newArrayList();
    // The condition is split into equality keys, left and right filters and non-equality parts
    // against the original two inputs.
    JoinInfo info = OdpsJoinInfo.of(left, right, condition);
    OdpsRelOptUtils.JoinConditionSplitRes res = OdpsRelOptUtils.analyzeJoinCondition(
        left, right, condition, info, joinType, true, true, true);

    if (combine(left, newInputs, joinItems, leftMostParentHashKeys, context, res, joinType)) {
      // When a map join merges a left group that contains a semi join, input references in the
      // condition and the split result are remapped using the mapping
      // JoinGroupRule.constructMapping builds from the group and the right input.
      if (isMapJoin && ((OdpsMultiJoin)left).hasSemiJoin()) {
        Map<Integer, Integer> mapping = JoinGroupRule.constructMapping((OdpsMultiJoin)left, right);
        OdpsRelOptUtils.InputRefMapping mappingShuttle = new OdpsRelOptUtils.InputRefMapping(mapping);
        condition = condition.accept(mappingShuttle);
        res = res.accept(mappingShuttle);
      }
    }

    // The right input's index is the number of inputs gathered so far: 1 when the left child was
    // not merged, or the group's input count when it was.
    int i = newInputs.size();
    int shift = left.getRowType().getFieldCount();
    // The right filter is shifted by the left row's field count so its references point at the
    // right input's fields in the combined row.
    List<RexNode> newRightPred = Lists.newArrayList(RexUtil.shift(res.getRightFilter(), shift));
    OdpsJoinItem newJoinItem = new OdpsJoinItem(i, joinType, condition, res.getEqualExprs(), res.getLeftFilter(), newRightPred, res.getNonEqualExprs(), res
            .getRightJoinKeys());
    joinItems.add(newJoinItem);
    newInputs.add(right);

    OdpsHintMultiJoin newJoin = generateOdpsHintMultiJoin(rowType, newInputs, joinItems, leftMostParentHashKeys, context);
    return newJoin;
  }

  /**
   * The grouped node is handed to the planner through transformTo as an equivalent of the matched
   * join.
   */
  @Override
  public void onMatch(RelOptRuleCall call) {
    HintJoin join = (HintJoin) call.rel(0);
    RelNode left = call.rel(1);
    RelNode right = call.rel(2);
    OdpsHintMultiJoin newJoin = group(left, right, join.getCondition(), join.getJoinType(),
                                      join.getRowType(), getContext(join), join instanceof LogicalMapJoin);
    call.transformTo(newJoin);
  }

  protected abstract OdpsHintMultiJoin generateOdpsHintMultiJoin(RelDataType rowType,
      List<RelNode> newInputs, List<OdpsJoinItem> joinItems,
      List<RexNode> leftMostParentHashKeys, Context context);

  protected abstract boolean combine(RelNode leftNode, List<RelNode> newInputs,
                                     List<OdpsJoinItem> newJoinItems,
                                     List<RexNode> newLeftMostParentKeys,
                                     Context context,
                                     OdpsRelOptUtils.JoinConditionSplitRes res,
                                     JoinRelType joinType);

  /**
   * Reports whether a key's fields touch some input without lying wholly inside it. For example,
   * with ranges [0,3) and [3,5), key {2,3} meets the first range as {2}, size 1 against 2, so
   * true; key {4} fits inside the second, so false.
   */
  private boolean isJoinKeyIncludingMultiInputs(List<ImmutableBitSet> inputsBitset,
                                                ImmutableBitSet joinKey) {
    for (ImmutableBitSet i : inputsBitset) {
      ImmutableBitSet t = i.intersect(joinKey);
      if (t.cardinality() == 0) {
        continue;
      }

      if (t.cardinality() != joinKey.cardinality()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Builds one field range per group input, each offset being the exclusive end of that input's
   * fields. It then tests the equality keys on both sides.
   */
  private boolean isJoinKeyIncludingMultiInputs(OdpsMultiJoin multiJoin,
                                                OdpsRelOptUtils.JoinConditionSplitRes res) {
    List<ImmutableBitSet> inputsBitset = Lists.newArrayList();
    Integer s = 0;
    List<Integer> offsets = OdpsRelOptUtils.getOffsets(multiJoin);
    for (int i = 0; i < offsets.size(); i++) {
      inputsBitset.add(ImmutableBitSet.range(s, offsets.get(i)));
      s = offsets.get(i);
    }

    // Since && binds tighter than ||, each side is judged on its own: it counts only if
    // JoinRewriter.needRewrite flags it and its fields span inputs.
    for (OdpsJoinItem.EqualExprs equalExprs : res.getEqualExprs()) {
      if (JoinRewriter.needRewrite(equalExprs.getLeftReference())
        && isJoinKeyIncludingMultiInputs(inputsBitset, RelOptUtil.InputFinder.bits(equalExprs.getLeftReference()))
        || JoinRewriter.needRewrite(equalExprs.getRightReference())
        && isJoinKeyIncludingMultiInputs(inputsBitset, RelOptUtil.InputFinder.bits(equalExprs.getRightReference()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks shared by both subclasses: the left child must be a hinted multi-join, no flagged
   * equality key may span several of its inputs, and it must have fewer inputs than
   * odps.optimizer.cbo.join.group.max.
   */
  protected boolean canCombine(RelNode left, OdpsRelOptUtils.JoinConditionSplitRes res, Object context) {
    if (!(left instanceof OdpsHintMultiJoin)) {
      return false;
    }

    OdpsMultiJoin multiJoin = (OdpsMultiJoin) left;

    if (isJoinKeyIncludingMultiInputs(multiJoin, res)) {
      return false;
    }
    OdpsRelContext ctx = OdpsRelContext.getInstance(left.getCluster());
    // With the default of 16, a 15-input group may still merge (giving 16), while a 16-input group
    // is kept as a single input.
    int maxGroupWays = ctx.getConfig().getInteger("odps.optimizer.cbo.join.group.max", 16);
    if (left.getInputs().size() >= maxGroupWays) {
      return false;
    }

    return true;
  }

}
