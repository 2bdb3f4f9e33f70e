/*
 * Prunes columns that an OdpsMultiJoin, and an optional Project above it, never read. The entry
 * method first gathers the used columns as positions in the concatenation of all inputs. When
 * semi/anti join inputs are left out of the join output, it converts Project references through
 * getSemiJoinMaps. It then puts a narrowing projection on each input, rewrites every join
 * expression through a mapping from old to compacted positions, and rebuilds the project on top.
 * It returns null when there is nothing to prune, so callers must treat null as "no change".
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

public class ColumnPruneUtil {

  /**
   * Returns null in three cases: no project is given and there are no semi/anti joins, every input
   * column is used, or no rebuilt input differs from the original. Otherwise it returns the new
   * multi-join, or a project over it that carries the given project's field names.
   */
  public static RelNode applyColumnPruneForOdpsMultiJoin(Project project,
                                                         OdpsMultiJoin multiJoin,
                                                         RelBuilder builder) {
    ImmutableBitSet projectColumnsFromInputAngles = ImmutableBitSet.of();

    // Without a project every output column counts as used, so only columns of semi/anti right
    // inputs, which never reach the output, could be dropped.
    if (project == null && !multiJoin.hasSemiJoin()) {
      return null;
    }

    if (project != null) {
      // first, find all columns uses at project
      projectColumnsFromInputAngles = RelOptUtil.InputFinder.bits(project.getProjects(), null);
    }

    // Join types in input order: entry i-1 belongs to input i, because input 0 is the left-most
    // input and has no join item of its own.
    List<JoinRelType> originJoinTypes = Lists.newArrayList();
    multiJoin.getJoinItems().forEach(i -> originJoinTypes.add(i.getJoinType()));

    Mapping parent2Input = null;
    Mapping input2Parent = null;
    if (multiJoin.hasSemiJoin() && projectColumnsFromInputAngles.cardinality() > 0) {
      // remap project columns to input positions, as semi/anti join inputs are not in the output
      Pair<Mapping, Mapping> mapPair = getSemiJoinMaps(multiJoin.getInputs(), originJoinTypes);
      parent2Input = mapPair.left;
      input2Parent = mapPair.right;

      // parent2Input is null when getSemiJoinMaps found no semi/anti input; output and
      // combined-input positions then coincide and no conversion is needed.
      if (parent2Input != null) {
        projectColumnsFromInputAngles = fixBitSet(projectColumnsFromInputAngles, parent2Input);
      }
    }

    // second, find all columns uses at multiJoin
    ImmutableBitSet columns = getMultiJoinColumns(multiJoin).union(projectColumnsFromInputAngles)
        .union(OdpsRelOptUtils.inputTraitKeys(multiJoin));

    // for simple multiJoin
    if (project == null) {
      // Keeps every column of input 0 and of each input not joined as semi/anti, so the output row
      // type stays unchanged. Example: inputs of 3, 2 (semi) and 4 fields keep 0-2 and 5-8, and
      // only 3-4 can be pruned unless a join expression uses them.
      int inputFieldCount = multiJoin.getInput(0).getRowType().getFieldCount();
      columns = columns.union(ImmutableBitSet.range(0, inputFieldCount));

      for (int i = 1; i < multiJoin.getInputs().size(); i++) {
        RelNode input = multiJoin.getInput(i);
        JoinRelType joinType = originJoinTypes.get(i - 1);
        if (joinType != JoinRelType.SEMI && joinType != JoinRelType.ANTI) {
          columns = columns
              .union(ImmutableBitSet.range(inputFieldCount,
                                           inputFieldCount + input.getRowType().getFieldCount()));
        }

        inputFieldCount += input.getRowType().getFieldCount();
      }
    }

    //根据column 给每一个input生成一个过滤器，然后生成新的OdpsMultiJoin
    int inputFieldCount = multiJoin.getRowType().getFieldCount();
    // Compared against every input column; with semi/anti joins the output row is shorter than the
    // inputs combined, so the sum of input field counts is used instead.
    if (multiJoin.hasSemiJoin()) {
      inputFieldCount = 0;
      for (RelNode input : multiJoin.getInputs()) {
        inputFieldCount += input.getRowType().getFieldCount();
      }
    }

    // Every column is used, so there is nothing to prune.
    if (columns.cardinality() == inputFieldCount) {
      return null;
    }

    // Splits the used set per input while keeping combined-input positions, e.g. an input at
    // offset 5 with 4 fields gets the used bits among 5..8.
    List<ImmutableBitSet> inputNeededColumnsList = new ArrayList<>();
    int offset = 0;
    for (RelNode input : multiJoin.getInputs()) {
      int fieldCnt = input.getRowType().getFieldCount();
      inputNeededColumnsList
          .add(ImmutableBitSet.range(offset, offset + fieldCnt).intersect(columns));
      offset += fieldCnt;
    }

    RexBuilder rexBuilder = multiJoin.getCluster().getRexBuilder();
    Pair<List<RelNode>, RelDataType> multiJoinInputs = createMultiJoinInputs(builder, multiJoin,
                                                                             inputNeededColumnsList,
                                                                             builder.getTypeFactory(),
                                                                             rexBuilder);

    // Compares by reference: pruning is reported only if some rebuilt input is a different object
    // from the original.
    boolean change = false;
    for (int i = 0; i < multiJoin.getInputs().size(); i++) {
      if (multiJoin.getInput(i) != multiJoinInputs.left.get(i)) {
        change = true;
        break;
      }
    }
    if (!change) {
      return null;
    }

    int allInputFieldCount = 0;
    for (RelNode input : multiJoin.getInputs()) {
      allInputFieldCount += input.getRowType().getFieldCount();
    }
    // Maps each combined-input position to its rank among the used columns, which is its position
    // in the pruned join; columns::indexOf gives -1 for unused ones. Example: used {0,2,5} maps
    // 0→0, 2→1, 5→2.
    Mappings.TargetMapping refMapping = Mappings.target(columns::indexOf, allInputFieldCount,
                                                        columns.cardinality());

    OdpsMultiJoin newMultiJoin = createNewOdpsMultiJoin(multiJoin, rexBuilder, refMapping,
                                                        multiJoinInputs);

    if (project == null) {
      return newMultiJoin;
    }

    // Project expressions refer to output positions, so the used set is turned back into
    // join-output positions (semi/anti inputs dropped) and the mapping is rebuilt on that set.
    if (input2Parent != null) {
      columns = fixBitSet(columns, input2Parent);
      refMapping = Mappings.target(columns::indexOf, allInputFieldCount, columns.cardinality());
    }

    // Each project expression is rewritten so its input references point at the compacted
    // positions of the new multi-join.
    List<RexNode> newProjList = new ArrayList<>();
    for (RexNode rexNode : project.getProjects()) {
      newProjList.add(rexNode.accept(shuttleProject(newMultiJoin, rexBuilder, refMapping)));
    }

    RelNode topProject = builder
        .push(newMultiJoin)
        .project(newProjList, project.getRowType().getFieldNames())
        .build();

    return topProject;
  }

