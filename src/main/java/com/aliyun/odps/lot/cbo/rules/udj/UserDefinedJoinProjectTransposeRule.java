/*
 * Prunes unused columns beneath a user-defined multi-way join. onMatch gathers every input column
 * referenced by the join's expressions, filters, parameters and collations, then places a
 * narrowing projection on each input that has unreferenced columns. Column indexes are treated as
 * one concatenated space over all inputs, and a single target mapping from old to new positions
 * drives the rewrite. Shuttle applies that mapping to each input reference, shuttleList and
 * shuttleLists apply it across expression lists, and getNewUdjInfo rebuilds the per-join metadata
 * with it. The join's own output row type is kept, so only its inputs shrink.
 */
package com.aliyun.odps.lot.cbo.rules.udj;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.odps.LogicalUserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class UserDefinedJoinProjectTransposeRule extends OdpsRelOptRule {
  /**
   * Shared rule instance; the constructor is private, so this is the only one.
   */
  public static final UserDefinedJoinProjectTransposeRule INSTANCE =
      new UserDefinedJoinProjectTransposeRule();

  private UserDefinedJoinProjectTransposeRule() {
    // Matches any logical user-defined multi join in the NONE convention, whatever its inputs,
    // since the predicate accepts every node.
    super(operand(LogicalUserDefinedMultiJoin.class, Convention.NONE, node -> true, any()),
        "UserDefinedJoinTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    LogicalUserDefinedMultiJoin userDefinedJoin = call.rel(0);
    RexBuilder rexBuilder = userDefinedJoin.getCluster().getRexBuilder();
    RelBuilder relBuilder = call.builder();
    call.getMetadataQuery();
    boolean schemaFromSelf = userDefinedJoin.getUserDefineJoinInfo().isSchemaFromSelf();
    if (!schemaFromSelf) {
      // only joins whose schema comes from the join itself are handled
      return;
    }
    // The needed columns are taken from every expression and input collation of the join, as
    // indexes over all inputs laid end to end.
    ImmutableBitSet allBitSet = ImmutableBitSet.of();
    for (List<RexNode> rexNodes : userDefinedJoin.getInputRexNode()) {
      for (RexNode rexnode : rexNodes) {
        RelOptUtil.InputFinder bottomInputFinder = new RelOptUtil.InputFinder();
        rexnode.accept(bottomInputFinder);
        ImmutableBitSet bottomProjectBitSet = bottomInputFinder.inputBitSet.build();
        allBitSet = allBitSet.union(bottomProjectBitSet);
      }
    }
    // A null filter is skipped by addInputBits, so a missing post-join filter adds nothing.
    allBitSet = addInputBits(allBitSet,
        Arrays.asList(userDefinedJoin.getJoinFilter(), userDefinedJoin.getPostJoinFilter()));
    allBitSet = addInputBits(allBitSet, userDefinedJoin.getOuterJoinConditions());
    for (List<RexNode> rexNodes : userDefinedJoin.getInputParamRexNode()) {
      allBitSet = addInputBits(allBitSet, rexNodes);
    }
    List<RelCollation> inputCollations = userDefinedJoin.getInputCollations();
    if (inputCollations != null) {
      // collationOffset is the first concatenated index of input i. It advances even when that
      // input has no collation, so later inputs still line up. With inputs of 3 and 2 fields, a
      // collation on field 1 of the second input sets bit 4.
      int collationOffset = 0;
      for (int i = 0; i < inputCollations.size(); i++) {
        if (inputCollations.get(i) != null) {
          for (RelFieldCollation f : inputCollations.get(i).getFieldCollations()) {
            allBitSet = allBitSet.set(f.getFieldIndex() + collationOffset);
          }
        }
        collationOffset += userDefinedJoin.getInput(i).getRowType().getFieldCount();
      }
    }
    int fieldCountRowType = 0;
    for (RelNode rel : userDefinedJoin.getInputs()) {
      fieldCountRowType += rel.getRowType().getFieldCount();
    }
    // When every concatenated column is needed, no input can shrink and the rule does nothing.
    // Otherwise at least one input gets a projection.
    if (allBitSet.cardinality() >= fieldCountRowType) {
      return;
    }

    List<RelNode> relNodeNew = new ArrayList<>();
    int fieldBegin = 0;
    int fieldEnd = 0;
    // fieldBegin to fieldEnd is each input's slice of the concatenated space. With inputs of 3 and
    // 2 fields and needed bits {0,2,4}, the first input keeps {0,2} and the second keeps {4},
    // which becomes local index 1.
    for (RelNode rel : userDefinedJoin.getInputs()) {
      int fc = rel.getRowType().getFieldCount();
      fieldEnd += fc;
      ImmutableBitSet bitSet = allBitSet.intersect(ImmutableBitSet.range(fieldBegin, fieldEnd));
      RelNode newRel = createNewUserDefineJoinInput(relBuilder, rexBuilder, rel, bitSet, fieldBegin);
      relNodeNew.add(newRel);
      fieldBegin = fieldEnd;
    }
    // Maps an old concatenated index to its rank among the needed bits. This equals its position
    // across the pruned inputs, because each projection keeps the bits in ascending order. In the
    // example above, 0 maps to 0, 2 to 1 and 4 to 2.
    Mappings.TargetMapping refMapping = Mappings.target(allBitSet::indexOf, fieldCountRowType,
        allBitSet.cardinality());
    List<RelCollation> relCollations = new ArrayList<>();
    if (userDefinedJoin.getInputCollations() != null && !userDefinedJoin.getInputCollations().isEmpty()) {
      int fieldCountOri = 0;
      int currentCountCollation = 0;
      int fieldCountNew = 0;
      int inexInputSort = 0;
      RelCollation leftCollation = null;
      // currentCountCollation holds the old start of the current input and fieldCountNew its new
      // start. Both advance after every input, including one with a null collation, which gets an
      // empty collation so the list stays aligned by position with the inputs.
      for (RelCollation relCollation : userDefinedJoin.getInputCollations()) {
        List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
        RelNode rel = userDefinedJoin.getInput(inexInputSort);
        RelNode newInput = relNodeNew.get(inexInputSort);
        inexInputSort++;
        fieldCountOri += rel.getRowType().getFieldCount();
        if (relCollation == null) {
          currentCountCollation = fieldCountOri;
          fieldCountNew += newInput.getRowType().getFieldCount();
          leftCollation = OdpsRelCollations.of(fieldCollations);
          relCollations.add(leftCollation);
          continue;
        }
        List<RelFieldCollation> x = relCollation.getFieldCollations();
        for (RelFieldCollation f : x) {
          int index = f.getFieldIndex();
          //index => Ori
          int newindex = refMapping.getTarget(index + currentCountCollation) - fieldCountNew;
          fieldCollations.add(new OdpsRelFieldCollation(newindex, f.getDirection()));
        }
        currentCountCollation = fieldCountOri;
        fieldCountNew += newInput.getRowType().getFieldCount();
        leftCollation = OdpsRelCollations.of(fieldCollations);
        relCollations.add(leftCollation);
      }
    }

    // The join's own info and each per-input info are remapped with the same concatenated mapping.
    UserDefineJoinInfo udjInfo = userDefinedJoin.getUserDefineJoinInfo();
    UserDefineJoinInfo newUdjInfo = getNewUdjInfo(udjInfo, userDefinedJoin, rexBuilder, refMapping);
    List<UserDefineJoinInfo> newInputJoinInfo = new ArrayList<>();
    for (UserDefineJoinInfo userDefineJoinInfo : userDefinedJoin.getInputJoinInfo()) {
      newInputJoinInfo.add(getNewUdjInfo(userDefineJoinInfo, userDefinedJoin, rexBuilder,
          refMapping));
    }
    // Row type, join types, projected fields, ref counts and input row type pass through
    // unchanged, so the new join produces the same output as the original. Only the inputs, the
    // expressions over them and the collations differ.
    RelNode newUserDefineJoin = new LogicalUserDefinedMultiJoin(
        userDefinedJoin.getCluster(), relNodeNew,
        userDefinedJoin.getJoinFilter().accept(Shuttle(userDefinedJoin, rexBuilder, refMapping)),
        userDefinedJoin.getRowType(), false,
        shuttleList(userDefinedJoin.getOuterJoinConditions(), userDefinedJoin, rexBuilder, refMapping),
        userDefinedJoin.getJoinTypes(), userDefinedJoin.getProjFields(),
        userDefinedJoin.getJoinFieldRefCountsMap(),
        userDefinedJoin.getPostJoinFilter() != null ? userDefinedJoin.getPostJoinFilter()
            .accept(Shuttle(userDefinedJoin, rexBuilder, refMapping)) : null,
        newUdjInfo, userDefinedJoin.getInputRowType(),
        shuttleLists(userDefinedJoin.getInputRexNode(), userDefinedJoin, rexBuilder, refMapping),
        shuttleLists(userDefinedJoin.getInputParamRexNode(), userDefinedJoin, rexBuilder, refMapping),
        relCollations, newInputJoinInfo,
        userDefinedJoin.getAllRowType());
    call.transformTo(newUserDefineJoin);
  }

  /**
   * Rebuilds a join info with its parameter lists, expression lists and collations remapped. Class
   * name, resources, properties, hint, flags and row types are copied as they are.
   */
  private UserDefineJoinInfo getNewUdjInfo(UserDefineJoinInfo udjInfo, LogicalUserDefinedMultiJoin userDefinedJoin,
      RexBuilder rexBuilder, Mappings.TargetMapping refMapping) {
    List<RexNode> newLeftParam = shuttleList(udjInfo.getLeftParam(), userDefinedJoin, rexBuilder, refMapping);
    List<RexNode> newRightParam = shuttleList(udjInfo.getRightParam(), userDefinedJoin, rexBuilder, refMapping);
    List<RexNode> newLeftRex = shuttleList(udjInfo.getLeftRexNode(), userDefinedJoin, rexBuilder, refMapping);
    List<RexNode> newRightRex = shuttleList(udjInfo.getRightRexNode(), userDefinedJoin, rexBuilder, refMapping);
    RelCollation leftCollation = udjInfo.getLeftCollation();
    if (leftCollation != null) {
      leftCollation = RelTraitSetUtil.applyCollation(leftCollation, refMapping);
    }
    RelCollation rightCollation = udjInfo.getRightCollation();
    if (rightCollation != null) {
      rightCollation = RelTraitSetUtil.applyCollation(rightCollation, refMapping);
    }
    UserDefineJoinInfo newUdjInfo = UserDefineJoinInfo.create(udjInfo.getClassName(),
        udjInfo.getUserResources(), udjInfo.getProperties(),
        udjInfo.hasMapJoinHint(), udjInfo.isLeftDrive(), udjInfo.isSchemaFromSelf(),
        leftCollation, rightCollation, udjInfo.getLeftParamRowType(),
        udjInfo.getRightParamRowType(),
        newLeftParam, newRightParam,
        udjInfo.getLeftRowType(), udjInfo.getRightRowType(),
        newLeftRex, newRightRex
    );
    return newUdjInfo;
  }

  /**
   * Unions the columns referenced by each non-null expression into bits; a null list or null
   * element adds nothing. ImmutableBitSet cannot change, so the union is returned rather than
   * applied in place.
   */
  private static ImmutableBitSet addInputBits(ImmutableBitSet bits, List<RexNode> rexNodes) {
    if (rexNodes == null) {
      return bits;
    }
    for (RexNode rexNode : rexNodes) {
      if (rexNode != null) {
        RelOptUtil.InputFinder finder = new RelOptUtil.InputFinder();
        rexNode.accept(finder);
        bits = bits.union(finder.inputBitSet.build());
      }
    }
    return bits;
  }

  private RelNode createNewUserDefineJoinInput(RelBuilder relBuilder, RexBuilder rexBuilder,
      RelNode input, ImmutableBitSet inputNeededColumns, int offset) {
    // Returns the input itself when all its columns are needed; otherwise it projects the needed
    // columns in ascending order under their original names.
    if (input.getRowType().getFieldCount() == inputNeededColumns.cardinality()) {
      return input;
    }
    List<RexNode> newExprList = new ArrayList<>();
    List<String> newFieldNames = new ArrayList<>();
    for (Integer ref : inputNeededColumns) {
      // Needed indexes are concatenated, so subtracting offset, the input's start, turns them into
      // local field positions.
      int index = ref - offset;
      newExprList.add(rexBuilder.makeInputRef(input, index));
      newFieldNames.add(input.getRowType().getFieldNames().get(index));
    }
    return relBuilder.push(input).project(newExprList, newFieldNames).build();
  }

  // Rewrites input refs from the original join inputs to the pruned ones.
  private static RexShuttle Shuttle(LogicalUserDefinedMultiJoin userDefinedJoin,
      RexBuilder inRexBuilder, Mappings.TargetMapping prjtMapping) {
    RexBuilder rexBuilder = inRexBuilder;
    // The returned shuttle finds the input holding the old concatenated index, takes the field's
    // type from that input, and builds a reference at the mapped index.
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        int fieldCount = 0;
        int currentCount = 0;
        int index = ref.getIndex();
        // currentCount is the start of the input being checked, so index minus currentCount is the
        // local field position within it.
        for (RelNode rel : userDefinedJoin.getInputs()) {
          fieldCount += rel.getRowType().getFieldCount();
          if (index < fieldCount) {
            return rexBuilder.makeInputRef(
                rel.getRowType().getFieldList().get(index - currentCount).getType(),
                prjtMapping.getTarget(ref.getIndex()));
          } else {
            currentCount = fieldCount;
          }
        }
        return null;
      }
    };
  }

  /**
   * Remaps each expression in a list. Null elements stay null in their place, and a null or empty
   * list yields a new empty list.
   */
  List<RexNode> shuttleList(List<RexNode> rexNodeList, LogicalUserDefinedMultiJoin userDefinedJoin,
      RexBuilder rexBuilder, Mappings.TargetMapping refMapping) {
    List<RexNode> newRexNodeList = new ArrayList<>();
    if (rexNodeList != null && rexNodeList.size() > 0) {
      for (RexNode rexNode : rexNodeList) {
        RexNode rexNode1 = null;
        if (rexNode != null) {
          rexNode1 = rexNode.accept(Shuttle(userDefinedJoin, rexBuilder, refMapping));
        }
        newRexNodeList.add(rexNode1);
      }
    }
    return newRexNodeList;
  }

  /**
   * Remaps a list of lists, keeping one inner list per outer entry so positions stay aligned with
   * the inputs. A null or empty inner list becomes an empty list.
   */
  List<List<RexNode>> shuttleLists(List<List<RexNode>> rexNodeLists,
      LogicalUserDefinedMultiJoin userDefinedJoin, RexBuilder rexBuilder,
      Mappings.TargetMapping refMapping) {
    List<List<RexNode>> newRexNodeLists = new ArrayList<>();
    for (List<RexNode> rexNodeList : rexNodeLists) {
      List<RexNode> rexList = new ArrayList<>();
      if (rexNodeList != null && rexNodeList.size() > 0) {
        for (RexNode rexNode : rexNodeList) {
          rexNode = rexNode.accept(Shuttle(userDefinedJoin, rexBuilder, refMapping));
          rexList.add(rexNode);
        }
      }
      newRexNodeLists.add(rexList);
    }
    return newRexNodeLists;
  }
}
