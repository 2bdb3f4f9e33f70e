/*
 * Calcite planner rule that folds a two-input join, one side of which is already a multi-way join,
 * into that multi-way join by appending the other side as one more input. onMatch first offers the
 * left child to group. If that fails and the join is not semi or anti, it rewrites the condition
 * and column order as if the sides were swapped, offers the right child instead, and projects the
 * result back to the original column order. group succeeds only when the new join's equi-keys,
 * with system casts stripped, match one of the multi-join's key lists as a set. It then reorders
 * the keys to that list, picks common comparison types, and casts the keys of every join item to
 * them.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.TypeConvertUtil;
import com.aliyun.odps.lot.cbo.utils.JoinUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.mapping.Mappings;

public class JoinGroupRule extends OdpsRelOptRule {

  /**
   * Matches only multi-joins with exactly two inputs that are neither map joins nor produced by a
   * split; these are the same exclusions as canGroup, plus the input count.
   */
  private static final Predicate<OdpsMultiJoin> PREDICATE = join -> ((join.getInputs().size() == 2)
                                                               && !(join instanceof OdpsMultiMapJoin))
                                                              && !join.fromSplit();

  /**
   * The operand tree is the matched multi-join in Convention.NONE with two children of any type,
   * read in onMatch as call.rel(1) and call.rel(2).
   */
  public JoinGroupRule() {
    super(operandJ(OdpsMultiJoin.class, Convention.NONE, PREDICATE,
                   operandJ(RelNode.class, Convention.NONE, (RelNode r) -> true, any()),
                   operandJ(RelNode.class, Convention.NONE, (RelNode r) -> true, any())), "JoinGroupRule");
  }


  public static final JoinGroupRule INSTANCE                   = new JoinGroupRule();

  /**
   * A node can absorb a new input only if it is a multi-join that is neither a map join nor
   * split-derived; a null node fails the instanceof test and yields false.
   */
  private static boolean canGroup(RelNode node) {
    return (node instanceof OdpsMultiJoin && !(node instanceof OdpsMultiMapJoin)) && !((OdpsMultiJoin) node).fromSplit();
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    RelBuilder relBuilder = call.builder();
    OdpsMultiJoin originalJoin = call.rel(0);
    RelNode leftChild = call.rel(1);
    RelNode rightChild = call.rel(2);
    TypeConversion typeConversion =
        OdpsRelContext.getInstance(originalJoin.getCluster()).getTypeConversion();
    // Two inputs mean exactly one join item, which carries the whole condition already split into
    // equi-keys, side filters and non-equal parts.
    assert originalJoin.getJoinItems().size() == 1;
    OdpsJoinItem originalJoinItem = originalJoin.getJoinItems().get(0);
    JoinRelType joinType = originalJoinItem.getJoinType();
    RexNode condition = originalJoinItem.getCondition();
    OdpsRelOptUtils.JoinConditionSplitRes resolvedCondition = OdpsRelOptUtils.JoinConditionSplitRes.of(
        originalJoinItem.getEqualExprs(),
        originalJoinItem.getLeftFilter(),
        originalJoinItem.getRightFilter(),
        originalJoinItem.getNonEqualExprs());
    // Nullability of each output column of the matched join, passed on so the grouped join derives
    // the same nullabilities.
    List<Boolean> targetNullabilities =
        call.rel(0).getRowType().getFieldList()
            .stream().map(m -> m.getType().isNullable())
            .collect(Collectors.toList());
    // First attempt: fold the right child into the left child when the left is a groupable
    // multi-join.
    OdpsMultiJoin groupedJoin = group(leftChild,
                                      rightChild,
                                      joinType,
                                      resolvedCondition,
                                      condition,
                                      typeConversion,
                                      targetNullabilities);
    if (groupedJoin != null) {
      call.transformTo(groupedJoin);
      return;
    }
    groupedJoin = null;

    // Semi and anti joins output only left columns, so only the first attempt applies to them.
    boolean isSemiOrAnti = originalJoinItem.isSemiOrAnti();
    if (isSemiOrAnti) {
      return;
    }

    int leftFieldCount = leftChild.getRowType().getFieldCount();
    int rightFieldCount = rightChild.getRowType().getFieldCount();
    // totalMapping sends an original column index to its index in the swapped right-then-left row.
    // With 2 left and 3 right fields, left 0 and 1 go to 3 and 4, and right 2, 3 and 4 go to 0, 1
    // and 2.
    Mappings.TargetMapping leftMapping = Mappings.offsetTarget(
        Mappings.createIdentity(leftFieldCount),
        rightFieldCount);
    Mappings.TargetMapping rightMapping = Mappings.offsetSource(
        Mappings.createIdentity(rightFieldCount),
        leftFieldCount);
    Mappings.TargetMapping totalMapping = Mappings.merge(rightMapping, leftMapping);
    // Rewrites input references in the condition and in its split parts to the swapped numbering;
    // swapLeftRight then exchanges the left and right keys and filters.
    RexVisitor<RexNode> shuttle =
        new RexPermuteInputsShuttle(totalMapping, rightChild, leftChild);
    RexNode shuttledCondition = condition.accept(shuttle);
    OdpsRelOptUtils.JoinConditionSplitRes shuttledSplitRes =
        resolvedCondition.accept(shuttle).swapLeftRight();
    // The join type is mirrored too, e.g. LEFT becomes RIGHT, so the swapped join keeps its outer
    // side.
    JoinRelType groupType = joinType.swap();
    // Nullabilities are reordered to right columns then left columns, matching the swapped row.
    List<Boolean> swappedNullabilities = Lists.newArrayList(
        targetNullabilities.subList(leftFieldCount, leftFieldCount + rightFieldCount));
    swappedNullabilities.addAll(targetNullabilities.subList(0, leftFieldCount));
    groupedJoin = group(rightChild, leftChild, groupType, shuttledSplitRes,
                        shuttledCondition, typeConversion, swappedNullabilities);
    if (groupedJoin != null) {
      // For each original column i the projection reads swapped field totalMapping.getTarget(i);
      // in the 2+3 example column 0 reads field 3, so the parent sees the original column order.
      RelNode topNode = relBuilder.push(groupedJoin)
          .project(relBuilder.fields(totalMapping))
          .build();
      call.transformTo(topNode);
      return;
    }
  }

  /**
   * Builds one input reference per field of each multi-join input followed by the new right input,
   * numbered consecutively and typed with that field's own type; inputs of 2 and 3 fields plus a
   * right of 1 field give refs 0 to 5.
   */
  private static List<RexInputRef> getInputRefForGroupInput(RelNode left, RelNode right) {
    List<RelNode> newInputs = Lists.newArrayList();
    assert left instanceof OdpsMultiJoin;
    newInputs.addAll(left.getInputs());
    newInputs.add(right);
    RexBuilder rexBuilder = left.getCluster().getRexBuilder();
    List<RexInputRef> allInputRefs = Lists.newArrayList();
    int nthRef = 0;
    for (RelNode input : newInputs) {
      for (RelDataTypeField typeField : input.getRowType().getFieldList()) {
        allInputRefs.add(rexBuilder.makeInputRef(typeField.getType(), nthRef));
        nthRef++;
      }
    }
    return allInputRefs;
  }

  /**
   * Retypes input references against the list built by getInputRefForGroupInput: the index is
   * kept, and the type is replaced only when it differs from the type of the field at that flat
   * position. Every referenced index must exist in the list.
   */
  public static class ReplaceShuffle extends RexShuttle {

    private final List<RexInputRef> inputRefs;

    public ReplaceShuffle(List<RexInputRef> inputRefs) {
      this.inputRefs = inputRefs;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      RexInputRef newRef = inputRefs.get(inputRef.getIndex());
      if (!newRef.getType().equals(inputRef.getType())) {
        return inputRefs.get(inputRef.getIndex());
      }
      return inputRef;
    }
  }

  /**
   * Passes the multi-join's inputs, the new right input and the join type of each join item to
   * OdpsRelOptUtils.constructMapping, producing the index map that group applies when the
   * multi-join contains a semi join.
   */
  public static Map<Integer, Integer> constructMapping(OdpsMultiJoin left, RelNode right) {
    List<JoinRelType> joinRelTypes = Lists.newArrayList();
    left.getJoinItems().forEach(i -> joinRelTypes.add(i.getJoinType()));
    return OdpsRelOptUtils.constructMapping(
        left.getInputs(),
        right,
        joinRelTypes);
  }

  /**
   * Returns null when left cannot group, needs non-equal filter extraction, already has the
   * maximum number of inputs, or when the new equi-keys match none of left's key lists or have no
   * common comparison type. The condition arguments index fields as left's row followed by
   * right's.
   */
  public static OdpsMultiJoin group(RelNode originLeft,
                              RelNode right,
                              JoinRelType joinType,
                              OdpsRelOptUtils.JoinConditionSplitRes resolvedCondition,
                              RexNode condition,
                              TypeConversion typeConversion,
                              List<Boolean> targetNullabilities) {
    if (!canGroup(originLeft)) {
      return null;
    }
    OdpsMultiJoin left = (OdpsMultiJoin)originLeft;
    // Without given nullabilities, every output column is treated as nullable.
    if (targetNullabilities == null) {
      int leftColCount = left == null ? 0 : left.getRowType().getFieldCount();
      int rightColCount = right == null ? 0 : right.getRowType().getFieldCount();
      targetNullabilities = IntStream.range(0, leftColCount + rightColCount)
          .mapToObj(i -> true)
          .collect(Collectors.toList());
    }
    RexBuilder rexBuilder = left.getCluster().getRexBuilder();

    if (JoinUtil.needExtractNonEqualFilter(left)) {
      return null;
    }

    OdpsRelContext ctx = OdpsRelContext.getInstance(left.getCluster());
    // The config key caps the inputs of a multi-join; with the default 16, a left of 15 inputs can
    // still take one more, while a left of 16 cannot.
    int maxGroupWays =
        ctx.getConfig().getInteger("odps.optimizer.cbo.join.group.max", 16);
    if (left.getInputs().size() >= maxGroupWays) {
      return null;
    }
    // With a semi join among left's items, references are first remapped through constructMapping
    // so they agree with the flattened input numbering used next.
    if (left.hasSemiJoin()) {
      Map<Integer, Integer> mapping = constructMapping(left, right);
      OdpsRelOptUtils.InputRefMapping mappingShuttle = new OdpsRelOptUtils.InputRefMapping(mapping);
      condition = condition.accept(mappingShuttle);
      resolvedCondition = resolvedCondition.accept(mappingShuttle);
    }
    // Aligns reference types with the fields of the inputs the new multi-join will hold.
    List<RexInputRef> allInputRefs = getInputRefForGroupInput(left, right);
    RexShuttle replaceShuffle = new ReplaceShuffle(allInputRefs);
    condition = condition.accept(replaceShuffle);
    resolvedCondition = resolvedCondition.accept(replaceShuffle);
    List<RexNode> leftFilter = resolvedCondition.getLeftFilter();
    List<RexNode> rightFilter = resolvedCondition.getRightFilter();
    List<RexNode> nonEqualExprs = resolvedCondition.getNonEqualExprs();
    List<RexNode> leftJoinKeys = resolvedCondition.getLeftJoinKeys();
    List<RexNode> rightJoinKeys = resolvedCondition.getRightJoinKeys();
    List<Integer> joinKeyOrders = null;
    // Finds the first key list of left equal to the new left keys as a sorted list of cast-free
    // digests. On a mismatch getEqualJoinKeyOrders returns an empty list. With no equi-keys every
    // list gives an empty order, so the check below returns null.
    List<List<RexNode>> leftMultiJoinKeys = left.getJoinKeys();
    for (List<RexNode> joinKey : leftMultiJoinKeys) {
      joinKeyOrders = getEqualJoinKeyOrders(leftJoinKeys, joinKey);
      if (joinKeyOrders != null && joinKeyOrders.size() > 0) {
        break;
      }
    }
    if (joinKeyOrders == null || joinKeyOrders.size() <= 0) {
      return null;
    }

    // Both sides are reordered to the matched list's order, so key i of the new item lines up with
    // key i of the existing items.
    List<RexNode> newLeftJoinKeys = getOrderedJoinKeys(leftJoinKeys, joinKeyOrders);
    List<RexNode> newRightJoinKeys = getOrderedJoinKeys(rightJoinKeys, joinKeyOrders);

    // Comparison types are taken position by position against the first key list of left; a pair
    // with no common type stops the grouping.
    List<RelDataType> newTypes = getNewType(typeConversion, newLeftJoinKeys, leftMultiJoinKeys.get(0));
    if (newTypes == null || newTypes.size() <= 0) {
      return null;
    }

    // The same target types are applied to the left-most keys, to every existing join item and to
    // the new keys, so every item of the multi-join compares on identical types.
    List<RexNode> newLeftMostParentJoinKeys =
        transformJoinKeyToNewType(left.getLeftMostParentJoinKeys(), newTypes, rexBuilder, typeConversion);

    List<OdpsJoinItem> newJoinItems = Lists.newArrayList();

    for (OdpsJoinItem odpsJoinItem : left.getJoinItems()) {
      newJoinItems.add(transformJoinItem(odpsJoinItem, newTypes, rexBuilder, typeConversion));
    }
    List<RexNode> finalLeftJoinKeys = transformJoinKeyToNewType(newLeftJoinKeys, newTypes, rexBuilder, typeConversion);
    List<RexNode> finalRightJoinKeys = transformJoinKeyToNewType(newRightJoinKeys, newTypes, rexBuilder, typeConversion);
    List<OdpsJoinItem.EqualExprs> newEqualExprs = Lists.newArrayList();
    // isComparingNulls is read from the original equi-expression at joinKeyOrders.get(i), because
    // the keys were reordered.
    for (int i = 0; i < leftJoinKeys.size(); i++) {
      newEqualExprs.add(new OdpsJoinItem.EqualExprs(
          finalLeftJoinKeys.get(i),
          finalRightJoinKeys.get(i),
          resolvedCondition.getEqualExprs().get(joinKeyOrders.get(i)).isComparingNulls()));
    }
    // The new item's parent index is the count of left's inputs, the position at which right is
    // appended below.
    OdpsJoinItem joinItem =
        new OdpsJoinItem(left.getInputs().size(),
                          joinType,
                          condition,
                          newEqualExprs,
                          leftFilter,
                          rightFilter,
                          nonEqualExprs,
                          finalRightJoinKeys);

    List<RelNode> newInputs = Lists.newArrayList();
    newJoinItems.add(joinItem);
    for (int i = 0; i < left.getInputs().size(); i++) {
      newInputs.add(left.getInput(i));
    }
    newInputs.add(right);
    RelDataType rowType;
    // Semi and anti joins add no columns, so the row type is derived from left's row alone.
    if (joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI) {
      rowType = OdpsRelOptUtils.deriveJoinRowType(left.getRowType(),
                                                  null,
                                                  joinType,
                                                  left.getCluster().getTypeFactory(),
                                                  Collections.emptyList(),
                                                  targetNullabilities);
    } else {
      rowType = OdpsRelOptUtils.deriveJoinRowType(left.getRowType(),
                                                  right.getRowType(),
                                                  joinType,
                                                  left.getCluster().getTypeFactory(),
                                                  Collections.emptyList(),
                                                  targetNullabilities);
    }

    return new OdpsMultiJoin(left.getCluster(), left.getCluster().traitSet(), newLeftMostParentJoinKeys,
                             newJoinItems, newInputs, rowType, false, false, null);
  }

  /**
   * Returns, for each parent key, the index of the key with the same cast-free digest; keys [b, a]
   * against parent [a, b] give [1, 0]. If the sorted digest lists differ the result is empty, and
   * a repeated digest maps to the last index holding it.
   */
  private static List<Integer> getEqualJoinKeyOrders(List<RexNode> joinKeys, List<RexNode> parentJoinKeys) {
    List<Integer> joinKeyOrder = Lists.newArrayList();
    List<String> orderedJoinKeys = getOrderedJoinKeysWithoutCast(joinKeys);
    List<String> orderedLeftJoinKeys = getOrderedJoinKeysWithoutCast(parentJoinKeys);
    if (orderedJoinKeys.equals(orderedLeftJoinKeys)) {
      Map<String, Integer> digest2Order = Maps.newHashMap();
      for (int i = 0; i < joinKeys.size(); i++) {
        digest2Order.put(getJoinKeyWithoutCast(joinKeys.get(i)).toString(), i);
      }
      for (RexNode parentJoinKey : parentJoinKeys) {
        String digest = getJoinKeyWithoutCast(parentJoinKey).toString();
        joinKeyOrder.add(digest2Order.get(digest));
      }
    }
    return joinKeyOrder;
  }

  /**
   * Digests are sorted so that two key lists compare equal regardless of key order.
   */
  public static List<String> getOrderedJoinKeysWithoutCast(List<RexNode> rexNodes) {
    List<String> joinKeys = Lists.newArrayList();
    for (RexNode rexNode : rexNodes) {
      String joinKey = getJoinKeyWithoutCast(rexNode).toString();
      joinKeys.add(joinKey);
    }
    Collections.sort(joinKeys);
    return joinKeys;
  }

  /**
   * Strips nested system casts down to the innermost operand; input references and any other call
   * are returned unchanged. A key that is not an input reference is expected to be a call.
   */
  private static RexNode getJoinKeyWithoutCast(RexNode rexNode) {
    if (rexNode instanceof RexInputRef) {
      return rexNode;
    }
    assert rexNode instanceof RexCall;
    RexCall rexCall = (RexCall) rexNode;
    if (OdpsSqlStdOperatorTable.isSystemCastRexCall(rexCall)) {
      return getJoinKeyWithoutCast(rexCall.getOperands().get(0));
    }
    return rexCall;
  }

  /**
   * Picks joinKeys by index in the given order; [b, a] with order [1, 0] gives [a, b].
   */
  private static List<RexNode> getOrderedJoinKeys(List<RexNode> joinKeys, List<Integer> joinKeyOrders) {
    List<RexNode> orderJoinKeys = Lists.newArrayList();
    for (Integer i : joinKeyOrders) {
      orderJoinKeys.add(joinKeys.get(i));
    }
    return orderJoinKeys;
  }

  /**
   * Pairs keys by position, so parentJoinKey must have at least as many entries as joinKey;
   * returns null as soon as one pair has no comparison target type.
   */
  private static List<RelDataType> getNewType(TypeConversion typeConversion, List<RexNode> joinKey, List<RexNode> parentJoinKey) {
    List<RelDataType> newTypes = Lists.newArrayList();
    for (int i = 0; i < joinKey.size(); i++) {
      RexNode a = joinKey.get(i);
      RexNode b = parentJoinKey.get(i);
      RelDataType newType =
          TypeConvertUtil.getComparisonTargetType(typeConversion, a.getType(), b.getType());
      if (newType == null) {
        return null;
      }
      newTypes.add(newType);
    }
    return newTypes;
  }

  /**
   * A key whose type prints the same as the target is kept, and a pair where both types are in the
   * character family also stays uncast. A bare input reference is wrapped in the cast. Any other
   * key has its system casts stripped first, and the stripped expression is used as is when it
   * already has the target type, so a cast over a DOUBLE column with a DOUBLE target yields the
   * column.
   */
  private static List<RexNode> transformJoinKeyToNewType(List<RexNode> joinKey, List<RelDataType> newTypes, RexBuilder rexBuilder, TypeConversion typeConversion) {
    List<RexNode> newJoinKey = Lists.newArrayList();
    for (int i = 0; i < joinKey.size(); i++) {
      RexNode rexNode = joinKey.get(i);
      RelDataType newType = newTypes.get(i);
      if (!rexNode.getType().toString().equals(newType.toString())) {
        // keys of the character family are kept without a cast
        if (rexNode.getType().getSqlTypeName().getFamily() == SqlTypeFamily.CHARACTER
            && newType.getSqlTypeName().getFamily() == SqlTypeFamily.CHARACTER) {
          newJoinKey.add(rexNode);
          continue;
        }
        SqlFunction sqlFunction = TypeConvertUtil.getCastFunction(typeConversion, rexNode.getType(), newType);
        if (rexNode instanceof RexInputRef) {
          newJoinKey.add(rexBuilder.makeCall(sqlFunction, rexNode));
        } else {
          RexNode node = getJoinKeyWithoutCast(rexNode);
          if (node.getType().equals(newType)) {
            newJoinKey.add(node);
          } else {
            newJoinKey.add(rexBuilder.makeCall(sqlFunction, node));
          }
        }

      } else {
        newJoinKey.add(rexNode);
      }
    }
    return newJoinKey;
  }

  /**
   * Rebuilds a join item with each side's keys cast to newTypes by position, keeping the parent,
   * join type, condition, filters and non-equal parts, and passing the converted right keys as the
   * item's key list. newTypes must have an entry for every key of the item.
   */
  private static OdpsJoinItem transformJoinItem(OdpsJoinItem joinItem, List<RelDataType> newTypes, RexBuilder rexBuilder, TypeConversion typeConversion) {
    List<OdpsJoinItem.EqualExprs> oldEqualExprs = joinItem.getEqualExprs();
    List<RexNode> leftJoinKeys = Lists.newArrayList();
    List<RexNode> rigthJoinKeys = Lists.newArrayList();
    for (OdpsJoinItem.EqualExprs e : oldEqualExprs) {
      leftJoinKeys.add(e.getLeftReference());
      rigthJoinKeys.add(e.getRightReference());
    }
    List<RexNode> newLeftJoinKeys = transformJoinKeyToNewType(leftJoinKeys, newTypes, rexBuilder, typeConversion);
    List<RexNode> newRightJoinKeys = transformJoinKeyToNewType(rigthJoinKeys, newTypes, rexBuilder, typeConversion);
    List<OdpsJoinItem.EqualExprs> newEqualExprs = Lists.newArrayList();
    for (int i = 0; i < oldEqualExprs.size(); i++) {
      newEqualExprs.add(new OdpsJoinItem.EqualExprs(newLeftJoinKeys.get(i), newRightJoinKeys.get(i), oldEqualExprs.get(i).isComparingNulls()));
    }

    return new OdpsJoinItem(joinItem.getParent(),
                            joinItem.getJoinType(),
                            joinItem.getCondition(),
                            newEqualExprs,
                            joinItem.getLeftFilter(),
                            joinItem.getRightFilter(),
                            joinItem.getNonEqualExprs(),
                            newRightJoinKeys);
  }
}