//   if left parent is 0
//  |0|1|2|3|4|5|6|7|8|9|
//   0 1 2 3 4 5 6 7 8 9
//   if left parent is exists at index 4
//   |0|1|2|3|4|5|6|7|8|
//   0 1 2 3 4   5 6 7 8 9
//   if left parent is exists at index 4 and 8
//   |0|1|2|3|4|5|6|7|
//   0 1 2 3 4   5 6 7 8 9

  static OdpsMultiJoin createNewOdpsMultiJoin(
      OdpsMultiJoin multiJoin, RexBuilder rexBuilder,
      Mappings.TargetMapping refMapping,
      Pair<List<RelNode>, RelDataType> multiJoinInputs) {
    // Every expression of the join is rewritten through refMapping. Left filters and join keys go
    // through RexUtil.apply; the others go through shuttle, which takes each reference's type from
    // the original input field.
    List<RexNode> newLeftMostParentJoinKeys = shuttleList(multiJoin.getLeftMostParentJoinKeys(),
                                                          multiJoin,
                                                          rexBuilder, refMapping);
    List<OdpsJoinItem> newJoinItems = new ArrayList<>();
    for (OdpsJoinItem odpsJoinItem : multiJoin.getJoinItems()) {
      List<RexNode> newLeftFilter = ImmutableList
          .copyOf(RexUtil.apply(refMapping, odpsJoinItem.getLeftFilter()));
      List<RexNode> newRightFilter = shuttleList(odpsJoinItem.getRightFilter(), multiJoin,
                                                 rexBuilder, refMapping);
      List<RexNode> newNonEqualExprs = shuttleList(odpsJoinItem.getNonEqualExprs(), multiJoin,
                                                   rexBuilder, refMapping);
      List<RexNode> newJoinKeys = ImmutableList
          .copyOf(RexUtil.apply(refMapping, odpsJoinItem.getJoinKeys()));
      RexNode newCondition = null;

      RexNode condition = odpsJoinItem.getCondition();
      // A join item may have no condition; it then stays null in the new item.
      if(condition != null){
        newCondition = condition.accept(shuttle(multiJoin, rexBuilder, refMapping));
      }

      List<OdpsJoinItem.EqualExprs> newEqualExprs = new ArrayList<>();
      List<OdpsJoinItem.EqualExprs> equalExprs = odpsJoinItem.getEqualExprs();
      if (equalExprs != null && equalExprs.size() > 0) {
        for (OdpsJoinItem.EqualExprs subEqualExpr : equalExprs) {
          newEqualExprs.add(new OdpsJoinItem.EqualExprs(
              subEqualExpr.getLeftReference().accept(shuttle(multiJoin, rexBuilder, refMapping)),
              subEqualExpr.getRightReference().accept(shuttle(multiJoin, rexBuilder, refMapping)),
              subEqualExpr.isComparingNulls()));
        }
      }

      newJoinItems.add(new OdpsJoinItem(odpsJoinItem.getParent(),
                                        odpsJoinItem.getJoinType(), newCondition, newEqualExprs,
                                        newLeftFilter, newRightFilter, newNonEqualExprs,
                                        newJoinKeys));
    }

    // The copy gets the projected inputs and the row type built from the fields they keep.
    return multiJoin.copy(ImmutableList.copyOf(newLeftMostParentJoinKeys),
                          ImmutableList.copyOf(newJoinItems), multiJoinInputs.getKey(),
                          multiJoinInputs.getValue());
  }

  /**
   * A null or empty list yields a new empty list, not null.
   */
  static List<RexNode> shuttleList(List<RexNode> rexNodeList, OdpsMultiJoin multiJoin,
                                   RexBuilder rexBuilder, Mappings.TargetMapping refMapping) {
    List<RexNode> newRexNodeList = new ArrayList<>();
    if (rexNodeList != null && rexNodeList.size() > 0) {
      for (RexNode rexNode : rexNodeList) {
        newRexNodeList.add(rexNode.accept(shuttle(multiJoin, rexBuilder, refMapping)));
      }
    }
    return newRexNodeList;
  }

  /**
   * 按照column生成过滤器，最终生成一个新的MultiJoinInput.
   *
   * @param relBuilder             = 构建器
   * @param multiJoin              = MultiJoin
   * @param inputNeededColumnsList = inputNeededColumnsList
   * @param typeFactory            = typeFactory
   * @return < List [ RelNode ], RelDataType [ RowType ]>
   */
  private static Pair<List<RelNode>, RelDataType> createMultiJoinInputs(
      RelBuilder relBuilder,
      OdpsMultiJoin multiJoin,
      List<ImmutableBitSet> inputNeededColumnsList,
      RelDataTypeFactory typeFactory,
      RexBuilder rexBuilder) {
    // Builds one projection per input and, alongside it, the new output row type from the
    // surviving fields of non-semi inputs.
    List<RelNode> projectList = new ArrayList<>();
    RelDataTypeFactory.FieldInfoBuilder typeBuilder = new RelDataTypeFactory.FieldInfoBuilder(
        typeFactory);
    // Start of the current input in combined-input positions; subtracting it turns a combined
    // position into a field index within that input.
    int projOffset = 0;
    // Fields of semi/anti right inputs seen so far; subtracting it turns a combined-input position
    // into a position in the output row, which omits those inputs. Example: with inputs of 3, 2
    // (semi) and 4 fields, combined position 6 becomes output field 4.
    int semiJoinRightInputFieldCount = 0;

    for (Ord<ImmutableBitSet> ord : Ord.zip(inputNeededColumnsList)) {
      boolean isSemiRightInput = false;
      //left_most_parent should not do in semi/anti
      if (ord.i != 0) {
        JoinRelType
            joinType =
            multiJoin.getJoinItems().get(ord.i - 1).getJoinType();
        if (joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI) {
          isSemiRightInput = true;
        }
      }

      ImmutableBitSet inputBitSet = ord.e;
      List<RexNode> newExprList = new ArrayList<>();
      List<String> newFieldNames = new ArrayList<>();
      RelNode input = multiJoin.getInput(ord.i);
      for (Integer ref : inputBitSet) {
        newExprList.add(rexBuilder.makeInputRef(input, ref - projOffset));
        newFieldNames.add(input.getRowType().getFieldNames().get(ref - projOffset));

        // Semi/anti right inputs contribute no fields to the output row type.
        if (!isSemiRightInput) {
          typeBuilder.add(multiJoin.getRowType().getFieldList()
              .get(ref - semiJoinRightInputFieldCount));
        }
      }
      RelNode tempProject = relBuilder.push(input).project(newExprList, newFieldNames).build();

      projectList.add(OdpsRelOptUtils.strip(tempProject));
      projOffset += input.getRowType().getFieldCount();
      if (isSemiRightInput) {
        semiJoinRightInputFieldCount += input.getRowType().getFieldCount();
      }
    }

    return Pair.of(projectList, typeBuilder.build());
  }

  /**
   * Collect the columns(by positions) used in the join operators and filters.
   *
   * @param multiJoin a Join relnode
   * @return the used column index as a BitSet.
   */
  public static ImmutableBitSet getMultiJoinColumns(OdpsMultiJoin multiJoin) {
    // Gathers every input reference in each join item's condition, equality pairs, keys, filters
    // and non-equal expressions, plus the left-most parent join keys, as combined-input positions.
    final RelOptUtil.InputFinder finder = new RelOptUtil.InputFinder();
    for (OdpsJoinItem odpsJoinItem : multiJoin.getJoinItems()) {
      OdpsRelOptUtils.bits(odpsJoinItem.getCondition(), finder);

      List<OdpsJoinItem.EqualExprs> equalExprs = odpsJoinItem.getEqualExprs();
      if (equalExprs != null && equalExprs.size() > 0) {
        for (OdpsJoinItem.EqualExprs subEqualExpr : equalExprs) {
          OdpsRelOptUtils.bits(subEqualExpr.getLeftReference(), finder);
          OdpsRelOptUtils.bits(subEqualExpr.getRightReference(), finder);
        }
      }
      OdpsRelOptUtils.bits(odpsJoinItem.getJoinKeys(), finder);

      OdpsRelOptUtils.bits(odpsJoinItem.getJoinKeys(), finder);
      OdpsRelOptUtils.bits(odpsJoinItem.getLeftFilter(), finder);
      OdpsRelOptUtils.bits(odpsJoinItem.getRightFilter(), finder);
      OdpsRelOptUtils.bits(odpsJoinItem.getNonEqualExprs(), finder);
    }
    OdpsRelOptUtils.bits(multiJoin.getLeftMostParentJoinKeys(), finder);
    return finder.inputBitSet.build();
  }

  /**
   * Maps each input reference through prjtMapping; its type is looked up on the original inputs by
   * the old position, because positions in the rebuilt join no longer match.
   */
  private static RexShuttle shuttle(final RelNode multiJoin, RexBuilder inRexBuilder,
                                    final Mappings.TargetMapping prjtMapping) {
    final RexBuilder rexBuilder = inRexBuilder;
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        return rexBuilder.makeInputRef(getType(multiJoin, ref.getIndex()),
                                       prjtMapping.getTarget(ref.getIndex()));
      }

      // Walks the inputs adding up field counts to find the one holding index. Example: with
      // inputs of 3 and 4 fields, index 5 is field 2 of the second input; an index past the last
      // input throws.
      private RelDataType getType(RelNode multiJoin, int index) {
        int totalFieldCount = 0;
        for (RelNode input : multiJoin.getInputs()) {
          int inputFieldCount = input.getRowType().getFieldCount();
          if (index >= totalFieldCount && index < totalFieldCount + inputFieldCount) {
            return input.getRowType().getFieldList().get(index - totalFieldCount).getType();
          }
          totalFieldCount += inputFieldCount;
        }
        throw new RuntimeException("index is outOfBound : " + index);
      }
    };
  }

  /**
   * Unlike shuttle, the reference type comes from the given multi-join's row type at the mapped
   * position, since project expressions read that join's output.
   */
  private static RexShuttle shuttleProject(final RelNode multiJoin, RexBuilder inRexBuilder,
                                           final Mappings.TargetMapping prjtMapping) {
    final RexBuilder rexBuilder = inRexBuilder;
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        return rexBuilder.makeInputRef(multiJoin,
                                       prjtMapping.getTarget(ref.getIndex()));
      }
    };
  }

  /**
   * Builds both mappings between join-output positions and combined-input positions and returns a
   * pair of nulls when no input is semi/anti. It expects one join type per input after the first.
   */
  public static Pair<Mapping, Mapping> getSemiJoinMaps(List<RelNode> inputs,
                                                       List<JoinRelType> originJoinTypes) {
    assert inputs.size() - 1 == originJoinTypes.size() && inputs.size() >= 2;

    List<Integer> parent2InputList = Lists.newArrayList();
    List<Integer> input2ParentList = Lists.newArrayList();

    // Example: inputs of 3, 2 (semi) and 3 fields give both lists as [0,1,2,5,6,7], skipping
    // combined positions 3 and 4, and allFieldCount ends at 8.
    int semiFieldCount = 0;
    int allFieldCount = 0;
    for (int i = 0; i < inputs.size(); i++) {
      //1           2     3
      //|-----|     ||    |-----|
      //semiFieldCount = 2  allFieldCount = 5
      boolean isSemi = false;
      if (i != 0) {
        isSemi = originJoinTypes.get(i - 1) == JoinRelType.SEMI ||
                 originJoinTypes.get(i - 1) == JoinRelType.ANTI;
      }
      int inputFieldCount = inputs.get(i).getRowType().getFieldCount();
      if (!isSemi) {
        for (int j = allFieldCount - semiFieldCount; j < allFieldCount - semiFieldCount +
                                                         inputFieldCount; j++) {
          parent2InputList.add(j + semiFieldCount);
        }
        for (int j = allFieldCount; j < allFieldCount + inputFieldCount; j++) {
          input2ParentList.add(j);
        }
      } else {
        semiFieldCount += inputFieldCount;
      }
      allFieldCount += inputFieldCount;
    }
    // without semi/anti join inputs no remapping is needed
    if (semiFieldCount != 0) {
      return Pair.of(Mappings.source(parent2InputList, allFieldCount),
                     Mappings.target(input2ParentList, allFieldCount));
    }
    return Pair.of(null, null);
  }

  /**
   * Moves each bit through refMapping; a position the mapping cannot place, whether it throws
   * NoElementException or yields -1, is dropped.
   */
  public static ImmutableBitSet fixBitSet(ImmutableBitSet bitSet,
                                          Mappings.TargetMapping refMapping) {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    for (int column : bitSet) {
      int fixIndex = -1;
      try {
        fixIndex = refMapping.getTarget(column);
      } catch (Mappings.NoElementException ignored) {
      }
      if (fixIndex != -1) {
        builder.set(fixIndex);
      }
    }
    return builder.build();
  }
}
