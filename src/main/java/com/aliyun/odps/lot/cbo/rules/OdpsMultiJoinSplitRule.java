/*
 * Splits a multi-join into two nested multi-joins when its smaller inputs together reach the auto
 * map join memory threshold. onMatch estimates the input sizes and finds the longest prefix of
 * inputs whose non-largest members stay below the threshold. It builds an inner multi-join from
 * that prefix, then an outer multi-join whose first input is the inner one and whose remaining
 * inputs and join items are the rest of the original. The operand skips multi-joins with one join
 * item, ones whose fromSplit() is true, and map multi-joins.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexNode;

public class OdpsMultiJoinSplitRule extends OdpsRelOptRule {

  public final static OdpsMultiJoinSplitRule INSTANCE = new OdpsMultiJoinSplitRule();

  public OdpsMultiJoinSplitRule() {
    super(operand(OdpsMultiJoin.class, Convention.NONE, join -> join.getJoinItems().size() > 1 &&
            !join.fromSplit() && !(join instanceof OdpsMultiMapJoin), any()));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final OdpsMultiJoin multiJoin = call.rel(0);
    // 找个合适的最大左连表做MapJoin
    double memThreshold = OdpsRelContext.getInstance(multiJoin.getCluster()).getConfig().getAutoMapjoinMemoryThreshold();
    List<Double> allJoinParentSize = OdpsRelMdUtils.getSize(multiJoin.getInputs());

    double newAllSmallTableSize = 0;
    int lastInputIndex = 0;
    // The largest input is treated as the big side and the others as small tables. When a new
    // maximum appears, the previous maximum is added to the running total. For example, with sizes
    // 10, 5, 30 the total is 5, then 15.
    double newMaxSize = allJoinParentSize.get(0);
    for (int i = 1; i < allJoinParentSize.size(); i++) {
      double inputSize = allJoinParentSize.get(i);
      if (newMaxSize < inputSize) {
        newAllSmallTableSize += newMaxSize;
        newMaxSize = inputSize;
      } else {
        newAllSmallTableSize += inputSize;
      }

      // Once the small-table total reaches the threshold the loop stops, so lastInputIndex stays
      // at the last input that kept the total below it. With threshold 20 and sizes 10, 5, 30, 8:
      // i=1 gives 5, i=2 gives 15, and i=3 gives 23 and breaks, leaving lastInputIndex at 2.
      if (newAllSmallTableSize >= memThreshold) {
        break;
      }
      lastInputIndex = i;
    }
    // Zero means even the first pair of inputs reaches the threshold, and the last index means
    // every input fits; in both cases the join is left unchanged. In the example above, index 2 of
    // four inputs leads to a split.
    if (lastInputIndex <= 0 || lastInputIndex == multiJoin.getInputs().size() - 1) {
      return;
    }

    List<RelNode> newInputs = Lists.newArrayList();
    List<OdpsJoinItem> newJoinItems = Lists.newArrayList();
    RelNode joinLeftMostParent = multiJoin.getInput(0);
    newInputs.add(joinLeftMostParent);
    // The inner join takes input 0 plus the inputs of join items 0 to lastInputIndex-1, together
    // with those items.
    for (int i = 0; i < lastInputIndex; i++) {
      OdpsJoinItem joinItem = multiJoin.getJoinItems().get(i);
      RelNode joinParent = multiJoin.getItemParent(joinItem);
      newInputs.add(joinParent);
      newJoinItems.add(joinItem);
    }

    List<RelDataType> fieldList = Lists.newArrayList();
    List<String> fieldNames = Lists.newArrayList();
    int fieldCount = 0;
    for (int i = 0; i <= lastInputIndex; i++) {
      // 前面不一定全是Mapjoin
      fieldCount += multiJoin.getInput(i).getRowType().getFieldCount();
    }
    // The inner join's row type is the first fieldCount fields of the original row type. This
    // relies on the original fields being laid out input by input, in input order.
    for (int i = 0; i < fieldCount; i++) {
      RelDataTypeField field = multiJoin.getRowType().getFieldList().get(i);
      fieldList.add(field.getType());
      fieldNames.add(field.getName());
    }

    RelDataType newRowType = multiJoin.getCluster().getTypeFactory().createStructType(fieldList, fieldNames);

    RelNode node = new OdpsMultiJoin(multiJoin.getCluster(),
                                     multiJoin.getCluster().traitSet(),
                                     multiJoin.getLeftMostParentJoinKeys(),
                                     newJoinItems,
                                     newInputs,
                                     newRowType,
                                     true,
                                     null);
    
    List<OdpsJoinItem> joinItems = Lists.newArrayList();
    List<RelNode> inputs = Lists.newArrayList();
    inputs.add(node);
    int newParent = 1;
    // Remaining items are renumbered so each parent is its position in the new inputs list. The
    // inner join sits at 0, and item lastInputIndex points to 1, which matches original input
    // lastInputIndex+1 added just below.
    for (int i = lastInputIndex; i < multiJoin.getJoinItems().size(); i++) {
      OdpsJoinItem oldJoinItem = multiJoin.getJoinItems().get(i);
      OdpsJoinItem newJoinItem = new OdpsJoinItem(newParent,
                                                  oldJoinItem.getJoinType(),
                                                  oldJoinItem.getCondition(),
                                                  oldJoinItem.getEqualExprs(),
                                                  oldJoinItem.getLeftFilter(),
                                                  oldJoinItem.getRightFilter(),
                                                  oldJoinItem.getNonEqualExprs(),
                                                  oldJoinItem.getJoinKeys(),
                                                  oldJoinItem.getUserDefineJoinInfo());
      inputs.add(multiJoin.getInput(i + 1));
      newJoinItem.setParent(newParent);
      joinItems.add(newJoinItem);
      newParent++;
    }

    // 前面Mapjoin的左表key
    List<RexNode> newLeftMostJoinKeys = multiJoin.getJoinItems().get(lastInputIndex - 1).getJoinKeys();
    // The outer join keeps the original row type, since its inputs supply the inner join's prefix
    // fields followed by the remaining inputs' fields in the same order.
    OdpsMultiJoin odpsMultiJoin = new OdpsMultiJoin(multiJoin.getCluster(),
                                                    multiJoin.getCluster().traitSet(),
                                                    newLeftMostJoinKeys,
                                                    joinItems,
                                                    inputs,
                                                    multiJoin.getRowType(),
                                                    true,
                                                    null);

    call.transformTo(odpsMultiJoin);
  }
}
