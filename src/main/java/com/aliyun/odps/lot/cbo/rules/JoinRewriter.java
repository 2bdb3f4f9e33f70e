/*
 * Rewrites a multi-way join whose join keys contain computed expressions so that every key becomes
 * a plain column reference. rewrite first gathers, for each input, every distinct call used as a
 * key, rebased onto that input's own columns. It then wraps each affected input in a project that
 * appends those calls as extra columns. Finally it renumbers all keys, filters and non-equality
 * conditions against the widened inputs, copies the join, and puts a project on top that drops the
 * appended columns. The map from input number to (original call, rebased call) pairs is the shared
 * state: the order of each list fixes where each appended column sits, and both the input rewrite
 * and the key renumbering read it.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem.EqualExprs;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.Pair;

public class JoinRewriter {

  /**
   * Name prefix of appended key columns; the suffix is the call's position in its input's list, so
   * each widened input gets sel4join_0, sel4join_1 and so on.
   */
  private static final String PREFIX = "sel4join_";

  /**
   * The three steps must run in this order, because the map built first decides both which columns
   * are appended to the inputs and which ordinals the rewritten keys point to.
   */
  public static RelNode rewrite(OdpsMultiJoin node) {

    // Collect RexCalls in join keys and equalExprs.
    Map<Integer, List<Pair<RexNode, RexNode>>> externalKeysMap = getRewriteJoinKeys(node);

    // Add projects on inputs to support RexCall shuffle.
    List<RelNode> newInputs = rewriteJoinInputs(externalKeysMap, node);

    // Rewrite join condition.
    return rewriteJoin(newInputs, node, externalKeysMap);
  }

  /**
   * Returns true as soon as either side of any equality pair in any join item is a call; the
   * left-most parent keys and the item join keys are not checked here, although rewrite also
   * collects calls from them.
   */
  public static boolean needRewrite(OdpsMultiJoin node) {
    for (OdpsJoinItem joinItem : node.getJoinItems()) {
      List<EqualExprs> equalExprsList = joinItem.getEqualExprs();
      for (EqualExprs equalExprs : equalExprsList) {
        if (needRewrite(equalExprs.getLeftReference()) ||
            needRewrite(equalExprs.getRightReference())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Only a RexCall counts; input refs, literals and any other node kind never trigger a rewrite.
   */
  public static boolean needRewrite(RexNode node) {
    if (node instanceof RexCall) {
      return true;
    }

    return false;
  }

  // Generate new external join keys map.
  // {input number : <external join key set, new external join key set>}.
  private static Map<Integer, List<Pair<RexNode, RexNode>>> getRewriteJoinKeys(OdpsMultiJoin mergeJoin) {
    Map<Integer, List<Pair<RexNode, RexNode>>> newKeysMap = Maps.newHashMap();
    // offsets gives where each input starts in the join's combined row; ShiftShuffle uses them to
    // rebase a call onto a single input.
    List<Integer> offsets = OdpsRelOptUtils.getOffsets(mergeJoin);

    // Check left most parent join key.
    List<RexNode> leftMostParentJoinKeys = mergeJoin.getLeftMostParentJoinKeys();
    addExternalColumns(leftMostParentJoinKeys, offsets, newKeysMap);
    for (OdpsJoinItem joinItem : mergeJoin.getJoinItems()) {
      // Check join key.
      addExternalColumns(joinItem.getJoinKeys(), offsets, newKeysMap);
      // Check equal conditions.
      List<EqualExprs> equalExprs = joinItem.getEqualExprs();
      // Only the left side of each equality pair is collected here; right-side calls are recorded
      // only through the item's join keys above.
      for (EqualExprs expr : equalExprs) {
        addExternalColumn(expr.getLeftReference(), offsets, newKeysMap);
      }
    }

    return newKeysMap;
  }

  private static void addExternalColumns(
      List<RexNode> joinKeys,
      List<Integer> offsets,
      Map<Integer, List<Pair<RexNode, RexNode>>> rewriteItems) {
    for (RexNode rexNode : joinKeys) {
      addExternalColumn(rexNode, offsets, rewriteItems);
    }
  }

  private static void addExternalColumn(
      RexNode rexNode,
      List<Integer> offsets,
      Map<Integer, List<Pair<RexNode, RexNode>>> newKeysMap) {
    // Non-call keys are skipped; the shuttle yields the copy that is later projected over a single
    // input, and getInput reports which input that is.
    if (rexNode instanceof RexCall) {
      OdpsRexUtil.ShiftShuffle shuffle = new OdpsRexUtil.ShiftShuffle(offsets);
      RexNode newNode = rexNode.accept(shuffle);
      int nthInput = shuffle.getInput();
      // getOrDefault followed by put creates the list on first use; the order of this list becomes
      // the order of the appended columns.
      List<Pair<RexNode, RexNode>> keyList = newKeysMap.getOrDefault(nthInput, Lists.newArrayList());
      addColumn(keyList, Pair.of(rexNode, newNode));
      newKeysMap.put(nthInput, keyList);
    }
  }

  /**
   * Duplicates are detected on the original call, so a call used as a key in several places yields
   * one appended column and one index.
   */
  private static void addColumn(List<Pair<RexNode, RexNode>> keys, Pair<RexNode, RexNode> newKey) {
    for (Pair<RexNode, RexNode> pair : keys) {
      if (RexUtil.eq(pair.getKey(), newKey.getKey())) {
        return;
      }
    }
    keys.add(newKey);
  }

  /**
   * The row type is built from the expressions' own types, paired with the given names.
   */
  private static RelNode createProject(RelNode input, List<RexNode> projects,
                                       List<String> fieldNames) {
    RelDataType relDataType = RexUtil.createStructType(
        input.getCluster().getTypeFactory(),
        projects, fieldNames);

    return OdpsLogicalProject.create(input, projects, relDataType);
  }

  /**
   * Keeps every existing field in place through identity refs and appends the calls after them, so
   * original fields keep their ordinals and appended call k sits at the original field count plus
   * k.
   */
  private static RelNode addProject(RelNode input, List<RexNode> externalCols) {
    RexBuilder builder = input.getCluster().getRexBuilder();
    List<RexNode> projects = Lists.newArrayList();
    List<String> fieldNames = Lists.newArrayList();
    for (RelDataTypeField field :  input.getRowType().getFieldList()) {
      projects.add(builder.makeInputRef(input, field.getIndex()));
      fieldNames.add(field.getName());
    }

    for (Ord<RexNode> ord : Ord.zip(externalCols)) {
      projects.add(ord.e);
      fieldNames.add(PREFIX + ord.i);
    }

    return createProject(input, projects, fieldNames);
  }

  /**
   * Returns one input per original input in the same order: input 0 first, then the parent input
   * of each join item; inputs with no recorded calls come back unchanged.
   */
  private static List<RelNode> rewriteJoinInputs(
      Map<Integer, List<Pair<RexNode, RexNode>>> externalKeysMap,
      OdpsMultiJoin multiJoin) {
    List<RelNode> newInputs = Lists.newArrayList();

    // Check left most parent input.
    int leftMostPos = 0;
    List<Pair<RexNode, RexNode>> tempCastKeyPairList;
    RelNode newInput;
    tempCastKeyPairList = externalKeysMap.get(leftMostPos);
    newInput =
        createNewInput(tempCastKeyPairList == null ? ImmutableList.of() : tempCastKeyPairList,
            multiJoin.getInput(0));
    newInputs.add(newInput);

    for (OdpsJoinItem joinItem : multiJoin.getJoinItems()) {
      RelNode orgInput = multiJoin.getItemParent(joinItem);
      // The map is keyed by input number, so the item's parent number selects the calls recorded
      // for that input.
      tempCastKeyPairList = externalKeysMap.get(joinItem.getParent());
      newInput =
          createNewInput(tempCastKeyPairList == null ? ImmutableList.of() : tempCastKeyPairList,
              orgInput);
      newInputs.add(newInput);
    }
    return newInputs;
  }

  /**
   * Only the rebased calls, the right side of each pair, are projected; an empty list returns the
   * original input itself.
   */
  private static RelNode createNewInput(List<Pair<RexNode, RexNode>> externalKeyPair, RelNode orgInput) {
    assert externalKeyPair != null;
    RelNode newInput = orgInput;
    if (!externalKeyPair.isEmpty()) {
      newInput = addProject(orgInput, Pair.right(externalKeyPair));
    }
    assert newInput != null;
    return newInput;
  }

  /**
   * Builds the rewritten join item by item, then wraps it in a project that restores the original
   * output columns.
   */
  private static RelNode rewriteJoin(
      List<RelNode> newInputs, OdpsMultiJoin multiJoin,
      Map<Integer, List<Pair<RexNode, RexNode>>> newKeysMap) {
    RexBuilder builder = multiJoin.getCluster().getRexBuilder();

    // Rewrite all join keys and equalExprs based on new inputs.
    List<RexNode> newLeftMostParentJoinKeys =
        getNewJoinKeys(multiJoin.getLeftMostParentJoinKeys(), newInputs, multiJoin.getInputs(), newKeysMap);
    List<OdpsJoinItem> newJoinItems = Lists.newArrayList();
    for (OdpsJoinItem joinItem : multiJoin.getJoinItems()) {
      JoinRelType joinType1 = joinItem.getJoinType();
      // Equality pairs and the left-most parent keys go through getNewJoinKeys, which may point at
      // appended columns; filters and non-equality conditions only need their input refs
      // renumbered.
      List<EqualExprs> newEqualExprs = getNewEqualExprs(joinItem.getEqualExprs(), newInputs, multiJoin.getInputs(), newKeysMap);
      List<RexNode> newLeftFilters = getNewFilter(joinItem.getLeftFilter(), newInputs, multiJoin.getInputs());
      List<RexNode> newRightFilters = getNewFilter(joinItem.getRightFilter(), newInputs, multiJoin.getInputs());
      List<RexNode> newNonEqualExprs = getNewNonEqualExprs(joinItem.getNonEqualExprs(), newInputs, multiJoin.getInputs());
      // Right join keys are taken from the rewritten equality pairs rather than rewritten on their
      // own, so the two stay aligned by position.
      List<RexNode> newRightJoinKeys = getNewRightJoinKeys(newEqualExprs);
      RexNode newCondition = getNewCondition(builder, newEqualExprs, newLeftFilters, newRightFilters, newNonEqualExprs);

      newJoinItems.add(
          new OdpsJoinItem(
              joinItem.getParent(),
              joinType1,
              newCondition,
              newEqualExprs,
              newLeftFilters,
              newRightFilters,
              newNonEqualExprs,
              newRightJoinKeys
          )
      );
    }

    // Build multijoin with shuffled inputs.
    RelDataType newRowType = deriveJoinRowType(multiJoin.getCluster().getTypeFactory(), newInputs, newJoinItems);
    // The row type passed here comes from the widened inputs, so it includes the appended columns.
    RelNode newJoin = multiJoin.copy(newLeftMostParentJoinKeys, newJoinItems, newInputs, newRowType);

    // For every original input, project identity only using original fields calculated from offsets.
    // Note since newJoin carries extra columns for the RexCalls of join conditions, a project is
    // needed to give parent an intact row.

    List<RexNode> projects = Lists.newArrayList();
    List<String> fieldNames = Lists.newArrayList();
    List<RelDataTypeField> relDataTypeFields = new ArrayList<>();

    // indexBase is where input i starts in newJoin's row; it advances by the widened width while
    // only the original width is projected, which skips the appended columns. For old widths [3,
    // 2] and new widths [4, 2], the project keeps $0..$2 and $4..$5.
    int indexBase = 0;
    for (int i = 0; i < newInputs.size(); i++) {
      RelNode newInput = newInputs.get(i);
      int originFieldCount = multiJoin.getInput(i).getRowType().getFieldCount();

      // Semi join inputs contribute no output fields.
      if (i == 0 || multiJoin.getJoinItems().get(i - 1).getSemiJoinType() == null) {
        for (int j = 0; j < originFieldCount; j++) {
          int index = j + indexBase;
          projects.add(builder.makeInputRef(newJoin, index));
          fieldNames.add(newJoin.getRowType().getFieldNames().get(index));
          relDataTypeFields.add(newJoin.getRowType().getFieldList().get(index));
        }
        // Not advanced for semi-join inputs, matching deriveJoinRowType, which passes no right row
        // type for them.
        indexBase += newInput.getRowType().getFieldCount();
      }

    }

    RelDataTypeFactory.FieldInfoBuilder typeBuilder =
        newJoin.getCluster().getRexBuilder().getTypeFactory().builder();
    // The output row type reuses newJoin's fields, so the kept columns keep the join's names and
    // types.
    return OdpsLogicalProject.create(newJoin, projects, typeBuilder.addAll(relDataTypeFields).build());
  }

  /**
   * Each key is placed by its first input ref: the loop sums old and new widths input by input
   * until that ref falls inside input i. A plain ref is shifted by how much the inputs before it
   * grew; a call becomes a ref to its appended column, after input i's original fields. For old
   * widths [3, 2] where input 0 gained two calls (new widths [5, 2]), $4 becomes $6, and the first
   * call recorded for input 1 becomes $5 + 2 + 0 = $7.
   */
  private static List<RexNode> getNewJoinKeys(
      List<RexNode> oldJoinKeys,
      List<RelNode> newInputs,
      List<RelNode> oldInputs,
      Map<Integer, List<Pair<RexNode, RexNode>>> newKeysMap) {
    RexBuilder rexBuilder = newInputs.get(0).getCluster().getRexBuilder();
    List<RexNode> newJoinKeys = Lists.newArrayList();

    for (RexNode oldKey : oldJoinKeys) {
      int oldTotalFieldNum = 0;
      int newTotalFieldNum = 0;
      RexInputRef oldInputRef  = OdpsRelOptUtils.findAllInputRef(oldKey).get(0);
      for (int i = 0; i < oldInputs.size(); i++) {
        int oldInputFieldNum = oldInputs.get(i).getRowType().getFieldCount();
        int newInputFieldNum = newInputs.get(i).getRowType().getFieldCount();

        if (oldInputRef.getIndex() >= oldTotalFieldNum
            && oldInputRef.getIndex() < oldTotalFieldNum + oldInputFieldNum) {

          if (oldKey instanceof RexInputRef) {
            // Ordinal offset is the difference between old total num and new total num.
            newJoinKeys.add(RexUtil.shift(oldKey, newTotalFieldNum - oldTotalFieldNum));
          } else if (oldKey instanceof RexCall) {
            // Looked up by the original call in the list recorded for input i, the same list that
            // fixed the order of the appended columns.
            int nthExternalCall = getNewKeyIndex(oldKey, Pair.left(newKeysMap.get(i)));
            // The new call must be located after original inputs.
            int newOrdinal = newTotalFieldNum + oldInputFieldNum + nthExternalCall;
            // The type is read from the widened input's appended field, which holds the rebased
            // call.
            RelDataType type = newInputs.get(i).getRowType()
                .getFieldList().get(oldInputFieldNum + nthExternalCall).getType();
            newJoinKeys.add(rexBuilder.makeInputRef(type, newOrdinal));
          }
          break;
        } else {
          oldTotalFieldNum += oldInputFieldNum;
          newTotalFieldNum += newInputFieldNum;
        }
      }
    }

    return newJoinKeys;
  }

  /**
   * Returns the call's position among the recorded original calls, matched with RexUtil.eq; the
   * assert requires that the call was recorded.
   */
  private static int getNewKeyIndex(RexNode node, List<RexNode> newKeys) {
    int nthExternalCall = -1;
    for (Ord<RexNode> ord : Ord.zip(newKeys)) {
      if (RexUtil.eq(ord.e, node)) {
        nthExternalCall = ord.i;
        break;
      }
    }
    assert nthExternalCall != -1;
    return nthExternalCall;
  }

  /**
   * Both sides are renumbered in bulk and paired again by position; the casts need every rewritten
   * key to be an input ref, which getNewJoinKeys produces for both refs and calls. The
   * null-comparison flag is carried over unchanged.
   */
  private static List<EqualExprs> getNewEqualExprs(
      List<EqualExprs> old,
      List<RelNode> newInputs,
      List<RelNode> oldInputs,
      Map<Integer, List<Pair<RexNode, RexNode>>> newKeysMap) {
    List<EqualExprs> newEqualExprs = Lists.newArrayList();
    List<RexNode> oldLeftJoinKeys = Lists.newArrayList();
    List<RexNode> oldRightJoinKeys = Lists.newArrayList();
    for (EqualExprs expr : old) {
      oldLeftJoinKeys.add(expr.getLeftReference());
      oldRightJoinKeys.add(expr.getRightReference());
    }

    List<RexNode> newLeftJoinKeys = getNewJoinKeys(oldLeftJoinKeys, newInputs, oldInputs, newKeysMap);
    List<RexNode> newRightJoinKeys = getNewJoinKeys(oldRightJoinKeys, newInputs, oldInputs, newKeysMap);

    for (int i = 0; i < old.size(); i++) {
      newEqualExprs.add(new EqualExprs(
          (RexInputRef) newLeftJoinKeys.get(i),
          (RexInputRef) newRightJoinKeys.get(i),
          old.get(i).isComparingNulls()));
    }

    return newEqualExprs;
  }

  private static List<RexNode> getNewFilter(List<RexNode> oldFilters,
                                            List<RelNode> newInputs,
                                            List<RelNode> oldInputs) {
    // Filters refer only to original input columns, so each ref keeps its position within its
    // input and only the input's start moves.
    return new RexReplacer(newInputs, oldInputs).apply(oldFilters);
  }

  private static List<RexNode> getNewNonEqualExprs(List<RexNode> oldExprs,
                                                   List<RelNode> newInputs,
                                                   List<RelNode> oldInputs) {
    // Same renumbering as the filters; these conditions never point at appended columns.
    return new RexReplacer(newInputs, oldInputs).apply(oldExprs);
  }

  private static List<RexNode> getNewRightJoinKeys(List<EqualExprs> newEqualExprs) {
    return newEqualExprs.stream().map(
        EqualExprs::getRightReference).collect(Collectors.toList());
  }

  /**
   * Rebuilds the item condition as the AND of one EQ per equality pair, then the left filters, the
   * right filters and the non-equality conditions; with nullOnEmpty set to true,
   * composeConjunction returns null when there is nothing to combine.
   */
  private static RexNode getNewCondition(RexBuilder builder,
                                         List<EqualExprs> equalExprs,
                                         List<RexNode> leftFilters,
                                         List<RexNode> rightFilters,
                                         List<RexNode> nonEqualExprs) {
    List<RexNode> rexNodes = Lists.newArrayList();
    for (EqualExprs equalExpr : equalExprs) {
      rexNodes.add(builder.makeCall(
          OdpsSqlStdOperatorTable.EQ,
          equalExpr.getLeftReference(),
          equalExpr.getRightReference())
      );
    }
    rexNodes.addAll(leftFilters);
    rexNodes.addAll(rightFilters);
    rexNodes.addAll(nonEqualExprs);
    return RexUtil.composeConjunction(builder, rexNodes, true);
  }

  /**
   * Folds the row type left to right, one join item at a time; a semi-join item passes a null
   * right type, and the widths include the appended columns.
   */
  private static RelDataType deriveJoinRowType(RelDataTypeFactory typeFactory,
                                               List<RelNode> inputs,
                                               List<OdpsJoinItem> joinItems) {
    RelDataType leftType = inputs.get(0).getRowType();
    for (int i = 0; i < joinItems.size(); i++) {
      RelDataType rightType = joinItems.get(i).getSemiJoinType() != null ? null : inputs.get(i + 1).getRowType();
      leftType = OdpsRelOptUtils.deriveJoinRowType(
          leftType,
          rightType,
          joinItems.get(i).getJoinType(),
          typeFactory,
          Collections.emptyList());
    }

    return leftType;
  }

  /**
   * Moves every input ref in an expression to its ordinal in the widened inputs; the base shuttle
   * rebuilds the calls around the replaced refs.
   */
  private static class RexReplacer extends RexShuttle {
    private List<RelNode> newInputs;
    private List<RelNode> oldInputs;

    RexReplacer(List<RelNode> newInputs, List<RelNode> oldInputs) {
      this.newInputs = newInputs;
      this.oldInputs = oldInputs;
    }

    @Override public RexNode visitInputRef(RexInputRef inputRef) {
      return getNewInputRef(inputRef);
    }

    /**
     * Same walk as getNewJoinKeys: a ref at local position p in input i moves to that input's new
     * start plus p, because appended columns come after the originals. For old widths [3, 2] and
     * new widths [5, 2], $4 becomes $6.
     */
    private RexInputRef getNewInputRef(RexInputRef oldRef) {
      int oldTotalFieldNum = 0;
      int newTotalFieldNum = 0;
      RexInputRef newRef = null;

      for (int i = 0; i < oldInputs.size(); i++) {
        int oldInputFieldNum = oldInputs.get(i).getRowType().getFieldCount();
        int newInputFieldNum = newInputs.get(i).getRowType().getFieldCount();

        if (oldRef.getIndex() >= oldTotalFieldNum
            && oldRef.getIndex() < oldTotalFieldNum + oldInputFieldNum) {
          int newOrdinal = newTotalFieldNum + oldRef.getIndex() - oldTotalFieldNum;
          RexBuilder rexBuilder = oldInputs.get(i).getCluster().getRexBuilder();
          RelDataType type = newInputs.get(i).getRowType()
              .getFieldList().get(oldRef.getIndex() - oldTotalFieldNum).getType();
          newRef = rexBuilder.makeInputRef(type, newOrdinal);
          break;
        } else {
          oldTotalFieldNum += oldInputFieldNum;
          newTotalFieldNum += newInputFieldNum;
        }
      }
      return newRef;
    }
  }

}
