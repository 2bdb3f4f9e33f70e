/*
 * Rewrites a join condition after the join inputs have been replaced by inputs that keep all old
 * columns and may append computed join-key columns. pushDownRexCalls builds such an input by
 * projecting every original column and then, in key order, each key expression that needPushDown
 * selects. getNewCondition then turns each equality pair into references to those appended columns
 * or to shifted old columns, and re-bases the side filters and non-equality terms on the new
 * combined row. Both sides must use the same key order and the same needPushDown test, or the
 * appended column positions will not line up.
 */
package com.aliyun.odps.lot.cbo.converter.op;

import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;

public class JoinKeyConverter {

  /**
   * Keys are paired by position, so the i-th left key is compared with the i-th right key. The
   * result is the AND of these equalities, the left filter unchanged, the right filter shifted
   * past the new left columns, and the remapped non-equality terms; passing false to
   * composeConjunction yields a TRUE literal instead of null when all are empty.
   */
  public static RexNode getNewCondition(OdpsRelOptUtils.JoinConditionSplitRes joinConditionSplitRes, RelNode oldLeft, RelNode oldRight, RelNode newLeftInput, RelNode newRightInput) {
    List<RexNode> conditionRexNodes = Lists.newArrayList();
    RexBuilder rexBuilder = oldLeft.getCluster().getRexBuilder();

    List<RexNode> leftJoinKeys = Lists.newArrayList();
    List<RexNode> rightJoinKeys = Lists.newArrayList();
    for (OdpsJoinItem.EqualExprs equalExpr : joinConditionSplitRes.getEqualExprs()) {
      leftJoinKeys.add(equalExpr.getLeftReference());
      rightJoinKeys.add(equalExpr.getRightReference());
    }

    List<RexNode> newLeftJoinKeys = getNewJoinKeys(newLeftInput, leftJoinKeys, oldLeft.getRowType().getFieldCount(), 0, 0);
    // Right keys are numbered in the combined row: a pushed-down key points past the new left
    // columns, and a plain key moves by the number of columns added to the left. Example: with old
    // left 3 columns, new left 4 and old right 2, right key $4 becomes $5, and the first pushed
    // right key becomes $2 shifted by 4, giving $6.
    List<RexNode> newRightJoinKeys = getNewJoinKeys(newRightInput, rightJoinKeys, oldRight.getRowType().getFieldCount(), newLeftInput.getRowType().getFieldCount(), newLeftInput.getRowType().getFieldCount() - oldLeft.getRowType().getFieldCount());

    for (int i = 0; i < newLeftJoinKeys.size(); ++i) {
      conditionRexNodes.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQ, newLeftJoinKeys.get(i), newRightJoinKeys.get(i)));
    }

    conditionRexNodes.addAll(joinConditionSplitRes.getLeftFilter());
    for (RexNode rexNode : joinConditionSplitRes.getRightFilter()) {
      // Right filter references are shifted by the new left width, so they are taken as counted
      // from the right input's first column.
      conditionRexNodes.add(RexUtil.shift(rexNode, newLeftInput.getRowType().getFieldCount()));
    }

    List<RexNode> oldNonEquals = joinConditionSplitRes.getNonEqualExprs();
    InputRefReplacer refReplacer = new InputRefReplacer(oldLeft, oldRight, newLeftInput, newRightInput);

    conditionRexNodes.addAll(refReplacer.apply(oldNonEquals));

    return RexUtil.composeConjunction(oldLeft.getCluster().getRexBuilder(), conditionRexNodes, false);
  }

  /**
   * The k-th pushed-down key maps to column oldInputFieldCount + k of the new input, matching the
   * order in which pushDownRexCalls appends them, and is then moved by newInputFieldCount into the
   * combined row. Any other key keeps its expression, moved by offset.
   */
  private static List<RexNode> getNewJoinKeys(RelNode newInput, List<RexNode> joinKeys, int oldInputFieldCount, int newInputFieldCount, int offset) {
    List<RexNode> result = Lists.newArrayList();
    RexBuilder rexBuilder = newInput.getCluster().getRexBuilder();
    int pushDownOffset = 0;
    for (RexNode joinKey : joinKeys) {
      RexNode newJoinKey;
      if (needPushDown(joinKey)) {
        RexNode joinKeyInput = rexBuilder.makeInputRef(newInput, oldInputFieldCount + pushDownOffset);
        newJoinKey = RexUtil.shift(joinKeyInput, newInputFieldCount);
        // A cast over a call was pushed down without the cast, so the cast is rebuilt here around
        // the new column, keeping the key's original type.
        if (OdpsSqlStdOperatorTable.isSystemCastRexCall((RexCall) joinKey)) {
          newJoinKey = ((RexCall) joinKey).clone(joinKey.getType(), ImmutableList.of(newJoinKey));
        }
       pushDownOffset++;
      } else {
        newJoinKey = RexUtil.shift(joinKey, offset);
      }
      result.add(newJoinKey);
    }
    return result;
  }

  /**
   * Maps references in the old combined row to the new one. Indices below the old left width keep
   * their number against the new left input; the rest are re-based onto the new right input and
   * moved past the new left columns. With old left 3 and new left 4, $4 becomes right column 1 and
   * then $5.
   */
  private static class InputRefReplacer extends RexShuttle {

    private RelNode oldLeft;
    private RelNode newLeft;
    private RelNode newRight;
    private RexBuilder rexBuilder;

    InputRefReplacer(RelNode oldLeft, RelNode oldRight, RelNode newLeft, RelNode newRight) {
      this.oldLeft = oldLeft;
      this.newLeft = newLeft;
      this.newRight = newRight;
      this.rexBuilder = newRight.getCluster().getRexBuilder();
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      return getNewInputRef(inputRef);
    }

    private RexNode getNewInputRef(RexInputRef inputRef) {
      if (inputRef.getIndex() < oldLeft.getRowType().getFieldCount()) {
        return rexBuilder.makeInputRef(newLeft, inputRef.getIndex());
      } else {
        RexNode newRef = rexBuilder.makeInputRef(newRight, inputRef.getIndex() - oldLeft.getRowType().getFieldCount());
        return RexUtil.shift(newRef, newLeft.getRowType().getFieldCount());
      }
    }
  }

  private static final String PREFIX = "sel4join_";

  /**
   * Returns originNode itself when no expression needs pushing down; otherwise it projects every
   * original column followed by each pushed expression. oldFieldCount is subtracted from the
   * expressions' references, so they must be written against a row in which this input's columns
   * start at oldFieldCount.
   */
  public static RelNode pushDownRexCalls(OdpsRelBuilder builder, RelNode originNode, List<RexNode> rexNodes, int oldFieldCount) {
    boolean needPushDown = false;
    for (RexNode rexNode : rexNodes) {
      if (needPushDown(rexNode)) {
        needPushDown = true;
        break;
      }
    }
    if (!needPushDown) {
      return originNode;
    }
    RexBuilder rexBuilder = originNode.getCluster().getRexBuilder();
    List<RexNode> projList = Lists.newArrayList();
    List<String> projNames = Lists.newArrayList();
    // build project list
    for (RelDataTypeField field : originNode.getRowType().getFieldList()) {
      projList.add(rexBuilder.makeInputRef(originNode, field.getIndex()));
      projNames.add(field.getName());
    }
    // append the join key expressions that have to be pushed down
    int aliasCount = 0;
    for (RexNode rexNode : rexNodes) {
      if (needPushDown(rexNode)) {
        assert rexNode instanceof RexCall;
        RexCall rexCall = (RexCall)rexNode;
        // For a cast over a call only the inner call is projected; getNewJoinKeys re-applies the
        // cast on the new column.
        if (OdpsSqlStdOperatorTable.isSystemCastRexCall(rexCall)) {
          projList.add(RexUtil.shift(rexCall.getOperands().get(0), -oldFieldCount));
        } else {
          projList.add(RexUtil.shift(rexCall, -oldFieldCount));
        }
        projNames.add(PREFIX + aliasCount);
      }
      aliasCount++;
    }
    return builder.transparentProject(projList).build();
  }

  /**
   * Plain references and other non-call nodes stay in place. A cast needs pushing down only when
   * it wraps another call, and any other call always does: CAST($1) stays, while CAST($1 + 1) and
   * $1 + 1 are pushed down.
   */
  private static boolean needPushDown(RexNode node) {
    if (!(node instanceof RexCall)) {
      return false;
    }
    RexCall rexCall = (RexCall)node;
    if (OdpsSqlStdOperatorTable.isSystemCastRexCall(rexCall)) {
      RexNode fromRex = rexCall.getOperands().get(0);
      return fromRex instanceof RexCall;
    } else {
      return true;
    }
  }
}
